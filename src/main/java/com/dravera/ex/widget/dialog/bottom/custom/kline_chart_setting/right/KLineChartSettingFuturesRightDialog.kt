/*
 * Futures variant of the right-side chart settings sheet, built on the landscape futures layout.
 * It differs from the bottom futures dialog only in its base class and in getSelfDelegate taking
 * no listener argument. The delegate gets the same position, open order, history order and price
 * alert flags, plus an inline listener that passes every callback on to futuresListener.
 */
package com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.right

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.index.kline.BaseKChartActivity
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.BaseChartDialogDelegate
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.FuturesDialogDelegate
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.FuturesKLineSettingListener

class KLineChartSettingFuturesRightDialog(
    settingContext: Context,
    defaultPriceAlertEnable: Boolean,
    private var futuresPositionOpen: Boolean,
    private var futuresOpenOrderOpen: Boolean,
    private var futuresHistoryOrderOpen: Boolean,
    private val futuresListener: FuturesKLineSettingListener
) : KLineChartSettingRightDialog(
    settingContext,
    defaultPriceAlertEnable,
    futuresListener
) {
    override fun chartSettingLayout(): Int = R.layout.dialog_kline_chart_setting_futures_land

    override fun getSelfDelegate(
        dialog: KLineChartSettingRightDialog,
        context: Context,
        priceAlertDrawEnable: Boolean
    ): BaseChartDialogDelegate {
        // The flags are captured when onCreate builds the delegate. Later toggles go only to
        // futuresListener and are not stored in these fields.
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
                // The caller is notified first, then this sheet restyles: ThemeType.Light gives
                // reloadTheme(true), and any other value gives false.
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
