/*
 * Drives a chart settings dialog. onCreate looks up its views, attaches one shared click handler
 * to the theme rows, the price alert toggle, the tutorial row and the description icon, and pins
 * the dialog window to the bottom end. Theme and price alert taps restyle the views here and then
 * report to BaseChartDialogDelegateListener, whose currentDialogThemeIsLight supplies the theme
 * every style decision reads. The description and tutorial dialogs are built on first tap, kept,
 * and receive later theme changes through reloadTheme. onCreate must run first, because the view
 * fields stay null until then and the styling calls skip null views.
 */
package com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.ThemeListener
import com.dravera.ex.index.kline.BaseKChartActivity
import com.dravera.ex.index.kline.KChartSettingData
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.widget.dialog.bottom.custom.list.KLineChartDescriptionSettingDialog
import com.dravera.ex.widget.dialog.bottom.tutorial.TutorialChartDialog
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil

abstract class BaseChartDialogDelegate constructor(
    val dialog: AppCompatDialog,
    val baseDelegateContext: Context,
    var priceAlertIsOpen: Boolean,
    val listener: BaseChartDialogDelegateListener
) {

    /**
     * Created lazily on first tap and reused afterwards; while still null, reloadTheme skips it.
     */
    private var kChartTutorialDialog: TutorialChartDialog? = null
    private var klineChartDescriptionDialog: KLineChartDescriptionSettingDialog? = null

    private var tvPriceAlertsFlag: MeetTextView? = null//价格提醒
    private var tvOrderSettingFlag: MeetTextView? = null//下单设置
    private var tvChartDisplayFlag: MeetTextView? = null//图表显示
    private var tvThemeSettingFlag: MeetTextView? = null//主题切换
    private var tvThemeDarkSettingFlag: MeetTextView? = null//深色主题
    private var tvThemeLightSettingFlag: MeetTextView? = null//浅色主题

    private var rlDarkTheme: LinearLayout? = null//暗黑主题
    private var rlLightTheme: LinearLayout? = null//亮色主题

    private var ivLightTheme: ImageView? = null
    private var ivDarkTheme: ImageView? = null

    private var llTutorialTop: LinearLayout? = null
    private var ivTutorialTop: ImageView? = null
    private var tvTutorialTop: TextView? = null

    /**
     * Read from the listener on every access, so it reflects whatever theme the host reports at
     * that moment.
     */
    val currentLight get() = listener.currentDialogThemeIsLight

    fun onCreate() {
        tvOrderSettingFlag = dialog.findViewById(R.id.tv_order_setting)
        tvThemeSettingFlag = dialog.findViewById(R.id.tv_theme_setting)
        tvChartDisplayFlag = dialog.findViewById(R.id.tv_chat_setting)
        tvPriceAlertsFlag = dialog.findViewById(R.id.tv_chart)

        tvThemeDarkSettingFlag = dialog.findViewById(R.id.tv_theme_dark)
        tvThemeLightSettingFlag = dialog.findViewById(R.id.tv_theme_light)

        ivLightTheme = dialog.findViewById(R.id.iv_theme_light)
        ivDarkTheme = dialog.findViewById(R.id.iv_theme_dark)

        rlDarkTheme = dialog.findViewById(R.id.rl_theme_dark)
        rlLightTheme = dialog.findViewById(R.id.rl_theme_light)


        llTutorialTop = dialog.findViewById(R.id.ll_tutorial_top)
        ivTutorialTop = dialog.findViewById(R.id.iv_tutorial_top)
        tvTutorialTop = dialog.findViewById(R.id.tv_tutorial_top)

        val listener = View.OnClickListener { v ->
            v ?: return@OnClickListener
            when (v.id) {

                R.id.rl_theme_dark -> {
                    // Tapping the already active theme does nothing. The views are restyled before
                    // the listener hears of the change.
                    if (currentLight) {
                        reloadTheme(false)
                        this@BaseChartDialogDelegate.listener.onThemeChange(BaseKChartActivity.ThemeType.Dark)
                    }
                }

                R.id.rl_theme_light -> {
                    if (!currentLight) {
                        reloadTheme(true)
                        this@BaseChartDialogDelegate.listener.onThemeChange(BaseKChartActivity.ThemeType.Light)
                    }
                }

                R.id.iv_description -> {
                    // Built on the first tap only. Its ThemeListener reads currentLight each time,
                    // so the dialog follows later theme switches.
                    klineChartDescriptionDialog ?: let {
                        klineChartDescriptionDialog =
                            KLineChartDescriptionSettingDialog(
                                baseDelegateContext,
                                object :
                                    ThemeListener {

                                    override fun getCurrentThemeIsLight(): Boolean {
                                        return currentLight
                                    }

                                }
                            ).apply {
                                addAllList(getDescriptionList())
                            }
                    }
                    klineChartDescriptionDialog?.show()
                }

                // Flips the flag, restyles the toggle and reports the new value. For example,
                // false becomes true and the label and border turn bic_color.
                R.id.tv_chart -> {
                    priceAlertIsOpen = !priceAlertIsOpen
                    updatePriceAlertUI()
                    this@BaseChartDialogDelegate.listener.onPriceAlertChange(priceAlertIsOpen)
                }

                R.id.ll_tutorial_top -> {
                    // If getTutorialDialog returns null, nothing is shown but the settings dialog
                    // still closes, and the next tap asks the subclass again.
                    kChartTutorialDialog ?: let {
                        kChartTutorialDialog = getTutorialDialog(
                            object :
                                ThemeListener {

                                override fun getCurrentThemeIsLight(): Boolean {
                                    return currentLight
                                }
                            }
                        )
                    }
                    kChartTutorialDialog?.show()
                    // The settings dialog is dismissed right after the tutorial is shown.
                    dialog.dismiss()

                }
            }
        }


        tvPriceAlertsFlag?.setOnClickListener(listener)
        rlDarkTheme?.setOnClickListener(listener)
        rlLightTheme?.setOnClickListener(listener)

        llTutorialTop?.setOnClickListener(listener)

        dialog.findViewById<View>(R.id.iv_description)?.setOnClickListener(listener)

        // The attributes are reassigned to the window after editing so that the END and BOTTOM
        // gravity takes effect.
        dialog.window?.let {
            val attributes = it.attributes
            attributes.run {
                gravity = Gravity.END or Gravity.BOTTOM
            }
            it.attributes = attributes
        }
    }


    /**
     * Open so that subclasses can extend the restyling. It recolors the headings, icons, toggles
     * and theme rows, and forwards the theme to any child dialogs already built.
     */
    open fun reloadTheme(light: Boolean) {
        val textColor = ContextCompat.getColor(
            baseDelegateContext,
            if (light) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        // The price alert label is left out here because updatePriceAlertUI colors it by its on or
        // off state.
        TextViewUtil.getInstance().setTextColor2(
            textColor,
            tvOrderSettingFlag,
            tvThemeSettingFlag,
            tvChartDisplayFlag,
        )
        if (light) {
            ivDarkTheme?.setImageResource(R.mipmap.icon_kline_switch_dark_light)
            ivLightTheme?.setImageResource(R.mipmap.icon_kline_switch_light_light)
        } else {
            ivDarkTheme?.setImageResource(R.mipmap.icon_kline_switch_dark_dark)
            ivLightTheme?.setImageResource(R.mipmap.icon_kline_switch_light_dark)
        }

        updatePriceAlertUI()
        // The row of the active theme is drawn selected. With light true, the light row gets a
        // bic_color border and text, and the dark row gets the plain theme colors.
        changeUI(!light, rlDarkTheme, tvThemeDarkSettingFlag)
        changeUI(light, rlLightTheme, tvThemeLightSettingFlag)


        klineChartDescriptionDialog?.reloadTheme(light)
        kChartTutorialDialog?.reloadTheme(light)

        ivTutorialTop?.setImageResource(
            if (light) R.mipmap.icon_kchart_setting_tutorial_light
            else R.mipmap.icon_kchart_setting_tutorial_dark
        )
        // The tutorial row always uses the unselected style.
        changeUI(false, llTutorialTop, tvTutorialTop)

    }

    /**
     * Styles a label and its container as selected or not. The unselected colors come from
     * currentLight, not from the flag passed to reloadTheme.
     */
    fun changeUI(isSelect: Boolean, rlParent: View?, tvFlag: TextView?) {
        val colorIsLight = currentLight
        val selectColor = ContextCompat.getColor(baseDelegateContext, R.color.bic_color)
        val textColor = ContextCompat.getColor(
            baseDelegateContext,
            if (colorIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        val strokeColor: Int
        if (isSelect) {
            tvFlag?.setTextColor(selectColor)
            strokeColor = ContextCompat.getColor(baseDelegateContext, R.color.bic_color)
        } else {
            tvFlag?.setTextColor(textColor)
            strokeColor = ContextCompat.getColor(
                baseDelegateContext,
                if (colorIsLight) R.color.bic_border_color_light else R.color.bic_border_color_dark
            )
        }

        // The chosen border color and a 4 dp size converted to pixels go to the container; a null
        // container is passed through unchanged.
        ShapeUtil.getInstance().setFillViewRadio2(
            baseDelegateContext,
            rlParent,
            null,
            strokeColor,
            ScreenUtil.dpToPx(baseDelegateContext, 4f)
        )

    }

    /**
     * The toggle view is its own container, so one view takes both the text color and the border.
     */
    private fun updatePriceAlertUI() {
        val isOpen = priceAlertIsOpen
        changeUI(isOpen, tvPriceAlertsFlag, tvPriceAlertsFlag)
    }

    abstract fun getSpotCustomLayout(layout: Int): View

    /**
     * May return null, in which case the tutorial tap only dismisses the settings dialog.
     */
    abstract fun getTutorialDialog(listener: ThemeListener): TutorialChartDialog?

    abstract fun getDescriptionList(): List<KChartSettingData>

    /**
     * Host callbacks. currentDialogThemeIsLight is the single theme source read through
     * currentLight.
     */
    interface BaseChartDialogDelegateListener {

        val currentDialogThemeIsLight: Boolean

        fun onPriceAlertChange(enable: Boolean)

        fun onThemeChange(theme: BaseKChartActivity.ThemeType)
    }
}
