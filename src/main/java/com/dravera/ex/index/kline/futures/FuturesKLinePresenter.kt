/*
 * Drives a futures K-line screen. It builds the candle query window and URL for the base chart
 * presenter and turns candle responses into KLineEntity lists. It also sends GET requests for
 * order history, positions, open orders, depth and recent trades. This class declares no fields of
 * its own: it reads the attached view for the current coin, interval and volume unit, and hands
 * every parsed result back to that view. Initial and load-more candle responses both go through
 * kLineResultToData and differ only in the reset flag. Callbacks reach the view through null
 * checks because it may be gone when a response arrives.
 */
package com.dravera.ex.index.kline.futures

import android.text.TextUtils
import com.dravera.ex.base.list.BaseFuturesListData
import com.dravera.ex.index.kline.BaseKChartPresenter2
import com.dravera.ex.newfutures.DepthData
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.kline.NewFutureRecentTradesData
import com.dravera.ex.newfutures.kline.NewKlineData
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.OrderStateType
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.newfutures.record.order.ConditionalStatus
import com.dravera.ex.tools.utils.Constants
import com.dravera.klinelib.DateType
import com.dravera.klinelib.KLineEntity
import com.google.gson.Gson
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.valdanix.meet.util.StringUtil

class FuturesKLinePresenter : BaseKChartPresenter2<FuturesDataWrapper, IFuturesKLineView>() {
    /**
     * Returns null when no coin symbol is set. Otherwise it asks for the 300 intervals ending now,
     * in epoch seconds. For example, with to 1,000,000 and 60-second candles, start is 982,000.
     */
    override fun getQueryKlineParams(): Map<String, String>? {
        val symbol = view?.currentCoin?.coin?.symbol ?: ""
        if (TextUtils.isEmpty(symbol)) {
            return null
        }
        // Falls back to day1 when the view has no interval selected.
        val dateType = view!!.curDateType() ?: DateType.day1
        val to = System.currentTimeMillis() / 1000
        val from: Long = (to - 300 * dateType.totalSeconds)
        return hashMapOf(
            "end" to "$to",
            "start" to "$from",
            "interval" to dateType.newFuturesResolution
        )
    }

    /**
     * Passes the K-line base path, the price-type segment and the symbol to StringUtil.plus. A
     * missing price type or coin gives an empty string for that part.
     */
    override fun getQueryKlineUrl(): String {
        return StringUtil.instance.plus(
            Constants.NEW_FUTURES_K_LINE,
            view?.currentPriceType?.requestKlinePath ?: "",
            view?.currentCoin?.coin?.symbol ?: ""
        )
    }

    /**
     * The initial query hands its candles to the view with isReset true.
     */
    override fun onQueryKLineSuccess(data: String) {
        kLineResultToData(data, true)
    }

    override fun loadMoreKLineParams(): Map<String, String>? {
        val symbol = view?.currentCoin?.coin?.symbol ?: ""
        if (TextUtils.isEmpty(symbol)) {
            return null
        }

        // 加载更多k先拿最前面一个为基准点
        val base = getFirstKlineTime()
        // A base of 0 yields null instead of a window anchored at the epoch.
        if (base == 0L) {
            return null
        }

        var dateType = view!!.curDateType() ?: return null
        // Turns the earliest candle's millisecond time into seconds and steps one interval back,
        // so that candle is not asked for again. The window spans 300 intervals, the same as the
        // initial query. For example, base 1,000,000,000 ms with 60-second candles gives end
        // 999,940 and start 981,940.
        val endTime = base / 1000 - dateType.totalSeconds
        val startTime = endTime - 5 * 60 * dateType.totalSeconds
        return hashMapOf(
            "end" to endTime.toString(),
            "start" to startTime.toString(),
            "interval" to dateType.newFuturesResolution
        )
    }

    /**
     * Load-more pages reach the view with isReset false.
     */
    override fun onLoadMoreKLineSuccess(data: String) {
        kLineResultToData(data, false)
    }

