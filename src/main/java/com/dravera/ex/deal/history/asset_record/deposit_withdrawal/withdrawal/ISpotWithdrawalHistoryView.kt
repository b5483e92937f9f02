/*
 * View contract for the withdrawal history list, which exposes the status filter the presenter
 * queries with.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal

import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.DepositWithdrawalStatus
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.asset.IAssetView

interface ISpotWithdrawalHistoryView : IAssetView<WithdrawData> {
    /**
     * Returns the status currently chosen in the filter, read by the presenter each time it builds
     * request parameters.
     */
    fun getWithStatus() : DepositWithdrawalStatus
}
