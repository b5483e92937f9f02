/*
 * Callback contract through which DepositDetailPresenter delivers a fetched deposit record to its
 * screen.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.deposit.detail

import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.deposit.DepositData
import com.ice.work.lib.base.IViewBase

interface IDepositDetailView : IViewBase {
    fun onDepositDetailCallBack(data : DepositData)
}
