/*
 * Holds a copy-trading balance string and a mutable, nullable bonus string.
 */
package com.dravera.ex.data

data class CopyTradingBalance(
    val balance: String,
    var bonus: String?
)
