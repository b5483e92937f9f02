/*
 * Liquidation price and ratio for one position, with an optional bonus liquidation price.
 */
package com.dravera.ex.newfutures

data class LiquidateRiskData(
    val liqPri: Double,
    val positionId: Long,
    val ratio: Double,
    val symbol: String,
    val bonusLiqPri: Double?
)
