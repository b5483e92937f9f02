/*
 * Offers deposit and withdrawal record statuses as choices in the unified bottom select dialog,
 * labelling each with the status's own showName for the stored context.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.DepositWithdrawalStatus
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class SpotWithdrawalTypeDialog(private val withdrawalContext: Context,withdrawalListener: BaseCustomSelectBottomDialog.SelectListener<DepositWithdrawalStatus>) :
    BottomUnifiedShowDialog<DepositWithdrawalStatus>(withdrawalContext,withdrawalListener) {

    /**
     * The list is filled once at construction and shown in this order, starting with All; statuses
     * not named here are not offered.
     */
    init {
        addAllList(mutableListOf(
            DepositWithdrawalStatus.All,
            DepositWithdrawalStatus.Submit,
            DepositWithdrawalStatus.FirstReviewPassed,
            DepositWithdrawalStatus.Completed,
            DepositWithdrawalStatus.Failed,
            DepositWithdrawalStatus.Rejected,
            DepositWithdrawalStatus.Canceled2
        ))
    }

    override fun showText(data: DepositWithdrawalStatus): String {
        return data.showName(withdrawalContext)
    }

    /**
     * Plain equality, so only the identical status counts as the previewed row.
     */
    override fun isSameOne(data: DepositWithdrawalStatus, preViewData: DepositWithdrawalStatus): Boolean {
        return data == preViewData
    }

}
