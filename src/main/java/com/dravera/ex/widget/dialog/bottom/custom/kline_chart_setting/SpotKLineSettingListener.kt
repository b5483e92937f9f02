/*
 * Callbacks for the two spot chart toggles, each receiving the new state.
 */
package com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting

interface SpotKLineSettingListener : KLineChartSettingListener {

    fun onHistoryChange(open: Boolean)

    fun onOpenChange(open: Boolean)
}
