/*
 * Callbacks a withdrawal detail screen receives: the parsed withdrawal record, and notice that
 * cancelling it succeeded.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal.detail

import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal.WithdrawData
import com.ice.work.lib.base.IViewBase

interface IWithdrawalView : IViewBase {

    fun onWithdrawalDetailCallBack(data: WithdrawData)

    fun onCancelSuccessful()

}
