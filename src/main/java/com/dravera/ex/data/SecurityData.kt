/*
 * Pairs an ID with a type that defaults to -1 when omitted.
 */
package com.dravera.ex.data

data class SecurityData(
    val ID: Int,
    val type: Int = -1
)
