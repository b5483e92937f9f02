/*
 * View contract for the paged chart presenter. It supplies coin info and a timestamp, and it
 * receives loading, load-more and alert-list callbacks.
 */
package com.dravera.ex.index.kline

import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.klinelib.DateType
import com.dravera.klinelib.entity.PriceAlertItemData
import com.ice.work.lib.base.IViewBase

interface IBaseKChartView2<Data : IMarketData> : IViewBase {

    fun curDateType(): DateType?

    fun onStartQueryKLine()

    /**
     * 无K线数据返回的 第一次请求 时间戳
     */
    fun getFirstKlineTime(): Long


    /**
     * @param show 是否显示loading
     */
    fun showKlineLoading(show: Boolean)

    fun getCoinInfo(): Data?

    fun noMoreData()
    /**
     * Called when a load-more finishes and when a new query starts.
     */
    fun onLoadMoreComplete()
    fun onPriceAlert(list: List<PriceAlertItemData>)
}
