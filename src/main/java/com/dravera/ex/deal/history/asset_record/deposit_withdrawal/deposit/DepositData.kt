/*
 * Holds one deposit record and plugs it into the shared deposit and withdrawal list through
 * IDepositAndWithdraw, reporting the same fixed status for every deposit.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.deposit

import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.DepositWithdrawalStatus
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal.IDepositAndWithdraw

data class DepositData(
    val id: Long,
    val asset: String,
    val network: String,
    val date: Long,
    val status: Int,
    val amount: String,
    val asset_icon: String,
    val precision: Int,
    val tx_id: String?,
    val has_memo: Int?,
    val recharge_type: Int?,
    val address: String?,
    val recharge_address: String?,
    val recharge_address_memo: String?,
    val from_uid: String?
) : IDepositAndWithdraw {
    /**
     * The nullable flags are compared with 1, so null or any other value counts as false.
     */
    fun currentIsInternal(): Boolean {
        return recharge_type == 1
    }

    fun currentMemo(): Boolean {
        return has_memo == 1
    }

    override val currentWithDrawStatus: DepositWithdrawalStatus get() {
        //充值记录统一返回Completed
        return DepositWithdrawalStatus.Completed
    }
}
