/*
 * Holds one interest history record as parsed from the list response. status maps each record
 * state to the string resource shown in the row.
 */
package com.dravera.ex.index.earn.history.interest

import android.content.Context
import com.dravera.ex.R

data class InterestData(
    val token: String,
    val amount: String,
    val create_at_unix: Long,
    val status: InterestStatus,
) {
    enum class InterestStatus(private val showStrRes: Int) {
        complete(R.string.key_earn_distributed),
        cancel(R.string.key_earn_penalty_interest),

        ;

        fun getShowName(mContext: Context): String {
            return mContext.getString(showStrRes)
        }
    }

}
