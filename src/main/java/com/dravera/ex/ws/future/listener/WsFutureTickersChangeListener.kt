package com.dravera.ex.ws.future.listener

import com.dravera.ex.newfutures.FuturesTickerData

/**
 * Receives a batch of tickers.
 */
interface WsFutureTickersChangeListener {
    fun onTickersChange(tickersList: List<FuturesTickerData>)
}
