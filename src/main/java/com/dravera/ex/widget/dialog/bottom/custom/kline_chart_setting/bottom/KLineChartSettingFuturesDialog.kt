/*
 * Futures variant of the bottom chart settings dialog: it supplies the futures layout and a
 * FuturesDialogDelegate seeded with the price alert, position, open order and history order flags.
 * The delegate reports each toggle to a wrapper listener, which passes it unchanged to the
 * caller's listener, so the caller keeps the current state.
 */
package com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.bottom

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.index.kline.BaseKChartActivity
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.BaseChartDialogDelegate
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.FuturesDialogDelegate
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.FuturesKLineSettingListener
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.KLineChartSettingListener

class KLineChartSettingFuturesDialog(
    settingContext: Context,
    defaultPriceAlertEnable: Boolean,
    private var futuresPositionOpen: Boolean,
    private var futuresOpenOrderOpen: Boolean,
    private var futuresHistoryOrderOpen: Boolean,
    private val futuresListener: FuturesKLineSettingListener
) : KLineChartSettingDialog(
    settingContext,
    defaultPriceAlertEnable,
    futuresListener
) {
    override fun chartSettingLayout(): Int = R.layout.dialog_kline_chart_setting_futures

    override fun getSelfDelegate(
        dialog: KLineChartSettingDialog,
        context: Context,
        priceAlertDrawEnable: Boolean,
        baseKLineSettingListener: KLineChartSettingListener
    ): BaseChartDialogDelegate {
        // The flags are read once, when onCreate builds the delegate. Later toggles only reach
        // futuresListener and are not written back into these fields.
        return FuturesDialogDelegate(dialog, context, priceAlertDrawEnable, futuresPositionOpen, futuresHistoryOrderOpen, futuresOpenOrderOpen, object : FuturesKLineSettingListener{
            override fun onOpenChange(open: Boolean) {
                futuresListener.onOpenChange(open)
            }

            override fun onPositionChange(open: Boolean) {
                futuresListener.onPositionChange(open)
            }

            override fun onHistoryChange(open: Boolean) {
                futuresListener.onHistoryChange(open)
            }

            override fun onThemeChange(theme: BaseKChartActivity.ThemeType) {
                // The caller is told first, then the dialog restyles itself. ThemeType.Light gives
                // reloadTheme(true), which runs the base reload and then the delegate's; any other
                // ThemeType gives false.
                futuresListener.onThemeChange(theme)
                reloadTheme(theme == BaseKChartActivity.ThemeType.Light)
            }

            override fun onPriceAlertChange(open: Boolean) {
                futuresListener.onPriceAlertChange(open)
            }

            override fun getCurrentThemeIsLight(): Boolean {
                return futuresListener.getCurrentThemeIsLight()
            }
        })
    }
}
