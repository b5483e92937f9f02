/*
 * Maps a deposit or withdrawal status code and an optional wallet result to display text, a color
 * resource and an optional status icon. FinalReviewPassed, Failed and Completed all use code 3, so
 * findStatus uses the wallet result to tell them apart. Every other code maps on the code alone.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal

import android.content.Context
import com.dravera.ex.R

enum class DepositWithdrawalStatus(
    val status: Int,
    val walletStatus: WalletStatus?,
    val showRes: Int,
    val showColor: Int,
    val showImage: Int?
) {
    //all
    All(0, null, R.string.key_common_all, R.color.bic_color, null),

    // 提币申请成功,待执行
    Submit(
        1,
        null,
        R.string.key_assets_history_trade_history_submitted,
        R.color.bic_color,
        null
    ),

    // 提币申请已通过风控,待审核
    FirstReviewPassed(
        2,
        null,
        R.string.key_assets_withdrawal_details_processing,
        R.color.bic_color,
        null
    ),

    // 提币申请已通过终审,待出账(区块链网络)
    FinalReviewPassed(
        3,
        null,
        R.string.key_assets_withdrawal_details_processing,
        R.color.bic_color,
        null
    ),

    // 钱包返回成功或失败结果

    Failed(
        3,
        WalletStatus.FAILED,
        R.string.key_common_failed,
        com.ice.work.lib.R.color.downs_main,
        R.mipmap.icon_status_failed
    ),
    Completed(
        3,
        WalletStatus.DONE,
        R.string.key_assets_history_trade_history_completed,
        com.ice.work.lib.R.color.ups_main,
        R.mipmap.icon_status_successful
    ),

    // 提币申请拒绝
    Rejected(
        4,
        null,
        R.string.key_earn_rejected,
        com.ice.work.lib.R.color.downs_main,
        R.mipmap.icon_status_failed
    ),

    // 提币申请取消
    Canceled2(
        5,
        null,
        R.string.key_common_canceled,
        R.color.bic_color,
        null
    );

    /**
     * The wallet result strings; for code 3, a null wallet status maps to FinalReviewPassed.
     */
    enum class WalletStatus(val status: String) {
        DONE("DONE"), FAILED("FAILED")
    }

    fun showName(context: Context): String {
        return context.getString(showRes)
    }

    companion object {
        /**
         * Checks codes 1, 2, 4 and 5 first and ignores walletStatus for them. For example, (3,
         * DONE) gives Completed, (3, null) gives FinalReviewPassed, and (2, FAILED) still gives
         * FirstReviewPassed.
         */
        fun  findStatus(statusCode: Int, walletStatus: WalletStatus?): DepositWithdrawalStatus {
            if (statusCode == Submit.status) {
                return Submit
            } else if (statusCode == FirstReviewPassed.status) {
                return FirstReviewPassed
            } else if (statusCode == Rejected.status) {
                return Rejected
            } else if (statusCode == Canceled2.status) {
                return Canceled2
            } else if (statusCode == FinalReviewPassed.status
                || statusCode == Failed.status || statusCode == Completed.status
            ) {
                when (walletStatus) {
                    null -> return FinalReviewPassed
                    WalletStatus.DONE -> return Completed
                    WalletStatus.FAILED -> return Failed
                }
            }
            // Code 0 and any code that matches no branch fall through to All, so the result is
            // never null.
            return All
        }
    }
}
