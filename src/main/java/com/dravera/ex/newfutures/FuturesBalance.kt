/*
 * Serializable futures balance fields; canWithdraw is the only nullable one, so readers must
 * handle null.
 */
package com.dravera.ex.newfutures

import java.io.Serializable

data class FuturesBalance(
    var positionMargin: Double,
    var bonus: Double,
    var cur: String,
    var avlBal: Double,
    var canWithdraw: Double?,
    var frzBal: Double
) : Serializable
