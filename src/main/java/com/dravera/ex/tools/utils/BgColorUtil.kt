/*
 * Applies theme-dependent background and text colours to views, mostly submit buttons, in a light
 * or dark variant. Most methods take the light flag from the caller; updateSubmitUI and the
 * one-argument setLineBgColor read it from App instead. Button shapes come from ShapeUtil, as a
 * filled shape with a half or a given radius. The RadioButton helpers build checked and unchecked
 * state lists for the background, the text colour and the top icon. Null views are skipped through
 * safe calls, except in the RadioButton helpers, which take a non-null button.
 */
package com.dravera.ex.tools.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.valdanix.meet.util.ShapeUtil

/**
 * @description 设置View的背景色 工具类
 */
object BgColorUtil {
    // Other names the callers reach this object by.
    @JvmField val INSTANCE_2 = this
    @JvmStatic fun getInstance() = this
    fun getINSTANCE() = this
    /**
     * JvmName gives the Java getter the name instance(), because getInstance() would clash with
     * the JvmStatic function above.
     */
    @get:JvmName("instance") val instance get() = this

    /**
     * A null view is skipped; isLight true picks bic_bg_color_light.
     */
    fun setViewBgColor(context: Context, view: View?, isLight: Boolean) {
        view?.setBackgroundColor(ContextCompat.getColor(context, if (isLight) R.color.bic_bg_color_light else R.color.bic_bg_color_dark))
    }

    /**
     * Sets the shape, the text colour and isEnabled together, so the look and the clickability
     * match. When enabled, the button uses bic_color with white text whatever isLight is.
     */
    fun updateMainColorSubmitBtnUI2(
        context: Context,
        view: TextView?,
        enable: Boolean,
        isLight: Boolean,
    ) {
        if (enable) {
            ShapeUtil.getInstance().setFillViewHalfRadio(context, view, R.color.bic_color)
            view?.setTextColor(ContextCompat.getColor(context, R.color.bic_white_color))
        } else {
            ShapeUtil.getInstance().setFillViewHalfRadio(
                context,
                view,
                if (isLight) R.color.bic_btn_dis_enable_bg_color_dark else R.color.bic_btn_dis_enable_bg_color_light
            )
            view?.setTextColor(
                ContextCompat.getColor(
                    context, if (isLight) R.color.bic_input_dis_able_text_color_light
                    else R.color.bic_input_dis_able_text_color_dark
                )
            )
        }
        // Set after both branches, so a disabled look always comes with a disabled button.
        view?.isEnabled = enable
    }

    /**
     * Shorthand for an enabled button; since enable is true, the isLight value passed here has no
     * effect.
     */
    fun updateMainColorSubmitBtnUI2(context: Context, view: TextView?) = updateMainColorSubmitBtnUI2(context, view, true, true)

