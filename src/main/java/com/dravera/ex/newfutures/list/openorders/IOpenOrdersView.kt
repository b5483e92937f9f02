/*
 * View callbacks for the open orders screen, which handles three order kinds: limit,
 * take-profit/stop-loss and conditional.
 */
package com.dravera.ex.newfutures.list.openorders

import com.dravera.ex.newfutures.list.base.IBaseFuturesListView

interface IOpenOrdersView : IBaseFuturesListView {
    fun onLimitDataList(list: List<OpenOrderLimitData>)
    fun onTpSlDataList(list: List<OpenOrderTpSlData>)
    fun onConditionalDataList(list: List<OpenOrderConditionalData>)
    /**
     * Each order kind has its own list delivery, cancel-all success and change success callback.
     */
    fun onCancelAllLimitOpenOrdersSuccessful()
    fun onCancelAllTpSlOpenOrdersSuccessful()
    fun onCancelAllConditionalOpenOrdersSuccessful()
    fun onLimitOrderChangeSuccessful()
    fun onLimitOrderTpSlChangeSuccess()
    fun onConditionalOrderChangeSuccess()
}
