package com.dravera.ex.view.bic

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.ice.work.lib.utils.ScreenUtil

/**
 * A padded notice line; its text comes from the tipText attribute or setTipText.
 */
class TipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val tvTip = TextView(context)

    init {
        val padding = ScreenUtil.dip2px(context, 12f)
        setPadding(padding, padding, padding, padding)
        tvTip.textSize = 12f
        tvTip.setTextColor(ContextCompat.getColor(context, R.color.new_gray))
        addView(tvTip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.TipView)
            tvTip.text = array.getString(R.styleable.TipView_tipText) ?: ""
            array.recycle()
        }
    }

    fun setTipText(text: String?) {
        tvTip.text = text
    }

    fun setTipText(@StringRes textRes: Int) {
        tvTip.setText(textRes)
    }
}
