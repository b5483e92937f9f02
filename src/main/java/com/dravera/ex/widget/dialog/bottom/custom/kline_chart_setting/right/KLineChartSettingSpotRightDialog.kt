/*
 * Spot variant of the right-side chart settings sheet, built on the landscape spot layout. Its
 * SpotDialogDelegate starts from the price alert, open order and history order flags. It reports
 * changes through an inline listener that passes each one to spotListener and also restyles the
 * sheet when the theme changes.
 */
package com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.right

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.index.kline.BaseKChartActivity
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.BaseChartDialogDelegate
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.SpotDialogDelegate
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.SpotKLineSettingListener

class KLineChartSettingSpotRightDialog(
    settingContext: Context,
    defaultPriceAlertEnable: Boolean,
    private var spotOpenOrderOpen: Boolean,
    private var spotHistoryOrderOpen: Boolean,
    private val spotListener: SpotKLineSettingListener
) : KLineChartSettingRightDialog(
    settingContext,
    defaultPriceAlertEnable,
    spotListener
) {
    override fun chartSettingLayout(): Int = R.layout.dialog_kline_chart_setting_sport_land

    override fun getSelfDelegate(
        dialog: KLineChartSettingRightDialog,
        context: Context,
        priceAlertDrawEnable: Boolean
    ): BaseChartDialogDelegate {
        // The order flags are read once, when onCreate creates the delegate, and the listener
        // never writes back to them.
        return SpotDialogDelegate(dialog, context, priceAlertDrawEnable, spotOpenOrderOpen, spotHistoryOrderOpen, object : SpotKLineSettingListener{
            override fun onOpenChange(open: Boolean) {
                spotListener.onOpenChange(open)
            }

            override fun onHistoryChange(open: Boolean) {
                spotListener.onHistoryChange(open)
            }

            override fun onThemeChange(theme: BaseKChartActivity.ThemeType) {
                // The caller is told first, then the sheet restyles. ThemeType.Light gives
                // reloadTheme(true), which updates the base sheet and then the delegate; other
                // values give false.
                spotListener.onThemeChange(theme)
                reloadTheme(theme == BaseKChartActivity.ThemeType.Light)
            }

            override fun onPriceAlertChange(open: Boolean) {
                spotListener.onPriceAlertChange(open)
            }

            override fun getCurrentThemeIsLight(): Boolean {
                return spotListener.getCurrentThemeIsLight()
            }
        })
    }
}
