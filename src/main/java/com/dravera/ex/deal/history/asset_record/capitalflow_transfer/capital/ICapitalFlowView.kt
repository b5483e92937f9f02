/*
 * Lets the presenter read the fragment's selected filter type when it requests pages.
 */
package com.dravera.ex.deal.history.asset_record.capitalflow_transfer.capital

import com.dravera.ex.base.list.ISpotBaseListView

interface ICapitalFlowView : ISpotBaseListView<CapitalFlowData> {
    fun getCurrentType(): CapitalFlowType
}
