/*
 * Base activity that shows fragments supplied by a subclass in a ViewPager, under a custom tab
 * strip and title, with an optional bottom view. onCreate binds the views and then calls loadPage,
 * which asks getContentInfoList for the pages, passes their titles to the tab strip and keeps
 * every page alive. Tab taps and page swipes are synced both ways: a swipe checks the tab with
 * needCallBack false, and a tap only moves the pager when the position differs. onPageSelect tells
 * subclasses whether a change came from a tap (true) or a swipe (false).
 */
package com.dravera.ex.base

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.dravera.ex.R
import com.dravera.ex.index.MainFragmentAdapter
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

abstract class BaseViewPagerActivity<V : IViewBase, P : BasePresenter<V>> : BaseActivity<V, P>(),
    NewTabLayout3.OnTab3SelectedListener {

    private var vpContent: ViewPager? = null
    private var tbLayout: NewTabLayout3? = null
    private var bTitle: BicTitle? = null
    private var vLineTop: View? = null
    private var llBaseParent: LinearLayout? = null
    private var flBottomView: FrameLayout? = null

    abstract fun getContentInfoList(): List<FragmentTabData>
    abstract fun getPageTitle(): String

    open fun getBottomView(): View? = null
    open fun setTopVisible(): Boolean = false

    override fun getContentLayout(): Int {
        return R.layout.activity_base_viewpager
    }


    fun getBicTitle(): BicTitle? = bTitle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetStatusViewHeight()

        vpContent = findViewById(R.id.vp_content_viewpager)
        tbLayout = findViewById(R.id.tb_title)
        bTitle = findViewById(R.id.bic_title)
        vLineTop = findViewById(R.id.v_viewpager_base_line)
        llBaseParent = findViewById(R.id.ll_base_parent)
        flBottomView = findViewById(R.id.fl_bottom)
        loadPage()
    }

    fun notifyTabTitle() {
        tbLayout?.notifyTabView()
    }

    open fun loadPage() {
        tbLayout?.addListener(this)
        val contentInfoList = getContentInfoList()
        val tabList = mutableListOf<String>()
        for (tabData in contentInfoList) {
            tabList.add(tabData.title)
        }
        tbLayout?.resetTabList3(tabList)

        vpContent?.adapter =
            MainFragmentAdapter(supportFragmentManager, contentInfoList)
        // The limit equals the page count, so with three pages the other two stay created while
        // swiping and keep their state.
        vpContent?.offscreenPageLimit = contentInfoList.size

        bTitle?.setTitle(getPageTitle())

        vLineTop?.visibility = if (setTopVisible()) View.VISIBLE else View.GONE

        reloadTheme()

        vpContent?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Passes false for needCallBack when updating the tab strip; onSelected also
                // ignores a position the pager already shows.
                select(position, false)
                onPageSelect(false)
            }
        })

        // Clearing the container first lets loadPage run again without adding the bottom view
        // twice.
        flBottomView?.removeAllViews()
        flBottomView?.visibility = View.GONE
        val bottomView: View? = getBottomView()
        if (bottomView != null) {
            flBottomView?.addView(bottomView)
            flBottomView?.visibility = View.VISIBLE
        }
    }

    open fun onPageSelect(isTap: Boolean) {
    }

    override fun onSelected(pos: Int, extra: Any?) {
        // If the pager is not bound, the safe-call assignment is skipped but onPageSelect(true)
        // still runs.
        if (vpContent == null || vpContent?.currentItem != pos) {
            vpContent?.currentItem = pos
            onPageSelect(true)
        }
    }

    fun getCurrentPagePos(): Int {
        // Returns -1 when the pager has not been bound yet.
        return vpContent?.currentItem ?: -1
    }

    private fun select(pos: Int, needCallBack: Boolean) {
        tbLayout?.setItemCheck(pos, needCallBack)
    }

    /**
     * This public overload passes needCallBack as true, unlike the swipe path.
     */
    fun select(pos: Int) {
        select(pos, true)
    }

    fun reloadTheme() {
        val isLight = setDefaultThemeIsLight()
        // llBaseParent must already be bound by onCreate; calling this earlier throws on the
        // non-null assertion.
        BgColorUtil.setViewBgColor(this, llBaseParent!!, isLight)

        tbLayout?.reLoadTheme(isLight)
        vLineTop?.apply {
            BgColorUtil.setLineBgColor(this, isLight)
        }
    }
}
