/*
 * Queries the history presenter makes of its screen: current tab, per-tab status filter,
 * hide-canceled toggle and time range.
 */
package com.dravera.ex.newfutures.record.order

import com.dravera.ex.newfutures.TpSlOrderState
import com.dravera.ex.newfutures.list.openorders.OrderStateType
import com.dravera.ex.newfutures.record.base.IFuturesRecordBaseView
import com.dravera.ex.newfutures.record.order.entity.IOrderHistoryData

interface IFuturesOrderHistoryView : IFuturesRecordBaseView<IOrderHistoryData> {
    fun getConditionalStatus(): ConditionalStatus?
    fun getCurrentRequestType(): OrderHistoryType?
    fun selectHideCancelOrder() : Boolean
    fun getTpSlStatus(): TpSlOrderState?
    fun getLimitAndMarketOrderStatus(): OrderStateType?
    fun getFilterData():Pair<Long?,Long?>?
}
