/*
 * Holds today's profit and rate as nullable strings that can be reassigned.
 */
package com.dravera.ex.data

data class TodayPnlData(
    var profit: String?,
    var rate: String?
)
