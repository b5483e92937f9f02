/*
 * Abstract base screen that puts an optional title, three optional custom view slots, a tab strip
 * and a ViewPager of fragments inside a SmartRefreshLayout. onCreate looks up the views, asks
 * subclass hooks for title text, extra views and the fragment list, then links the tabs to the
 * pager and sets up refresh and load-more. Last, it applies the light or dark theme from the App
 * flag. Subclasses change behaviour only through the open hooks and getChildFragment.
 */
package com.dravera.ex.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.index.MainFragmentAdapter
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.widget.BicRefreshHeader
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import com.scwang.smart.refresh.layout.SmartRefreshLayout

abstract class BaseViewPagerActivity2<V : IViewBase, P : BasePresenter<V>> : BaseActivity<V, P>() {

    /** 最顶部布局 */
    private var flTopHeader: FrameLayout? = null

    /** 折叠部分布局 */
    private var flCollapsingContent: FrameLayout? = null

    /** 页签 */
    private var newTabLayout: NewTabLayout3? = null

    /** 容器 */
    protected var flContainer: FrameLayout? = null

    /** VP */
    private var vpContent: ViewPager? = null

    /**
     * Protected so subclasses can drive refresh state themselves, beyond the fixed-delay finish
     * set in onCreate.
     */
    protected var smartRefreshLayout: SmartRefreshLayout? = null

    private var bicTitle: BicTitle? = null

    private var llViewParent: LinearLayout? = null
    private var vTabLine: View? = null
    private var llTitle: LinearLayout? = null

    /**
     * Every id looked up in onCreate comes from this layout; an id it lacks gives null, and the
     * safe calls then skip that view.
     */
    override fun getContentLayout(): Int {
        return R.layout.activity_viewpager02
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        vTabLine = findViewById<View>(R.id.v_tab_line)
        llViewParent = findViewById(R.id.ll_view_parent)
        bicTitle = findViewById(R.id.bic_title)
        flTopHeader = findViewById(R.id.fl_header)
        newTabLayout = findViewById(R.id.nt_type)
        smartRefreshLayout = findViewById(R.id.sr_layout)
        flCollapsingContent = findViewById(R.id.fl_content)
        flContainer = findViewById(R.id.fl_container)
        vpContent = findViewById(R.id.vp_content)
        llTitle = findViewById(R.id.ll_title)

        resetStatusViewHeight()

        // Title and subtitle are fetched only when the title is visible, so a hidden title never
        // calls bicTitleStr or bicTitleSubStr.
        val visibility = bicTitleVisibility()
        if (visibility == View.VISIBLE) {
            bicTitle?.setTitle(bicTitleStr())
            bicTitle?.setSubTitle(bicTitleSubStr())
        }

        bicTitle?.visibility = visibility

        // A null from any of the three view hooks leaves its frame empty.
        val topHeaderView = getTopHeaderView()
        if (topHeaderView != null) {
            flTopHeader?.addView(topHeaderView)
        }

        val collapsingContentView = getCollapsingContentView()
        if (collapsingContentView != null) {
            flCollapsingContent?.addView(collapsingContentView)
        }

        val containerView = getContainerView()
        if (containerView != null) {
            flContainer?.addView(containerView)
        }

        // The select callback is empty, so picking a tab adds no behaviour beyond what
        // setupWithViewPager gives.
        newTabLayout?.setupWithViewPager(vpContent, object : NewTabLayout3.OnTabRealSelectListener {
            override fun onSelect(pos: Int) {

            }

        })

        // With an empty list the pager gets no adapter and the tabs are not reset. Otherwise tab
        // names are gathered in list order, so tab i labels fragment i.
        val list = getChildFragment()
        if (list.isNotEmpty()) {
            val tabNameList = ArrayList<String>()
            for (data in list) {
                tabNameList.add(data.title)
            }

            val fragmentAdapter = MainFragmentAdapter(supportFragmentManager, list)
            vpContent?.adapter = fragmentAdapter
            newTabLayout?.resetTabList3(tabNameList)
            // The limit equals the page count, so every page stays alive; with 4 fragments the
            // limit is 4 and no page is destroyed on swipe.
            vpContent?.offscreenPageLimit = list.size
        }

        // enableRefresh is asked twice: true for pull-to-refresh, false for load-more. The default
        // false turns both off.
        smartRefreshLayout?.setEnableRefresh(enableRefresh(true))
        smartRefreshLayout?.setEnableLoadMore(enableRefresh(false))

        smartRefreshLayout?.setOnRefreshListener {
            onPageRefresh()
            // The spinner closes 1000 ms after onPageRefresh returns, whether or not the work it
            // started has finished; load-more below does the same.
            smartRefreshLayout?.finishRefresh(1000)
        }
        smartRefreshLayout?.setOnLoadMoreListener {
            onPageLoadMore()
            smartRefreshLayout?.finishLoadMore(1000);
        }

        val instance = App.getApp()
        // The !! throws if the app's light flag is still null.
        val isLight = instance.isLight!!
        reloadTheme(isLight)
    }

    /**
     * Open so subclasses can theme their own views, and it can be called again to switch theme at
     * runtime.
     */
    open fun reloadTheme(isLight: Boolean) {
        newTabLayout?.reLoadTheme(isLight)

        val refreshHeader = smartRefreshLayout?.refreshHeader

        val type = if (isLight) {
            BicRefreshHeader.RefreshResType.Light
        } else {
            BicRefreshHeader.RefreshResType.Dark
        }

        // An existing BicRefreshHeader is only recoloured; any other header is replaced by a new
        // one built with the application context.
        if (refreshHeader is BicRefreshHeader) {
            refreshHeader.setHeaderRefreshMain(type)
        } else {
            if (smartRefreshLayout != null) {
                val context: Context = App.getContext()
                smartRefreshLayout?.setRefreshHeader(BicRefreshHeader(context).setHeaderRefreshMain(type))
            }
        }

        val util = BgColorUtil.INSTANCE_2
        util.setViewBgColor(this, llViewParent, isLight)
        util.setViewBgColor(this, llTitle, isLight)
        util.setLineBgColor(vTabLine)
    }

    /**
     * Return a value other than VISIBLE to hide the title bar.
     */
    open fun bicTitleVisibility(): Int {
        return View.VISIBLE
    }

    /**
     * Both title texts default to the error string until a subclass overrides them.
     */
    open fun bicTitleStr(): String {
        return getString(R.string.error)
    }

    open fun bicTitleSubStr(): String {
        return getString(R.string.error)
    }

    /**
     * 获取子Fragment列表数据
     */
    abstract fun getChildFragment(): MutableList<FragmentTabData>

    /**
     * 最顶部布局
     */
    open fun getTopHeaderView(): View? {
        return null
    }

    /**
     * 折叠区域布局
     */
    open fun getCollapsingContentView(): View? {
        return null
    }

    /**
     * 容器布局
     */
    open fun getContainerView(): View? {
        return null
    }

    /**
     * 是否允许触发刷新和 加载
     */
    open fun enableRefresh(isRefresh: Boolean): Boolean {
        // The flag chooses which gesture is asked about: true means pull-to-refresh, false means
        // load-more.
        return false
    }

    /**
     * 页面加载
     */
    open fun onPageLoadMore() {

    }

    /**
     * 页面刷新
     */
    open fun onPageRefresh() {

    }

}
