/*
 * Base fragment for futures list screens that ties a presenter, a view interface and a recycler
 * adapter into NewBaseListFragment with its stock FragmentListener.
 */
package com.dravera.ex.newfutures.list.base

import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder

abstract class BaseFuturesListFragment<T, V : IBaseFuturesListView, P : BaseFuturesListPresenter<V>, VH : BaseViewHolder,
        ADAPTER : BaseRecyclerViewAdapter<T, VH>> : NewBaseListFragment<V, P, T, VH, ADAPTER,
        NewBaseListFragment.FragmentListener>() {

    /**
     * Answers true for every subclass that does not override it, so these screens always report
     * MVP as enabled.
     */
    override fun isMvpEnabled(): Boolean {
        return true
    }
}
