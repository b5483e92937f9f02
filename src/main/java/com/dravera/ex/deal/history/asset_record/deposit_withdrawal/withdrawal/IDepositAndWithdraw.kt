/*
 * Declares the contract for a serializable record that reports its current withdrawal status.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal

import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.DepositWithdrawalStatus

import java.io.Serializable

interface IDepositAndWithdraw :Serializable{
    val currentWithDrawStatus: DepositWithdrawalStatus
}
