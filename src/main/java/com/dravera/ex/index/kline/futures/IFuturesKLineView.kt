/*
 * Links FuturesKLinePresenter to its screen. The view exposes the current coin, volume unit, price
 * type and face value, which the presenter reads when it builds requests and converts volumes. It
 * receives each parsed response through one callback per request type.
 */
package com.dravera.ex.index.kline.futures

import com.dravera.ex.base.list.BaseFuturesListData
import com.dravera.ex.index.kline.IBaseKChartView2
import com.dravera.ex.newfutures.DepthData
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.TriggerPriceType
import com.dravera.ex.newfutures.kline.NewFutureRecentTradesData
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.klinelib.DateType
import com.dravera.klinelib.KLineEntity

interface IFuturesKLineView : IBaseKChartView2<FuturesDataWrapper> {

    fun onTradeData(symbol: String, tradeDataList: List<NewFutureRecentTradesData>)

    /**
     * When null, kLineResultToData returns early and trade volumes fall back to Cont.
     */
    val currentNumType: NumType?

    val currentPriceType: TriggerPriceType?

    val currentCoin: FuturesDataWrapper?

    val currentFaceValue: Double

    fun onPositionList(list: MutableList<PositionsData>)

    fun onLimitDataList(list: MutableList<OpenOrderLimitData>)

    fun onTpSlDataList(list: MutableList<OpenOrderTpSlData>)

    fun onConditionalDataList(list: MutableList<OpenOrderConditionalData>)

    fun onOrderHistory(info: BaseFuturesListData<OpenOrderLimitData>)
    fun onDepthList(symbol: String, depthData: DepthData, onCreate: Boolean, onWebSocketReOpen: Boolean)
    /**
     * isReset is true for the initial candle query and false for load-more pages.
     */
    fun onKlineData(symbol: String, dateType: DateType, list: List<KLineEntity>, isReset: Boolean)
}
