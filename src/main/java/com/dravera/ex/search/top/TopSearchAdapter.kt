/*
 * Adapter for the ranked top-search list that adds a hot icon, a rank number and a top-three flag
 * to the base search rows by position.
 */
package com.dravera.ex.search.top

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.search.HomeSearchAdapter

class TopSearchAdapter<T:IMarketData>(context: Context,
                                      list: MutableList<T>,
                                      topSearchThemeIsLight: Boolean):HomeSearchAdapter<T>(context, list, topSearchThemeIsLight) {
    override fun getHotIconRes(position: Int): Int {
        // Example: position 1 gives icon_hot02, text "2." and first rank; position 3 gives -1
        // instead of a resource, "4." and not first rank.
        return when(position){
            //第一三的位置
            0 -> R.mipmap.icon_hot03
            1 -> R.mipmap.icon_hot02
            2 -> R.mipmap.icon_hot01
            else -> -1
        }
    }

    override fun getOrderText(position: Int): String = "${position + 1}."

    override fun isFirstRank(position: Int): Boolean = position < 3
}
