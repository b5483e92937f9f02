/*
 * Extends a base input view with a tappable footer that holds a label and an arrow icon. Each
 * constructor inflates the footer and passes it to addFooterView. It then sizes the label from the
 * edit text's current size. setFunStr sets the label's text, and setTheme sets its color and the
 * arrow icon. A tap anywhere on the footer goes to the listener that setOnFunClick last stored.
 */
package com.dravera.ex.view.bic.input

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.util.ScreenUtil

class OtherNormalInputView2 : MeetBaseInputView {
    private var tvFun: TextView? = null
    private var ivChange: ImageView? = null

    /**
     * The footer reads this at tap time, so it can be set or replaced after construction; while it
     * is null, taps do nothing.
     */
    private var funClickListener: OnClickListener? = null

    constructor(context: Context) : super(context) {
        initOtherView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initOtherView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        initOtherView(context)
    }

    private fun initOtherView(context: Context) {
        // Inflated with a null parent, so layout_* attributes on the layout's root are not applied
        // to the footer.
        val otherView = LayoutInflater.from(context).inflate(R.layout.layout_input_change_fun, null)
        tvFun = otherView.findViewById(R.id.tv_fun_name)
        ivChange = otherView.findViewById(R.id.iv_change_arrow)

        otherView.setOnClickListener {
            funClickListener?.onClick(it)
        }

        addFooterView(otherView)
        // TextView.textSize returns pixels but its setter takes sp, hence the px2sp step; a null
        // editTextView gives a size of 0.
        setUitInputText(ScreenUtil.px2sp(context, editTextView?.textSize ?: 0f).toFloat())
    }

    fun setFunStr(funStr: String) {
        tvFun?.text = funStr
    }

    override fun setTheme(isLight: Boolean) {
        super.setTheme(isLight)
        tvFun?.setTextColor(
            ContextCompat.getColor(
                context,
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
        )

        ivChange?.setImageResource(
            if (isLight) R.mipmap.icon_arrow_down_light else R.mipmap.icon_arrow_down_dark
        )
    }

    fun setOnFunClick(clickListener: OnClickListener) {
        this.funClickListener = clickListener
    }

    override fun setTextSize(textSize: Float) {
        super.setTextSize(textSize)
        // Passes the same value to the label, so the label keeps the input's text size.
        setUitInputText(textSize)
    }

    private fun setUitInputText(textSize: Float) {
        tvFun?.textSize = textSize
    }


}
