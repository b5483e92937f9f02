/*
 * Shows one list of market search results and forwards item taps and star taps to a listener set
 * by the host. The list base class gets its adapter from getListAdapter, which binds the same
 * listBaseData the base class holds, and this fragment turns off its own refresh and load more.
 * The host must call setSearchSymbolResultListener before onCreate to receive onCreated, and
 * setTheme only has an effect once the adapter exists.
 */
package com.dravera.ex.search.result

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.App
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.base.list.fragment.BaseNewListFragment
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.search.HomeSearchAdapter
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.ScreenUtil

/**
 * 搜索结果列表Fragment
 */
@CreatePresenter(SearchSymbolResultPresenter::class)
class SearchSymbolResultFragment :
    BaseNewListFragment<ISearchSymbolResultView, SearchSymbolResultPresenter, IMarketData, HomeSearchAdapter.ViewHolder, SearchSymbolResultAdapter, NewBaseListFragment.FragmentListener>() {

    /**
     * Every callback goes through a null-safe call, so events that arrive before the listener is
     * set are dropped.
     */
    private var listener: SearchSymbolResultListener? = null
    /**
     * Kept so setTheme can reach the adapter; it stays null until getListAdapter runs.
     */
    private var searchSymbolResultAdapter: SearchSymbolResultAdapter? = null

    interface SearchSymbolResultListener {
        fun onCreated()
        fun onItemClick(data: IMarketData, pos: Int)
        fun onItemStarClick(favorites: Boolean, data: IMarketData)
    }

    /**
     * Returns false whatever isRefresh is, so this list has no pull refresh and no load more.
     */
    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val isLight = App.getApp().isLight
        setTheme(isLight)
        return view
    }

    override fun getListAdapter(): SearchSymbolResultAdapter {
        // A limit of 0 means the adapter never caps the row count; it shares listBaseData rather
        // than holding its own list.
        searchSymbolResultAdapter = SearchSymbolResultAdapter(
            requireContext(),
            listBaseData,
            0,
            App.getApp().isLight
        )
        searchSymbolResultAdapter!!.setHomeListener(object : HomeSearchAdapter.HomeSearchListener<IMarketData> {
            override fun onStarClick(favorites: Boolean, data: IMarketData) {
                listener?.onItemStarClick(favorites, data)
            }
        })
        return searchSymbolResultAdapter!!
    }

    class SearchSymbolResultItemDecoration(val context: Context) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Views without a layout position get no offset, and only the first row gets an 8dp
            // top gap.
            val childLayoutPosition = parent.getChildLayoutPosition(view)
            if (childLayoutPosition == RecyclerView.NO_POSITION)
                return

            if (childLayoutPosition == 0) {
                outRect.top = ScreenUtil.dip2px(context, 8f)
            }
        }
    }

    override fun itemDecoration(): RecyclerView.ItemDecoration? {
        return SearchSymbolResultItemDecoration(requireContext())
    }

    override fun defaultExecuteRefresh(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This fires only if the listener was set before the fragment was created.
        listener?.onCreated()
    }

    fun setSearchSymbolResultListener(searchResultSymbolListener: SearchSymbolResultListener) {
        this.listener = searchResultSymbolListener
    }

    override fun onItemClick(data: IMarketData, pos: Int) {
        listener?.onItemClick(data, pos)
    }


    /**
     * 切换主题
     */
    fun setTheme(light: Boolean) {
        searchSymbolResultAdapter?.changeAdapterTheme(light)
    }
}
