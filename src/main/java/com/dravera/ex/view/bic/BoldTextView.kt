/*
 * A text view that, when the bold_level attribute is set, makes its glyphs thicker by filling and
 * stroking them.
 */
package com.dravera.ex.view.bic

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.dravera.ex.R

class BoldTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        initSelf(context, attrs)
    }

    private fun initSelf(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val typeArray = context.obtainStyledAttributes(attrs, R.styleable.BoldTextView)
            // Fake bold: stroke the glyph outlines with the configured width
            val level = typeArray.getFloat(R.styleable.BoldTextView_bold_level, -1f)
            // -1 marks the attribute as absent. For example, bold_level 1.5 gives a 1.5px stroke,
            // while a missing attribute leaves the paint unchanged.
            if (level != -1f) {
                paint.style = Paint.Style.FILL_AND_STROKE
                paint.strokeWidth = level
            }
            typeArray.recycle()
        }
    }
}
