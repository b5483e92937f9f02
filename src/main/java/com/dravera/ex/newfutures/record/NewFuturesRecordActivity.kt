/*
 * Shows futures trading records as five pager tabs: open orders, order history, position history,
 * trade history and capital flow. All five read contract data from one map keyed by symbol.
 * loadPage fills that map from FuturesCoinManager on an IO coroutine, and only then calls
 * super.loadPage and selects a tab on the main thread. A websocket ticker listener is added in
 * onCreate and removed in onDestroy. Each ticker batch updates the cached wrappers in place and is
 * passed on to the first tab when it is the open-orders fragment. The companion open methods start
 * this screen with intent extras, or send a logged-out user to login.
 */
package com.dravera.ex.newfutures.record

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.base.BaseViewPagerActivity
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.newfutures.DepthType
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesTickerData
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.newfutures.record.base.FuturesRecordBaseFragment
import com.dravera.ex.newfutures.record.capital.FuturesCapitalFlowFragment
import com.dravera.ex.newfutures.record.open.FuturesOpenOrdersFragment
import com.dravera.ex.newfutures.record.order.FuturesOrderHistoryFragment
import com.dravera.ex.newfutures.record.position.FuturesPositionHistoryFragment
import com.dravera.ex.newfutures.record.trading.FuturesRecordTradingHistoryFragment
import com.dravera.ex.ws.future.FuturesWebSocketManager
import com.dravera.ex.ws.future.listener.WsFutureTickersChangeListener
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections
import java.util.LinkedHashMap

class NewFuturesRecordActivity : BaseViewPagerActivity<IViewBase, BasePresenter<IViewBase>>() {
    /**
     * Set in getContentInfoList from the CURRENT_NUM_TYPE extra and read back by the open-orders
     * listener. It stays null when the extra is missing or is not a NumType.
     */
    private var currentNumType: NumType? = null
    /**
     * Written from an IO coroutine and read from listener callbacks and fragments, so it is
     * wrapped as synchronized. LinkedHashMap keeps the order that queryFuturesList returned.
     */
    private val allFuturesList: MutableMap<String, FuturesDataWrapper> =
        Collections.synchronizedMap(LinkedHashMap())
    /**
     * Filled in tab order, so index 0 is the open-orders fragment that the ticker listener looks
     * for.
     */
    private val selfFragments: MutableList<Fragment> = ArrayList()
    override fun loadPage() {
        //加载下面导航栏之前，先查询全部合约列表
        lifecycleScope.launch(Dispatchers.IO) {
            // Keyed by coin symbol, so a later entry with the same symbol replaces an earlier one.
            FuturesCoinManager.getInstance().queryFuturesList().forEach {
                allFuturesList[it.coin.symbol] = it
            }
            // The pager and tab selection touch views, so they run on the main thread once the map
            // is filled.
            withContext(Dispatchers.Main) {
                super.loadPage()
                // Only the K-line open path sets this extra, to 1. Every other launch passes the
                // default of -1.
                select(intent.getIntExtra(DEFAULT_INDEX, -1))
            }
        }
    }

    override fun isMvpEnabled(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate. If no websocket instance exists, nothing is registered
        // and cached tickers are never refreshed.
        FuturesWebSocketManager.futuresWebSocketInstance?.addTickersListener(
            futuresTickersChangeListener
        )
        super.onCreate(savedInstanceState)
    }

    private var futuresTickersChangeListener: WsFutureTickersChangeListener =
        object : WsFutureTickersChangeListener {
            // Tickers whose symbol is not in the map are skipped. modifyFiled changes the
            // wrapper's ticker in place, so anything holding the same wrapper from the map sees
            // the new values without a copy.
            override fun onTickersChange(tickersList: List<FuturesTickerData>) {
                for (tickerData in tickersList) {
                    val futuresDataWrapper = allFuturesList[tickerData.symbol]
                    if (futuresDataWrapper != null) {
                        val ticker = futuresDataWrapper.ticker
                        ticker?.modifyFiled(tickerData)
                    }
                }

                //第一个页面是当前委托，需要实时行情
                if (selfFragments.isNotEmpty()) {
                    val fragment = selfFragments[0]
                    if (fragment is FuturesOpenOrdersFragment) {
                        fragment.onTickerUpdate(tickersList)
                    }
                }
            }
        }

    override fun getPageTitle(): String {
        return getString(R.string.key_futures_futures)
    }

