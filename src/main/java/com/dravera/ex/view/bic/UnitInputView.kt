/*
 * Adds a small text view after the base input's field and keeps it matched to the input:
 * setUnitText sets its words, and setTheme picks its light or dark text colour after the base view
 * has restyled itself.
 */
package com.dravera.ex.view.bic

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.textview.MeetTextView

/**
 * An input with its unit (e.g. the quote coin) shown at the end of the field.
 */
class UnitInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : MeetBaseInputView(context, attrs, defStyleAttr) {

    private val tvUnit: TextView = MeetTextView(context)

    init {
        // Assigning textSize a plain float sets it in sp.
        tvUnit.textSize = 12f
        addFooterView(tvUnit)
    }

    fun setUnitText(unit: String) {
        tvUnit.text = unit
    }

    override fun setTheme(isLight: Boolean) {
        super.setTheme(isLight)
        tvUnit.setTextColor(
            ContextCompat.getColor(
                context,
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
        )
    }
}
