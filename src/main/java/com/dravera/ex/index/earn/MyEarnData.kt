/*
 * Holds one earn holding as received, with a helper that formats its term length for display.
 */
package com.dravera.ex.index.earn

import android.content.Context
import com.dravera.ex.R
import com.valdanix.meet.util.StringUtil

data class MyEarnData(
    val token: String,
    val duration: Int,
    val icon: String,
    val earn_saving_id: Long,
    val total_earnings: String,
    val amount: Double,
    val apy_rate: Double,
    val term_type: EarnType?,
    val instance_id: String,
    var currencyAmount:Double?
){
    fun getDurationStr(context: Context): String {
        return when (term_type) {
            // A duration of 0 or 1 uses the singular day string and larger values use the plural,
            // so 30 gives "30 " plus the days string.
            EarnType.Fixed -> {StringUtil.getInstance().plus(duration.toString()," ",context.getString(if (duration < 2) R.string.key_common_day_day else R.string.key_earn_days))}
            EarnType.Flexible -> {""}
            null -> ""
        }
    }
}
