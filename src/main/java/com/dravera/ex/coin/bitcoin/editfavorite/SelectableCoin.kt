/*
 * Pairs a market coin with a selection flag that can change.
 */
package com.dravera.ex.coin.bitcoin.editfavorite

import com.dravera.ex.coin.bitcoin.market.detail.IMarketData

data class SelectableCoin<T : IMarketData>(val coinData: T, var select: Boolean) {
}
