/*
 * Activity base that wires pull-to-refresh and load-more to SpotBaseListPresenter and applies the
 * presenter's results to the adapter list on the UI thread. The first load starts as soon as the
 * layout is created.
 */
package com.dravera.ex.base.list.activity

import com.dravera.ex.base.NewBaseListActivity
import com.dravera.ex.base.list.ISpotBaseListView
import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder

abstract class BaseNewListActivity<V : ISpotBaseListView<T>, P : SpotBaseListPresenter<T, V>, T, VH : BaseViewHolder, ADAPTER : BaseRecyclerViewAdapter<T, VH>>
    : NewBaseListActivity<V, P, T, VH, ADAPTER>(), ISpotBaseListView<T> {

    override fun onLayoutCreated() {
        super.onLayoutCreated()
        onRefreshLayout()
    }

    override fun onRefreshLayout() {
        getMvpPresenter()?.refresh()
    }

    override fun onLoadMoreLayout() {
        getMvpPresenter()?.loadMore()
    }

    override fun onRequestComplete() {
        runOnUiThread {
            upDateListUI()
        }
    }

    /**
     * First-page results replace the list and other pages append to it. The no-more flag is then
     * computed from the merged list.
     */
    override fun appendDataList(data: List<T>, isFistPage: Boolean, total: Int, limit: Int) {
        runOnUiThread {
            if (isFistPage) {
                resetData(data)
            } else {
                appendData(data)
            }

            setNoMoreData(judgeNoMoreData(data, getListData(), isFistPage, total, limit))
        }
    }

    private fun judgeNoMoreData(
        data: List<T>,
        allData: List<T>,
        isFistPage: Boolean,
        total: Int,
        limit: Int
    ): Boolean {
        // Only the stored size and total are compared. A total of 0, as sent for non-wrapped
        // replies, makes this true, so load-more stops after one page. 25 rows with a total of 30
        // leaves it false.
        return allData.size>=total
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        return true
    }
}
