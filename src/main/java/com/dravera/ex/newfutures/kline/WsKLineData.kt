/*
 * One candle record; of its fields, only t and dateType can be reassigned after construction.
 */
package com.dravera.ex.newfutures.kline

import com.dravera.klinelib.DateType

data class WsKLineData(
    val symbol: String, val interval: String, var t: Long, val o: Float,
    val c: Float, val h: Float, val l: Float, val a: Float,
    val q: Float, var dateType: DateType?
) {
}
