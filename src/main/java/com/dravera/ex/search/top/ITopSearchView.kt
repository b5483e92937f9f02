/*
 * Contract between a top-search screen and its presenter: which names to show, and receiving their
 * matched coins.
 */
package com.dravera.ex.search.top

import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.ice.work.lib.base.IViewBase

interface ITopSearchView<T:IMarketData>:IViewBase {

    fun getShowListNames():MutableList<String>

    fun queryResult(coins:MutableList<T>)
}
