/*
 * A text view that applies a font from the font_type attribute and, when font_max_width is
 * positive, shrinks its text size until the measured text fits that width. Each fit starts again
 * from the size captured after the superclass applied XML styling, and fitting runs at
 * construction and on each non-empty text change.
 */
package com.valdanix.meet.textview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.valdanix.meet.MeetTextType
import com.valdanix.meet.R
import com.valdanix.meet.TextViewFontLoader

open class MeetTextView : AppCompatTextView {
    /**
     * Zero, the default when the attribute is absent, turns auto-fitting off.
     */
    private var maxWidth: Float = 0F // pixels
    private val minTextSize: Float = 10F    // pixels
    private var defaultTextSize = textSize // pixels

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributes: AttributeSet?) : this(context, attributes, -1)
    /**
     * While the super constructor sets the initial text, maxWidth is still 0, so onTextChanged
     * skips fitting until initView has read the attribute.
     */
    constructor(context: Context, attributes: AttributeSet?, resId: Int) : super(context, attributes, resId) {
        defaultTextSize = textSize
        initView(context, attributes)
    }

    private fun initView(context: Context, attr: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attr, R.styleable.MeetTextView, 0, 0)
        val fontType = typedArray.getInt(R.styleable.MeetTextView_font_type, MeetTextType.None.typeValue)
        maxWidth = typedArray.getDimension(R.styleable.MeetTextView_font_max_width, 0F)

        setFontTypeface(MeetTextType.getTypeByValue(fontType))

        typedArray.recycle()

        if (maxWidth > 0 && !TextUtils.isEmpty(text.toString())) {
            autoFitText()
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

        if (maxWidth > 0 && text != null && text.isNotEmpty()) {
            autoFitText()
        }
    }

    fun setFontTypeface(tf: MeetTextType) {
        this.typeface = TextViewFontLoader.getTypeFaceByType(tf)
    }

    /**
     * Steps down 1px at a time from defaultTextSize, measuring with the view's own paint, until
     * the text fits or 10px is reached. For example, with a 250px limit and text measuring 300px
     * at 40px, if width scales linearly it stops at 33px. Starting from the default each time lets
     * shorter text grow back.
     */
    private fun autoFitText() {
        val textPaint = paint

        var textSize = defaultTextSize
        textPaint.textSize = textSize
        val txt = text.toString()
        var txtLen = textPaint.measureText(txt)

        while (txtLen > maxWidth && textSize > minTextSize) {
            textSize -= 1F
            textPaint.textSize = textSize
            txtLen = textPaint.measureText(txt)
        }

        // Skipped when the size is unchanged, since setTextSize triggers a new layout.
        if (getTextSize() != textSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }
    }
}
