/*
 * Hosts a tabbed ViewPager of child fragments inside an optional pull-to-refresh layout, with
 * slots for header, content, bottom cover and fixed-title views that subclasses fill through open
 * hooks. onCreateView looks up the views in the inflated layout, builds the pager from
 * getPageInfo, wires the tab strip and the pager to follow each other, installs the subclass views
 * and applies the theme last. A tab tap moves the pager, and the pager's page selection re-checks
 * the tab and calls onPageChange, so a page switch from either side reaches onPageChange once.
 * reLoadTheme can be called again later to recolour the tab strip, refresh header and backgrounds.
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
import androidx.viewpager.widget.ViewPager

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.index.MainFragmentAdapter
import com.dravera.ex.widget.BicRefreshHeader
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * V and P are passed through to BaseFragment; subclasses must supply getPageInfo, and every other
 * hook has a do-nothing, false or null default.
 */
abstract class BaseViewPagerFragment<V : IViewBase, P : BasePresenter<V>> : BaseFragment<V, P>() {

    private var llViewParent: RelativeLayout? = null
    /**
     * Public so subclasses and callers can reach the tab strip; it stays null until onCreateView
     * runs, or if the layout has no nt_type view.
     */
    var newTabLayout: NewTabLayout3?=null
    private var vTabLine: View? = null
    private var smartRefreshLayout: SmartRefreshLayout? = null

    private var llSlideTypeParent: LinearLayout? = null
    private var llFixTitleParent: LinearLayout? = null
    private var flFixTitleOther: FrameLayout? = null
    var vpContent: ViewPager? = null
    private var flHeader: FrameLayout? = null
    private var flContent: FrameLayout? = null
    private var flBottomCover: FrameLayout? = null

