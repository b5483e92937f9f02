/*
 * Groups the savings entries of one earn type, with a mutable selection flag and an optional
 * currency total.
 */
package com.dravera.ex.index.earn

data class TempProductMyEarnByProduct(
    val type: EarnType,
    val data: List<MyEarnData>,
    var select: Boolean,
    var totalCurrencyAmount: Double?
) : IBaseEarnData