    override fun getContentInfoList(): List<FragmentTabData> {
        // A missing symbol extra gives null, which is still put into the bundle under the same
        // key.
        val currentSymbolName = intent.getStringExtra(CURRENT_SYMBOL_NAME)
        val type = intent.getSerializableExtra(CURRENT_NUM_TYPE)
        if (type is NumType) {
            currentNumType = type
        }

        // The same Bundle instance becomes the arguments of all five fragments, so every tab gets
        // the same symbol, type, time range, side and flags.
        val bundle = Bundle()
        bundle.putString(CURRENT_SYMBOL_NAME, currentSymbolName)
        if (currentNumType != null) {
            bundle.putSerializable(CURRENT_NUM_TYPE, currentNumType)
        }
        val queryTimeStart = intent.getLongExtra(QUERY_TIME_START, 0)
        val queryTimeEnd = intent.getLongExtra(QUERY_TIME_END, 0)
        // Zero means "not set": a start or end time of 0 is left out of the bundle, so a fragment
        // cannot tell it apart from a missing extra.
        if (queryTimeStart != 0L) {
            bundle.putLong(QUERY_TIME_START, queryTimeStart)
        }
        if (queryTimeEnd != 0L) {
            bundle.putLong(QUERY_TIME_END, queryTimeEnd)
        }
        // The K-line path stores Bids for a buy and Asks for a sell. Any other type, or no extra
        // at all, leaves the key out.
        val side = intent.getSerializableExtra(QUERY_SIDE)
        if (side is DepthType) {
            bundle.putSerializable(QUERY_SIDE, side)
        }
        //此 Activity 是否是从K线界面过来的
        if (intent.getBooleanExtra(IS_FROM_KLINE_ACTIVITY, false)) {
            bundle.putBoolean(IS_FROM_KLINE_ACTIVITY, true)
        }
        if (intent.getBooleanExtra(DEFAULT_SELECT_COIN_ORDER_HISTORY, false)) {
            bundle.putBoolean(DEFAULT_SELECT_COIN_ORDER_HISTORY, true)
        }

        //当前委托
        val openOrdersFragment = FuturesOpenOrdersFragment()
        //委托记录
        val orderHistoryFragment = FuturesOrderHistoryFragment()
        //仓位历史
        val positionHistoryFragment = FuturesPositionHistoryFragment()
        //成交记录
        val recordTradingHistoryFragment = FuturesRecordTradingHistoryFragment()
        //资金流水
        val capitalFlowFragment = FuturesCapitalFlowFragment()
        openOrdersFragment.arguments = bundle
        orderHistoryFragment.arguments = bundle
        positionHistoryFragment.arguments = bundle
        recordTradingHistoryFragment.arguments = bundle
        capitalFlowFragment.arguments = bundle
        val result: MutableList<FragmentTabData> = ArrayList()

        // The open-orders tab also gets the current quantity type and a way to post work to the UI
        // thread. The other tabs get only the symbol lookup and the shared map.
        openOrdersFragment.setOpenOrdersFragmentListener(object :
            FuturesOpenOrdersFragment.OpenOrderFragmentListener {
            override fun getCurrentQtyType(): NumType? {
                return currentNumType
            }

            override fun runOnUI(runnable: Runnable) {
                this@NewFuturesRecordActivity.runOnUiThread(runnable)
            }

            override fun getProductBySymbol(name: String): FuturesDataWrapper? {
                return findProductById(name)
            }

            // Returns the live synchronized map, not a copy, so readers see entries added or
            // changed later.
            override fun getAllFuturesList(): Map<String, FuturesDataWrapper> {
                return allFuturesList
            }
        })
        result.add(FragmentTabData(openOrdersFragment, getString(R.string.key_spot_open_orders)))
        orderHistoryFragment.setOrderHistoryFragmentListener(object :
            FuturesRecordBaseFragment.FuturesRecordListListener {
            override fun getAllFuturesList(): Map<String, FuturesDataWrapper> {
                return allFuturesList
            }

            override fun getProductBySymbol(name: String): FuturesDataWrapper? {
                return findProductById(name)
            }
        })
        result.add(FragmentTabData(orderHistoryFragment, getString(R.string.key_spot_order_history)))
        positionHistoryFragment.setFuturesPositionHistoryListener(object :
            FuturesPositionHistoryFragment.FuturesPositionHistoryListListener {
            override fun getAllFuturesList(): Map<String, FuturesDataWrapper> {
                return allFuturesList
            }

            // Liquidation clicks from the position-history tab are ignored on this screen.
            override fun onLiquidationItemClick(data: PositionsData) {
                //暂时无须处理
            }

            override fun getProductBySymbol(name: String): FuturesDataWrapper? {
                return findProductById(name)
            }
        })
        result.add(
            FragmentTabData(
                positionHistoryFragment,
                getString(R.string.key_futures_assets_bullbear_order_segment_history)
            )
        )
        recordTradingHistoryFragment.recordListener = (object :
            FuturesRecordBaseFragment.FuturesRecordListListener {
            override fun getProductBySymbol(name: String): FuturesDataWrapper? {
                return findProductById(name)
            }

            override fun getAllFuturesList(): Map<String, FuturesDataWrapper> {
                return allFuturesList
            }
        })
        result.add(
            FragmentTabData(
                recordTradingHistoryFragment,
                getString(R.string.key_futures_trading_history)
            )
        )
        capitalFlowFragment.recordListener = (object :
            FuturesRecordBaseFragment.FuturesRecordListListener {
            override fun getProductBySymbol(name: String): FuturesDataWrapper? {
                return findProductById(name)
            }

            override fun getAllFuturesList(): Map<String, FuturesDataWrapper> {
                return allFuturesList
            }
        })
        result.add(
            FragmentTabData(
                capitalFlowFragment,
                getString(R.string.key_futures_history_transaction_history_1)
            )
        )

        // selfFragments follows the order of result, which keeps open orders at index 0 and order
        // history at index 1.
        for(fragmentTabData in result){
            selfFragments.add(fragmentTabData.fragment)
        }

        return result
    }

