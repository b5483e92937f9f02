package com.dravera.ex.newfutures

/**
 * canWithdraw is the only nullable amount; callers must handle its absence.
 */
data class FuturesBalance(
    var positionMargin: Double,
    var bonus: Double,
    var cur: String,
    var avlBal: Double,
    var canWithdraw: Double?,
    var frzBal: Double
)
