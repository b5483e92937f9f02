/*
 * Drives a spot-market candlestick screen. It fills the header price and volume labels from the
 * current coin, turns websocket depth, trade and candle pushes into chart and order-book updates,
 * and overlays the user's filled orders on the candles. Data arrives through presenter callbacks
 * (candles, load-more, recent orders, open orders, countdown) and through websocket listeners that
 * are registered in onKLineFragmentCreated and removed in onDestroyView. spotKList and
 * spotOrderList are shared maps that dealKlineData joins on a 10-thread pool before handing the
 * candle list to the base chart. needLoadData picks the depth step, sets precisions and subscribes
 * to depth and trades, onKLineDate subscribes to candle pushes, and a 1-second Timer refreshes the
 * coin and header while the page is in front.
 */
package com.dravera.ex.index.kline.spot

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.deal.kline.SpotKLineDepthAdapter
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.ex.deal.record.SpotTradeHistoryActivity
import com.dravera.ex.deal.record.open_orders.SpotOpenOrdersData
import com.dravera.ex.deal.record.order_history.SpotOrdersHistoryData
import com.dravera.ex.index.kline.BaseKChartActivity
import com.dravera.ex.index.kline.BaseKChartFragment
import com.dravera.ex.tools.bean.DealBean
import com.dravera.ex.tools.bean.DepthBean
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.tools.utils.RateUtil
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.view.bic.CountdownLayout
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.KLineChartSettingListener
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.SpotKLineSettingListener
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.bottom.KLineChartSettingSpotDialog
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.right.KLineChartSettingSpotRightDialog
import com.dravera.ex.ws.WSBaseListener
import com.dravera.ex.ws.spot.SpotKLineData
import com.dravera.ex.ws.spot.SpotTradeOpenOrderData
import com.dravera.ex.ws.spot.SpotWebSocketManager
import com.dravera.ex.ws.spot.listener.WSSpotDepthListener
import com.dravera.ex.ws.spot.listener.WSSpotKLineUpdateListener
import com.dravera.ex.ws.spot.listener.WSSpotOrderUpdateListener
import com.dravera.ex.ws.spot.listener.WSSpotRecentTradeListener
import com.dravera.klinelib.DateType
import com.dravera.klinelib.KLineEntity
import com.dravera.klinelib.R
import com.dravera.klinelib.entity.OrderData
import com.elvishew.xlog.XLog
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.LogUtil
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.NumberFormatUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.pow

/**
 * Implements ISpotKLineView so the presenter named in the annotation can call back with candles,
 * orders and countdown data; the generic arguments bind the base chart fragment to HomeCoin,
 * DepthBean and SpotKLineDepthAdapter.
 */
