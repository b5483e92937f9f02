/*
 * Wraps subclass content in a scroll view inside a pull-to-refresh layout, with an optional view
 * pinned above it. onCreateView inflates the shared layout, asks the subclass for its content and
 * top view, turns refresh and load-more on or off from enableRefresh(true) and
 * enableRefresh(false), and applies the starting theme. Each pull or load-more gesture calls the
 * subclass hook, then closes the indicator after 1000 ms whether or not the hook's work is done.
 * Themes are applied by replacing the refresh header with a light or dark one over a transparent
 * background.
 */
package com.dravera.ex.index.home.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.widget.BicRefreshHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

abstract class BaseRefreshFragment<T : IBaseRefresh, P : BaseRefreshPresenter<T>> : BaseFragment<T, P>(), IBaseRefresh {
    override fun getContentId(): Int {
        return R.layout.fragment_refresh
    }

    private var flTop: FrameLayout? = null
    private var svContainer: ScrollView? = null
    private var srContainer: SmartRefreshLayout? = null

    /**
     * Required content, placed inside the scroll view and sized to match its parent.
     */
    abstract fun getRefreshContainer(): View
    open fun getRefreshTopView(): View? {
        return null
    }

    /**
     * true asks whether pull-to-refresh is on and false asks about load-more; the default turns
     * both off.
     */
    open fun enableRefresh(isRefresh: Boolean) = false
    open fun defaultThemeIsLight() = App.app.isLight

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        flTop = view?.findViewById(R.id.fl_refresh_top)
        srContainer = view?.findViewById(R.id.sl_refresh_container)
        svContainer = view?.findViewById(R.id.sv_content)
        val refreshContainer = getRefreshContainer()
        refreshContainer.layoutParams = SmartRefreshLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        svContainer?.addView(refreshContainer)
        val refreshTopView = getRefreshTopView()
        if (refreshTopView != null) {
            flTop?.addView(refreshTopView)
        }
        srContainer?.setEnableRefresh(enableRefresh(true))
        srContainer?.setEnableLoadMore(enableRefresh(false))
        srContainer?.setOnRefreshListener {
            onPageRefresh()
            // The indicator closes after 1000 ms on a timer, not when onPageRefresh ends.
            srContainer?.finishRefresh(1000)
        }
        srContainer?.setOnLoadMoreListener {
            onPageLoadMore()
            srContainer?.finishLoadMore(1000)
        }
        reLoadTheme(defaultThemeIsLight())
        return view
    }

    /**
     * i is a color resource resolved with the application context; each call installs a new
     * header.
     */
    fun setRefreshHeaderBG(i: Int, refreshResType: BicRefreshHeader.RefreshResType) {
        srContainer?.setPrimaryColors(ContextCompat.getColor(App.context, i))
        srContainer?.setRefreshHeader(BicRefreshHeader(App.context)
            .apply {
                setHeaderRefreshMain(refreshResType)
            })
    }

    /**
     * Keeps the primary color transparent and picks the light or dark header style.
     */
    open fun reLoadTheme(light: Boolean) {
        setRefreshHeaderBG(
            R.color.transparent,
            if (light) BicRefreshHeader.RefreshResType.Light else BicRefreshHeader.RefreshResType.Dark
        )
    }

    open fun onPageRefresh() {}
    open fun onPageLoadMore() {}

    protected override fun isMvpEnabled(): Boolean {
        return true
    }
}
