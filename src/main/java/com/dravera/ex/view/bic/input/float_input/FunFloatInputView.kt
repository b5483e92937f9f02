/*
 * A float-label input with a footer button made of a label and an arrow. The button is visible
 * only while the field is unfocused and empty. Clicks on it reach FunFloatInputListener.onFunClick
 * only when the base reports the input as enabled. The base's enabled and light/dark flags pick
 * the label color and arrow icon, which are refreshed after setTheme and changeBg. The button's
 * visibility is refreshed after every focus or content change.
 */
package com.dravera.ex.view.bic.input.float_input

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.valdanix.meet.edittext.float_input.MeetBaseFloatEditView

class FunFloatInputView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = -1
) : MeetBaseFloatEditView(context, attributeSet, defStyleAttr) {

    /**
     * 当前点击事件的 listener
     */
    private var selfListener: FunFloatInputListener? = null
    private var tvFun: TextView? = null
    private var ivFun: ImageView? = null
    /**
     * Footer root: it is the click target and also the view that updateAllUI hides or shows.
     */
    private var vParent: View? = null

    fun setFunFloatInputListener(listener: FunFloatInputListener) {
        this.selfListener = listener
    }

    /**
     * Kotlin runs property initializers and init blocks in order, so the null fields above are set
     * before this block fills them and do not overwrite its results.
     */
    init {
        initFunFloatInputView(context)
    }

    fun setFunTextStr(funTextStr: String) {
        this.tvFun?.text = funTextStr
    }

    private fun initFunFloatInputView(context: Context) {
        vParent = LayoutInflater.from(context).inflate(R.layout.layout_float_fun, null)
        tvFun = vParent?.findViewById(R.id.tv_fun)
        ivFun = vParent?.findViewById(R.id.iv_fun)

        vParent?.let { addFooterView(it) }

        vParent?.setOnClickListener {
            // A disabled input swallows the tap, so the listener never sees clicks while disabled.
            if (!currentInputIsEnable) {
                return@setOnClickListener
            }
            selfListener?.onFunClick()
        }

    }

    override fun setTheme(isLight: Boolean) {
        super.setTheme(isLight)
        updateFunBtnUI()
    }


    //更新功能按钮的UI
    private fun updateFunBtnUI() {
        val textColor: Int
        val drawable: Int
        // Enabled picks the normal color and arrow, disabled picks the disable variants, and the
        // theme flag then picks the light or dark one. For example, disabled with a light theme
        // gives the disabled light text color and icon_arrow_down_disable_light.
        if (currentInputIsEnable) {
            //可操作情况
            if (currentInputThemeIsLight) {
                //亮色
                textColor = R.color.bic_text_color_light
                drawable = R.mipmap.icon_arrow_down_light
            } else {
                //暗色
                textColor = R.color.bic_text_color_dark
                drawable = R.mipmap.icon_arrow_down_dark
            }
        } else {
            //不可操作情况
            if (currentInputThemeIsLight) {
                //亮色
                textColor = R.color.bic_input_dis_able_text_color_light
                drawable = R.mipmap.icon_arrow_down_disable_light
            } else {
                //暗色
                textColor = R.color.bic_input_dis_able_text_color_dark
                drawable = R.mipmap.icon_arrow_down_disable_dark
            }
        }
        tvFun?.setTextColor(
            ContextCompat.getColor(context, textColor)
        )
        ivFun?.setImageResource(drawable)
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
        // Focused with empty text gives GONE, unfocused with "12" gives GONE, and unfocused and
        // empty gives VISIBLE; TextUtils.isEmpty treats null as empty.
        if (currentFocus || !TextUtils.isEmpty(currentStr)) {
            //当前获取焦点了或者有数据了
            vParent?.visibility = View.GONE
        } else {
            vParent?.visibility = View.VISIBLE
        }
    }

    override fun changeBg() {
        // Repaints the footer after the base background so its colors follow the current enabled
        // and theme flags.
        super.changeBg()
        updateFunBtnUI()
    }

    interface FunFloatInputListener {
        fun onFunClick()
    }

}