    /**
     * Looks up by symbol, whatever the name says. It returns null for an unknown symbol, or before
     * loadPage has filled the map.
     */
    fun findProductById(name: String): FuturesDataWrapper? {
        return allFuturesList[name]
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so the destroyed activity is no longer called
        // by the websocket manager.
        FuturesWebSocketManager.futuresWebSocketInstance?.removeTickersListener(
            futuresTickersChangeListener
        )
        super.onDestroy()
    }

    /**
     * The same key strings are used for intent extras and for the fragment argument bundle, so
     * getContentInfoList can copy values across under the same names.
     */
    companion object INSTANCE {
        const val CURRENT_SYMBOL_NAME = "symbol_name"
        const val CURRENT_NUM_TYPE = "current_num_type"
        const val DEFAULT_INDEX = "default_index"
        const val DEFAULT_SELECT_COIN_ORDER_HISTORY = "default_select_coin_order_history"
        const val QUERY_TIME_START = "query_time_start"
        const val QUERY_TIME_END = "query_time_end"
        const val QUERY_SIDE = "query_side"
        const val IS_FROM_KLINE_ACTIVITY = "is_from_kline_activity"

        /**
         * @param currentCoinSymbol 从哪个币种跳转过来的
         */
        fun open(fragment: BaseFragment<*, *>, currentCoinSymbol: String, numType: NumType) {
            // A logged-out user is sent to login and this activity is not started.
            if (fragment.isLogin) {
                val mIntent = Intent(fragment.requireContext(), NewFuturesRecordActivity::class.java)
                mIntent.putExtra(CURRENT_SYMBOL_NAME, currentCoinSymbol)
                mIntent.putExtra(CURRENT_NUM_TYPE, numType)
                fragment.goToActivity(mIntent)
            } else {
                fragment.goLoginActivity()
            }
        }

        /**
         * 从K线里跳转过来用这个方法
         *
         * @param fragment          fragment
         * @param currentCoinSymbol 当前币种
         * @param startTime         开始时间
         * @param endTime           结束时间
         * @param isBuy             是买还是卖
         */
        fun open(
            fragment: BaseFragment<*, *>,
            currentCoinSymbol: String,
            numType: NumType,
            startTime: Long,
            endTime: Long,
            isBuy: Boolean
        ) {
            if (fragment.isLogin) {
                val mIntent = Intent(fragment.requireContext(), NewFuturesRecordActivity::class.java)
                mIntent.putExtra(CURRENT_SYMBOL_NAME, currentCoinSymbol)
                mIntent.putExtra(CURRENT_NUM_TYPE, numType)
                // Index 1 is the order-history tab, following the order in which
                // getContentInfoList adds the tabs.
                mIntent.putExtra(DEFAULT_INDEX, 1) //直接跳转到委托记录
                mIntent.putExtra(DEFAULT_SELECT_COIN_ORDER_HISTORY, true) //只显示当前币种
                mIntent.putExtra(QUERY_TIME_START, startTime)
                mIntent.putExtra(QUERY_TIME_END, endTime)
                // Maps the buy/sell flag to the order-book side that the record tabs filter on:
                // buy gives Bids, sell gives Asks.
                mIntent.putExtra(
                    QUERY_SIDE,
                    if (isBuy) DepthType.Bids else DepthType.Asks
                )
                mIntent.putExtra(IS_FROM_KLINE_ACTIVITY, true)
                fragment.goToActivity(mIntent)
            } else {
                fragment.goLoginActivity()
            }
        }
    }
}
