/*
 * Shows the futures market as a single child page titled "USDT-M" and keeps it refreshed. A
 * repeating task, a sort change, a page refresh and needCheckQuery all lead to loadAllData.
 * loadAllData queries FuturesCoinManager on a background executor with the last sort rule, drops
 * coins whose ihd flag is set and posts the list to the detail page on the UI thread. Loads are
 * skipped while this fragment is not in front, before the detail page exists, or while its
 * long-press dialog is open.
 */
package com.dravera.ex.coin.bitcoin.market.base_child.futures

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravera.ex.coin.bitcoin.market.base_child.MarketChildFragment
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.coin.bitcoin.market.detail.MarketDetailFragment
import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.deal.select.SelectOrderByData
import com.ice.work.lib.base.CreatePresenter

import java.util.ArrayList
import java.util.concurrent.TimeUnit

@CreatePresenter(FuturesMarketPresenter::class)
class FuturesMarketFragment : MarketChildFragment<IFuturesMarketView, FuturesMarketPresenter>() {

    /**
     * Set in getChildFragmentPageList; while it is null, loadAllData does nothing.
     */
    private var marketDetailFragment: MarketDetailFragment? = null
    /**
     * Last rule reported by the detail page; it stays null until the first sort change and is
     * passed to the query as it is.
     */
    private var futuresOrderByRules: SelectOrderByData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The fixed delay is counted from the end of each run. Since loadAllData only hands work
        // to another executor, the ticks do not wait for the query itself.
        looperQueryExecutorService.scheduleWithFixedDelay(
            {
                loadAllData()
            }, 1000, 1000, TimeUnit.MILLISECONDS
        )
        return view
    }

    override fun getChildFragmentPageList(): MutableList<ChildFragmentInfo> {
        val list = ArrayList<ChildFragmentInfo>()
        this.marketDetailFragment = MarketDetailFragment()
        this.marketDetailFragment?.setListener(object : MarketDetailFragment.OnOrderByChangeListener {
            override fun change(fragment: MarketDetailFragment, orderByRule: SelectOrderByData?) {
                futuresOrderByRules = orderByRule
                loadAllData()
            }

            override fun onFavoriteChange(data: IMarketData) {
                iRequestParentVisibilityListener?.onFavoriteChange(data)
            }

            override fun onAlert(data: IMarketData) {
                iRequestParentVisibilityListener?.onCoinAlert(data)
            }

            override fun onPageRefresh() {
                loadAllData()
            }

            override fun onFavoriteEdit(data: IMarketData): View.OnClickListener? {
                return null
            }

            override fun onFavoriteTop(data: IMarketData, topPos: Int): View.OnClickListener? {
                return null
            }

        })
        list.add(ChildFragmentInfo(this.marketDetailFragment!!, "USDT-M"))
        return list
    }

    private fun loadAllData() {
        val detailFragment = marketDetailFragment
        if (isOnFront()
            && detailFragment != null
            && !detailFragment.currentIsShowLongPressDialog()
        ) {
            baseScheduledExecutorService.execute {
                val futuresList =
                    FuturesCoinManager.getInstance().queryFuturesList(futuresOrderByRules)
                futuresList.removeIf {
                    it.coin.ihd
                }
                // The field is read again and isAdded is checked because requireActivity throws
                // once the page is detached.
                marketDetailFragment?.let { detail ->
                    if (detail.isAdded) {
                        detail.requireActivity().runOnUiThread {
                            detail.resetData(futuresList.toMutableList())
                        }
                    }
                }
            }
        }
    }

    override fun needCheckQuery() {
        loadAllData()
    }
}
