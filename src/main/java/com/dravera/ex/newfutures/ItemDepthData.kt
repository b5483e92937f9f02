/*
 * Depth entry for one price level; its count, not number, is reported as the depth amount.
 */
package com.dravera.ex.newfutures

import com.dravera.ex.base.kline.IBaseDepth

data class ItemDepthData(
    val price: Double,
    val count: Double,
    val number: Double,
    var selfRatio: Double
) : IBaseDepth {
    /**
     * A copy keeps price, count and number but resets selfRatio to 0.0.
     */
    override fun copySelf() =
        ItemDepthData(price, count, number, 0.0)

    override fun getDepthNumber(): Double {
        return count
    }

    fun setRatio(ratio: Double) {
        this.selfRatio = ratio
    }
}
