/*
 * Callback contract for recent-trade updates, where the symbol name may be null.
 */
package com.dravera.ex.ws.future.listener

import com.dravera.ex.newfutures.kline.NewFutureRecentTradesData

interface WsFutureDealChangeListener {
    fun onDealChange(symbolName: String?, dealData: NewFutureRecentTradesData)
}
