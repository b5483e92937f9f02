/*
 * Shows combined search results as a spot section and a futures section, each listing at most
 * three rows above a view-more button, plus an empty view when both sections are empty. The host
 * sets a listener, gets onFragmentCreated while the views are being built, and pushes data through
 * resetSpotResult and resetFuturesResult. Those methods refill the lists the adapters wrap, show
 * or hide each section and then recheck the empty view. Taps on rows, stars and view-more buttons
 * go to the listener, and setTheme recolors the titles, the adapters and the button backgrounds.
 */
package com.dravera.ex.search.result.all

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.search.HomeSearchAdapter
import com.dravera.ex.search.result.SearchSymbolResultAdapter
import com.dravera.ex.tools.bean.HomeCoin
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil

/**
 * 首页全部搜索结果集
 */
@CreatePresenter(SearchAllResultPresenter::class)
class SearchAllResultFragment : BaseFragment<ISearchAllResultView, SearchAllResultPresenter>() {

    private var vEmpty: View? = null
    private var tvEmptyMsg: TextView? = null

    private var tvTitleSpot: TextView? = null
    private var rvListSpot: RecyclerView? = null
    private var spotResultAdapter: SearchSymbolResultAdapter? = null
    /**
     * This backing list is wrapped by spotResultAdapter and is refilled in place, never replaced,
     * so the adapter keeps seeing the current data.
     */
    private val spotResultList: MutableList<IMarketData> = mutableListOf()
    private var tvViewMoreSpot: TextView? = null

    private var tvTitleFutures: TextView? = null
    private var rvListFutures: RecyclerView? = null
    private var futuresResultAdapter: SearchSymbolResultAdapter? = null
    /**
     * Plays the same role as spotResultList, for the futures adapter.
     */
    private val futuresResultList: MutableList<IMarketData> = mutableListOf()
    private var tvViewMoreFutures: TextView? = null

    private var listener: SearchResultAllListener? = null

    interface SearchResultAllListener {
        fun onFragmentCreated()
        /**
         * spot is true for the spot view-more button and false for the futures one.
         */
        fun toFragment(spot: Boolean)
        fun onItemStarClick(isFavorite: Boolean, data: IMarketData)
        fun onItemClick(data: IMarketData)
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun getContentId(): Int {
        return R.layout.fragment_home_search_result_all
    }

    fun setSearchResultAllListener(searchResultAllListener: SearchResultAllListener) {
        this.listener = searchResultAllListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        vEmpty = view?.findViewById(R.id.v_empty)
        tvEmptyMsg = view?.findViewById(R.id.tv_empty_msg)

        tvTitleSpot = view?.findViewById(R.id.tv_title_spot)
        rvListSpot = view?.findViewById(R.id.rv_spot_list)
        tvViewMoreSpot = view?.findViewById(R.id.tv_view_more_spot)

        tvTitleFutures = view?.findViewById(R.id.tv_title_futures)
        rvListFutures = view?.findViewById(R.id.rv_futures_list)
        tvViewMoreFutures = view?.findViewById(R.id.tv_view_more_futures)

        // This is called after the views are found but before the adapters exist. A reset made
        // synchronously here on the UI thread fills the lists and skips notifyDataSetChanged on
        // the null adapter; the adapters created below then read the filled lists.
        listener?.onFragmentCreated()

        val mSearchListener = object : HomeSearchAdapter.HomeSearchListener<IMarketData> {
            override fun onStarClick(favorites: Boolean, data: IMarketData) {
                listener?.onItemStarClick(favorites, data)
            }
        }

        // The row position is dropped, and only the data goes to the listener.
        val mItemListener = object : BaseRecyclerViewAdapter.OnItemClickListener<IMarketData> {
            override fun onItemClick(data: IMarketData, pos: Int) {
                listener?.onItemClick(data)
            }
        }

        // A limit of 3 caps each section, so six spot matches still show only three rows.
        spotResultAdapter = SearchSymbolResultAdapter(
            requireContext(),
            spotResultList,
            3,
            App.getApp().isLight
        )
        futuresResultAdapter = SearchSymbolResultAdapter(
            requireContext(),
            futuresResultList,
            3,
            App.getApp().isLight
        )

        spotResultAdapter!!.setHomeListener(mSearchListener)
        futuresResultAdapter!!.setHomeListener(mSearchListener)

        spotResultAdapter!!.setOnItemClickListener(mItemListener)
        futuresResultAdapter!!.setOnItemClickListener(mItemListener)

        rvListSpot?.adapter = spotResultAdapter
        rvListFutures?.adapter = futuresResultAdapter

        // Vertical scrolling is turned off, so each section lays out its rows and never scrolls by
        // itself.
        rvListSpot?.layoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        rvListFutures?.layoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        tvEmptyMsg?.setText(R.string.key_common_no_data)

        val isLight = App.getApp().isLight
        setTheme(isLight)

        // Each button passes the section it belongs to.
        tvViewMoreSpot?.setOnClickListener {
            listener?.toFragment(true)
        }
        tvViewMoreFutures?.setOnClickListener {
            listener?.toFragment(false)
        }

        return view
    }

