/*
 * Spot-coin presenter for top search, which supplies the base presenter's list query from
 * SpotCoinManager.
 */
package com.dravera.ex.search.top.spot

import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.search.top.TopSearchPresenter
import com.dravera.ex.tools.bean.HomeCoin

class TopSpotSearchPresenter :TopSearchPresenter<HomeCoin,ITopSearchSpotView>() {
    /**
     * The names are spread into the vararg query, and the result is copied into a new mutable
     * list.
     */
    override fun querySelfList(vararg names:String): MutableList<HomeCoin> = SpotCoinManager.getInstance().querySpotAllListByNames(*names).toMutableList()
}