    /**
     * When enabled, the button is inverted: the theme's text colour fills it and the opposite
     * theme's text colour is used for the label. For example, isLight true gives a
     * bic_text_color_light fill with bic_text_color_dark text.
     */
    fun updateSubmitUI2(context: Context, view: TextView?, enable: Boolean, isLight: Boolean) {
        if (enable) {
            ShapeUtil.getInstance().setFillViewHalfRadio(context, view, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
            view?.setTextColor(ContextCompat.getColor(context, if (isLight) R.color.bic_text_color_dark else R.color.bic_text_color_light))
        } else {
            ShapeUtil.getInstance().setFillViewHalfRadio(
                context,
                view,
                if (isLight) R.color.bic_btn_dis_enable_bg_color_dark else R.color.bic_btn_dis_enable_bg_color_light
            )
            view?.setTextColor(
                ContextCompat.getColor(
                    context, if (isLight) R.color.bic_input_dis_able_text_color_light
                    else R.color.bic_input_dis_able_text_color_dark
                )
            )
        }
        view?.isEnabled = enable
    }

    /**
     * The button is always enabled, but isLight still matters because the enabled colours depend
     * on it.
     */
    fun updateEnableSubmitUI2(context: Context, view: TextView?, isLight: Boolean) =updateSubmitUI2(context, view,
        true, isLight)

    /**
     * Only recolours the view and leaves isEnabled as it was, unlike updateSubmitUI2.
     */
    fun updateSubSubmitUI2(context: Context, view: TextView?, isLight: Boolean) {
        ShapeUtil.getInstance().setFillViewHalfRadio(
            context,
            view,
            if (isLight) R.color.bic_btn_dis_enable_bg_color_dark else R.color.bic_btn_dis_enable_bg_color_light
        )
        view?.setTextColor(
            ContextCompat.getColor(
                context,
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
        )
    }

    /**
     * Delegates with an 8dp radius, which ScreenUtil converts to pixels.
     */
    fun updateSubmitUI(context: Context, view: TextView?, btnEnable: Boolean) {
        updateSubmitUI(context, view, btnEnable, ScreenUtil.dpToPx(8f))
    }

    fun updateSubmitUI(
        context: Context,
        view: TextView?,
        btnEnable: Boolean,
        radio: Float,
    ) {
        view?.run {
            isEnabled = btnEnable
            // The theme comes from App here rather than from the caller. isLight!! is only
            // evaluated for a disabled button, so an enabled one never dereferences it, while a
            // disabled one throws if App's value is null.
            val isLight = App.getApp().isLight
            // setFillViewRadio takes the explicit corner radius, unlike the half-radius calls used
            // by the other methods.
            ShapeUtil.getInstance().setFillViewRadio(
                context,
                view,
                if (btnEnable) R.color.bic_color else
                    (if (isLight!!) R.color.bic_btn_disable_bg_color_light else
                        R.color.bic_btn_disable_bg_color_dark),
                radio
            )
            setTextColor(
                ContextCompat.getColor(
                    context,
                    if (btnEnable) R.color.bic_white_color else
                        (if (isLight!!) R.color.bic_light_grey_color else R.color.bic_deep_grey_color)
                )
            )
        }
    }

    /**
     * 设置当前view的线条背景色（分割线或者直线等）
     */
    fun setLineBgColor(view: View?) {
        // Reads the theme from App at call time.
        val isLight = App.getApp().isLight
        setLineBgColor(view, isLight)
    }

    fun setLineBgColor(view: View?,light:Boolean) {
        // Resolves the colour through the app context, so callers need no Context argument.
        view?.setBackgroundColor(ContextCompat.getColor(App.getContext(), if (light) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark))
    }

    /**
     * 根据选中/未选中两种状态的Drawable,获取对象，用于背景选择器
     */
    private fun getRadioButtonDrawable(
        checkedDrawable: Drawable?,
        unCheckDrawable: Drawable?
    ): StateListDrawable {
        val drawable = StateListDrawable()
        drawable.addState(
            intArrayOf(
                android.R.attr.state_checked
            ), checkedDrawable
        )
        // A negated attribute id means the state must be absent, so the two entries cover checked
        // and unchecked.
        drawable.addState(
            intArrayOf(
                -android.R.attr.state_checked
            ), unCheckDrawable
        )
        return drawable
    }

    /**
     * Replaces the button's whole background with the checked/unchecked selector.
     */
    fun setRadioButtonDrawable(view:RadioButton, checkedDrawable: Drawable?, unCheckDrawable: Drawable?) =
        view.setBackground(getRadioButtonDrawable(checkedDrawable,unCheckDrawable))

    fun setRadioButtonColor(view:RadioButton, selectedColor: Int, unselectedColor: Int) =
        view.setTextColor(getRadioButtonColor(selectedColor,unselectedColor))

    /**
     * Entries pair up by index: checked gives selectedColor and not checked gives unselectedColor.
     * The arguments are colour values, not resource ids.
     */
    fun getRadioButtonColor(selectedColor: Int, unselectedColor: Int): ColorStateList = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        ), intArrayOf(selectedColor, unselectedColor)
    )

    // 设置RadioButton选择器改变其Top位置的图片
    fun setRadioButtonTopDrawable(context: Context, view: RadioButton, checkedImg: Int, unCheckedImg: Int) {
        // Takes drawable resource ids and resolves them here, unlike setRadioButtonDrawable, which
        // takes ready drawables.
        val checked = ContextCompat.getDrawable(context, checkedImg)
        val unChecked = ContextCompat.getDrawable(context, unCheckedImg)
        val checkedList = StateListDrawable()
        checkedList.addState(
            intArrayOf(
                android.R.attr.state_checked
            ), checked
        )
        checkedList.addState(
            intArrayOf(
                -android.R.attr.state_checked
            ), unChecked
        )
        // Only the top slot is set; the left, right and bottom compound drawables are replaced
        // with null, and each drawable's intrinsic size sets its bounds.
        view.setCompoundDrawablesWithIntrinsicBounds(null, checkedList, null, null)
    }

}
