/*
 * A float-label input with a unit text in its footer. The unit is a MeetTextView created in code
 * at 12sp rather than inflated from a layout. As in FunFloatInputView, the unit is hidden while
 * the field has focus or content and shown otherwise. Its color follows the base's enabled and
 * light/dark flags after setTheme and changeBg, and it has no click handling.
 */
package com.dravera.ex.view.bic.input.float_input

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.valdanix.meet.edittext.float_input.MeetBaseFloatEditView
import com.valdanix.meet.textview.MeetTextView

class UnitFloatInputView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = -1
) : MeetBaseFloatEditView(context, attributeSet, defStyleAttr) {

    /**
     * Declared above init, so its null initializer runs first and the view created in init is
     * kept.
     */
    private var tvFun: TextView? = null

    init {
        initFunFloatInputView(context)
    }

    fun setUnitTextStr(unitTextStr: String) {
        this.tvFun?.text = unitTextStr
    }

    private fun initFunFloatInputView(context: Context) {
        tvFun = MeetTextView(context)
        // The textSize setter takes sp.
        tvFun?.textSize = 12f
        tvFun?.let { addFooterView(it) }
    }

    override fun setTheme(isLight: Boolean) {
        super.setTheme(isLight)
        updateFunBtnUI()
    }


    //更新单位文字的UI
    private fun updateFunBtnUI() {
        val textColor: Int
        // For example, disabled with a dark theme gives bic_input_dis_able_text_color_dark;
        // enabled with a light theme gives bic_text_color_light.
        if (currentInputIsEnable) {
            //可操作情况
            textColor =
                if (currentInputThemeIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        } else {
            //不可操作情况
            textColor =
                if (currentInputThemeIsLight) R.color.bic_input_dis_able_text_color_light else R.color.bic_input_dis_able_text_color_dark
        }
        tvFun?.setTextColor(
            ContextCompat.getColor(context, textColor)
        )
    }

    override fun onFocusChange(hasFocus: Boolean) {
        super.onFocusChange(hasFocus)
        updateAllUI()
    }

    override fun onContentChange() {
        super.onContentChange()
        updateAllUI()
    }


    private fun updateAllUI() {
        val currentStr = content
        // The unit stays visible only when the field is unfocused and its content is null or
        // empty, so it does not sit beside typed text.
        if (currentFocus || !TextUtils.isEmpty(currentStr)) {
            //当前获取焦点了或者有数据了
            tvFun?.visibility = View.GONE
        } else {
            tvFun?.visibility = View.VISIBLE
        }
    }

    override fun changeBg() {
        // Reapplies the unit color after the base background changes, so it matches the current
        // enabled state.
        super.changeBg()
        updateFunBtnUI()
    }

}
