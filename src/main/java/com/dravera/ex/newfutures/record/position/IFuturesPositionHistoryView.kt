/*
 * Extends the record-list view contract with the callback that receives a position's fee breakdown
 * and its original realised PnL.
 */
package com.dravera.ex.newfutures.record.position

import com.dravera.ex.data.PositionFeesData
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.newfutures.record.base.IFuturesRecordBaseView

interface IFuturesPositionHistoryView : IFuturesRecordBaseView<PositionsData> {
    fun onPositionFees(feesData: PositionFeesData, originRealized: Double, data: PositionsData)
}
