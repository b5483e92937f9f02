/*
 * List view of take-profit/stop-loss orders that supplies its position and receives counts plus
 * whether adding is enabled.
 */
package com.dravera.ex.newfutures.list.positions

import com.dravera.ex.base.list.ISpotBaseListView
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData

interface ITpSlView : ISpotBaseListView<OpenOrderTpSlData> {

    fun getPosition():PositionsData

    fun statistics(tpCount: Int, slCount: Int, enableAdd: Boolean)
}
