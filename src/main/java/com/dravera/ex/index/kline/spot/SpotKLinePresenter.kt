/*
 * Feeds the spot chart's base presenter with request parameters and parsing for K-line candles,
 * and issues three standalone requests: trading countdown, recent order history and open orders.
 * The query and load-more hooks build parameter maps in seconds, and both success hooks pass the
 * raw body through kLineResultToData, which turns a JSON array of arrays into SpotKLineData with
 * times in milliseconds. Paging backwards starts from getFirstKlineTime, read as milliseconds.
 * Every result is delivered to the ISpotKLineView returned by getView.
 */
package com.dravera.ex.index.kline.spot

import android.text.TextUtils
import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.deal.record.open_orders.SpotOpenOrdersData
import com.dravera.ex.deal.record.order_history.SpotOrdersHistoryData
import com.dravera.ex.index.kline.BaseKChartPresenter2
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.ws.spot.SpotKLineData
import com.dravera.klinelib.DateType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.ice.work.lib.utils.LogUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SpotKLinePresenter : BaseKChartPresenter2<HomeCoin, ISpotKLineView>() {
    override fun getQueryKlineParams(): MutableMap<String, String>? {
        val symbol = getView()?.getCurrentCoin()?.symbol ?: ""
        // Returns null when there is no view, no coin or an empty symbol.
        if (TextUtils.isEmpty(symbol)) return null
        // Falls back to DateType.day1 when no interval is selected.
        val dateType: DateType = getView()!!.curDateType() ?: DateType.day1
        val end = System.currentTimeMillis() / 1000L
        val limit = 300
        // The window spans 300 intervals ending now. For example, with a 60-second interval, start
        // = end - 18000.
        val start = end - dateType.totalSeconds * limit
        val map = mutableMapOf<String, String>()
        map["interval"] = dateType.totalSeconds.toString()
        map["end"] = end.toString()
        map["start"] = start.toString()
        map["symbol"] = symbol
        return map
    }

    override fun getQueryKlineUrl(): String {
        return Constants.URL_KLINE_QUERY
    }

    override fun onQueryKLineSuccess(data: String) {
        getView()?.onKLineDate(kLineResultToData(data))

    }

    override fun loadMoreKLineParams(): MutableMap<String, String>? {
        val symbol = getView()?.getCurrentCoin()?.symbol ?: ""
        if (TextUtils.isEmpty(symbol)) return null
        // Unlike the initial query, there is no day1 fallback: with no selected interval, the map
        // is null.
        val dateType: DateType = getView()!!.curDateType() ?: return null
        var firstKlineTime = getFirstKlineTime()
        // A first-candle time of 0 is treated as nothing loaded yet, so no map is built.
        if (firstKlineTime == 0L) return null
        // Milliseconds to seconds, undoing the *1000 applied in kLineResultToData.
        firstKlineTime /= 1000
        // Ends one interval before the earliest loaded candle, so that candle is not requested
        // again. For example, a first candle at 1000000 s with a 60 s interval gives end 999940
        // and start 981940.
        val end = firstKlineTime - dateType.totalSeconds
        val limit = 300
        val start = end - dateType.totalSeconds * limit
        val map = mutableMapOf<String, String>()
        map["interval"] = dateType.totalSeconds.toString()
        map["end"] = end.toString()
        map["start"] = start.toString()
        map["symbol"] = symbol
        return map
    }

    override fun onLoadMoreKLineSuccess(data: String) {
        val loadMoreData = kLineResultToData(data)
        // An empty page triggers noMoreData. This includes a body that fails JSON parsing on its
        // first element.
        if (loadMoreData.isEmpty()) {
            getView()?.noMoreData()
        } else {
            getView()?.onKLineLoadMore(loadMoreData)
        }

    }

    private fun kLineResultToData(result: String): MutableList<SpotKLineData> {
        val list = mutableListOf<SpotKLineData>()
        try {
            val jsonArray = JSONArray(result)
            var time = 0L
            var sell = 0f
            var open = 0f
            var close = 0f
            var high = 0f
            var low = 0f
            var volume = 0f
            var deal = ""
            for (i in 0 until jsonArray.length()) {
                // Each element is itself an array: a time in seconds at index 0, then numeric
                // strings at indexes 1–6 and a string at index 7.
                val jsonObject = (jsonArray.get(i) as JSONArray)
                // optLong yields 0 for a missing time, which stays 0 after the *1000.
                time = jsonObject.optLong(0) * 1000
                sell = jsonObject.getString(1).toFloat()
                close = jsonObject.getString(2).toFloat()
                high = jsonObject.getString(3).toFloat()
                low = jsonObject.getString(4).toFloat()
                open = jsonObject.getString(5).toFloat()
                volume = jsonObject.getString(6).toFloat()
                deal = jsonObject.getString(7)
                // The constructor takes deal, high, sell, low, close, time, open, volume in that
                // order, which differs from the array's index order.
                val priceYuan = SpotKLineData(
                    deal, high, sell, low, close,
                    time, open, volume
                )
                list.add(priceYuan)


            }
        } catch (e: JSONException) {
            // Candles parsed before the failing element stay in the returned list.
            LogUtil.d(
                this@SpotKLinePresenter::class.java,
                "k线数据 查询解析异常，ERROR，e:" + e.message
            )
            e.printStackTrace()
        }
        return list
    }

    fun requestCountDown(symbol: String) {
        // No query parameters are sent; the symbol travels in the URL path.
        val map = HashMap<String, String>()
        HttpProxy.createBuilder()
            .setMthod(HttpMethod.GET)
            .setUrl("${Constants.URL_ALLOWED_AT}/$symbol")
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(json: String) {
                    // A response that arrives after the view detaches is dropped.
                    if (isViewAttached.not()) return
                    val jsonObject = JSONObject(json)
                    // Both timestamps default to 0 when the key is absent.
                    val allowdeal_at = jsonObject.optLong("allowdeal_at")
                    val now_timestamp = jsonObject.optLong("now_timestamp")
                    view!!.onCountDownInfo(allowdeal_at, now_timestamp)
                }

                override fun onFailed(ERROR: String) {
                    if (isViewAttached.not()) return
                    view!!.onFailure(ERROR)
                }

            })
            .build()
            .executeIt()
    }

    fun requestRecentOrder(symbol: String) {
        val map = mutableMapOf<String, String>()
        map["market"] = symbol
        // At most 100 orders are requested.
        map["limit"] = "100"
        map["hide"] = "1"
        HttpProxy.createBuilder()
            .setMthod(HttpMethod.POST)
            .setUrl(Constants.URL_SPOT_HISTORY_ORDERS)
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(json: String) {
                    val responseData: BaseListData<SpotOrdersHistoryData> =
                        Gson().fromJson(
                            json,
                            object :
                                TypeToken<BaseListData<SpotOrdersHistoryData>>() {}.type
                        )
                    // No attached check is made here; the safe call just skips delivery when there
                    // is no view.
                    getView()?.onRecentOrders(responseData.data)
                }

                override fun onFailed(ERROR: String) {
                    if (isViewAttached.not()) return
                    view?.onFailure(ERROR)
                }
            })
            .build()
            .executeIt()
    }

    fun requestOpenOrder(symbol: String) {
        val map = mutableMapOf<String, String>()
        map["market"] = symbol
        map["limit"] = "100"
        HttpProxy.createBuilder()
            .setMthod(HttpMethod.POST)
            .setUrl(Constants.URL_SPOT_OPEN_ORDERS)
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(json: String) {
                    val responseData: BaseListData<SpotOpenOrdersData> =
                        Gson().fromJson(
                            json,
                            object :
                                TypeToken<BaseListData<SpotOpenOrdersData>>() {}.type
                        )
                    // The response is deserialized with Gson into BaseListData, and its data list
                    // is passed to onOpenOrders.
                    getView()?.onOpenOrders(responseData.data)
                }

                override fun onFailed(ERROR: String) {
                    if (isViewAttached.not()) return
                    view?.onFailure(ERROR)
                }
            })
            .build()
            .executeIt()
    }

}
