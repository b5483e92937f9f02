/*
 * Adds a clickable function text, such as a button label, as a footer on MeetBaseInputView. Its
 * initial text comes from the optional fun_str XML attribute and can be replaced with
 * setFunContent. Clicks on the footer reach the listener from setFunClickListener only while both
 * the function and the base input are enabled. setFunState, setEnable and changeBg keep tvFun's
 * enabled flag and text color in step with that state and the input theme.
 */
package com.dravera.ex.view.bic

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.valdanix.meet.edittext.MeetBaseInputView

class FunInputView2 : MeetBaseInputView, View.OnClickListener {
    private var tvFun: TextView? = null
    /**
     * Set by setFunState and combined with getCurrentInputIsEnable() for both click gating and
     * coloring.
     */
    private var funEnable = true
    private var clickListener: OnClickListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, -1)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        initPassword(context, attributeSet)
    }

    private fun initPassword(c: Context, attr: AttributeSet?) {
        var funStr = ""
        attr?.let {
            // Reads the styled attributes only when XML attributes are present; the TypedArray is
            // recycled after use as Android requires, and a missing fun_str leaves the text empty.
            val array = c.obtainStyledAttributes(it, R.styleable.FunInputView2)
            funStr = array.getString(R.styleable.FunInputView2_fun_str) ?: ""
            array.recycle()
        }
        val view = LayoutInflater.from(c).inflate(R.layout.layout_input_fun, null)
        addFooterView(view)
        tvFun = view.findViewById(R.id.tv_fun)
        tvFun?.let {
            it.text = funStr
        }
        // The listener is attached to the whole footer view, and the check runs at click time so
        // later state changes apply without rebinding.
        view.setOnClickListener {
            if (funEnable && getCurrentInputIsEnable()) {
                clickListener?.onClick(it)
            }
        }
    }

    /**
     * Forwards straight to the listener set by setFunClickListener, with no enable check.
     */
    override fun onClick(v: View?) {
        clickListener?.onClick(v)
    }

    fun setFunContent(content: String) {
        tvFun?.text = content
    }

    fun setFunState(enable: Boolean) {
        funEnable = enable
        updateFunBtnClick()
        updateFunUI()
    }

    private fun updateFunBtnClick() {
        tvFun?.let {
            it.isEnabled = funEnable && getCurrentInputIsEnable()
        }
    }

    /**
     * Keeps tvFun's enabled flag in step after the base view changes input enablement; the text
     * color is not refreshed here.
     */
    override fun setEnable(enable: Boolean) {
        super.setEnable(enable)
        updateFunBtnClick()
    }

    private fun updateFunUI() {
        tvFun?.let {
            // The highlight color is used only when the input and the function are both enabled;
            // any other case takes the disabled color for the current light or dark theme.
            val textColor = if (getCurrentInputIsEnable()) {
                if (funEnable) {
                    R.color.bic_color
                } else {
                    if (getCurrentInputThemeIsLight()) {
                        R.color.bic_input_dis_able_text_color_light
                    } else {
                        R.color.bic_input_dis_able_text_color_dark
                    }
                }
            } else {
                if (getCurrentInputThemeIsLight()) {
                    R.color.bic_input_dis_able_text_color_light
                } else {
                    R.color.bic_input_dis_able_text_color_dark
                }
            }
            it.setTextColor(ContextCompat.getColor(context, textColor))
        }
    }

    fun setFunClickListener(listener: OnClickListener) {
        clickListener = listener
    }

    /**
     * Reapplies the function text color after the base class restyles, so it matches the current
     * theme.
     */
    override fun changeBg() {
        super.changeBg()
        updateFunUI()
    }
}
