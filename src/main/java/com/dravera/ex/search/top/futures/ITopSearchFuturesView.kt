/*
 * Top-search view contract fixed to futures market data wrappers.
 */
package com.dravera.ex.search.top.futures

import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.search.top.ITopSearchView

interface ITopSearchFuturesView:ITopSearchView<FuturesDataWrapper> {
}
