/*
 * Shows a home market list of spot-coin and futures rows that can be capped to a set number of
 * rows, adds a "view more" footer when capped, and reports its content height to a parent
 * listener. onViewCreated reads the row cap and scroll arguments, applies the theme and calls
 * queryListData. queryListData runs the subclass's executeQuery only while the fragment is added
 * and on front. When data arrives, resetData trims it, adds or removes the footer, passes the rows
 * to the superclass and sends the height from getContentHeight to calculateHeight.
 */
package com.dravera.ex.index.home.base

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.common.IRequestParentVisibilityListener
import com.dravera.ex.deal.kline.SpotKChartActivity
import com.dravera.ex.index.HomeCoinAdapter
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.kline.NewFuturesKChartActivity
import com.dravera.ex.tools.bean.HomeCoin
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class BaseHomeFragment<V : IBaseHomeView, P : BaseHomePresenter<V>> :
    NewBaseListFragment<V, P, IMarketData, HomeCoinAdapter.HomeCoinViewHolder, HomeCoinAdapter, NewBaseListFragment.FragmentListener>(),
    IBaseHomeView {
    companion object {
        // argument keys
        val DEFAULT_MAX_SIZE = "default_max_size"
        /**
         * Boolean argument read into canVerticalScroll; when it is absent, scrolling stays
         * enabled.
         */
        val DEFAULT_SCROLL = "default_scroll"
    }

    private var tvViewMoreBtn: TextView? = null
    private var mAdapter: HomeCoinAdapter? = null
    private var listener: BaseHomeFragmentListener? = null

    private var tvListNameFlag: TextView? = null
    private var tvLastPriceFlag: TextView? = null
    private var tvChangeFlag: TextView? = null

    private var llTopName: LinearLayout? = null
    private var vTopPadding: View? = null

    fun setHomeListener(requestParentListener: BaseHomeFragmentListener) {
        listener = requestParentListener
    }

    /**
     * -1 means no cap; any other value makes resetData keep only the first showMaxSize rows.
     */
    private var showMaxSize = -1
    /**
     * Set by resetData and decides both whether the footer is attached and whether
     * getContentHeight adds 46dp for it.
     */
    private var showViewMoreBtn = false

    /**
     * The layout manager asks for this on every scroll check, so the argument read in
     * onViewCreated takes effect even though the manager is created earlier.
     */
    private var canVerticalScroll = true

    /**
     * Five-thread pool for subclasses; it is shut down in onDestroy, after which new submissions
     * are rejected.
     */
    val baseHomeExecutorService: ExecutorService = Executors.newFixedThreadPool(5)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments may be null, and the elvis then keeps the current default.
        showMaxSize = arguments?.getInt(DEFAULT_MAX_SIZE, showMaxSize) ?: showMaxSize
        canVerticalScroll = arguments?.getBoolean(DEFAULT_SCROLL, canVerticalScroll) ?: canVerticalScroll
        reloadTheme(App.app.isLight)
        queryListData()
    }

    override fun getListAdapter(): HomeCoinAdapter {
        // A new adapter is built on each call, using the current theme, and the header is attached
        // here, so the header views resetTopPadding and showTopName use exist only after this
        // runs.
        mAdapter = HomeCoinAdapter(requireContext(), listBaseData, App.app.isLight)
        mAdapter?.headerView = getHeaderView()
        return mAdapter!!
    }

    /**
     * Inflated only when resetData first needs a footer; the button background follows the current
     * theme with a 6dp corner radius.
     */
    private fun getFooterView(): View {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_home_more_footer, null)
        tvViewMoreBtn = view.findViewById(R.id.tv_more_home)
        tvViewMoreBtn?.setOnClickListener {
            listener?.onHomeClickViewMore()
        }
        ShapeUtil.instance.setFillViewRadio(
            requireContext(),
            tvViewMoreBtn,
            null,
            if (App.app.isLight) {
                R.color.bic_btn_disable_bg_color_light
            } else {
                R.color.radio_select_bg_color_dark
            },
            ScreenUtil.dip2px(requireContext(), 6f)
        )
        return view
    }

    /**
     * Top padding in dp, used by both the header padding view and getContentHeight.
     */
    var selfPaddingTop = 0f
    fun showTopName(show: Boolean) {
        llTopName?.visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Resizes the padding view, or sets it to 0 when there is no context; the reported height
     * picks up the new value only on the next resetData, where getContentHeight runs.
     */
    fun resetTopPadding(padding: Float) {
        selfPaddingTop = padding
        vTopPadding?.apply {
            layoutParams?.apply {
                height = this@BaseHomeFragment.context?.let { ScreenUtil.dip2px(it, padding) } ?: 0
            }
        }
    }

    private var flHeaderContent: FrameLayout? = null
    private fun getHeaderView(): View {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_header_home, null)
        flHeaderContent = view.findViewById(R.id.fl_header_content_s)
        tvListNameFlag = view.findViewById(R.id.tv_list_name)
        llTopName = view.findViewById(R.id.ll_top_name)
        tvLastPriceFlag = view.findViewById(R.id.tv_list_last_price)
        tvChangeFlag = view.findViewById(R.id.tv_list_change)
        vTopPadding = view.findViewById(R.id.v_top_padding)
        val otherHeaderView = getOtherHeaderView()
        flHeaderContent?.removeAllViews()
        // When the subclass gives no extra header, the slot is hidden so it takes no space.
        if (otherHeaderView == null) {
            flHeaderContent?.visibility = View.GONE
        } else {
            flHeaderContent?.visibility = View.VISIBLE
            flHeaderContent?.addView(otherHeaderView)
        }
        return view
    }

    /**
     * Hook for subclasses to place a view in the header slot; null leaves the slot hidden.
     */
    open fun getOtherHeaderView(): View? {
        return null
    }

    /**
     * Opens the spot or futures chart for the row's symbol; an empty symbol shows an error toast
     * instead, and other IMarketData types do nothing.
     */
    override fun onItemClick(data: IMarketData, pos: Int) {
        if (data is HomeCoin) {
            if (TextUtils.isEmpty(data.symbol)) {
                showFailToastMsg(getString(R.string.error))
                return
            }
            SpotKChartActivity.startKChartActivity(this, data.symbol)
        } else if (data is FuturesDataWrapper) {
            if (TextUtils.isEmpty(data.coin.symbol)) {
                showFailToastMsg(getString(R.string.error))
                return
            }
            NewFuturesKChartActivity.open(this, data.coin.symbol)
        }
    }

    /**
     * The adapter theme changes right away, but the footer background is repainted on the UI
     * thread only while the fragment is attached.
     */
    open fun reloadTheme(light: Boolean) {
        mAdapter?.changeAdapterTheme(light)
        if (isAdded) {
            requireActivity().runOnUiThread {
                ShapeUtil.instance.setFillViewRadio(
                    requireContext(),
                    tvViewMoreBtn,
                    null,
                    if (light) {
                        R.color.bic_btn_disable_bg_color_light
                    } else {
                        R.color.radio_select_bg_color_dark
                    },
                    ScreenUtil.dip2px(requireContext(), 6f)
                )
            }
        }
    }

    /**
     * The superclass must report front first; a listener, when set, can then veto through onFront,
     * and with no listener the superclass decides alone.
     */
    override fun isOnFront(): Boolean {
        if (super.isOnFront()) {
            if (listener == null) {
                return true
            }
            return listener?.onFront() ?: true
        }
        return false
    }

    /**
     * Runs before attachment or while hidden simply skip the query, so callers may call this
     * freely.
     */
    fun queryListData() {
        if (isAdded && isOnFront()) {
            executeQuery()
        }
    }

    abstract fun executeQuery()

    /**
     * Becoming visible, for example as a pager page, starts a fresh query.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            queryListData()
        }
    }

    fun onCurrencyChange() {
        needRefresh()
    }

    /**
     * Last height from resetData; it stays 0 until the first data arrives.
     */
    private var selfHeight = 0
    // 52dp per row, plus header, optional "view more" footer and bottom spacing
    open fun getContentHeight(size: Int): Int {
        // For example, 5 rows, padding 0 and the footer shown give 260 + 20 + 46 + 6 = 332dp,
        // which is then converted to px.
        return ScreenUtil.dip2px(
            requireContext(),
            52f * size + (selfPaddingTop + 14 + 6) + (if (showViewMoreBtn) 46 else 0) + 6
        )
    }

    /**
     * Stored as the root view's tag in onCreateView.
     */
    abstract fun getFragmentPosition(): Int

    /**
     * With showMaxSize 3, five rows are cut to the first three and the footer is shown; three rows
     * pass through unchanged and the footer is removed.
     */
    override fun resetData(data: List<IMarketData>) {
        var newData = data
        if (showMaxSize != -1 && data.size > showMaxSize) {
            showViewMoreBtn = true
            newData = data.subList(0, showMaxSize)
        } else {
            showViewMoreBtn = false
        }
        // The footer is only attached or removed when its state changes, so repeated updates never
        // add a second one.
        val footView = mAdapter?.getFooterView()
        if (showViewMoreBtn) {
            if (footView == null) {
                mAdapter?.onlySetFooterView(getFooterView())
            }
        } else {
            if (footView != null) {
                mAdapter?.onlyRemoveFooterView()
            }
        }
        super.resetData(newData)
        selfHeight = getContentHeight(newData.size)
        // The listener is told after the adapter has the rows, using the trimmed count.
        listener?.calculateHeight(this, selfHeight)
    }

    fun getContentParentHeight(): Int {
        return selfHeight
    }

    protected override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shutdown lets running tasks finish but accepts no new ones.
        baseHomeExecutorService.shutdown()
    }

    /**
     * Implemented by the parent to size the container from calculateHeight and to handle taps on
     * "view more".
     */
    interface BaseHomeFragmentListener : IRequestParentVisibilityListener {
        fun calculateHeight(
            mBaseHomeFragment: BaseHomeFragment<*, *>,
            contentParentHeight: Int
        )

        fun onHomeClickViewMore()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Replaces the base layout manager so that vertical scrolling follows canVerticalScroll.
        recyclerView?.layoutManager = object : WrapContentLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return canVerticalScroll
            }
        }
        view?.tag = getFragmentPosition()
        return view
    }
}
