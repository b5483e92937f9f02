/*
 * Callback contract receiving the PriceEntity type nested in FuturesWebSocketManager for each
 * price change.
 */
package com.dravera.ex.ws.future.listener

import com.dravera.ex.ws.future.FuturesWebSocketManager

interface WsFuturePriceChangeListener {
    fun onPriceChange(price: FuturesWebSocketManager.PriceEntity)
}
