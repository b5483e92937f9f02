/*
 * Base for a market screen that hosts a tabbed pager of market detail pages supplied by a
 * subclass. On view creation it asks getChildFragmentPageList for the pages, records them, builds
 * the tab titles and pager adapter, and keeps tab selection and pager position in step. Currency
 * and theme changes are forwarded to every recorded page. Becoming visible triggers the subclass's
 * needCheckQuery. Two thread pools live with the fragment and are shut down in onDestroy.
 */
package com.dravera.ex.coin.bitcoin.market.base_child

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.coin.bitcoin.market.detail.MarketDetailFragment
import com.dravera.ex.common.IRequestParentVisibilityListener
import com.dravera.ex.deal.select.OrderByType
import com.dravera.ex.deal.select.SelectOrderByData
import com.dravera.ex.deal.select.SelectOrderByFrom
import com.dravera.ex.index.MainFragmentAdapter
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

abstract class MarketChildFragment<V : IViewBase, P : BasePresenter<V>> : BaseFragment<V, P>() {
    /**
     * This fixed pool of four threads and the scheduled pool of five below are both shut down in
     * onDestroy, after which new submissions are rejected.
     */
    var baseScheduledExecutorService: ExecutorService = Executors.newFixedThreadPool(4)
    val looperQueryExecutorService: ScheduledExecutorService = Executors.newScheduledThreadPool(5)
    private var viewPager: ViewPager? = null
    private var newTabLayout: NewTabLayout3? = null
    private var ivEdit: ImageView? = null
    /**
     * Holds the pages from the last getChildFragmentPageList call, in tab order; it is refilled on
     * each onCreateView and used to forward currency and theme changes.
     */
    private var fragmentListData = mutableListOf<MarketDetailFragment>()

    var iRequestParentVisibilityListener: MarketChildListener? = null

    fun setMarketListener(listener: MarketChildListener) {
        iRequestParentVisibilityListener = listener
    }

    /**
     * True only when the base check passes and the listener also reports onFront as true; with no
     * listener set, the result is false.
     */
    override fun isOnFront(): Boolean {
        return if (super.isOnFront()) {
            iRequestParentVisibilityListener?.onFront() == true
        } else false
    }

    interface MarketChildListener : IRequestParentVisibilityListener {
        fun onCoinAlert(data: IMarketData)

        fun onFavoriteChange(data: IMarketData)
    }

    override fun isMvpEnabled(): Boolean = true

    override fun getContentId(): Int = R.layout.fragment_base_tab

    /**
     * A subclass that returns a listener gets the edit icon shown and wired to it; the default
     * null hides the icon.
     */
    open fun showEditFavorite(): View.OnClickListener? = null

    fun getFragmentList(): MutableList<MarketDetailFragment> = fragmentListData

    /**
     * Builds an ORDER BY fragment from a column or expression chosen by orderByFrom, followed by
     * ASC or DESC. For example, Price with DESC gives "coin_market.last DESC", and a null orderBy
     * gives an empty string.
     */
    fun getSpotOrderByParams(orderBy: SelectOrderByData?): String {
        return if (orderBy == null) {
            ""
        } else orderBy.let {
            StringBuilder().apply {
                when (it.orderByFrom) {
                    SelectOrderByFrom.Pair -> {
                        append("coin_market")
                        append(".")
                        append("name")
                        append(" ")
                    }
                    SelectOrderByFrom.Price -> {
                        append("coin_market")
                        append(".")
                        append("last")
                        append(" ")

                    }
                    SelectOrderByFrom.Change -> {
                        // Sorts by relative change, (last - open) / open, and a row whose ratio
                        // evaluates to NULL sorts as 0. For example, open 100 and last 110 sort by
                        // 0.1.
                        append("(CASE WHEN (coin_market.last - coin_market.open)/coin_market.open IS NULL ")
                        append(" THEN 0 ")
                        append(" ELSE ((coin_market.last - coin_market.open)/coin_market.open) ")
                        append(" END) ")
                    }
                    SelectOrderByFrom.Vol -> {
                        append("coin_market")
                        append(".")
                        append("volumn")
                        append(" ")
                    }
                }
                // Any type other than ASC yields DESC.
                append(if (it.orderByType == OrderByType.ASC) "ASC" else "DESC")
            }.toString()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = super.onCreateView(inflater, container, savedInstanceState)
        viewPager = contentView?.findViewById(R.id.vp_content_child)
        newTabLayout = contentView?.findViewById(R.id.nt_type)
        ivEdit = contentView?.findViewById(R.id.iv_edit)
        val editListener = showEditFavorite()
        if (editListener != null) {
            ivEdit?.visibility = View.VISIBLE
            ivEdit?.setOnClickListener(editListener)
        } else ivEdit?.visibility = View.GONE; reLoadTheme()
        // Cleared because onCreateView runs again whenever the view is recreated; without this,
        // pages would be appended a second time.
        fragmentListData.clear()
        val listNtData = ArrayList<FragmentTabData>()
        val nameList = ArrayList<String>()
        getChildFragmentPageList().forEach {
            nameList.add(it.title)
            fragmentListData.add(it.fragment)
            listNtData.add(FragmentTabData(it.fragment, it.title))
        }
        newTabLayout?.addListener(object : NewTabLayout3.OnTab3SelectedListener {
            override fun onSelected(pos: Int, extra: Any?) {
                // Skips the assignment when the pager is already on that page.
                if (viewPager?.currentItem != pos) {
                    viewPager?.currentItem = pos
                }
            }
        })
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the tab highlight in step when the user swipes the pager.
                newTabLayout?.setItemCheck(position, false)
            }
        })
        newTabLayout?.resetTabList3(nameList)
        viewPager?.adapter = MainFragmentAdapter(childFragmentManager, listNtData)
        // The limit equals the page count, so every page stays alive once created instead of being
        // torn down off screen.
        viewPager?.offscreenPageLimit = listNtData.size
        return contentView
    }

    abstract fun getChildFragmentPageList(): MutableList<ChildFragmentInfo>

    abstract fun needCheckQuery()

    open fun reLoadTheme() {
        val isLight = App.getApp().isLight
        newTabLayout?.reLoadTheme(isLight)
        getFragmentList().forEach {
            it.reLoadTheme()
        }
        ivEdit?.setImageResource(if (isLight) R.mipmap.icon_market_edit_light else R.mipmap.icon_market_edit_dark)
    }

    /**
     * Both this method and a visible user hint hand control to the subclass's needCheckQuery.
     */
    fun onMarketVisible() {
        needCheckQuery()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            needCheckQuery()
        }
    }

    fun onCurrencyChange() {
        getFragmentList().forEach {
            it.onCurrencyChange()
        }
    }

    /**
     * Positions outside 0 until the pager's current child view count are ignored.
     */
    fun checkToPosition(position: Int) {
        val size = viewPager?.childCount ?: 0
        if (position in 0 until size) {
            viewPager?.currentItem = position
        }
    }

    /**
     * The pools are shut down before the superclass teardown; shutdown lets queued tasks finish
     * but accepts no new ones.
     */
    override fun onDestroy() {
        looperQueryExecutorService.shutdown()
        baseScheduledExecutorService.shutdown()
        super.onDestroy()
    }

    data class ChildFragmentInfo(
            val fragment: MarketDetailFragment,
            val title: String
    )
}
