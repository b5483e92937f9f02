/*
 * Shows the transfer history list through a CapitalFlowAdapter whose listener turns each
 * TransferData row into display text. The presenter named in CreatePresenter loads rows into
 * listBaseData, and the adapter is given that same list when it is built. Direction text comes
 * from TransferStatus, and each amount is formatted with that row's precision.
 */
package com.dravera.ex.deal.history.asset_record.capitalflow_transfer.transfer

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.base.list.fragment.BaseNewListFragment
import com.dravera.ex.deal.history.asset_record.capitalflow_transfer.CapitalFlowAdapter
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.StringUtil

@CreatePresenter(SpotTransferHistoryPresenter::class)
class SpotTransferHistoryFragment :
    BaseNewListFragment<ISpotTransferHistoryView, SpotTransferHistoryPresenter
            , TransferData, CapitalFlowAdapter.ViewHolder, CapitalFlowAdapter<TransferData>, NewBaseListFragment.FragmentListener>() {
    override fun getListAdapter(): CapitalFlowAdapter<TransferData> {
        return CapitalFlowAdapter(
            requireContext(),
            listBaseData,
            App.getApp().isLight,
            object : CapitalFlowAdapter.CapitalFlowListener<TransferData> {
                override fun nameStr(data: TransferData): String {
                    // Status codes that findStatus does not recognise return null, so they fall
                    // back to the error string.
                    return TransferStatus.findStatus(data.status)?.showName(requireContext()) ?: requireContext().getString(R.string.error)
                }

                override fun statusStr(data: TransferData): String {
                    return ""
                }

                override fun amountStr(data: TransferData): String {
                    return StringUtil.getInstance().preStatisc(data.amount.toDouble(), data.precision) + " "+data.asset
                }

                override fun date(data: TransferData): Long {
                    return data.date
                }

            }
        )
    }
}