    /**
     * While the fragment is added, the data list, adapter and visibility updates are all posted
     * to the UI thread; otherwise the data list is replaced directly. An empty list hides the whole spot
     * section.
     */
    fun resetSpotResult(list: MutableList<HomeCoin>) {
        // isAdded guards requireActivity, which throws when the fragment has no activity.
        if (isAdded) {
            requireActivity().runOnUiThread {
                spotResultList.clear()
                spotResultList.addAll(list)
                spotResultAdapter?.notifyDataSetChanged()

                // The title, list and view-more button are shown or hidden together, so an empty
                // section leaves no header behind.
                if (spotResultList.isNotEmpty()) {
                    tvTitleSpot?.visibility = View.VISIBLE
                    rvListSpot?.visibility = View.VISIBLE
                    tvViewMoreSpot?.visibility = View.VISIBLE
                } else {
                    tvTitleSpot?.visibility = View.GONE
                    rvListSpot?.visibility = View.GONE
                    tvViewMoreSpot?.visibility = View.GONE
                }
                // This runs after this section's list is updated, so the empty view check sees the
                // new count.
                checkListData()
            }
        } else {
            // Without an activity only the backing list changes; there is no adapter notify and no
            // visibility update here.
            spotResultList.clear()
            spotResultList.addAll(list)
        }
    }

    /**
     * Mirrors resetSpotResult for the futures section: when added it posts the refill, notify and
     * visibility update to the UI thread, otherwise it only replaces the list.
     */
    fun resetFuturesResult(list: MutableList<FuturesDataWrapper>) {
        if (isAdded) {
            requireActivity().runOnUiThread {
                futuresResultList.clear()
                futuresResultList.addAll(list)
                futuresResultAdapter?.notifyDataSetChanged()

                if (futuresResultList.isNotEmpty()) {
                    tvTitleFutures?.visibility = View.VISIBLE
                    rvListFutures?.visibility = View.VISIBLE
                    tvViewMoreFutures?.visibility = View.VISIBLE
                } else {
                    tvTitleFutures?.visibility = View.GONE
                    rvListFutures?.visibility = View.GONE
                    tvViewMoreFutures?.visibility = View.GONE
                }
                checkListData()
            }
        } else {
            futuresResultList.clear()
            futuresResultList.addAll(list)
        }
    }

    private fun checkListData() {
        // The empty view shows only when both lists are empty; one non-empty section is enough to
        // hide it.
        val visibility = if (futuresResultList.isEmpty() && spotResultList.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // When this is called from the reset methods it already runs on the UI thread, so
        // runOnUiThread performs the update at once.
        if (isAdded) {
            requireActivity().runOnUiThread {
                vEmpty?.visibility = visibility
            }
        }
    }


    /**
     * 切换主题
     */
    fun setTheme(light: Boolean) {
        // The adapters are still null before onCreateView, and then these calls are skipped.
        spotResultAdapter?.changeAdapterTheme(light)
        futuresResultAdapter?.changeAdapterTheme(light)
        TextViewUtil.getInstance().setTextColor2(
            ContextCompat.getColor(
                App.getContext(),
                if (light) R.color.bic_text_color_light else R.color.bic_text_color_dark
            ), tvTitleSpot, tvTitleFutures
        )

        // One filled shape with the border color and a 4dp corner radius is built and set on both
        // view-more buttons.
        val drawable = ShapeUtil.getInstance().getFillViewRadio(
            App.getContext(), null, if (light) R.color.bic_border_color_light
            else R.color.bic_border_color_dark, ScreenUtil.dip2px(App.getContext(), 4f)
        )
        tvViewMoreSpot?.background = drawable
        tvViewMoreFutures?.background = drawable
    }
}
