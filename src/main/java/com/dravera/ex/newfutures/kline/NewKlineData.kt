package com.dravera.ex.newfutures.kline

/**
 * Parallel arrays, one entry per candle at the same index.
 */
class NewKlineData(
    val time: Array<Long>,
    val h: Array<Float>,
    val l: Array<Float>,
    val c: Array<Float>,
    val v: Array<Float>,
    val a: Array<Float>,
    val o: Array<Float>
) {
}
