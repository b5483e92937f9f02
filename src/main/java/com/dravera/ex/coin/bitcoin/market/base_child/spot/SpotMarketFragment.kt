/*
 * Builds one market detail page per spot class tab: an "All" tab with id 0, followed by one tab
 * per class saved in Hawk. A one-second repeating task, a page refresh and needCheckQuery reload
 * every child page that is in front. A page also reloads itself when it reports being in front or
 * when its sort changes. Each reload runs on baseScheduledExecutorService, filters
 * SpotCoinManager's query by the page's class id and sort rule, and posts resetData to the UI
 * thread.
 */
package com.dravera.ex.coin.bitcoin.market.base_child.spot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravera.ex.R
import com.dravera.ex.coin.bitcoin.market.base_child.MarketChildFragment
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.coin.bitcoin.market.detail.MarketDetailFragment
import com.dravera.ex.common.IRequestParentVisibilityListener
import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.data.NewHome
import com.dravera.ex.deal.select.SelectOrderByData
import com.elvishew.xlog.XLog
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.LogUtil
import com.orhanobut.hawk.Hawk

import java.util.ArrayList
import java.util.concurrent.TimeUnit

@CreatePresenter(SpotMarketPresenter::class)
class SpotMarketFragment : MarketChildFragment<ISpotMarketView, SpotMarketPresenter>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        looperQueryExecutorService.scheduleWithFixedDelay(
            {
                loadAllData()
                XLog.d(SpotMarketFragment::class.simpleName + "循环查询币信息")
            }, 1000, 1000, TimeUnit.MILLISECONDS
        )
        return view
    }

    override fun getChildFragmentPageList(): MutableList<ChildFragmentInfo> {
        val list = ArrayList<ChildFragmentInfo>()
        // Id 0 gives an empty where clause in loadCoinData, so this tab lists every spot coin.
        list.add(generateInfo(0, getString(R.string.key_common_all)))
        // Tabs follow the stored list's order; with nothing stored, only the All tab exists.
        for (itemSymbolClass in getSymbolList()) {
            list.add(generateInfo(itemSymbolClass.ID, itemSymbolClass.shorthand))
        }
        return list
    }

    private fun generateInfo(symbolClassId: Int, titleStr: String): ChildFragmentInfo {
        val marketDetailFragment = MarketDetailFragment()
        // Coming to the front triggers a load of just this page before reporting true.
        marketDetailFragment.setVisibilityListener(object : IRequestParentVisibilityListener {
            override fun onFront(): Boolean {
                loadCoinData(marketDetailFragment)
                return true
            }
        })
        // The class id is read back with getExtra when the query filter is built.
        marketDetailFragment.setExtra(symbolClassId)
        marketDetailFragment.setListener(object : MarketDetailFragment.OnOrderByChangeListener {
            override fun change(fragment: MarketDetailFragment, orderByRule: SelectOrderByData?) {
                // The rule is not kept here; loadCoinData reads it from the page through
                // getOrderByRule.
                loadCoinData(fragment)
            }

            override fun onFavoriteChange(data: IMarketData) {
                iRequestParentVisibilityListener?.onFavoriteChange(data)
            }

            override fun onAlert(data: IMarketData) {
                iRequestParentVisibilityListener?.onCoinAlert(data)
            }

            override fun onPageRefresh() {
                // Refreshing one page reloads every child page that is in front, not only this
                // one.
                loadAllData()
            }

            override fun onFavoriteEdit(data: IMarketData): View.OnClickListener? {
                return null
            }

            override fun onFavoriteTop(data: IMarketData, topPos: Int): View.OnClickListener? {
                return null
            }
        })
        return ChildFragmentInfo(marketDetailFragment, titleStr)
    }

    private fun getSymbolList(): MutableList<NewHome.ItemSymbolClass> {
        // Returns the empty list when nothing is saved under the key.
        return Hawk.get(
            "deal_tab_new",
            ArrayList<NewHome.ItemSymbolClass>()
        )
    }

    private fun loadAllData() {
        // There are two gates: this fragment must be in front, and then each child page is checked
        // on its own.
        if (isOnFront()) {
            LogUtil.d(SpotMarketFragment::class.java, "loadAllData")
            val fragmentList = getFragmentList()
            if (fragmentList.isNotEmpty()) {
                for (marketDetailFragment in fragmentList) {
                    if (marketDetailFragment.isOnFront()) {
                        loadCoinData(marketDetailFragment)
                    }
                }
            }
        }
    }

    private fun loadCoinData(marketDetailFragment: MarketDetailFragment) {
        baseScheduledExecutorService.execute {
            // Both this check and isResumed are evaluated on the executor when the task runs, not
            // when it is queued.
            val currentIsShowLongPressDialog =
                marketDetailFragment.currentIsShowLongPressDialog()
            // While the long-press dialog is open, the list is left as it is and this load is
            // dropped; the next trigger loads again.
            if (isResumed() && !currentIsShowLongPressDialog) {
                // Example: extra 3 gives coin_market.classes like '%#3#%', and extra 0 gives an
                // empty filter.
                val extra = marketDetailFragment.getExtra()
                // Matches the id whole between the '#'s of the classes column ("#id1#id2#"), so for
                // example id 1 does not match a class list holding 12.
                val where: String =
                    if (extra != 0) "coin_market.classes like '%#$extra#%'"
                    else ""

                // As on the futures path, the query runs here and resetData is posted to the UI
                // thread, only while the page is attached.
                val spotList = SpotCoinManager.getInstance().querySpotAllList(
                    "", where, marketDetailFragment.getOrderByRule()
                ).toMutableList()
                if (marketDetailFragment.isAdded) {
                    marketDetailFragment.requireActivity().runOnUiThread {
                        marketDetailFragment.resetData(spotList)
                    }
                }
            }
        }
    }

    override fun needCheckQuery() {
        loadAllData()
    }


}
