/*
 * Holds one ADL history record and turns its raw fields into display values. The integer side and
 * openType codes map to FuturesSide and MarginMode, and the price strings are parsed leniently.
 * The record reports OrderHistoryType.ADL, so code that handles mixed IOrderHistoryData can tell
 * this kind apart.
 */
package com.dravera.ex.newfutures.record.order.entity

import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.record.order.OrderHistoryType

data class ADLData(
    val symbol: String,
    val dealVol: Double,
    val side: Int,
    val openType: Int,
    val profit: Double,
    val updateTime: Long,
    val dealAvgPriceStr: String?,
    val priceStr: String,
    val state: Int,
    val type: Int,
): IOrderHistoryData{
    override fun getOrderHistoryType(): OrderHistoryType {
        return OrderHistoryType.ADL
    }

    fun getMarginMode(): MarginMode {
        return MarginMode.findType(openType)
    }

    /**
     * 去掉下划线，其它字符原样显示
     * */
    fun getShowSymbol(): String {
        // For example, BTC_USDT becomes BTCUSDT.
        return this.symbol.replace("_", "")
    }


    /**
     * Parsed priceStr, 0.0 if it is not a number
     */
    fun getPrice(): Double {
        var value = 0.0
        try {
            value = priceStr.toDouble()
        } catch (e: Exception) {
        }
        return value
    }

    /**
     * Parsed dealAvgPriceStr, 0.0 if it is missing or not a number
     */
    fun getDealPrice(): Double {
        var value = 0.0
        try {
            value = dealAvgPriceStr?.toDoubleOrNull() ?: 0.0
        } catch (e: Exception) {
        }
        return value
    }

    fun getOpenSide(): FuturesSide {
        return FuturesSide.findType(side)
    }
}
