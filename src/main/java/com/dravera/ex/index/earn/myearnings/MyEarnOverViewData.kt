/*
 * Holds summary totals of deposits and earnings as immutable Double values.
 */
package com.dravera.ex.index.earn.myearnings

data class MyEarnOverViewData(
    val total_deposited: Double,
    val total_earnings: Double,
    val yesterday_earninds: Double
)
