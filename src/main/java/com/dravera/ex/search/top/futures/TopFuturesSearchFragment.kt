/*
 * Concrete top-search fragment for futures, whose annotation names the concrete futures presenter
 * where the base names the abstract one.
 */
package com.dravera.ex.search.top.futures

import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.search.top.TopSearchFragment
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(TopFuturesSearchPresenter::class)
class TopFuturesSearchFragment:TopSearchFragment<FuturesDataWrapper, ITopSearchFuturesView, TopFuturesSearchPresenter>() {

}
