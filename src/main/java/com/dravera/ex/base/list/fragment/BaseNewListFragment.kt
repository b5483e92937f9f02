/*
 * Drives a paged list screen by passing refresh and load-more gestures to the presenter and
 * applying the pages it returns. A refresh runs as soon as the view is created unless
 * defaultExecuteRefresh is overridden to return false. appendDataList replaces the list on the
 * first page and appends on later pages, then asks judgeNoMoreData whether load-more should stop.
 */
package com.dravera.ex.base.list.fragment

import android.os.Bundle
import android.view.View
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.base.list.ISpotBaseListView
import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder

abstract class BaseNewListFragment<V : ISpotBaseListView<T>, P : SpotBaseListPresenter<T, V>, T, VH : BaseViewHolder, ADAPTER : BaseRecyclerViewAdapter<T, VH>, L : NewBaseListFragment.FragmentListener> : NewBaseListFragment<V, P, T, VH, ADAPTER, L>(),
    ISpotBaseListView<T> {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (defaultExecuteRefresh()) {
            mvpPresenter?.refresh()
        }
    }

    override fun onRefreshLayoutLoadMore() {
        mvpPresenter?.loadMore()
    }

    override fun onRefreshLayoutRefresh() {
        mvpPresenter?.refresh()
    }

    override fun onRequestComplete() {
        // Posted to the UI thread; with no activity attached, the call does nothing.
        activity?.runOnUiThread { upDateListUI() }
    }


    override fun appendDataList(data: List<T>, isFistPage: Boolean, total: Int, limit: Int) {
        // requireActivity throws when the fragment is detached, so results that arrive after
        // detaching are dropped.
        if (isAdded) {
            requireActivity().runOnUiThread {
                if (isFistPage) {
                    resetData(data)
                } else {
                    appendData(data)
                }
                setNoMoreData(judgeNoMoreData(data, listBaseData, isFistPage, total, limit))
            }
        }
    }

    /**
     * By default paging ends once the accumulated list reaches the total: with 40 items loaded and
     * a total of 40 it returns true, and a total of 0 always returns true.
     */
    open fun judgeNoMoreData(data: List<T>, allData: List<T>, isFistPage: Boolean, total: Int, limit: Int): Boolean {
        return allData.size >= total
    }

    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        return true
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    open fun defaultExecuteRefresh(): Boolean {
        return true
    }

}
