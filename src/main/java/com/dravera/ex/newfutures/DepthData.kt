/*
 * Holds the two order book sides, each entry an inner list of doubles.
 */
package com.dravera.ex.newfutures

data class DepthData(
    val asks: List<List<Double>>,
    val bids: List<List<Double>>
)