@CreatePresenter(SpotKLinePresenter::class)
class SpotKLineFragment :
    BaseKChartFragment<ISpotKLineView, SpotKLinePresenter, HomeCoin, DepthBean, SpotKLineDepthAdapter>(),
    ISpotKLineView {

    /**
     * Host callbacks beyond the base listener: updateCurrentCoin receives the fresh coin from the
     * 1-second poll, and updateLastPrice receives the price of the first trade in each
     * recent-trade push for the current symbol.
     */
    interface ISpotKLineListener : BaseKChartFragment.IBaseKLineListener<HomeCoin> {
        fun updateCurrentCoin(homeCoin: HomeCoin)
        fun updateLastPrice(symbol: String, price: Double)
    }

    /**
     * Rebinds the header fields to the landscape layout's views so later setTopInfo calls write
     * there instead of the portrait header; tvPrice4 is not kept.
     */
    override fun setLandscapeView(
        tvPrice1: TextView, tvPrice2: TextView, tvPrice3: TextView, tvPrice4: TextView,
        tvHigh: TextView, tvLow: TextView,
        tvVol1Flag: TextView, tvVol1: TextView, tvVol2Flag: TextView, tvVol2: TextView,
    ) {
        mPriceTView = tvPrice1
        mPriceTViewSec = tvPrice2
        mPercentTView = tvPrice3
        mHighTView = tvHigh
        mLowTView = tvLow
        mVolumeTView = tvVol1
        mVolumeTView2 = tvVol2

        this.tvVolFlag = tvVol1Flag
        this.tvVolFlag2 = tvVol2Flag
    }


    /**
     * Whether open orders and filled-order history are drawn on the chart; loaded from Hawk in
     * onKLineFragmentCreated, changed through the settings dialog, and passed into whichever
     * settings dialog is built.
     */
    private var localSpotOpenOrderDraw = true
    private var localSpotHistoryOrderDraw = true


    /**
     * Header label views, bound either by getTopView or by setLandscapeView; every write uses safe
     * calls, so a missing view is simply skipped.
     */
    private var tvVolFlag: TextView? = null
    private var tvVolFlag2: TextView? = null

    private var mPriceTView: TextView? = null
    private var mPriceTViewSec: TextView? = null
    private var mPercentTView: TextView? = null
    private var mHighTView: TextView? = null
    private var mLowTView: TextView? = null
    private var mVolumeTView: TextView? = null
    private var mVolumeTView2: TextView? = null

    /**
     * Kept alongside the base listener so the spot-only callbacks can be reached; getCurrentCoin
     * and getCoinInfo both read from it, so they return null until setKLineListener runs.
     */
    private var selfListener: ISpotKLineListener? = null

    /**
     * Stores the listener in both the base class and here; call it before anything that needs the
     * current coin, since most methods do nothing without one.
     */
    fun setKLineListener(listener: ISpotKLineListener) {
        setBaseKLineListener(listener)
        this.selfListener = listener
    }

    /**
     * Resets the screen before switching coin: unsubscribes candle, depth and trade pushes, then
     * clears candles, trades, order book, token info, countdown, filled-order overlay, open orders
     * and price alerts.
     */
    fun cleanKChartInfo(data: HomeCoin) {
        SpotWebSocketManager.getSpotWebSocketInstance()?.let {
            it.unSubscribeKLine()
            it.senUndDepth()
            it.sendUnRecentTrade()
        }
        cleanKLineData()
        // Candles are cleared before the order overlay, so the dealKlineData run that
        // cleanKLineOrderHistoryOrder triggers hands an empty candle list to the chart.
        spotKList.clear()
        cleanRecentTradesData()
        cleanOrderBooksData()
        cleanTokenInfoData()
        countDownInfo(null)
        cleanKLineOrderHistoryOrder()
        cleanEntrustOrderData()
        cleanPriceAlertData()
    }


    /**
     * Same source as getCoinInfo: the host listener, so null until setKLineListener has run.
     */
    override fun getCurrentCoin(): HomeCoin? {
        return selfListener?.getCurrentCoin()
    }

    private var upColor: Int? = null
    private var downColor: Int? = null
    private var defaultLightTextColor: Int? = null
    private var defaultDarkTextColor: Int? = null

    /**
     * Rise, fall and theme text colours are resolved once the view exists because requireContext
     * needs an attached fragment; setTopInfo passes them to getTextRiseDownColor.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        upColor = ContextCompat.getColor(requireContext(), com.ice.work.lib.R.color.ups_main)
        downColor = ContextCompat.getColor(requireContext(), com.ice.work.lib.R.color.downs_main)

        defaultLightTextColor =
            ContextCompat.getColor(requireContext(), com.dravera.ex.R.color.bic_text_color_light)
        defaultDarkTextColor =
            ContextCompat.getColor(requireContext(), com.dravera.ex.R.color.bic_text_color_dark)
    }

    /**
     * Task scheduled in onKLineFragmentCreated; it is cancelled together with the view, while the
     * Timer that runs it lives until onDestroy.
     */
    private var queryHomeCoinTimerTask: TimerTask? = null

    /**
     * Removes every websocket listener added in onKLineFragmentCreated so pushes stop reaching
     * this view, unsubscribes trades, hides the countdown and drops its view reference, and
     * cancels the polling task.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        SpotWebSocketManager.getSpotWebSocketInstance()?.let {
            it.sendUnRecentTrade()
            it.removeOrdersListener(wsOpenOrderChangeListener)
            it.removeBaseListener(wsBaseListener)
            it.removeKlineUpdateListener(wsKLineUpdateListener)
            it.removeRecentTradeListener(wsRecentListListener)
            it.removeDepthListener(wsOrderListListener)
        }

        countDownInfo(null)
        countdownLayout = null

        queryHomeCoinTimerTask?.cancel()

    }

    /**
     * Releases what belongs to the fragment instance rather than its view: the pool used for
     * candle and depth work, and the polling Timer.
     */
    override fun onDestroy() {
        super.onDestroy()
        fixedDepthThreadPool.shutdown()
        // Cancels the whole Timer, which cannot be scheduled again.
        queryHomeCoinTimer.cancel()
    }

    /**
     * Formats all header texts from the current coin's detail on the calling thread, then writes
     * them on the UI thread; does nothing when there is no coin. Prices use the quote precision,
     * volumes use the base precision with a unit suffix.
     */
    private fun setTopInfo() {

        getCurrentCoin()?.let { mCoinInfo ->


            val mNewPrice = NumberFormatUtil.priceFormat(mCoinInfo.detail.last,mCoinInfo.quote_asset_precision)
            val mHighPriceT =
                NumberFormatUtil.priceFormat(mCoinInfo.detail.high, mCoinInfo.quote_asset_precision)
            val mLowPriceT =
                NumberFormatUtil.priceFormat(mCoinInfo.detail.low, mCoinInfo.quote_asset_precision)

            val when1DayVolume = NumberFormatUtil.formatWithUnit(
                mCoinInfo.detail.volume, mCoinInfo.base_asset_precision
            )

            val when1DayVolume2 = NumberFormatUtil.formatWithUnit(
                mCoinInfo.detail.deal, mCoinInfo.base_asset_precision
            )
            // Captions become the volume label followed by the base asset, then the quote asset,
            // each wrapped by addParenthesis.
            val params2 = StringUtil.getInstance().plus(
                *arrayOf(
                    getString(R.string.key_kline_vol),
                    StringUtil.getInstance().addParenthesis(mCoinInfo.base_asset)
                )
            )
            val params3 = StringUtil.getInstance().plus(
                *arrayOf(
                    getString(R.string.key_kline_vol),
                    StringUtil.getInstance().addParenthesis(mCoinInfo.quote_asset)
                )
            )
            // The secondary price converts the last price from the quote asset into the user's
            // chosen price unit through RateUtil.
            val unitNameStr = App.getInstance().getPriceType()
            val mNewPriceInUSDT = if (mCoinInfo.detail.last > 0) {
                val unitName = unitNameStr
                // A negative quote precision falls back to 4 decimals for the converted price.
                val unitPrecision =
                    if (mCoinInfo.quote_asset_precision < 0) 4 else mCoinInfo.quote_asset_precision
                val mNewPriceInCodeUnit = RateUtil.INSTANCE.getValue(
                    mCoinInfo.quote_asset, unitName.priceName, mCoinInfo.detail.last
                )
                // Values below the smallest step of that precision are shown as "< " plus that
                // step: with precision 2 the threshold is 10^-2 = 0.01, so a converted 0.004 shows
                // as "< ", the unit symbol, then 0.01. With precision 0 the threshold is 0.0, so
                // no non-negative value takes this branch.
                if (mNewPriceInCodeUnit < (if (unitPrecision == 0) 0.0 else 10.0.pow(-(unitPrecision.toDouble())))) {
                    StringUtil.getInstance().plus(
                        "< ",
                        unitNameStr.priceSimple,
                        NumberFormatUtil.priceFormat(
                            if (unitPrecision == 0) 0.0 else 10.0.pow(
                                -(unitPrecision.toDouble())
                            ), unitPrecision
                        )
                    )
                } else {
                    StringUtil.getInstance().plus(
                        "≈ ",
                        unitNameStr.priceSimple,
                        NumberFormatUtil.priceFormat(mNewPriceInCodeUnit, unitPrecision)
                    )

                }
            } else {
                // A last price of 0 or below skips the conversion and shows an approximate zero at
                // the price unit's own precision.
                StringUtil.getInstance().plus(
                    "≈ ", unitNameStr.priceSimple, StringUtil.getInstance()
                        .preStatisc(0.0, unitNameStr.precision, true)
                )
            }

            // View writes are moved onto the UI thread because setTopInfo is also called from the
            // Timer thread and from websocket callbacks.
            ThreadUtils.runOnUIThread {
                mPriceTView?.text = mNewPrice

                // The price and percent labels are coloured by rise or fall; when
                // getTextRiseDownColor returns null they keep their current colour.
                mCoinInfo.getTextRiseDownColor(
                    upColor, downColor,
                    if (curIsLight()) defaultLightTextColor else defaultDarkTextColor
                ).let {
                    if (it != null) {
                        TextViewUtil.getInstance()
                            .setTextColor2(it, mPriceTView, mPercentTView)
                    }
                }

                mPriceTViewSec?.text = mNewPriceInUSDT

                mVolumeTView?.text = when1DayVolume
                mVolumeTView2?.text = when1DayVolume2
                mHighTView?.text = mHighPriceT
                mLowTView?.text = mLowPriceT
                mPercentTView?.text = mCoinInfo.changePercentStr

                tvVolFlag?.text = params2
                tvVolFlag2?.text = params3

            }

        }

    }

    /**
     * Order-book state as price to quantity; concurrent maps because depth pushes merge into them
     * on pool threads. The two bean lists are rebuilt on each push under the buyDepthBeanList
     * lock.
     */
    private val mBuyList = ConcurrentHashMap<Double, Double>()
    private val mSaleList = ConcurrentHashMap<Double, Double>()
    private val buyDepthBeanList = mutableListOf<DepthBean>()
    private val saleDepthBeanList = mutableListOf<DepthBean>()

    /**
     * One Timer thread per fragment instance runs the 1-second coin poll.
     */
    private val queryHomeCoinTimer = Timer()

    /**
     * Runs dealKlineData and depth processing off the main thread, with up to 10 tasks at once.
     */
    private val fixedDepthThreadPool: ExecutorService = Executors.newFixedThreadPool(10)

    /**
     * Depth step chosen in needLoadData; it stays null until then, so onResume skips the depth
     * resubscribe before the first load.
     */
    private var depthStep: Double? = null

    /**
     * Candles keyed by list position; onKLineLoadMore puts the new batch first and renumbers the
     * keys from 0. Orders are keyed by their index in the presenter's list, so the indexes of
     * skipped orders are absent.
     */
    private val spotKList: ConcurrentMap<Int, KLineEntity> = ConcurrentHashMap()
    private val spotOrderList: ConcurrentMap<Int, OrderData> = ConcurrentHashMap()

    /**
     * True when the order time, in seconds and multiplied by 1000 here, lies strictly inside the
     * candle from date to date plus the period, both in milliseconds. Example: with a 60-second
     * period a candle at 60000 matches orders at 61 to 119 s; an order at exactly 60 s or 120 s
     * matches neither that candle nor the next.
     */
    private fun isBelongKline(date: Long, dateType: DateType, orderTime: Long): Boolean {
        val currentDate = orderTime * 1000
        return currentDate < date + dateType.getTotalSeconds() * 1000 && currentDate > date
    }


    /**
     * Attaches the user's filled orders to each candle and pushes the whole candle list to the
     * base chart, all on a pool thread. Every order is tested against every candle, so cost is
     * candles times orders; the two side lists are reused and cleared per candle.
     */
    private fun dealKlineData(needScrollToEnd: Boolean) {
        fixedDepthThreadPool.execute {
            val curDateType = getCurDateType()
            val buyList = mutableListOf<OrderData>()
            val sellList = mutableListOf<OrderData>()
            spotKList.entries.forEach {
                buyList.clear()
                sellList.clear()
                spotOrderList.entries.forEach { order ->
                    if (isBelongKline(it.value.date, curDateType, order.value.time) && order.value.isSell) {
                        sellList.add(order.value)
                    }

                    if (isBelongKline(it.value.date, curDateType, order.value.time) && !order.value.isSell) {
                        buyList.add(order.value)
                    }
                }
                // A candle with no matching orders on a side gets null, which also removes an
                // overlay left from an earlier run.
                it.value.buyInfo = if (buyList.isNotEmpty()) {
                    showOrderInfo(buyList)
                } else {
                    null
                }
                it.value.sellInfo = if (sellList.isNotEmpty()) {
                    showOrderInfo(sellList)
                } else {
                    null
                }
            }

            val size = spotKList.values.size
            val dateType = getCurDateType()
            XLog.d("收到K线推送,K线数据，收到请求的整个数据,size+$size;currentDateType:${dateType}")

            upDataKlineList(spotKList.values.toMutableList(), needScrollToEnd)

        }
    }

    /**
     * Builds the overlay label as the volume-weighted average price, then the fill count through
     * addParenthesis, then " >". Example: fills of amount 2 with total 200 and amount 3 with total
     * 330 give 530 / 5 = 106 at the quote precision, with count 2.
     */
    private fun showOrderInfo(buyList: MutableList<OrderData>): String {


        val avg = buyList.sumOf { it.amount } //成交数量合计

        // An empty list or a non-positive total amount returns the fixed fallback label and avoids
        // dividing by zero.
        if (buyList.isEmpty() || avg <= 0) {
            return "0.0(0) >"
        }
        // Without a coin, 4 decimals are used for both the division and the display.
        val unit = getCurrentCoin()?.quote_asset_precision ?: 4
        val params = StringUtil.getInstance().plus(
            *arrayOf(
                NumberFormatUtil.priceFormat(
                    StringUtil.getInstance().divide(
                        buyList.sumOf { it.totalValue }, avg, unit
                    ), unit
                ), StringUtil.getInstance().addParenthesis("${buyList.size}"), " >"
            )

        )
        return params
    }

    /**
     * The default rebuild scrolls the chart to the newest candle; only load-more keeps the current
     * position.
     */
    private fun dealKlineData() {
        dealKlineData(true)
    }

    /**
     * Smallest price step for a decimal count, built as text and parsed: precision 3 builds
     * "0.001", giving 0.001; precision 0 or negative gives 1.0.
     */
    private fun minUnit(precision: Int): Double {
        return if (precision > 0) {
            var str = "0."
            for (index in 0 until precision) {
                str += if (index == precision - 1) {
                    "1"
                } else {
                    "0"
                }
            }
            str.toDouble()
        } else {
            1.0
        }
    }


    /**
     * Subscribes recent-trade pushes for the current coin; no-op without a coin or a socket
     * instance.
     */
    private fun subscribeTrade() {
        getCurrentCoin()?.let { coin ->
            SpotWebSocketManager.getSpotWebSocketInstance()?.sendRecentTrade(coin.symbol)
        }
    }


    /**
     * On each socket open, needLoadData runs with onCreate false, so subscriptions are sent again
     * and local candles are queried again.
     */
    private val wsBaseListener: WSBaseListener = object : WSBaseListener {

        override fun onOpen() {
            //连接建立后重新加载数据
            needLoadData(false)
        }

    }


    /**
     * Open-order pushes for other markets are ignored; for the current symbol the whole open-order
     * list is requested again from the presenter rather than patched from itemData.
     */
    private val wsOpenOrderChangeListener: WSSpotOrderUpdateListener =
        object : WSSpotOrderUpdateListener {

            override fun onChange(type: Int, itemData: SpotTradeOpenOrderData) {
                getCurrentCoin()?.let { coin ->
                    val symbol = coin.symbol ?: return@let
                    if (!TextUtils.isEmpty(symbol) && itemData.market == symbol) {
                        //当前币种的委托变化时，刷新当前委托
                        mvpPresenter.requestOpenOrder(symbol)
                    }
                }
            }
        }

    /**
     * A non-null pair of allow time and now shows the countdown and the mask over the chart and
     * hides the main container; null reverses all three and clears the countdown.
     */
    private fun countDownInfo(countDownInfo: Pair<Long, Long>?) {
        if (countDownInfo == null) {
            countdownLayout?.clean()
            countdownLayout?.visibility = View.GONE

            llContainer?.visibility = View.VISIBLE
            vTimeMask?.visibility = View.GONE
        } else {
            countdownLayout?.visibility = View.VISIBLE
            //倒计时时间给予显示
            countdownLayout?.setValue(countDownInfo.first, countDownInfo.second)

            vTimeMask?.visibility = View.VISIBLE
            llContainer?.visibility = View.GONE
        }
    }


    /**
     * Merges depth pushes into mBuyList and mSaleList and rebuilds the book on a pool thread. A
     * full update clears both maps first; incremental ones overwrite levels by price. The
     * synchronized block keeps two pushes from rebuilding the shared bean lists at the same time.
     */
    private val wsOrderListListener: WSSpotDepthListener = object : WSSpotDepthListener {
        override fun onDepth(
            listBuy: Map<Double, Double>,
            listSale: Map<Double, Double>,
            isUpdateAll: Boolean,
            symbol: String,
        ) {
            fixedDepthThreadPool.execute {
                synchronized(buyDepthBeanList) {
                try {
                    if (isUpdateAll) {
                        mBuyList.clear()
                        mSaleList.clear()
                    }

                    mBuyList.putAll(listBuy)
                    mSaleList.putAll(listSale)

                    buyDepthBeanList.clear()
                    saleDepthBeanList.clear()

                    //每档的占比按买单中最大的数量计算
                    val maxBuyValue: Double = mBuyList.values.maxByOrNull { it } ?: 0.0
                    // Each level's percent is its quantity over the largest buy quantity, so the
                    // largest level gets 1.0; a maximum of 8 and a level of 2 give 0.25. An empty
                    // side gives a maximum of 0.0 and a percent of 0.0.
                    mBuyList.keys.forEach { key ->
                        val value = mBuyList[key]!!
                        val depthBean = DepthBean(key, value)
                        depthBean.setPercent(
                            if (maxBuyValue == 0.0) {
                                0.0
                            } else {
                                value / maxBuyValue
                            }
                        )
                        buyDepthBeanList.add(depthBean)
                    }

                    //每档的占比按卖单中最大的数量计算
                    val maxSaleValue: Double = mSaleList.values.maxByOrNull { it } ?: 0.0
                    // Sells are scaled the same way but against their own largest quantity, so the
                    // two sides' bars are not comparable.
                    mSaleList.keys.forEach { key ->
                        val value = mSaleList[key]!!
                        val depthBean = DepthBean(key, value)
                        depthBean.setPercent(
                            if (maxSaleValue == 0.0) {
                                0.0
                            } else {
                                value / maxSaleValue
                            }
                        )
                        saleDepthBeanList.add(depthBean)
                    }
                    // Bids are sorted highest price first and asks lowest price first, so both
                    // lists start at the price nearest the spread.
                    try {
                        buyDepthBeanList.apply {
                            if (this.size > 1) {
                                this.sortByDescending { it.price }
                            }
                        }
                        saleDepthBeanList.apply {
                            if (this.size > 1) {
                                this.sortBy { it.price }
                            }
                        }

                    } catch (e: Exception) {
                        LogUtil.d("深度数据处理", "ERROR,e:${e.message}")
                    }

                    // Copies are passed so the lists held by the base class are not cleared by the
                    // next push.
                    resetDepthList(
                        buyDepthBeanList.toMutableList(),
                        saleDepthBeanList.toMutableList()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                }

            }
        }
    }


    /**
     * Trade pushes for the current symbol are appended to the trade list; when the push is
     * non-empty, the first trade's price goes to the host and the header is redrawn. Pushes for
     * other symbols are dropped.
     */
    private val wsRecentListListener: WSSpotRecentTradeListener =
        object : WSSpotRecentTradeListener {

            override fun onDList(symbol: String, lis: ArrayList<DealBean>) {
                getCurrentCoin()?.let { mCoinInfo ->
                    mCoinInfo.symbol?.let { coinName ->
                        if (!TextUtils.isEmpty(coinName) && coinName == symbol) {
                            //1.推送实时的交易记录列表
                            appendTradeList(lis.toMutableList())
                            //2.最新交易价格
                            if (lis.isNotEmpty() && symbol.isNotEmpty()) {
                                selfListener?.updateLastPrice(symbol, lis[0].price)

                                setTopInfo()

                            }
                        }
                    }
                }

            }

        }

    /**
     * Applies candle pushes for the current symbol. A push with the same date as the chart's last
     * candle goes to updateLastData, and a later date at least one period ahead goes to
     * addKLineDataToLast. Earlier dates and smaller gaps are ignored, and nothing is applied until
     * the chart has a last candle. Example: last at 60000 with a 60-second period, a push at
     * 120000 is appended and one at 90000 is dropped.
     */
    private val wsKLineUpdateListener: WSSpotKLineUpdateListener =
        object : WSSpotKLineUpdateListener {
            override fun onKlineUpdate(kLineEntity: MutableList<SpotKLineData>) {
                kLineEntity.forEach order@{ order ->
                    val currentLastKlineDate = getKLineLastData()?.date ?: return@order
                    //更新k线的时候，需要区分 增加和修改，即已存在的修改，以及新增的
                    val currentCoin = getCurrentCoin() ?: return@order
                    val coinName = currentCoin.symbol ?: return@order
                    if (TextUtils.isEmpty(coinName) || coinName != order.symbol) return@order
                    val kLineEntity = KLineEntity(
                        order.date, order.openPrice, order.closePrice,
                        order.highPrice, order.lowPrice,
                        order.vol, order.amount
                    )

                    when (order.date) {
                        currentLastKlineDate -> {
                            //同一根K线，做更新
                            updateLastData(kLineEntity)
                        }

                        else -> {
                            if (order.date > currentLastKlineDate) {

                                val delay = order.date - currentLastKlineDate

                                //时间差达到一个周期，追加新的K线
                                if (delay >= getCurDateType().getTotalSeconds() * 1000) {
                                    addKLineDataToLast(kLineEntity)
                                }
                            }
                        }
                    }
                }
            }
        }


    /**
     * Loads everything for the current coin: header, countdown, depth step and precisions, local
     * candles unless this is the first entry, user orders when logged in, then depth and trade
     * subscriptions.
     */
    fun needLoadData(onCreate: Boolean) {
        getCurrentCoin()?.let { coin ->
            setTopInfo()
            mvpPresenter?.requestCountDown(coin.symbol)

            val step = mutableListOf<Double>()
            // gear sets how many depth steps exist, and 0 or below means one. Steps grow from the
            // minimum unit: precision 2 and gear 3 give 0.01, 0.1 and 1.0, with the multiplication
            // done in BigDecimal on the unit formatted to 20 places.
            val stepGear = if (coin.gear > 0) coin.gear else 1

            //最小的step，由报价精度得出
            val minunit = minUnit(coin.quote_asset_precision)

            //每一档为上一档的10倍
            var multiple = 1
            for (index in 1..stepGear) {
                step.add(StringUtil.getInstance().preStatics(minunit, 20).toBigDecimal()
                    .multiply(
                        BigDecimal(multiple)
                    ).toDouble())
                multiple *= 10
            }

            // A step saved in Hawk for this symbol is reused only if it is still one of the
            // computed steps, with -1.0 meaning nothing is saved. Otherwise the smallest step is
            // used, or 0.0 for an empty list.
            val numstep: Double = ((step.isNotEmpty() && (Hawk.get(
                "SPOT_DEPTH_STEP_" + coin.symbol,
                -1.0
            ) != -1.0)) && step.contains(Hawk.get<Double>("SPOT_DEPTH_STEP_" + coin.symbol))).let {
                if (it) {
                    Hawk.get("SPOT_DEPTH_STEP_" + coin.symbol)
                } else {
                    if (step.isNotEmpty()) {
                        step[0]
                    } else {
                        0.0
                    }
                }
            }

            depthStep = numstep
            // setPrecision receives the quote precision, the base precision, the quote precision
            // again and the chosen step.
            setPrecision(
                coin.quote_asset_precision,
                coin.base_asset_precision,
                coin.quote_asset_precision,
                numstep
            )
            setBottomTagText(coin.base_asset, coin.getQuote_asset())

            if (!onCreate) {
                //不是第一次进入时，查询本地K线
                mvpPresenter?.queryLocalKLine()
            }

            // Fills and open orders are only requested when logged in; otherwise the overlay and
            // the open-order list keep their current contents.
            if (isLogin()) {
                //请求历史成交和当前委托
                mvpPresenter.requestRecentOrder(coin.symbol)
                mvpPresenter.requestOpenOrder(coin.symbol)
            }

            SpotWebSocketManager
                .getSpotWebSocketInstance()
                ?.sendNewDepth(coin.symbol, numstep, 20)

            subscribeTrade()

        }

    }

    /**
     * Clears the order overlay, then reruns dealKlineData so every candle's buy and sell info
     * becomes null.
     */
    private fun cleanKLineOrderHistoryOrder() {
        this.spotOrderList.clear()
        dealKlineData()
    }

    /**
     * The countdown shows only while allowAt is positive and later than nowTime; allowAt 5000 with
     * nowTime 3000 shows it, and allowAt 0 hides it.
     */
    override fun onCountDownInfo(allowAt: Long, nowTime: Long) {
        if (allowAt > 0L && allowAt > nowTime) {
            countDownInfo(Pair(allowAt, nowTime))
        } else {
            countDownInfo(null)
        }
    }

    /**
     * Rebuilds the order overlay from filled history. Only orders with a positive filled value and
     * average price are kept, with a total of avgPrice × filledValue and the side taken from
     * tradeDirection. ftime is formatted with 0 decimals and parsed to Long, and isBelongKline
     * treats it as seconds.
     */
    override fun onRecentOrders(data: MutableList<SpotOrdersHistoryData>) {

        this.spotOrderList.clear()
        data.forEachIndexed { index, order ->
            if (order.filledValue > 0 && order.avgPrice > 0) {
                val data = OrderData(
                    StringUtil.getInstance().formatDecimal(order.ftime, 0).toLong(),
                    order.avgPrice * order.filledValue,
                    order.filledValue,
                    order.tradeDirection == SpotDirection.Sell
                )
                spotOrderList[index] = data
            }
        }
        dealKlineData()

    }

    /**
     * Open orders go to the base class as a copy.
     */
    override fun onOpenOrders(data: MutableList<SpotOpenOrdersData>) {
        this.setCurrentEntrustList(data.toMutableList())
    }

    override fun getCoinInfo(): HomeCoin? {
        return selfListener?.getCurrentCoin()
    }

    /**
     * Full candle load: resets the no-more-data state, replaces spotKList by position and redraws
     * with orders. Only then does it subscribe candle pushes at the current period, so pushes meet
     * a chart that already has a last candle; an empty symbol stops before subscribing.
     */
    override fun onKLineDate(kLineResultToData: List<SpotKLineData>) {
        resetKlineNoMoreData()
        this.spotKList.clear()
        kLineResultToData.forEachIndexed { index, items ->
            this.spotKList[index] = KLineEntity(
                items.date, items.openPrice, items.closePrice, items.highPrice,
                items.lowPrice,
                items.vol, items.amount
            )
        }
        dealKlineData()
        // 1.请求数据完之后，绑定socket的请求数据
        val currentCoin = getCurrentCoin()
        val coinSymbol = getCurrentCoin()?.symbol
        if (coinSymbol.isNullOrEmpty()) return
        //2.订阅k线数据的推送
        SpotWebSocketManager.getSpotWebSocketInstance()?.subscribeKLine(
            coinSymbol,
            getCurDateType().getTotalSeconds()
        )
    }

    /**
     * For an older page, the new batch is placed first and the existing candles after it, then the
     * keys are renumbered from 0. The redraw does not scroll, so the view stays where the user
     * dragged it.
     */
    override fun onKLineLoadMore(kLineResultToData: List<SpotKLineData>) {
        val list: MutableList<KLineEntity> = mutableListOf()
        kLineResultToData.forEachIndexed { index, items ->
            list.add(
                index,
                (
                        KLineEntity(
                            items.date, items.openPrice, items.closePrice,
                            items.highPrice, items.lowPrice,
                            items.vol, items.amount
                        )
                        )
            )
        }
        list.addAll(this.spotKList.values)
        this.spotKList.clear()
        list.forEachIndexed { index, items ->
            this.spotKList[index] = items
        }
        dealKlineData(false)
    }

    /**
     * Storage keys that the base class uses for this screen's font and period settings.
     */
    override fun klineFrontSPKey() = "spot_kline_font"

    override fun klineCurrentDateSPKey() = "spot_local_time_type"

    /**
     * Quantity caption: the resource label plus the current coin's base asset through
     * addParenthesis, or no suffix when there is no coin or the asset is empty.
     */
    override fun getNumTagStr(bName: String, pName: String): String {
        val baseAsset = getCurrentCoin()?.getBase_asset() ?: ""
        val params3 = StringUtil.getInstance().plus(
            *arrayOf(
                getString(com.dravera.ex.R.string.key_futures_adjust_margin_qty),
                if (!TextUtils.isEmpty(baseAsset)) {
                    StringUtil.getInstance().addParenthesis(baseAsset)
                } else {
                    ""
                }
            )
        )
        return params3
    }

    /**
     * Inflates the portrait header and binds all header fields to it; setLandscapeView may later
     * rebind them to other views.
     */
    override fun getTopView(): View {

        val topView = LayoutInflater.from(requireContext())
            .inflate(com.dravera.ex.R.layout.activity_kchart_spot, null)
        mPriceTView = topView.findViewById(com.dravera.ex.R.id.tv_price)
        mPriceTViewSec = topView.findViewById(com.dravera.ex.R.id.tv_price_sec)
        mPercentTView = topView.findViewById(com.dravera.ex.R.id.tv_percent)
        mVolumeTView = topView.findViewById(com.dravera.ex.R.id.tv_volume)
        mVolumeTView2 = topView.findViewById(com.dravera.ex.R.id.tv_volume2)
        mHighTView = topView.findViewById(com.dravera.ex.R.id.tv_high)
        mLowTView = topView.findViewById(com.dravera.ex.R.id.tv_low)
        tvVolFlag = topView.findViewById(com.dravera.ex.R.id.tv_vol_flag)
        tvVolFlag2 = topView.findViewById(com.dravera.ex.R.id.tv_vol2_flag)
        return topView
    }

    /**
     * Subscribes candle pushes again, and depth too once a step has been chosen, which undoes the
     * unsubscribe done in onPause.
     */
    override fun onResume() {
        super.onResume()
        getCurrentCoin()?.let { coin ->
            if (!TextUtils.isEmpty(coin.symbol)) {
                //重新订阅K线推送
                SpotWebSocketManager.getSpotWebSocketInstance()?.subscribeKLine(
                    coin.symbol,
                    getCurDateType().getTotalSeconds()
                )
                depthStep?.let {
                    SpotWebSocketManager.getSpotWebSocketInstance()?.sendNewDepth(coin.symbol, it, 20)
                }
            }
        }
    }


    /**
     * Pushes are stopped while the page is paused. onResume subscribes to K-lines and depth again.
     */
    override fun onPause() {
        SpotWebSocketManager.getSpotWebSocketInstance()?.let {
            it.unSubscribeKLine()
            it.senUndDepth()
        }
        super.onPause()

    }

    override fun onStartQueryKLine() {
    }

    /**
     * Restores the overlay toggles, registers all five socket listeners, makes the countdown
     * reload the coin when it finishes, and starts the 1-second poll with no initial delay.
     */
    override fun onKLineFragmentCreated() {
        super.onKLineFragmentCreated()

        localSpotOpenOrderDraw = Hawk.get("kline_setting_spot_open_order", true)
        localSpotHistoryOrderDraw = Hawk.get("kline_setting_spot_history_order", true)

        setCurrentEntrustDraw(localSpotOpenOrderDraw)
        setHistoryOrderDraw(localSpotHistoryOrderDraw)

        SpotWebSocketManager.getSpotWebSocketInstance()?.let {
            it.addBaseListener(wsBaseListener)
            it.addOrdersListener(wsOpenOrderChangeListener)
            it.addKlineUpdateListener(wsKLineUpdateListener)
            it.addDepthListener(wsOrderListListener)
            it.addRecentTradeListener(wsRecentListListener)

        }

        countdownLayout?.setListener(object : CountdownLayout.CountDownListener {
            override fun onComplete() {
                //倒计时完成后，重新加载当前币种的数据
                needLoadData(false)
            }
        })


        //拦截遮罩上的点击
        vTimeMask?.setOnClickListener {


        }

        // Runs on the Timer thread every second. It is skipped while another page is in front;
        // otherwise it reads the coin by symbol from SpotCoinManager, hands it to the host and
        // redraws the header.
        val task = object : TimerTask() {
            override fun run() {
                if (!currentIsFrontPage) {
                    //不是当前界面
                    return
                }

                getCurrentCoin()?.symbol?.let { coinName ->
                    if (!TextUtils.isEmpty(coinName)) {
                        SpotCoinManager.getInstance().queryCoinByName(coinName)?.let {
                            selfListener?.updateCurrentCoin(it)
                            setTopInfo()
                        }
                    }
                }

            }
        }
        queryHomeCoinTimerTask = task

        queryHomeCoinTimer.schedule(task, 0, 1000)
    }

    /**
     * Storage key under which the base class keeps this screen's price-alert setting.
     */
    override fun getSelfPriceAlertSpKey(): String {
        return "kline_setting_spot_price_alert"
    }

    /**
     * Theme refresh: reapplies the header values and rise/fall colour, then sets the theme text
     * colour on the secondary price, high, low and both volume labels.
     */
    override fun refreshAllUI() {
        super.refreshAllUI()
        setTopInfo()
        ContextCompat.getColor(
            requireContext(),
            if (curIsLight()) com.dravera.ex.R.color.bic_text_color_light else com.dravera.ex.R.color.bic_text_color_dark
        ).apply {
            TextViewUtil.getInstance().setTextColor2(
                this,
                mPriceTViewSec, mHighTView, mLowTView,
                mVolumeTView, mVolumeTView2
            )
        }

    }


    /**
     * The settings dialog writes the two overlay toggles to Hawk, the local flags and the chart
     * directly; theme and price-alert changes and the light-theme query pass through to the
     * caller's listener. Full-screen pages get the right-side dialog, others the bottom one.
     */
    override fun getSettingDialog(
        priceAlertIsOpen: Boolean, listener: KLineChartSettingListener,
    ): AppCompatDialog {
        val item = object : SpotKLineSettingListener {
            override fun onOpenChange(open: Boolean) {
                Hawk.put("kline_setting_spot_open_order", open)
                localSpotOpenOrderDraw = open
                setCurrentEntrustDraw(open)
            }

            override fun onHistoryChange(open: Boolean) {
                Hawk.put("kline_setting_spot_history_order", open)
                localSpotHistoryOrderDraw = open
                setHistoryOrderDraw(open)
            }

            override fun onThemeChange(theme: BaseKChartActivity.ThemeType) {
                listener.onThemeChange(theme)
            }

            override fun onPriceAlertChange(open: Boolean) {
                listener.onPriceAlertChange(open)
            }

            override fun getCurrentThemeIsLight(): Boolean {
                return listener.getCurrentThemeIsLight()
            }
        }

        return if (currentPageIsFull()) {
            KLineChartSettingSpotRightDialog(
                requireContext(),
                priceAlertIsOpen, localSpotOpenOrderDraw, localSpotHistoryOrderDraw, item
            )
        } else {
            KLineChartSettingSpotDialog(
                requireContext(),
                priceAlertIsOpen, localSpotOpenOrderDraw, localSpotHistoryOrderDraw, item
            )
        }
    }

    /**
     * Periods offered on the spot chart, in this order.
     */
    override fun getAllDateType(): MutableList<DateType> {
        return mutableListOf(
            DateType.Line,
            DateType.sec,
            DateType.min1,
            DateType.min5,
            DateType.min15,
            DateType.min30,
            DateType.hour1,
            DateType.hour4,
            DateType.hour12,
            DateType.day1,
            DateType.week1,
            DateType.month1
        )
    }

    /**
     * A long press on an order window opens trade history limited to that start and end time.
     */
    override fun onKLineLongWindowClick(isBuy: Boolean, startTime: Long, endTime: Long) {
        SpotTradeHistoryActivity.openOrderHistoryByDate(this, startTime, endTime)
    }

    /**
     * The adapter receives the base class's depth list and the current theme when it is created.
     */
    override fun getDepthAdapter(): SpotKLineDepthAdapter {
        return SpotKLineDepthAdapter(requireContext(), depthOrderBookList, curIsLight())
    }

}
