/*
 * Loads the spot withdrawal history for the list screen from the spot withdrawal endpoint and
 * turns each response into a list of WithdrawData. On each request it adds filter parameters to
 * the base ones, based on the status the view reports.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal

import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.DepositWithdrawalStatus
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.asset.AssetRecordPresenter
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.base.list.BaseListData
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class SpotWithdrawalHistoryPresenter:AssetRecordPresenter<WithdrawData,ISpotWithdrawalHistoryView>() {
    override fun getRequestUrl(): String {
        return Constants.URL_SPOT_WITHDRAWAL_HISTORY
    }

    override fun parseType(): Type {
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // parse the list.
        return object : TypeToken<BaseListData<WithdrawData?>?>(){}.type
    }

    override fun getOtherParams(): MutableMap<String, String> {
        // Copies the base parameters into a new mutable map so the base map is never changed.
        val otherParams = super.getOtherParams().toMutableMap()
        // A missing view, or a status with no branch here, adds no status parameter, so the
        // request carries only the base filters.
        when(getView()?.getWithStatus()){
            DepositWithdrawalStatus.All->{
                otherParams["status"] = DepositWithdrawalStatus.All.status.toString()
            }
            DepositWithdrawalStatus.Submit->{
                otherParams["status"] = DepositWithdrawalStatus.Submit.status.toString()
            }
            // Both review stages are queried with the first-review status
            DepositWithdrawalStatus.FirstReviewPassed,
            DepositWithdrawalStatus.FinalReviewPassed->{
                otherParams["status"] = DepositWithdrawalStatus.FirstReviewPassed.status.toString()
            }
            DepositWithdrawalStatus.Failed->{
                otherParams["status"] = DepositWithdrawalStatus.Failed.status.toString()
                // Failed and Completed also send wallet_status, taken from that status's
                // walletStatus; for example Completed sends both status and wallet_status.
                otherParams["wallet_status"]= DepositWithdrawalStatus.Failed.walletStatus!!.status
            }
            DepositWithdrawalStatus.Completed->{
                otherParams["status"] = DepositWithdrawalStatus.Completed.status.toString()
                otherParams["wallet_status"]= DepositWithdrawalStatus.Completed.walletStatus!!.status
            }
            DepositWithdrawalStatus.Rejected->{
                otherParams["status"] = DepositWithdrawalStatus.Rejected.status.toString()
            }
            DepositWithdrawalStatus.Canceled2->{
                otherParams["status"] = DepositWithdrawalStatus.Canceled2.status.toString()
            }
            else -> {}
        }
        return otherParams
    }
}
