/*
 * Holds one filled trade. It maps openType to a MarginMode, the taker flag to a localized role
 * label, and the symbol to a string without underscores. Unlike the other history records here, it
 * does not implement IOrderHistoryData.
 */
package com.dravera.ex.newfutures.record.order.entity

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.newfutures.MarginMode

data class FilledHistoryData(
    val symbol: String,
    val side: Int,
    val price: Double,
    val feeCurrency: String,
    val fee: Double,
    val profit: Double,
    val category: Int,
    val timestamp: Long,
    val taker: Boolean,
    val vol: Double,
    val openType: Int,
    val leverage: Int
) {

    fun getMarginMode(): MarginMode {
        return MarginMode.findType(openType)
    }

    /**
     * Picks the string resource through RoleType: true gives the taker label and false gives the
     * maker label.
     */
    fun getRoleShowStr(context: Context): String {
        return context.getString(
            when (taker) {
                true -> {
                    RoleType.Taker.showStr
                }
                else -> {
                    RoleType.Maker.showStr
                }
            }
        )
    }

    enum class RoleType(val showStr: Int){
        Taker(R.string.key_futures_history_trade_history_taker),
        Maker(R.string.key_futures_history_trade_history_maker)
    }

    fun getShowSymbolStr(): String {
        return symbol.replace("_", "")
    }
}
