/*
 * Screen for spot-coin top search, which reuses TopSearchFragment unchanged and types it for
 * HomeCoin items.
 */
package com.dravera.ex.search.top.spot

import com.dravera.ex.search.top.TopSearchFragment
import com.dravera.ex.tools.bean.HomeCoin
import com.ice.work.lib.base.CreatePresenter

/**
 * The annotation names TopSpotSearchPresenter as the presenter class for this fragment.
 */
@CreatePresenter(TopSpotSearchPresenter::class)
class TopSpotSearchFragment:TopSearchFragment<HomeCoin,ITopSearchSpotView, TopSpotSearchPresenter>()
{
}
