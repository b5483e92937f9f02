/*
 * Holds three position profit totals, each kept as a string.
 */
package com.dravera.ex.data

data class PositionFeesData(
    // 手续费汇总
    val feeProfit: String,
    // 资金费用汇总
    val fundingProfit: String,
    // 平仓盈亏汇总
    val priceProfit: String,
)
