/*
 * Builds a confirm dialog around a layout that a subclass supplies. getCustomLayout inflates a
 * shared frame, places the subclass view in its container, can fix that container's height, and
 * shows or hides an extra bottom area. It also stores the confirm button in tvConfirmBtn, so
 * setConfirmBtnText changes nothing until getCustomLayout has run. A click reaches getConfirmClick
 * only when getConfirmCannotClickTipStr is empty; otherwise the text goes to the
 * ShowToastListener.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.widget.dialog.bottom.custom.base.CustomBottomDialog

abstract class CustomConfirmBottomDialog(
    private val cusConfirmContext: Context,
    val customConfirmListener: ShowToastListener
) : CustomBottomDialog(cusConfirmContext) {

    private var tvConfirmBtn: TextView? = null
    /**
     * Starts true; it goes with currentLight to BgColorUtil.updateSubmitUI2 on each enable change
     * and theme reload, so it only affects how the button looks.
     */
    private var btEnable: Boolean = true

    open fun getConfirmStr(): String {
        return cusConfirmContext.getString(R.string.key_common_confirm)
    }

    /**
     * Null keeps the layout's own height; any value is written unchanged to layoutParams.height in
     * pixels, so 600 makes the container 600 px tall.
     */
    open fun getConfirmContentHeight(): Int? {
        return null
    }

    /**
     * Null hides and empties the bottom frame; a returned view is added to it and the frame is
     * made visible.
     */
    open fun getConfirmBottomLayoutView(): View? {
        return null
    }


    abstract fun getConfirmCustomLayout(): View

    abstract fun getConfirmClick()

    /**
     * This is read again on every click rather than once, so the result can follow state that
     * changes after the dialog is built.
     */
    open fun getConfirmCannotClickTipStr(): String {
        return ""
    }

    override fun getCustomLayout(): View {

        val contentView =
            LayoutInflater.from(cusConfirmContext).inflate(R.layout.dialog_bottom_custom_confirm, null)

        val flContainer = contentView.findViewById<FrameLayout>(R.id.fl_confirm_container_layout)
        // The subclass builds its layout here, so fields it sets inside getConfirmCustomLayout
        // exist only after this line.
        flContainer?.addView(getConfirmCustomLayout())

        getConfirmContentHeight()?.let {
            // Assigning the params object back to the frame makes the new height take effect.
            val layoutParams = flContainer?.layoutParams
            layoutParams?.height = it
            flContainer?.layoutParams = layoutParams
        }

        tvConfirmBtn = contentView.findViewById(R.id.tv_confirm_dialog_confirm)
        val bottomFrameLayout = contentView.findViewById<FrameLayout>(R.id.fl_confirm_bottom_layout)
        val view = getConfirmBottomLayoutView()
        if (view == null) {
            bottomFrameLayout?.visibility = View.GONE
            bottomFrameLayout?.removeAllViews()
        } else {
            bottomFrameLayout?.visibility = View.VISIBLE
            bottomFrameLayout?.addView(view)
        }


        // A non-empty tip blocks the confirm action and is shown as a toast instead
        tvConfirmBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val confirmCannotClickTipStr = getConfirmCannotClickTipStr()
                if (confirmCannotClickTipStr.isEmpty()) {
                    getConfirmClick()
                } else {
                    customConfirmListener.showToast(confirmCannotClickTipStr)
                }
            }

        })

        // This runs after tvConfirmBtn is found, because setConfirmBtnText does nothing while that
        // field is null.
        setConfirmBtnText(getConfirmStr())
        return contentView
    }


    /**
     * Resolves the resource id through the context and passes the text to the String overload.
     */
    fun setConfirmBtnText(tipId: Int) {
        val text = cusConfirmContext.getString(tipId)
        setConfirmBtnText(text)
    }

    fun setConfirmBtnText(text: String) {
        tvConfirmBtn?.text = text
    }

    fun setConfirmConfirmEnable(enable: Boolean) {
        this.btEnable = enable
        refreshConfirmUI()
    }

    private fun refreshConfirmUI() {
        BgColorUtil.updateSubmitUI2(cusConfirmContext, tvConfirmBtn, btEnable, currentLight)
    }

    /**
     * Applies the confirm button's enabled or disabled look again for the new theme, after the
     * base class reload.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        refreshConfirmUI()
    }

}
