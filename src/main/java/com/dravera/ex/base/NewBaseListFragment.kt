/*
 * A base list fragment that inflates a shared list layout and wires up a RecyclerView, a
 * SmartRefreshLayout and two collapsing slots. Items live in a copy-on-write list that subclasses
 * fill. onCreateView calls initViews, which installs the views a subclass supplies, the adapter
 * and the refresh and load-more hooks, then notifies the listener. The data methods replace or
 * append items and post adapter notifications to the UI thread. When isOnFront() is false,
 * needRefresh only sets a flag, and onResume or becoming visible uses that flag later to refresh.
 */
package com.dravera.ex.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.widget.BicRefreshHeader
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Subclasses must supply the adapter through getListAdapter and can override the open hooks. Item
 * clicks from the adapter arrive at onItemClick, which does nothing by default.
 */
abstract class NewBaseListFragment<V : IViewBase, P : BasePresenter<V>, T, VH : BaseViewHolder, ADAPTER : BaseRecyclerViewAdapter<T, VH>, Listener : NewBaseListFragment.FragmentListener?> :
    BaseFragment<V, P>(), BaseRecyclerViewAdapter.OnItemClickListener<T> {

    private var rvContent: RecyclerView? = null
    var adapter: ADAPTER? = null

    private var llBaseFListFragmentParent: LinearLayout? = null
    private var rlRecyclerViewContainer: RelativeLayout? = null
    private var flCollapsingFixed: FrameLayout? = null
    private var flCollapsingContent: FrameLayout? = null
    private var srLayout: SmartRefreshLayout? = null

    /**
     * Writes can happen on any thread while the UI work is posted separately, and a copy-on-write
     * list lets a reader iterate while the list is cleared or appended to.
     */
    val listBaseData = CopyOnWriteArrayList<T>()
    /**
     * The JvmName avoids a JVM signature clash with the getter that the listBaseData property
     * already generates.
     */
    @JvmName("listBaseDataOf") fun getListBaseData() = listBaseData

    override fun getContentId(): Int {
        return R.layout.layout_list
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mContentView = super.onCreateView(inflater, container, savedInstanceState)
        initViews(mContentView)

        // 获取 RecyclerView 并设置缓存属性
        recyclerView?.let { rv ->
            rv.setItemViewCacheSize(-1)

            // 禁用动画
            (rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            // Setting the animator to null disables every item animation, including the inserts
            // from appendData. This runs after initViews, so the animator tweak made there applies
            // only until this point.
            rv.itemAnimator = null

            itemDecoration()?.let { rv.addItemDecoration(it) }
        }

        // The background of the fixed collapsing slot follows the app's light or dark flag.
        val isLight = App.getApp().isLight
        flCollapsingFixed?.setBackgroundColor(
            ContextCompat.getColor(requireContext(), if (isLight!!) R.color.bic_bg_color_light else R.color.bic_bg_color_dark)
        )

        return mContentView
    }

    /**
     * When mContentView is null, every view field stays null and the safe calls below do nothing,
     * but the adapter is still created and the listener is still notified.
     */
    private fun initViews(mContentView: View?) {
        if (mContentView != null) {
            rvContent = mContentView.findViewById(R.id.rv_list)
            rlRecyclerViewContainer = mContentView.findViewById(R.id.rl_rv_container)
            llBaseFListFragmentParent = mContentView.findViewById(R.id.ll_base_fragment_parent)
            flCollapsingContent = mContentView.findViewById(R.id.fl_collapsing_content)
            flCollapsingFixed = mContentView.findViewById(R.id.fl_collapsing_fixed)
            srLayout = mContentView.findViewById(R.id.sr_layout)
        }

        // A view returned by these hooks must not already have a parent, or addView throws.
        getCollapsingFixedView()?.let { flCollapsingFixed?.addView(it) }
        getCollapsingContentView()?.let { flCollapsingContent?.addView(it) }

        rvContent?.layoutManager = WrapContentLinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        adapter = getListAdapter()
        // The post defers the work until after layout so that the measured heights are real. For
        // example, a 1200 px list with a 200 px header and a 100 px footer passes 900 to
        // getEmptyHeight. The nested posts wait for the header and then the footer to lay out.
        rvContent?.post {
            val listHeight: Int = rvContent?.height ?: 0
            val header: View? = adapter?.getHeaderView()
            val footer: View? = adapter?.getFooterView()
            when {
                header != null && footer != null -> {
                    header.post {
                        val headerHeight = header.height
                        footer.post {
                            val footerHeight = footer.height
                            adapter?.setEmptyHeight(getEmptyHeight(listHeight - footerHeight - headerHeight))
                        }
                    }
                }

                header == null && footer != null -> {
                    footer.post {
                        val footerHeight = footer.height
                        adapter?.setEmptyHeight(getEmptyHeight(listHeight - footerHeight))
                    }
                }

                header != null && footer == null -> {
                    header.post {
                        val headerHeight = header.height
                        adapter?.setEmptyHeight(getEmptyHeight(listHeight - headerHeight))
                    }
                }

                else -> {
                    adapter?.setEmptyHeight(getEmptyHeight(listHeight))
                }
            }
        }

        adapter?.let { mAdapter ->
            mAdapter.setOnItemClickListener(this)
            rvContent?.adapter = mAdapter
        }
        // 优化RecyclerView动画设置
        rvContent?.itemAnimator?.let {
            if (it is SimpleItemAnimator) {
                it.supportsChangeAnimations = false
            }
        }
        srLayout?.setOnRefreshListener {
            onRefreshLayoutRefresh()
        }
        srLayout?.setOnLoadMoreListener {
            onRefreshLayoutLoadMore()
        }
        // Both answers default to false, so pull-to-refresh and load-more stay off unless a
        // subclass overrides canRefreshAndLoadMore.
        setEnableLoadMore(canRefreshAndLoadMore(false))
        setEnableRefresh(canRefreshAndLoadMore(true))
        // Only a listener that is set before onCreateView receives initComplete.
        listener?.initComplete()
        //设置RefreshHeader的背景色
        val isLight = App.getApp().isLight
        setRefreshHeaderBG(R.color.transparent, if (isLight!!) BicRefreshHeader.RefreshResType.Light else BicRefreshHeader.RefreshResType.Dark)
    }

    /**
     * 是否支持下拉和上滑
     *
     * @param isSupportRefresh true 支持下拉刷新 false 支持上拉滑动
     */
    open fun canRefreshAndLoadMore(isSupportRefresh: Boolean): Boolean {
        return false
    }

    fun setEnableLoadMore(enable: Boolean) {
        srLayout?.setEnableLoadMore(enable)
    }

    /**
     * 设置是否可以下拉
     *
     * @param enable true  true 是, false 否*/
    fun setEnableRefresh(enable: Boolean) {
        srLayout?.setEnableRefresh(enable)
    }

    /**
     * 不规则 header
     */
    open fun getCollapsingContentView(): View? {
        return null
    }

    /**
     * 不规则 footer
     */
    open fun getCollapsingFixedView(): View? {
        return null
    }

    /**
     * 删除 header 的列表
     */
    fun removeHeader() {
        // The isAdded check comes first because requireActivity throws when the fragment is
        // detached.
        if (isAdded) {
            requireActivity().runOnUiThread {
                adapter?.removeHeaderView()
            }
        }
    }

    abstract fun getListAdapter(): ADAPTER?

    override fun onItemClick(data: T, pos: Int) {}

    /**
     * The value can be negative when the header and footer together are taller than the list.
     */
    open fun getEmptyHeight(afterCalculationHeight: Int): Int {
        return afterCalculationHeight
    }

    open fun itemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    open fun resetData(data: List<T>) {
        this.resetDataOnlyData(data)
        needRefresh()
    }

    /**
     * This flag is cleared only inside refreshUI's posted block. An off-screen single-position
     * update therefore becomes a full refresh later.
     */
    private var needRefreshPage = false
    fun needRefresh() {
        if (isOnFront()) {
            refreshUI()
        } else {
            needRefreshPage = true
        }
    }


    fun needRefreshPosition(position: Int) {
        if (isOnFront()) {
            refreshPositionUI(position)
        } else {
            needRefreshPage = true
        }
    }

    /**
     * This covers pager-style visibility changes, where onResume may not run.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            checkRefreshPage()
        }
    }

    override fun onResume() {
        super.onResume()
        checkRefreshPage()
    }

    open fun checkRefreshPage() {
        if (needRefreshPage) refreshUI()
    }

    /**
     * This only swaps the contents of the list. The caller must notify the adapter itself.
     */
    fun resetDataOnlyData(data: List<T>) {
        listBaseData.clear()
        listBaseData.addAll(data)
    }

    fun refreshUIOnce() {
        refreshUI()
    }

    private fun refreshUI() {
        if (isAdded) {
            requireActivity().runOnUiThread {
                upDateListUI()
                adapter?.notifyDataSetChanged()
                needRefreshPage = false
            }
        }
    }

    private fun refreshPositionUI(position: Int) {
        if (isAdded) {
            requireActivity().runOnUiThread {
                adapter?.notifyItemChanged(position)
            }
        }
    }

    /**
     * When the counts are equal, for example 5 old and 5 new, this calls
     * notifyItemRangeChanged(headCount, 5). When both counts are 0, finalCount becomes 1. When the
     * counts differ, the whole list is refreshed.
     */
    fun resetData2(data: List<T>) {
        val itemCount: Int = listBaseData.size
        listBaseData.clear()
        listBaseData.addAll(data)
        val newCount: Int = listBaseData.size
        // 计算调用 notifyItemRangeChanged 时的 itemCount
        // 列表为空时只更新一个项目, 否则取新旧数量中较大者
        val finalCount = if (newCount == 0) 1 else itemCount.coerceAtLeast(newCount)

        // The data has already been replaced above, even when the fragment is not added. In that
        // case the adapter is simply not notified.
        if (isAdded) {
            requireActivity().runOnUiThread {
                upDateListUI()
                // The range is offset by one row when a header view is present.
                val headCount = if (adapter?.getHeaderView() != null) 1 else 0
                if (itemCount == newCount) {
                    adapter?.notifyItemRangeChanged(headCount, finalCount)
                } else {
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Insert positions skip the header row. For example, 10 existing items plus a header and 3 new
     * items give notifyItemRangeInserted(11, 3).
     */
    fun appendData(data: List<T>) {
        val size = listBaseData.size
        listBaseData.addAll(data)
        var finalSize = size
        adapter?.getHeaderView()?.let {
            finalSize++
        }
        if (isAdded) {
            requireActivity().runOnUiThread {
                adapter?.notifyItemRangeInserted(finalSize, data.size)
                upDateListUI()
            }
        }
    }


    /**
     * The refresh and load-more animations are stopped on the UI thread, but setLlEmptyVisibility
     * runs on the calling thread.
     */
    fun upDateListUI() {
        if (isAdded) {
            ThreadUtils.runOnUIThread {
                srLayout?.finishRefresh()
                srLayout?.finishLoadMore()
            }
        }
        setLlEmptyVisibility()
    }

    private fun setLlEmptyVisibility() {
        // setShowEmpty(true) is called on every update, whatever the list size.
        adapter?.setShowEmpty(true)
    }


    open fun onRefreshLayoutRefresh() {}

    open fun onRefreshLayoutLoadMore() {}

    fun setNoMoreData(isNoMoreData: Boolean) {
        srLayout?.setNoMoreData(isNoMoreData)
    }

    private var listener: Listener? = null

    fun setListener(fragmentListener: Listener) {
        this.listener = fragmentListener
    }

    fun getListener(): Listener? {
        return listener
    }

    interface FragmentListener {
        fun initComplete()
    }

    val recyclerView: RecyclerView?
        get() = rvContent

    /**
     * Index 0 places the view above all existing children of the parent layout.
     */
    fun addTopView(view: View) {
        llBaseFListFragmentParent?.addView(view, 0)
    }

    fun addBottomView(view: View) {
        llBaseFListFragmentParent?.let {
            // Using childCount as the index appends the view after every existing child.
            llBaseFListFragmentParent?.addView(view, it.childCount)
        }
    }

    fun addContainerView(view: View) {
        if (isAdded) {
            requireActivity().runOnUiThread {
                // Removing the view first lets a repeated call with a view already in this
                // container move it to the top instead of failing on its existing parent.
                rlRecyclerViewContainer?.removeView(view)
                rlRecyclerViewContainer?.addView(view)
            }
        }
    }

    fun removeContainerView(view: View) {
        if (isAdded) {
            requireActivity().runOnUiThread {
                rlRecyclerViewContainer?.removeView(view)
            }
        }
    }

    /**
     * Each call builds a new BicRefreshHeader that replaces the previous one.
     */
    open fun setRefreshHeaderBG(colorRes: Int,refreshResType: BicRefreshHeader.RefreshResType){
        srLayout?.setPrimaryColors(ContextCompat.getColor(App.getContext(), colorRes))
        // custom header view
        val refreshHeader = BicRefreshHeader(App.getContext())
        refreshHeader.setHeaderRefreshMain(refreshResType)
        srLayout?.setRefreshHeader(refreshHeader)
    }
}
