/*
 * Holds one trade fill shown in the order details list, with a helper that turns the taker flag
 * into a role label.
 */
package com.dravera.ex.newfutures.record.order.details

import android.content.Context
import com.dravera.ex.newfutures.record.order.entity.FilledHistoryData

data class FuturesOrderDetailsData(
    val symbol: String,
    val side: Int,
    val timestamp: Long,
    val fee: Double,
    val profit: Double,
    val price: Double,
    val taker: Boolean,
    val vol: Double,
    val feeCurrency: String,
) {
    /**
     * Uses the Taker role when taker is true and Maker otherwise, and returns that role's showStr
     * resource as text.
     */
    fun getRoleShowStr(context: Context): String {
        return context.getString(
            (if (this.taker) FilledHistoryData.RoleType.Taker else FilledHistoryData.RoleType.Maker).showStr
        )
    }
}
