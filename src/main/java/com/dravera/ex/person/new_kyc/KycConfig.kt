/*
 * Holds per-level limit configuration for one asset and turns a level's amount into a display
 * string.
 */
package com.dravera.ex.person.new_kyc

import android.content.Context
import com.dravera.ex.R

data class KycConfig(
    val asset: String,
    val data: List<LevelConfig>
) {
    /**
     * Returns on the first LevelConfig whose step matches. An empty amount or no match gives the
     * error string, and "Unlimited" gives its own label. Otherwise amount and asset fill the
     * 24-hour limit format, e.g. amount "5000" with asset.
     */
    fun getRangeOfLevel(context: Context, level: Int): String {
        for (config in data) {
            if (config.step == level) {
                return when (config.amount) {
                    "" -> context.getString(R.string.error)
                    "Unlimited" -> context.getString(R.string.key_personal_kyc_unlimited)
                    else -> context.getString(R.string.key_personal_kyc_limit_24_h, config.amount, asset)
                }
            }
        }
        return context.getString(R.string.error)
    }

    data class LevelConfig(
        val step: Int,
        val amount: String
    )
}
