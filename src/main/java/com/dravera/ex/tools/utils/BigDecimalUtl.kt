/*
 * Converts a Double, String or Int to BigDecimal, and any other value to zero.
 */
package com.dravera.ex.tools.utils

import java.math.BigDecimal

object BigDecimalUtl {
     fun Any.createBigDecimal(): BigDecimal{
        return when (val value = this) {
            is Double -> {
                // valueOf goes through Double.toString, so 0.1 becomes 0.1 rather than its exact
                // binary expansion.
                BigDecimal.valueOf(value)
            }
            is String -> {
                // Throws NumberFormatException on non-numeric text.
                BigDecimal(value)
            }
            is Int -> {
                BigDecimal(value)
            }
            else -> {
                BigDecimal("0")
            }
        }
    }
}
