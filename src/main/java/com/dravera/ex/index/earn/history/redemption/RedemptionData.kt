/*
 * Holds one redemption history record as parsed from the list response, with amounts kept as
 * strings and times as Unix seconds. The nested enum maps each status to a string resource for
 * display.
 */
package com.dravera.ex.index.earn.history.redemption

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.index.earn.EarnType

data class RedemptionData(
    val token: String, //币种
    val term_type: EarnType,//期限
    val principal_redeemed: String,//本金
    val amount: String,//申请赎回金额
    val original_amount: String,//赎回金额
    val interest_paid: String,
    val create_at_unix: Long,//申请时间
    val status: RedemptionType,//状态
    val redemption_date_unix: Long, //赎回时间
) {
    /**
     * Each status constant carries the string resource that getShowStr resolves against the given
     * Context.
     */
    enum class RedemptionType(private val showRes: Int) {
        `init`(R.string.key_earn_redeeming),
        refused(R.string.key_earn_rejected),
        complete(R.string.key_earn_redeemed)
        ;

        fun getShowStr(mContext: Context) = mContext.getString(showRes)
    }
}
