/*
 * Callback contract naming the TriggerPriceType whose kline subscription succeeded.
 */
package com.dravera.ex.ws.future.listener

import com.dravera.ex.newfutures.TriggerPriceType

interface WsFutureSubscribeKlineChangeListener {
    fun onKlineSubscribeSuccess(priceType: TriggerPriceType)
}
