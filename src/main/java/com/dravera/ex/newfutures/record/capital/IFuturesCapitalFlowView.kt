/*
 * Lets the presenter read the fragment's chosen flow type and date range.
 */
package com.dravera.ex.newfutures.record.capital

import com.dravera.ex.newfutures.record.base.IFuturesRecordBaseView

interface IFuturesCapitalFlowView : IFuturesRecordBaseView<CapitalData> {

    fun getCurrentRequestType(): CapitalType?

    fun getFilterData(): Pair<Long?, Long?>?

}
