/*
 * Spot variant of the bottom chart settings dialog: it supplies the spot layout and a
 * SpotDialogDelegate seeded with the price alert, open order and history order flags. The
 * delegate's callbacks go through an inline listener that passes each one to spotListener and also
 * restyles this dialog when the theme changes.
 */
package com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.bottom

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.index.kline.BaseKChartActivity
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.BaseChartDialogDelegate
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.KLineChartSettingListener
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.SpotDialogDelegate
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.SpotKLineSettingListener

class KLineChartSettingSpotDialog(
    settingContext: Context,
    defaultPriceAlertEnable: Boolean,
    private var spotOpenOrderOpen: Boolean,
    private var spotHistoryOrderOpen: Boolean,
    private val spotListener: SpotKLineSettingListener
) : KLineChartSettingDialog(
    settingContext,
    defaultPriceAlertEnable,
    spotListener
) {
    override fun chartSettingLayout(): Int = R.layout.dialog_kline_chart_setting_sport

    override fun getSelfDelegate(
        dialog: KLineChartSettingDialog,
        context: Context,
        priceAlertDrawEnable: Boolean,
        baseKLineSettingListener: KLineChartSettingListener
    ): BaseChartDialogDelegate {
        // Both order flags are captured when onCreate calls this. The listener below never updates
        // them, so the caller's listener holds the current state.
        return SpotDialogDelegate(dialog, context, priceAlertDrawEnable, spotOpenOrderOpen, spotHistoryOrderOpen, object : SpotKLineSettingListener{
            override fun onOpenChange(open: Boolean) {
                spotListener.onOpenChange(open)
            }
            override fun onHistoryChange(open: Boolean) {
                spotListener.onHistoryChange(open)
            }
            override fun onThemeChange(theme: BaseKChartActivity.ThemeType) {
                // The caller is told first, then the dialog restyles: ThemeType.Light maps to
                // reloadTheme(true) and every other ThemeType to false.
                spotListener.onThemeChange(theme)
                reloadTheme(theme == BaseKChartActivity.ThemeType.Light)
            }

            override fun onPriceAlertChange(open: Boolean) {
                spotListener.onPriceAlertChange(open)
            }

            // Reads from the same source the base dialog uses for its starting theme, because
            // spotListener is also what the base was given.
            override fun getCurrentThemeIsLight(): Boolean {
                return spotListener.getCurrentThemeIsLight()
            }
        })
    }
}
