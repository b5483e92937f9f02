package com.dravera.ex.ws.future.listener

import com.dravera.ex.newfutures.FuturesTickerData

/**
 * Receives a batch of tickers. Entries in the list may be null.
 */
interface WsFutureTickersChangeListener {
    fun onTickersChange(tickersList: List<FuturesTickerData>)
}
