/*
 * Data and callbacks a TP/SL view gives TpSlPositionBasePresenter: the position, any existing
 * TP/SL order and the coin it reads, plus hooks for deleting the order and for success.
 */
package com.dravera.ex.newfutures.tp_sl

import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.ice.work.lib.base.IViewBase

interface IBaseTpSlPositionView : IViewBase {
    val positionInfo: PositionShowData?
    val tpSlOrder: OpenOrderTpSlData?
    val futureCoin: FuturesDataWrapper?
    fun getCanBeSet(type: OpenOrderTpSlData.TpSlType): Boolean
    fun needDeleteOrder(data: OpenOrderTpSlData)
    fun onPlanSuccess()
}
