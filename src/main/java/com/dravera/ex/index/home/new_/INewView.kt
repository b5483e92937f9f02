/*
 * View contract for the new-coins list, adding the not-yet-open coin list callback.
 */
package com.dravera.ex.index.home.new_

import com.dravera.ex.index.home.IBaseHomeSpotView
import com.dravera.ex.tools.bean.HomeCoin

interface INewView : IBaseHomeSpotView {
    fun onNewCoinList(list: List<HomeCoin>)
}
