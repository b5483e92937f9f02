/*
 * Hosts the chart settings panel in a bottom dialog and leaves its body and behaviour to a
 * BaseChartDialogDelegate that a subclass picks. onCreate builds the delegate through
 * getSelfDelegate before the base creation runs. findViewByIds then lets the delegate set itself
 * up, and getCustomLayout asks it to inflate the subclass's layout. Theme changes go first to the
 * base dialog and then to the delegate, and the starting theme comes from the listener.
 */
package com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.bottom

import android.content.Context
import android.os.Bundle
import android.view.View

import com.dravera.ex.R
import com.dravera.ex.widget.dialog.bottom.custom.base.CustomBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.BaseChartDialogDelegate
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.KLineChartSettingListener

abstract class KLineChartSettingDialog(
    val settingContext: Context,
    val priceAlertDrawEnable: Boolean,
    private val baseKLineSettingListener: KLineChartSettingListener
) : CustomBottomDialog(
    settingContext
) {
    /**
     * Set only in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var chartSettingDelegate: BaseChartDialogDelegate
    override fun onCreate(savedInstanceState: Bundle?) {
        chartSettingDelegate = getSelfDelegate(this, settingContext, priceAlertDrawEnable, baseKLineSettingListener)
        super.onCreate(savedInstanceState)
    }

    override fun findViewByIds() {
        super.findViewByIds()
        chartSettingDelegate.onCreate()
    }

    override fun needCoverSlide(): Boolean {
        return true
    }

    override fun getTitleStr() = context.getString(R.string.key_k_line_info_chart_settings)

    override fun reloadTheme(light: Boolean) {
        super.reloadTheme(light)
        chartSettingDelegate.reloadTheme(light)
    }

    override fun getDefaultDialogTheme(): Boolean = baseKLineSettingListener.getCurrentThemeIsLight()

    override fun getCustomLayout(): View =
        chartSettingDelegate.getSpotCustomLayout(chartSettingLayout())

    abstract fun chartSettingLayout(): Int
    abstract fun getSelfDelegate(dialog: KLineChartSettingDialog, context: Context, priceAlertDrawEnable: Boolean, baseKLineSettingListener: KLineChartSettingListener): BaseChartDialogDelegate
}
