/*
 * Recent trade row: display time, sell side, and price and volume formatted to a given precision.
 */
package com.dravera.ex.index.kline

interface ITradesData {

    fun showTime(): String
    fun isSell(): Boolean
    fun getKLineRecentTradesPrice(precision: Int): String
    fun getKLineRecentTradesVol(precision: Int): String
}
