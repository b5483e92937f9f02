/*
 * Base for home spot-coin fragments. The presenter's queries run on a background executor, and the
 * coin list it reports is posted back to the UI thread to reset the displayed data.
 */
package com.dravera.ex.index.home

import com.dravera.ex.index.home.base.BaseHomeFragment
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.tools.utils.ThreadUtils

abstract class BaseHomeSpotFragment<V : IBaseHomeSpotView, P : BaseHomeSpotPresenter<V>> :
    BaseHomeFragment<V, P>(), IBaseHomeSpotView {

    override fun executeQuery() {
        // querySpotCoin runs before queryOther on the executor thread. If mvpPresenter is null,
        // both calls are skipped.
        baseHomeExecutorService.execute {
            mvpPresenter?.querySpotCoin()
            mvpPresenter?.queryOther()
        }
    }

    override fun onSpotCoinLoadSuccess(coins: List<HomeCoin>) {
        // A new list is posted, so later changes to the caller's list do not reach resetData.
        val copy = coins.toMutableList()
        ThreadUtils.runOnUIThread { resetData(copy) }
    }
}
