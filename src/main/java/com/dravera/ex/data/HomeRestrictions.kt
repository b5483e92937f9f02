package com.dravera.ex.data

/**
 * The IP-limit answer: each flag is true when that check lets the user through.
 */
data class HomeRestrictions(
    val VPNRestriction: Boolean,
    val otherRestriction: Boolean,
)
