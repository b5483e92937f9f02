/*
 * Holds one liquidation history record, reported as OrderHistoryType.Liquidation. It turns its
 * integer side and openType codes and its symbol into display values.
 */
package com.dravera.ex.newfutures.record.order.entity

import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.record.order.OrderHistoryType
import com.valdanix.meet.util.StringUtil

data class LiquidationData(
    val symbol: String,
    val side: Int,
    val updateTime: Long,
    val takerFee: Double,
    val makerFee: Double,
    val dealAvgPriceStr: String?,
    val priceStr: String?,
    val dealVol: Double,
    val orderId: String,
    val openType: Int
): IOrderHistoryData {
    override fun getOrderHistoryType(): OrderHistoryType {
        return OrderHistoryType.Liquidation
    }

    fun getSymbolShowStr(): String {
        return symbol.replace("_", "")
    }

    fun getSideType(): FuturesSide {
        return FuturesSide.findType(side)
    }

    fun getMarginMode(): MarginMode {
        return MarginMode.findType(openType)
    }

    /**
     * A missing or non-numeric priceStr is formatted as 0.0. The precision is passed straight
     * through to StringUtil.
     */
    fun getLiqPriceShow(precision: Int): String {
        return StringUtil.getInstance().formatDecimalToString(
            priceStr?.toDoubleOrNull() ?: 0.0, precision, true
        )
    }
}
