/*
 * Symbol search result adapter built on the home search adapter, able to cap the row count it
 * reports.
 */
package com.dravera.ex.search.result

import android.content.Context
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.search.HomeSearchAdapter

/**
 * 搜索结果适配器
 */
class SearchSymbolResultAdapter(
    context: Context,
    list: MutableList<IMarketData>,
    private val limitSize: Int,
    searchResult: Boolean
) : HomeSearchAdapter<IMarketData>(
    context,
    list,
    searchResult
) {

    /**
     * Example: with a limit of 3 and 5 items this returns 3; with 2 items, or with a limit of 0,
     * the full count is returned.
     */
    override fun getItemCount(): Int {
        val itemCount = super.getItemCount()
        // A positive limit caps the number of shown items
        if (limitSize in 1..<itemCount) {
            return limitSize
        }
        return itemCount
    }
}
