/*
 * Futures presenter that answers name lookups from the futures coin manager singleton.
 */
package com.dravera.ex.search.top.futures

import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.search.top.TopSearchPresenter

class TopFuturesSearchPresenter: TopSearchPresenter<FuturesDataWrapper, ITopSearchFuturesView>() {

    override fun querySelfList(vararg names: String): MutableList<FuturesDataWrapper> {
        // The names are passed on unchanged as a spread vararg, and the manager's list is returned
        // as is.
        return FuturesCoinManager.getInstance().queryFuturesByNames(*names)
    }

}
