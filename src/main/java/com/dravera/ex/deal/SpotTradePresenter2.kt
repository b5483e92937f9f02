/*
 * Runs a spot trading screen. It polls the chosen coin's price once a second, submits limit and
 * market orders over HTTP, fetches a trading countdown, and builds and parses kline queries.
 * Order-book updates arrive through onDepthUpdate, which merges them into two concurrent
 * price-to-volume maps. dealAllDepthList then rebuilds sorted lists on a single worker thread,
 * both full copies and copies clipped to the view's row counts, sets each row's percent, and
 * pushes everything to the view. onViewCreate starts the polling and onDestroy stops both thread
 * pools.
 */
package com.dravera.ex.deal

import android.text.TextUtils
import com.dravera.ex.base.trade.BaseTradePresenter
import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.tools.bean.DepthBean
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.ws.spot.SpotKLineData
import com.dravera.ex.ws.spot.SpotWebSocketManager
import com.dravera.klinelib.DateType
import com.dravera.klinelib.KLineEntity
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.ice.work.lib.utils.LogUtil
import com.valdanix.meet.util.StringUtil
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class SpotTradePresenter2 : BaseTradePresenter<ISpotTradeView2>() {

    /**
     * A single thread means depth rebuilds run one after another. The originCopy fields and the
     * display lists are therefore written by only one task at a time.
     */
    private val fixedThreadPool : ExecutorService = Executors.newFixedThreadPool(1)
    /**
     * Runs the price poll scheduled in onViewCreate, and is shut down in onDestroy.
     */
    private val cycleTask: ScheduledExecutorService = Executors.newScheduledThreadPool(5)

    fun onViewCreate() {
        // Starts after 1000 ms and repeats every 1000 ms. Each call to onViewCreate schedules
        // another periodic task.
        cycleTask.scheduleAtFixedRate({
            val symbol = view?.getCurrentChooseCoin()?.symbol
            if (!TextUtils.isEmpty(symbol) && view?.inFont() == true) {
                // TextUtils.isEmpty treats null as empty, so symbol is non-null when this non-null
                // assertion is reached.
                val coin = SpotCoinManager.instance.queryCoinByName(symbol!!)
                if (coin != null) {
                    view?.onUpdatePrice(coin)
                }
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS)
    }

    fun buy() {
        view?.let {
            val buyType = it.getBuyType()
            val side = it.getSide()
            val amount =  it.getAmount()
            val total = it.getInputTotal()
            val price = it.getPrice()
            val market = it.getMarket()
            val pricePrecision = it.pricePrecision()
            val amountPrecision = it.amountPrecision()

            val map = HashMap<String, String>()
            map["market"] = market
            map["side"] = "${side.sideValue}"

            // A limit order sends the entered amount at amount precision, whichever side it is on.
            if (buyType == SpotTradeFragment2.PriceType.Limit) {
                map["amount"] = if (side == SpotTradeFragment2.SpotTradeType.Buy) {
                    StringUtil.instance.formatDecimalToStringRemoveScientific(amount, amountPrecision)
                } else {
                    StringUtil.instance.formatDecimalToStringRemoveScientific(amount, amountPrecision)
                }
            } else {
                // A market buy sends the amount field at price precision. A market sell sends the
                // entered total at amount precision instead.
                map["amount"] = if(side == SpotTradeFragment2.SpotTradeType.Buy) {
                    StringUtil.instance.formatDecimalToStringRemoveScientific(amount, pricePrecision)
                }else {
                    StringUtil.instance.formatDecimalToStringRemoveScientific(total, amountPrecision)
                }
            }
            var url: String
            // Only a limit order carries a price, and the two order kinds go to different
            // endpoints.
            if (buyType == SpotTradeFragment2.PriceType.Limit) {
                map["price"] = StringUtil.instance.preStatics(price, 20)
                url = Constants.URL_LIMIT
            } else {
                url = Constants.URL_MARKET
            }

            // The loading state set here is cleared in onComplete, which also re-enables the order
            // button.
            it.showLoading(true)
            HttpProxy.createBuilder()
                    .setUrl(url)
                    .setMthod(HttpMethod.POST)
                    .setMap(map)
                    .setCallback(object : ApiCallback {
                        override fun onNext(t: String) {
                            it.onBuySuccess()
                        }

                        override fun onFailed(msg: String) {
                            it.onFailure(msg)
                        }

                        override fun onComplete() {
                            it.showLoading(false)
                            it.refreshBtnEnable()
                        }
                    }).build().executeIt()
        }

    }



    /**
     * 刷新币币账户信息
     */
    fun onRefresh() {
        // Re-queries positions and also posts a RequestSpot message, so any EventBus subscriber
        // can refresh its spot data.
        queryAllPosition()
        EventBus.getDefault().post(BicMessage(MessageType.RequestSpot))
    }


    private fun queryAllPosition() {
        view?.queryPosition()
    }

    /**
     * Logging in re-queries positions, and logging out clears the displayed assets.
     */
    fun onLoginChange(login: Boolean) {
        if (login) {
            queryAllPosition()
        } else {
            view?.cleanAsset()
        }
    }


    fun requestCountDown(symbol: String) {
        // The symbol is appended as a path segment, and the GET carries no parameters.
        val url = Constants.URL_ALLOWED_AT + "/" + symbol
        HttpProxy.createBuilder()
                .setMthod(HttpMethod.GET)
                .setUrl(url)
                .setMap(HashMap<String, String>())
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        // The response can arrive after the view is detached, so it is dropped in
                        // that case.
                        if (!isViewAttached()) {
                            return
                        }
                        val json = JSONObject(t)
                        // optLong yields 0 when a field is missing, so the view receives 0 rather
                        // than an exception.
                        val allowdeal_at = json.optLong("allowdeal_at")
                        val now_timestamp = json.optLong("now_timestamp")
                        view!!.onCountDownInfo(allowdeal_at, now_timestamp)
                    }
                    override fun onFailed(msg: String) {
                        if (isViewAttached()) {
                            view!!.onFailure(msg)
                        }
                    }

                }).build().executeIt()

    }

    /**
     * These hold the full, unclipped depth copies and their volume totals from the latest rebuild.
     * They are written on the worker thread and read through the getters below.
     */
    private var originCopyBuyDepth: List<DepthBean> = emptyList()
    private var originCopySellDepth: List<DepthBean> = emptyList()
    private var originCopyBuyAmount = 0.0
    private var originCopySellAmount = 0.0

    /**
     * These map price to volume. They are concurrent because onDepthUpdate writes them while the
     * worker thread reads them.
     */
    private val originBuyDepthList2 = ConcurrentHashMap<Double, Double>()
    private val originSellDepthList2 = ConcurrentHashMap<Double, Double>()

    /**
     * These are the clipped lists shown in the order book. Copy-on-write lets the view iterate
     * them while the worker clears and refills them.
     */
    val buyDepthBeanList = CopyOnWriteArrayList<DepthBean>()
    val sellDepthBeanList = CopyOnWriteArrayList<DepthBean>()

    private fun dealAllDepthList() {
        fixedThreadPool.execute {
            try {
                //~买卖档
                originBuyDepthList2.entries.sortedByDescending { it.key }.map {
                    DepthBean(it.key, it.value)
                }.toMutableList().apply {
                    originCopyBuyDepth = this.map { it.copySelf() }
                }.run { subList(0, size.coerceAtMost(view?.getBuyMaxCount() ?: 0)) }.toMutableList().apply {
                    val maxAmount = this.maxOfOrNull { it.volumeData() } ?: 0.0
                    this.forEach { it.percent = if (maxAmount > 0) it.volumeData() / maxAmount else 0.0 }
                }.apply {
                    buyDepthBeanList.clear()
                    buyDepthBeanList.addAll(this)
                }
                this@SpotTradePresenter2.originCopyBuyAmount = 0.0
                originCopyBuyDepth.apply {
                    // In the full copy, percent is measured against the largest volume of the
                    // whole side, and the volume total is summed in the same pass.
                    val maxAmount = this.maxOfOrNull {it.volumeData()} ?: 0.0
                    this.forEach {
                        it.percent = it.volumeData() / maxAmount
                        this@SpotTradePresenter2.originCopyBuyAmount += it.volumeData()
                    }
                }
                originSellDepthList2.entries.sortedByDescending { it.key }.map {
                    DepthBean(it.key, it.value)
                }.toMutableList().apply {
                    // The full ask copy is re-sorted lowest price first.
                    originCopySellDepth = this.map { it.copySelf() }.sortedBy { it.price }
                }.run { takeLast(size.coerceAtMost(view?.getSellMaxCount() ?: 0)) }.toMutableList().apply {
                    val maxAmount = this.maxOfOrNull { it.volumeData() } ?: 0.0
                    this.forEach { it.percent = if (maxAmount > 0) it.volumeData() / maxAmount else  0.0 }
                }.reversed().apply {
                    sellDepthBeanList.clear()
                    sellDepthBeanList.addAll(this)
                }
                this@SpotTradePresenter2.originCopySellAmount = 0.0
                originCopySellDepth.apply {
                    val maxAmount = this.maxOfOrNull {it.volumeData()} ?: 0.0
                    this.forEach {
                        it.percent = it.volumeData() / maxAmount
                        this@SpotTradePresenter2.originCopySellAmount += it.volumeData()
                    }
                }
                // This runs on the worker thread, not the main thread. It hands over the totals,
                // both full lists and both display lists together.
                view?.onDepthNotify(originCopyBuyAmount, originCopySellAmount, originCopyBuyDepth, originCopySellDepth, buyDepthBeanList, sellDepthBeanList)
            }catch (e: Exception) {

            }
        }
    }


    /**
     * Updates for any symbol other than the current one are ignored. With updateAll the maps are
     * cleared first, so the input replaces the book. Otherwise entries are merged by price, and a
     * new volume overwrites the old one at the same price.
     */
    fun onDepthUpdate(symbol: String, listBuy: Map<Double, Double>, listSale: Map<Double, Double>, updateAll: Boolean) {
        view?.run {
            // A null or empty current symbol fails this test, and so does a symbol that differs
            // from the incoming one.
            if (getCurrentChooseCoin()?.symbol?.let {
                        TextUtils.isEmpty(it)
                    } != true && getCurrentChooseCoin()?.symbol == symbol) {
                if (updateAll) {
                    originBuyDepthList2.clear()
                    originSellDepthList2.clear()
                }
                originBuyDepthList2.putAll(listBuy)
                originSellDepthList2.putAll(listSale)
                dealAllDepthList()
            }
        }

    }

    /**
     * 得到聚合后的价格
     */
    fun mergePrice2(price: Double, currentMergeGear: Double):Double {
        // For gears below 1, the precision is the number of digits after the point in the gear's
        // string form. A gear rendered as 0.01 gives 2, and the price is formatted to 2 decimals.
        if (currentMergeGear < 1) {
            val gearStr = StringUtil.instance.preStatics(currentMergeGear, 20)
            var precision = 0
            if (gearStr.contains(".")) {
                val split = gearStr.split(".")
                if (split.size == 2) {
                    precision = split[1].length
                    return StringUtil.instance.formatDecimal(price, precision)
                } else {
                    LogUtil.d(javaClass.name, "ERROR,属于异常情况")
                }
            } else {
                LogUtil.d(javaClass.name, "ERROR,属于异常情况")
            }
            // Reached only when the gear string has no single decimal point, and returns the price
            // unchanged.
            return price
        }

        // A gear of exactly 1 turns the price into a whole number through preStatics with 0
        // decimals.
        if (currentMergeGear == 1.0) {
            return StringUtil.instance.preStatics(price, 0).toDouble()
        }


        // A larger gear divides the price, makes it whole and scales it back. Price 1234 with gear
        // 10 gives 123.4, which becomes 123 and returns 1230.
        return StringUtil.instance.preStatics(price / currentMergeGear, 0).toDouble() * currentMergeGear
    }


    override fun queryKlineUrl(): String {
        return Constants.URL_KLINE_QUERY
    }

    override fun getQueryKlineParams(curDateType: DateType): Map<String, String>? {
         val symbol = view?.getCurrentChooseCoin()?.symbol ?: ""
        if (TextUtils.isEmpty(symbol)) {
            return null
        }
        // Times are in seconds. The first screen asks for 300 intervals back, so a 60-second
        // interval starts 18000 seconds before now.
        val curTime = System.currentTimeMillis()/1000
        val firstScreenStartTime = curTime - 300 * curDateType.totalSeconds
        val params = LinkedHashMap<String, String>()
        params["interval"] = "${curDateType.totalSeconds}"
        params["end"] = "$curTime"
        params["start"] = "$firstScreenStartTime"
        params["symbol"] = symbol
        return params
    }

    override fun loadMoreKLineParams(curDateType: DateType, firstKlineTime: Long): Map<String, String>? {

        val symbol = view?.getCurrentChooseCoin()?.symbol ?: ""
        if (TextUtils.isEmpty(symbol)) {
            return null
        }
        // The first kline time is in milliseconds. Ending one interval before it keeps that candle
        // from being fetched again, and the window again spans 300 intervals.
        val curTime = firstKlineTime / 1000 - curDateType.totalSeconds
        val firstScreenStartTime = curTime - 300 * curDateType.totalSeconds

        val params = LinkedHashMap<String, String>()
        params["interval"] = "${curDateType.totalSeconds}"
        params["end"] = "$curTime"
        params["start"] = "$firstScreenStartTime"
        params["symbol"] = symbol
        return params
    }

    override fun onLoadMoreKLineSuccess(data: String): List<KLineEntity> {
        val result = ArrayList<KLineEntity>()
        kLineResultToData(data).forEach {
            result.add(KLineEntity(it.date, it.openPrice, it.closePrice, it.highPrice, it.lowPrice, it.vol, it.amount))
        }
        return result
    }

    /**
     * Each row is an array read by position: 0 is the time in seconds, scaled to milliseconds; 1
     * is close, 2 low, 3 open, 4 high, 5 volume, 6 the last constructor argument, and 7 the amount
     * string. Only JSONException is caught, which returns the rows parsed so far. A failed toFloat
     * or a non-array row propagates to the caller.
     */
    private fun kLineResultToData(data: String): List<SpotKLineData> {
        val result = ArrayList<SpotKLineData>()
        try {
            val array = org.json.JSONArray(data)
            for (i in 0 until array.length()) {
                val element = array.get(i) as org.json.JSONArray
                val date = element.optLong(0) * 1000
                val vol = element.getString(5).toFloat()
                val openPrice = element.getString(3).toFloat()
                val closePrice = element.getString(1).toFloat()
                val highPrice = element.getString(4).toFloat()
                val lowPrice = element.getString(2).toFloat()
                val amount = element.getString(7)
                result.add(SpotKLineData(amount, openPrice, closePrice, highPrice, lowPrice, date, vol, element.getString(6).toFloat()))
            }
        } catch (e: JSONException) {
            LogUtil.d(javaClass, "k线数据 查询解析异常，ERROR，e:" + e.message)
            e.printStackTrace()
        }

        return result
    }

    override fun onQueryKLineSuccess(data: String): List<KLineEntity> {
        val result = ArrayList<KLineEntity>()
        kLineResultToData(data).forEach {
            result.add(KLineEntity(it.date, it.openPrice, it.closePrice, it.highPrice, it.lowPrice, it.vol, it.amount))
        }
        // After the initial query succeeds, the current symbol and interval are subscribed over
        // the websocket so candles keep updating live.
        val dateType = view?.currentDateType
        val symbol = view?.getCurrentChooseCoin()?.symbol
        if (!TextUtils.isEmpty(symbol) && dateType != null) {
            SpotWebSocketManager.spotWebSocketInstance?.subscribeKLine(symbol!!, dateType.totalSeconds)
        }

        return result

    }

    /**
     * These getters expose the latest full depth copies and their totals from the most recent
     * rebuild.
     */
    val lastBuyOriginList: List<DepthBean>
        get() = originCopyBuyDepth

    val lastSellOriginList: List<DepthBean>
        get() = originCopySellDepth

    val lastBuyOriginTotalAmount : Double
        get() = originCopyBuyAmount

    val lastSellOriginTotalAmount : Double
    get() = originCopySellAmount

    override fun onDestroy() {
        // Shutting down the scheduled pool also cancels the price cycle from onViewCreate.
        cycleTask.shutdown()
        // shutdown still lets a depth rebuild that is already queued run to completion. The
        // scheduled pool drops its periodic task when it shuts down.
        fixedThreadPool.shutdown()
        super.onDestroy()
    }
}