    /**
     * Parses the column-style NewKlineData response, where index i of time, o, c, h, l, v and a
     * describes one candle. The loop runs over time's length, so every other array must be at
     * least that long or indexing throws.
     */
    private fun kLineResultToData(data: String, resetData: Boolean) {
        val numType = view?.currentNumType
        val dataType = view?.curDateType()
        val futureDataWrapper = view?.currentCoin
        // Without a volume unit, interval or coin, nothing is delivered to the view, not even
        // noMoreData.
        if (numType == null || dataType == null || futureDataWrapper == null) {
            return
        }
        // Keyed by candle time in seconds. A repeated time overwrites the earlier entity but keeps
        // its first position in iteration order.
        val result = LinkedHashMap<Long, KLineEntity>()
        val resultData: MutableList<KLineEntity> = ArrayList()
        val rawResult = Gson().fromJson(data, NewKlineData::class.java)
        for (i in 0 until rawResult.time.size) {
            val cont = rawResult.v[i]
            val quote = rawResult.a[i]
            // Picks the chart volume in the user's unit. Base converts the contract count v
            // through the coin's face value, both quote modes use the quote amount a, and Cont
            // uses v unchanged.
            val main = when (numType) {
                NumType.Base -> {
                    FuturesUtil.getQtyAmount(
                        NumType.Cont,
                        NumType.Base,
                        futureDataWrapper.coin.faceValue(),
                        0.0,
                        cont.toDouble()
                    )
                }
                NumType.QuoteByCost,
                NumType.Quote -> {
                    quote.toDouble()
                }
                NumType.Cont -> {
                    cont.toDouble()
                }
            }
            // Response times are in seconds and the entity gets milliseconds. loadMoreKLineParams
            // divides the earliest time back by 1000 for the same reason.
            val date = rawResult.time[i].toLong()
            // 以时间为键去重
            result[date] = KLineEntity(
                date * 1000,
                rawResult.o[i],
                rawResult.c[i],
                rawResult.h[i],
                rawResult.l[i],
                main.toFloat(),
                quote
            )
        }
        resultData.addAll(result.values)
        // An empty response, initial or load-more, is reported as noMoreData instead of an empty
        // list.
        if (resultData.isEmpty()) {
            view?.noMoreData()
            return
        }
        view?.onKlineData(futureDataWrapper.coin.symbol, dataType, resultData, resetData)

    }

    /**
     * Fetches page 1 with up to 100 orders in FINISHED state, category "1,6", for the symbol.
     * Failures are ignored here, while the other requests show a toast.
     */
    fun requestOrderHistory(symbol: String) {
        val params = LinkedHashMap<String, String>()
        params["category"] = "1,6"
        params["symbol"] = symbol
        params["page_num"] = "1"
        params["page_size"] = "100"
        params["states"] = OrderStateType.appendListStr(arrayOf(OrderStateType.FINISHED))
        HttpProxy.createBuilder()
            .setMthod(HttpMethod.GET)
            .setUrl(Constants.NEW_FUTURES_HISTORY_ORDER)
            .setMap(params)
            .setCallback(object : ApiCallback {
                override fun onNext(s: String) {
                    s.let {
                        // The paged wrapper needs OrderHistoryTypeToken because a plain class
                        // literal would lose its generic item type.
                        val data: BaseFuturesListData<OpenOrderLimitData> =
                            Gson().fromJson(s, OrderHistoryTypeToken().type)
                        view?.onOrderHistory(data)
                    }
                }

                override fun onFailed(msg: String) {
                }
            }).build()
            .executeIt()
    }

