/*
 * Hosts the chart settings panel in a right-side sheet, with the same delegate lifecycle as the
 * bottom dialog. The subclass's delegate is built in onCreate before the base creation and set up
 * in findViewByIds. It is asked for the view in getCustomLayout and told of theme changes after
 * the base sheet. The starting theme comes from the listener and the title from a string resource.
 */
package com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.right

import android.content.Context
import android.os.Bundle
import android.view.View

import com.dravera.ex.R
import com.dravera.ex.widget.dialog.bottom.base.BaseRightSheetDialog
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.BaseChartDialogDelegate
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.KLineChartSettingListener

abstract class KLineChartSettingRightDialog(
    private val settingContext: Context,
    val priceAlertDrawEnable: Boolean,
    private val baseKLineSettingListener: KLineChartSettingListener
) : BaseRightSheetDialog(
    settingContext
) {
    /**
     * Assigned only in onCreate; any earlier read throws UninitializedPropertyAccessException.
     */
    private lateinit var chartSettingDelegate: BaseChartDialogDelegate
    override fun onCreate(savedInstanceState: Bundle?) {
        chartSettingDelegate = getSelfDelegate(this, settingContext, priceAlertDrawEnable)
        super.onCreate(savedInstanceState)
    }

    override fun findViewByIds() {
        super.findViewByIds()
        chartSettingDelegate.onCreate()
    }

    override fun getDialogTitle(): String = settingContext.getString(R.string.key_k_line_info_chart_settings)

    override fun reloadTheme(light: Boolean) {
        super.reloadTheme(light)
        chartSettingDelegate.reloadTheme(light)
    }

    override fun getDefaultDialogThemeIsLight(): Boolean = baseKLineSettingListener.getCurrentThemeIsLight()

    override fun getCustomLayout(): View =
        chartSettingDelegate.getSpotCustomLayout(chartSettingLayout())

    abstract fun chartSettingLayout(): Int
    /**
     * Unlike the bottom dialog's version, this takes no listener, so each subclass wires its own.
     */
    abstract fun getSelfDelegate(dialog: KLineChartSettingRightDialog, context: Context, priceAlertDrawEnable: Boolean): BaseChartDialogDelegate
}
