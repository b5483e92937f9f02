/*
 * Deposit history list that fills the base fragment's hooks from DepositData and opens a record's
 * detail screen when a row is tapped.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.deposit

import com.dravera.ex.R
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.asset.AssetRecordFragment
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.deposit.detail.DepositDetailActivity
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.StringUtil

@CreatePresenter(SpotDepositHistoryPresenter::class)
class SpotDepositHistoryFragment :
    AssetRecordFragment<ISpotDepositHistoryView, SpotDepositHistoryPresenter, DepositData>(),
    ISpotDepositHistoryView {
    override fun getItemName(data: DepositData): String {
        return data.asset
    }

    override fun getItemSubName(data: DepositData): String {
        // An internal deposit shows "/" plus the internal label; any other deposit shows "/" plus
        // the on-chain label.
        return "/" + getString(if (data.currentIsInternal()) R.string.key_assets_internal else R.string.key_assets_on_chain)
    }

    override fun getItemAmount(data: DepositData): String {
        // The amount is parsed as a Double and formatted to the record's precision with a leading
        // plus; a non-numeric amount throws NumberFormatException.
        return "+${StringUtil.instance.preStatisc(data.amount.toDouble(), data.precision)}"
    }

    /**
     * Returned in seconds, because the base adapter multiplies the value by 1000.
     */
    override fun getItemDate(data: DepositData): Long {
        return data.date
    }

    override fun onItemClick(data: DepositData, position: Int) {
        DepositDetailActivity.open(this, data.id)
    }

}
