/*
 * Base activity for screens that show one titled list. It hosts a CustomFragment in
 * R.id.fv_container and registers itself as that fragment's CusListener, so the fragment calls
 * back into the activity for its adapter, refresh and item clicks. onCreate sets up the title,
 * background and fragment in that order. The data helpers such as resetData, appendData,
 * addTopView and setNoMoreData pass straight through to the fragment. Subclasses supply
 * listActivityAdapter and getTitleText and override the open hooks for decoration, refresh and
 * clicks. Helpers that use !! throw if called before onCreate has created the fragment, while the
 * ?. ones do nothing then.
 */
package com.dravera.ex.base

import android.os.Bundle
import android.view.View

import androidx.annotation.CallSuper
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.widget.BicRefreshHeader
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

abstract class NewBaseListActivity<V : IViewBase, P : BasePresenter<V>, T,
        VH : BaseViewHolder,
        ADAPTER : BaseRecyclerViewAdapter<T, VH>> : BaseActivity<V, P>(), CustomFragment.CusListener<T, ADAPTER> {


    override fun getContentLayout(): Int {
        return R.layout.activity_list
    }

    /**
     * title
     */
    private var title: BicTitle? = null

    /**
     * 外层布局
     */
    private var clBaseListParentView: View? = null

    /**
     * 头部类型
     */
    enum class TitleType {
        /**
         * 一级header
         */
        First,

        /**
         * 二级header
         */
        Second,

        /**
         * 三级header
         */
        Third
    }

    /**
     * header类型
     */
    open fun titleType(): TitleType = TitleType.First

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetStatusViewHeight()
        title = findViewById(R.id.bic_title)
        clBaseListParentView = findViewById(R.id.cl_base_list_parent)
        // Paints the outer layout according to the theme lightness flag before the title is
        // configured.
        BgColorUtil.setViewBgColor(this, clBaseListParentView, setDefaultThemeIsLight())
        val titleText = getTitleText()
        // titleType picks which BicTitle setter receives the same text; with the default First,
        // setTitle is used.
        when (titleType()) {
            TitleType.First -> title?.setTitle(titleText)
            TitleType.Second -> title?.setSubTitle(titleText)
            TitleType.Third -> title?.setThirdTitle(titleText)
        }
        title?.visibility = getTitleVisibility()
        // A new fragment is created on every onCreate and given this activity as listener before
        // the transaction is committed, so its hooks already find a listener when it builds its
        // view.
        customFragment = CustomFragment()
        customFragment?.setListener(this)
        supportFragmentManager.beginTransaction().replace(R.id.fv_container, customFragment!!)
            .commit()
    }

    /**
     * 解决fragment的可见性
     */
    @CallSuper
    override fun onResume() {
        // The hint is set before super.onResume and cleared before super.onPause, so the hosted
        // fragment's visibility follows the activity's foreground state.
        customFragment?.userVisibleHint = true
        super.onResume()
    }

    /**
     * 解决fragment的可见性
     */
    @CallSuper
    override fun onPause() {
        customFragment?.userVisibleHint = false
        super.onPause()
    }

    /**
     * Null until onCreate runs.
     */
    private var customFragment: CustomFragment<T, VH, ADAPTER>? = null

    /**
     * 获取标题
     */
    abstract fun getTitleText(): String

    /**
     * 是否显示 title
     *
     * @return
     */
    open fun getTitleVisibility() = View.VISIBLE

    /**
     * Asserts the fragment exists and throws NullPointerException if called before onCreate.
     */
    fun getListAdapter() = customFragment!!.adapter

    /**
     * 获取数据集
     */
    @JvmName("listDataOf") fun getListData() = customFragment!!.getListBaseData()
    /**
     * Same value as listDataOf; the JvmName on the function keeps its JVM name from clashing with
     * this property's getter, getListData.
     */
    val listData get() = customFragment!!.getListBaseData()

    /**
     * 获取RecyclerView
     */
    open fun getRecyclerView(): RecyclerView? = customFragment?.recyclerView

    /**
     * adapter
     *
     * @return
     */
    override fun getAdapter(): ADAPTER = listActivityAdapter()

    /**
     * adapter
     *
     * @return
     */
    abstract fun listActivityAdapter(): ADAPTER

    /**
     * 刷新逻辑 是否执行
     *
     * @param isRefresh
     * @return
     */
    override fun canRefreshAndLoadMore(isRefresh: Boolean) = false

    /**
     * 添加顶部view
     *
     * @param view
     */
    fun addTopView(view: View) {
        customFragment?.addTopView(view)
    }

    /**
     * 添加底部view
     *
     * @param view
     */
    fun addBottomView(view: View) {
        customFragment?.addBottomView(view)
    }

    /**
     * 添加container view
     *
     * @param view
     */
    fun addContainerView(view: View) {
        customFragment?.addContainerView(view)
    }

    /**
     * 重置列表数据
     *
     * @param data
     */
    fun resetData(data: List<T>) {
        customFragment?.resetData(data)
    }

    /**
     * 重置列表数据
     *
     * @param data
     */
    fun resetData2(data: List<T>) {
        customFragment?.resetData2(data)
    }

    /**
     * 追加列表数据
     *
     * @param data
     */
    fun appendData(data: List<T>) {
        customFragment?.appendData(data)
    }

    /**
     * 通知列表数据集更新
     */
    fun notifyDataSetChanged() {
        // Uses getListAdapter, so before onCreate this throws instead of being skipped like the
        // other ?. helpers.
        getListAdapter()?.notifyDataSetChanged()
    }

    /**
     * 设置左侧返回键的资源图标
     *
     * @param lightRes
     * @param darkRes
     */
    fun setLeftBackIcon(@ColorRes lightRes: Int, @ColorRes darkRes: Int) {
        title?.setBackIcon(lightRes, darkRes)
    }

    /**
     * 列表 item 点击
     *
     * @param data
     * @param pos
     */
    override fun onItemClick(data: T, pos: Int) {}

    /**
     * 布局创建后
     */
    @CallSuper
    override fun onLayoutCreated() {
        // Called from CustomFragment.onCreateView after the base view exists; subclasses that
        // override this must call super (CallSuper) to keep the decoration.
        itemDecoration()?.let { getRecyclerView()?.addItemDecoration(it) }
    }

    /**
     * item 分隔线
     *
     * @return
     */
    open fun itemDecoration(): RecyclerView.ItemDecoration? = null

    /**
     * 上拉加载
     */
    override fun onLoadMoreLayout() {}

    /**
     * 下拉刷新
     */
    override fun onRefreshLayout() {}

    /**
     * 设置 没有多余的数据
     *
     * @param noMoreData
     */
    fun setNoMoreData(noMoreData: Boolean) {
        customFragment?.setNoMoreData(noMoreData)
    }

    /**
     * 获取title
     */
    fun getTitleView() = title

    /**
     * 初始化完成
     */
    override fun initComplete() {}

    /**
     * Identity filters: the refresh header keeps the color and type the fragment chose unless a
     * subclass overrides these.
     */
    override fun setRefreshHeaderBGColor(color: Int): Int = color

    override fun setRefreshHeaderBGType(refreshResType: BicRefreshHeader.RefreshResType): BicRefreshHeader.RefreshResType =
        refreshResType

    /**
     * 刷新UI
     */
    fun upDateListUI() {
        customFragment?.upDateListUI()
    }

    /**
     * 设置 clBaseListParentView 背景
     */
    fun setBaseParentBgColor(@ColorRes bgColor: Int) {
        // The color resource is resolved through the application context rather than this activity
        // before it is applied to the outer layout.
        clBaseListParentView?.setBackgroundColor(
            ContextCompat.getColor(
                App.getContext(),
                bgColor
            )
        )
    }

}