    override fun getContentId(): Int {
        return R.layout.fragment_viewpager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class inflates getContentId, so root comes from fragment_viewpager; each lookup
        // below is null-safe and yields null when root is null.
        val root = super.onCreateView(inflater, container, savedInstanceState)
        llViewParent = root?.findViewById<RelativeLayout>(R.id.ll_viewpager_parent)
        vTabLine = root?.findViewById(R.id.v_tab_line)
        smartRefreshLayout = root?.findViewById<SmartRefreshLayout>(R.id.sr_layout)

        llSlideTypeParent = root?.findViewById<LinearLayout>(R.id.ll_slide_type_parent)
        llFixTitleParent = root?.findViewById<LinearLayout>(R.id.ll_fix_title_parent)
        flFixTitleOther = root?.findViewById<FrameLayout>(R.id.fl_fix_title_other)
        newTabLayout = root?.findViewById<NewTabLayout3>(R.id.nt_type)

        vTabLine?.visibility = if (getTabBottomLine()) View.VISIBLE else View.GONE

        // Text size and item spacing reach the tab strip only when a subclass returns a non-null
        // value; otherwise the widget keeps its own defaults.
        getTabTextSize()?.let{
            newTabLayout?.setTextSize(it)
        }
        getTabItemSpace()?.let{
            newTabLayout?.setItemSpace(it)
        }

        vpContent = root?.findViewById<ViewPager>(R.id.vp_content_fragment)
        flHeader = root?.findViewById<FrameLayout>(R.id.fl_header)
        flContent = root?.findViewById<FrameLayout>(R.id.fl_content)
        flBottomCover = root?.findViewById<FrameLayout>(R.id.fl_bottom_cover)

        val pageInfo = getPageInfo()
        vpContent?.adapter = MainFragmentAdapter(childFragmentManager, pageInfo)
        newTabLayout?.addListener(object : NewTabLayout3.OnTab3SelectedListener{
            override fun onSelected(pos: Int, extra: Any?) {
                // Moves the pager only when it shows a different page, so tapping the current tab
                // does not select it again. With a pager, the move fires onPageSelected, which
                // calls onPageChange; only without a pager is onPageChange called here, so the
                // hook runs once either way.
                if (vpContent == null || vpContent!!.currentItem!= pos) {
                    vpContent?.currentItem = pos
                    if (vpContent == null) onPageChange(pos)
                }
            }

            override fun onReSelected(pos: Int) {
                onTabReSelect(pos)
            }
        })
        vpContent?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}
            override fun onPageSelected(position: Int) {
                // -1 stands for no tab strip. The tab is re-checked only when it shows another
                // page: swiping from page 0 to 1 while tab 0 is checked calls setItemCheck(1,
                // false), the same flag BaseViewPagerFragment2 passes as needCallBack for
                // pager-driven changes.
                val checkPosition = newTabLayout?.getCurrentCheckPosition() ?: -1
                if (checkPosition != -1 && checkPosition != position) {
                    newTabLayout?.setItemCheck(position, false)
                }
                onPageChange(position)
            }
        })
        val list = arrayListOf<String>()
        pageInfo.forEach {
            list.add(it.title)
        }
        // A limit equal to the page count keeps every page alive. With 4 pages the pager retains
        // up to 4 on each side of the current one, so no child fragment is destroyed while
        // switching.
        vpContent?.offscreenPageLimit = pageInfo.size
        newTabLayout?.resetTabList3(list as List<String>)
        getContentLayout()?.let {
            flContent?.addView(it)
        }
        getHeaderLayout()?.let {
            flHeader?.addView(it)
        }
        // The bottom cover is made visible only when a subclass supplies a view for it.
        getBottomCoverLayout()?.let {
            flBottomCover?.addView(it)
            flBottomCover?.visibility = View.VISIBLE
        }
        // enableRefresh is asked twice, true for pull-down refresh and false for load-more. The
        // default returns false for both, so both gestures stay off unless a subclass overrides
        // it.
        smartRefreshLayout?.setEnableRefresh(enableRefresh(true))
        smartRefreshLayout?.setEnableLoadMore(enableRefresh(false))
        smartRefreshLayout?.setOnRefreshListener {
            onPageRefresh()
            // The indicator closes on a fixed 1000 ms delay, not when work started by
            // onPageRefresh completes; load-more below behaves the same way.
            smartRefreshLayout?.finishRefresh(1000)
        }
        smartRefreshLayout?.setOnLoadMoreListener {
            onPageLoadMore()
            smartRefreshLayout?.finishLoadMore(1000)
        }

        addSlideTitle(llSlideTypeParent)
        getFixTitleOtherView()?.let { flFixTitleOther?.addView(it) }
        // The theme is applied last, after every view field above has been assigned.
        reLoadTheme()
        return root
    }

    abstract fun getPageInfo(): List<FragmentTabData>

    fun getFixTitleView() = llFixTitleParent

    open fun onPageRefresh() {}

    open fun onPageLoadMore() {}

    /**
     * Called after each page switch, either from the pager listener or directly from the tab
     * listener when there is no pager.
     */
    open fun onPageChange(pos: Int) {

    }

    open fun onTabReSelect(index: Int) {}

    open fun getTabBottomLine(): Boolean = true

    open fun enableRefresh(isRefresh: Boolean): Boolean = false

    /**
     * Each call builds a new BicRefreshHeader and replaces the previous one. resId is a colour
     * resource, resolved with the application context.
     */
    open fun setRefreshHeaderBG(resId: Int, refreshResType: BicRefreshHeader.RefreshResType) {
        smartRefreshLayout?.setPrimaryColors(
            ContextCompat.getColor(App.context, resId)
        )
        val refreshHeader = BicRefreshHeader(App.context)
        refreshHeader.setHeaderRefreshMain(refreshResType)
        smartRefreshLayout?.setRefreshHeader(
            refreshHeader
        )
    }

    open fun getContentLayout(): View? {
        return null
    }

    open fun getHeaderLayout(): View? {
        return null
    }

    open fun getBottomCoverLayout(): View? {
        return null
    }

    open fun getTabTextSize(): Float? = null

    open fun getTabItemSpace(): Float? = null


    open fun reLoadTheme() {
        // isLight is force-unwrapped, so this throws if App.app.isLight is null.
        val light = App.app.isLight!!
        newTabLayout?.reLoadTheme(light)
        setRefreshHeaderBG(R.color.transparent,
            if (light) BicRefreshHeader.RefreshResType.Light else BicRefreshHeader.RefreshResType.Dark)
        // requireActivity and requireContext throw when the fragment is detached, so the colours
        // are applied only while it is added. runOnUiThread lets reLoadTheme be called from a
        // background thread.
        if (isAdded()) {
            requireActivity().runOnUiThread {
                vTabLine?.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        if (light) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
                    )
                )
                val defaultBgColor = ContextCompat.getColor(
                    requireContext(),
                    getDefaultViewPageBgColor(light)
                )
                llViewParent?.setBackgroundColor(defaultBgColor)
                llFixTitleParent?.setBackgroundColor(defaultBgColor)
            }

        }
    }

    fun setTitleColor(color: Int) {
        flHeader?.setBackgroundColor(color)
    }

    /**
     * Returns a colour resource id, which reLoadTheme resolves to a colour before applying it.
     */
    open fun getDefaultViewPageBgColor(light: Boolean): Int =
        if (light) R.color.bic_bg_color_light else R.color.bic_bg_color_dark

    fun setContentColor(color: Int) {
        vpContent?.setBackgroundColor(color)
    }

    open fun addSlideTitle(typeParentView: LinearLayout?) {
    }

    override fun isMvpEnabled(): Boolean = true

    open fun getFixTitleOtherView():View? = null


    fun changeViewPagerCurrentPos(position: Int) {
        // Jumps without animation. The pager still fires onPageSelected when the page changes, so
        // the tab strip and onPageChange follow.
        vpContent?.setCurrentItem(position, false)
    }

    fun changeTabLayoutText(position: Int, title: String) {
        // Skipped when detached, since requireActivity would throw.
        if (isAdded) {
            requireActivity().runOnUiThread {
                newTabLayout?.setItemTabText(position, title)
            }
        }
    }

}
