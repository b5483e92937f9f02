/*
 * Stop-loss and take-profit settings for an order, where either price may be null.
 */
package com.dravera.ex.newfutures

data class LimitStopLossAndTakeProfitData(
    val lossTrend: Int,
    val orderId: String,
    val profitTrend: Int,
    val stopLossPrice: Double?,
    val takeProfitPrice: Double?,
    val symbol: String
)
