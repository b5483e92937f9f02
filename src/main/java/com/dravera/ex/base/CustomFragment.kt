/*
 * Adapts NewBaseListFragment so its list hooks are answered by a CusListener object instead of by
 * subclassing. The adapter, refresh and load-more, item clicks, refresh permission, collapsing
 * views and refresh-header background are each forwarded to the listener returned by getListener.
 * Every forwarder uses a null-safe call, so with no listener the hooks return null or false, or do
 * nothing. NewBaseListActivity is one such listener and registers itself before committing the
 * fragment.
 */
package com.dravera.ex.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.widget.BicRefreshHeader
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

/**
 * 自定义Fragment，列表行为委托给 CusListener
 */
class CustomFragment<CusT, CusVH : BaseViewHolder, CusAdapter : BaseRecyclerViewAdapter<CusT, CusVH>> :
    NewBaseListFragment<IViewBase, BasePresenter<IViewBase>, CusT, CusVH, CusAdapter, CustomFragment.CusListener<CusT, CusAdapter>>() {

    /**
     * Callback contract for the host; the two collapsing-view methods default to null, so an
     * implementer overrides them only when it needs a collapsing header.
     */
    interface CusListener<CusT, CusAdapter> : NewBaseListFragment.FragmentListener {

        fun onLayoutCreated()

        fun onItemClick(data: CusT, pos: Int)

        fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean

        fun onRefreshLayout()

        fun onLoadMoreLayout()

        fun getAdapter(): CusAdapter?

        fun setRefreshHeaderBGType(refreshResType: BicRefreshHeader.RefreshResType): BicRefreshHeader.RefreshResType

        /**
         * Both header setters act as filters: they receive the value the fragment was about to use
         * and return the one to apply, as setRefreshHeaderBG below shows.
         */
        fun setRefreshHeaderBGColor(color: Int): Int

        fun getCollapsingContentView(): View? {
            return null
        }

        fun getCollapsingFixedView(): View? {
            return null
        }
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun getListAdapter(): CusAdapter? {
        val listener = getListener()
        return listener?.getAdapter()
    }

    override fun onRefreshLayoutRefresh() {
        val listener = getListener()
        listener?.onRefreshLayout()
    }

    override fun onRefreshLayoutLoadMore() {
        val listener = getListener()
        listener?.onLoadMoreLayout()
    }

    /**
     * With no listener, refresh and load-more are disabled by returning false.
     */
    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        val listener = getListener()
        return listener?.canRefreshAndLoadMore(isRefresh) ?: false
    }

    override fun onItemClick(data: CusT, pos: Int) {
        val listener = getListener()
        listener?.onItemClick(data, pos)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The listener is notified only after the base view is built, so its onLayoutCreated runs
        // against an already inflated view hierarchy.
        val createView = super.onCreateView(inflater, container, savedInstanceState)
        val listener = getListener()
        listener?.onLayoutCreated()
        return createView
    }

    override fun setRefreshHeaderBG(color: Int, refreshResType: BicRefreshHeader.RefreshResType) {
        val listener = getListener()
        // With a listener, color and type both pass through it first; NewBaseListActivity returns
        // them unchanged, so a color of 5 reaches the base call as 5.
        if (listener != null) {
            super.setRefreshHeaderBG(
                listener.setRefreshHeaderBGColor(color),
                listener.setRefreshHeaderBGType(refreshResType)
            )
        } else {
            super.setRefreshHeaderBG(color, refreshResType)
        }
    }

    override fun getCollapsingContentView(): View? {
        val listener = getListener()
        return listener?.getCollapsingContentView()
    }

    override fun getCollapsingFixedView(): View? {
        val listener = getListener()
        return listener?.getCollapsingFixedView()
    }
}
