/*
 * Holds a kline name with a Long totalSecond count.
 */
package com.dravera.ex.data.message

data class KlineSubscribeMessageData(val name:String,val totalSecond:Long)
