/*
 * Holds a process-wide map from asset name to its max-rate earning item, replaced wholesale and
 * read per asset or whole.
 */
package com.dravera.ex.tools.utils

import com.dravera.ex.index.earn.EarningsData

object EarnProduct {

    // KEY asset
    private val maxRateEarnList = mutableMapOf<String, EarningsData.EarningItem>()

    fun replaceAllEarn(list: Map<String, EarningsData.EarningItem>) {
        maxRateEarnList.clear()
        maxRateEarnList.putAll(list)
    }

    fun getMaxRateEarn(asset: String): EarningsData.EarningItem? {
        return maxRateEarnList[asset]
    }

    /**
     * Returns the live mutable map, so later replaceAllEarn calls show through it.
     */
    fun getAllMaxRateList(): Map<String, EarningsData.EarningItem> {
        return maxRateEarnList
    }
}
