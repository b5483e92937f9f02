/*
 * View contract for trade history, adding an optional millisecond start/end range that the
 * presenter reads.
 */
package com.dravera.ex.newfutures.record.trading

import com.dravera.ex.newfutures.record.base.IFuturesRecordBaseView
import com.dravera.ex.newfutures.record.order.entity.FilledHistoryData

interface IFuturesRecordTradingHistoryView: IFuturesRecordBaseView<FilledHistoryData> {
    fun getFilterData(): Pair<Long?, Long?>?
}
