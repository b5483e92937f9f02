package com.dravera.ex.view.bic

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.valdanix.meet.edittext.MeetBaseInputView

/**
 * A phone number input led by the country calling code, which opens the country picker when
 * tapped; the same code-and-arrow row as OtherNormalInputView2, placed before the field.
 */
class OtherNormalInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : MeetBaseInputView(context, attrs, defStyleAttr) {

    private val countryView: View =
        LayoutInflater.from(context).inflate(R.layout.layout_input_change_fun, null)
    private val tvCountry: TextView? = countryView.findViewById(R.id.tv_fun_name)
    private val ivArrow: ImageView? = countryView.findViewById(R.id.iv_change_arrow)

    init {
        addHeaderView(countryView)
    }

    fun setCountryText(code: String?) {
        tvCountry?.text = code
    }

    fun setCountryClickListener(listener: OnClickListener) {
        countryView.setOnClickListener(listener)
    }

    override fun setTheme(isLight: Boolean) {
        super.setTheme(isLight)
        tvCountry?.setTextColor(
            ContextCompat.getColor(
                context,
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
        )
        ivArrow?.setImageResource(
            if (isLight) R.mipmap.icon_arrow_down_light else R.mipmap.icon_arrow_down_dark
        )
    }
}
