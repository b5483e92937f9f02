/*
 * Contract of the open-orders record view: callbacks fired after order edits, bulk cancels and
 * position changes, queries for the current page type, request type and coin lookup, and hand-offs
 * of an order's margin and leverage data. It extends the shared record view with BaseOpenOrder as
 * the row type.
 */
package com.dravera.ex.newfutures.record.open

import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.NewFuturesData
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.list.openorders.BaseOpenOrder
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrderType
import com.dravera.ex.newfutures.list.positions.PositionChangeType
import com.dravera.ex.newfutures.record.base.IFuturesRecordBaseView

interface IFuturesOpenOrderView : IFuturesRecordBaseView<BaseOpenOrder> {

    fun onLimitOrderChangeSuccessful()
    fun onLimitOrderTpSlChangeSuccess()
    fun onCancelAllLimitOpenOrdersSuccessful()
    fun onCancelAllTpSlOpenOrdersSuccessful()
    fun onConditionalOrderChangeSuccess()
    fun onCancelAllConditionalOpenOrdersSuccessful()
    fun onPositionUpdate(type: PositionChangeType)
    fun currentPageNumType(): NumType?
    fun getCurrentRequestType(): OpenOrderType?
    fun getFuturesCoinBySymbol(symbol: String): FuturesDataWrapper?
    fun onLimitOpenOrderMarginLeverage(data: OpenOrderLimitData, marginLeverage: MarginLeverageData)
    fun onConditionOpenOrderMarginLeverage(data: OpenOrderConditionalData, marginLeverage: MarginLeverageData)
    fun updateOpenOrderCount()
    /**
     * coin is nullable, so an implementation must still return a string when no coin is given.
     */
    fun getCurrentNumTypeStr(coin: NewFuturesData?): String
    fun needSetListData()
    fun checkOrderTpSlOrder(type: OpenOrderType)
}
