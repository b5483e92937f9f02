/*
 * Callbacks for a positions screen: a nullable position list, fee data paired with new and old
 * display data, and success signals for reverse, cancel-all, auto-add margin and margin
 * adjustment.
 */
package com.dravera.ex.newfutures.list.positions

import com.dravera.ex.data.PositionFeesData
import com.dravera.ex.newfutures.list.base.IBaseFuturesListView

interface IPositionView : IBaseFuturesListView{
    fun onPositionList(positionList: List<PositionsData>?)
    fun onPositionFees(positionShowData: PositionShowData, positionFees: PositionFeesData, oldPositionData:PositionShowData)
    fun onReverseSuccess()
    fun onCancelAllPositionSuccessful()
    fun onChangeAutoAddImSwitchSuccessful()
    fun onAdjustMarginSuccess()
}
