/*
 * Adds callbacks for the three futures chart toggles, each receiving the new state.
 */
package com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting

interface FuturesKLineSettingListener : KLineChartSettingListener {

    fun onPositionChange(open: Boolean)

    fun onHistoryChange(open: Boolean)

    fun onOpenChange(open: Boolean)
}