    //-------------------------------------------------------请求列表数据相关begin---------------------------
    fun sendPositionRequest(symbol: String) {

        // Positions are filtered by the given symbol; the limit, TP/SL and conditional requests
        // below send no symbol.
        val map = HashMap<String, String>()
        map["symbol"] = symbol
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_POSITION)
            .setMthod(HttpMethod.GET)
            .setMap(map)
            .setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(s: String) {
                    // Parsing is skipped entirely when the view is gone before the response
                    // arrives.
                    if (view != null) {
                        val resultList: MutableList<PositionsData> = Gson().fromJson(s, PositionListTypeToken().type)
                        view?.onPositionList(resultList)
                    }
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }
            })
            .build()
            .executeIt()
    }

    /**
     * Passes a null map, so this request carries no query parameters, the same as sendTPSLRequest.
     */
    fun sendLimitRequest(){
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_OPEN_ORDER_LIMIT)
            .setMthod(HttpMethod.GET)
            .setMap(null)
            .setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(s: String) {
                    if (view != null) {
                        val resultList: MutableList<OpenOrderLimitData> = Gson().fromJson(s, LimitListTypeToken().type)
                        view?.onLimitDataList(resultList)
                    }
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }
            })
            .build()
            .executeIt()
    }

    fun sendTPSLRequest(){
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_OPEN_ORDER_TP_SL_CURRENT)
            .setMthod(HttpMethod.GET)
            .setMap(null)
            .setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(s: String) {
                    if (view != null) {
                        val resultList: MutableList<OpenOrderTpSlData> = Gson().fromJson(s, TpSlListTypeToken().type)
                        view?.onTpSlDataList(resultList)
                    }
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }
            })
            .build()
            .executeIt()
    }

    fun sendConditionalRequest(){
        val params = LinkedHashMap<String, String>()
        // Asks only for conditional orders in NEW state, up to 200 in a single page.
        params["states"] = ConditionalStatus.NEW.typeValue.toString()
        params["page_size"] = "200"
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_OPEN_ORDER_CONDITIONAL)
            .setMthod(HttpMethod.GET)
            .setMap(params)
            .setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(s: String) {
                    if (view != null) {
                        val resultList: MutableList<OpenOrderConditionalData> = Gson().fromJson(s, ConditionalListTypeToken().type)
                        view?.onConditionalDataList(resultList)
                    }
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }
            })
            .build()
            .executeIt()
    }
    //-------------------------------------------------------请求列表数据相关end---------------------------

    fun requestDepthList(symbol: String, currentGearValue: String, onCreate: Boolean, onWebSocketReopen: Boolean) {
        // An empty symbol sends nothing, since the symbol is the path suffix of the depth URL.
        if (TextUtils.isEmpty(symbol)) {
            return
        }
        val map = HashMap<String, String>()
        // An empty gear value leaves priceStep out instead of sending it blank.
        if (currentGearValue.isNotEmpty()) {
            map["priceStep"] = currentGearValue
        }

        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_DEPTH + symbol)
            .setMthod(HttpMethod.GET)
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(s: String) {
                    if (view != null) {
                        val depthData = Gson().fromJson<DepthData>(s, DepthTypeToken().type)
                        // onCreate and onWebSocketReopen pass through unchanged so the view can
                        // tell which trigger asked for this snapshot.
                        view?.onDepthList(symbol,depthData, onCreate, onWebSocketReopen)
                    }
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }
            })
            .build()
            .executeIt()

    }

    /**
     * 请求最近K线界面合约交易列表
     */
    fun requestDealsList(symbol: String) {
        if (TextUtils.isEmpty(symbol)) {
            return
        }
        val map = HashMap<String, String>()
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_DEALS + symbol)
            .setMthod(HttpMethod.GET)
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(s: String) {
                    val dealsList: List<NewFutureRecentTradesData> =
                        Gson().fromJson<List<NewFutureRecentTradesData>>(s, DealsResultTypeToken().type)
                    // Asks each trade to change its volume to the view's unit and face value,
                    // using Cont when no unit is set. If the view is gone, every trade is skipped
                    // and the onTradeData call below does nothing.
                    for (o in dealsList) {
                        val currentView = view ?: continue
                        val numType = currentView.currentNumType
                        val fc = currentView.currentFaceValue
                        o.changeToNumTypeVol(numType ?: NumType.Cont, fc)
                    }
                    // toMutableList hands the view a new list separate from the parsed one.
                    view?.onTradeData(symbol, dealsList.toMutableList())
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }
            })
            .build()
            .executeIt()
    }
}
