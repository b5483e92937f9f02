/*
 * Lists hot events from HotEventsPresenter in a list that does not refresh, and opens a tapped
 * item's url in WebActivity. The adapter is kept after creation so setTheme can recolor it later.
 * Before getListAdapter runs, setTheme does nothing. Rows are spaced 8dp apart, with 12dp above
 * the first.
 */
package com.dravera.ex.search.hot

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.App
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.base.list.fragment.BaseNewListFragment
import com.dravera.ex.person_center.others.WebActivity
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.ScreenUtil

/**
 * 热点Fragment
 */

@CreatePresenter(HotEventsPresenter::class)
class HotEventsFragment : BaseNewListFragment<IHotEventsView, HotEventsPresenter, HotEventsData, HotEventsAdapter.ViewHolder, HotEventsAdapter, NewBaseListFragment.FragmentListener>() {

    private var hotEventsAdapter: HotEventsAdapter? = null
    /**
     * Builds a new adapter over the base class's listBaseData with the app's current theme, and
     * replaces the stored reference on each call.
     */
    override fun getListAdapter(): HotEventsAdapter {
        hotEventsAdapter = HotEventsAdapter(requireContext(), listBaseData, App.getApp().getIsLight())
        return hotEventsAdapter!!
    }

    /**
     * Pull-to-refresh and load-more are both turned off, whichever one is asked about.
     */
    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        return false
    }

    override fun onItemClick(data: HotEventsData, pos: Int) {
        //跳转活动网页
        WebActivity.startOpen(requireContext(), data.url)
    }

    override fun itemDecoration(): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.top = ScreenUtil.dip2px(requireContext(), if (parent.getChildLayoutPosition(view) == 0) 12f else 8f)
            }
        }
    }

    fun setTheme(light: Boolean) {
        hotEventsAdapter?.changeAdapterTheme(light)
    }
}
