/*
 * Callbacks through which the spot K-line presenter hands a screen its candles, older candles from
 * paging, trading countdown times, and recent and open orders, and reads the coin being shown.
 */
package com.dravera.ex.index.kline.spot

import com.dravera.ex.deal.record.open_orders.SpotOpenOrdersData
import com.dravera.ex.deal.record.order_history.SpotOrdersHistoryData
import com.dravera.ex.index.kline.IBaseKChartView2
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.ws.spot.SpotKLineData

interface ISpotKLineView : IBaseKChartView2<HomeCoin> {
    fun onCountDownInfo(allowAt: Long, nowTime: Long)
    fun onKLineDate(kLineResultToData: List<SpotKLineData>)
    fun onKLineLoadMore(kLineResultToData: List<SpotKLineData>)
    fun getCurrentCoin(): HomeCoin?
    fun onRecentOrders(data: MutableList<SpotOrdersHistoryData>)
    fun onOpenOrders(data: MutableList<SpotOpenOrdersData>)
}
