/*
 * Callback contract receiving socket kline data together with the TriggerPriceType it belongs to.
 */
package com.dravera.ex.ws.future.listener

import com.dravera.ex.newfutures.TriggerPriceType
import com.dravera.ex.newfutures.kline.WsKLineData

interface WsFutureKLineChangeListener {
    fun onKline(data: WsKLineData, priceType: TriggerPriceType)
}
