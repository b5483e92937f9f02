/*
 * Keeps the spot-market WebSocket session on top of BaseWebSocketManager and fans its pushes out
 * to registered listeners. When the socket opens, base listeners are told first, then a ticker
 * request goes out and the stored user token is sent for auth. The reply with id IM_AUTH then
 * sends order and asset subscriptions. Every outgoing frame is a MsgEntity turned into JSON by
 * getMsgStr and sent through sendWebSocketMessage. Each incoming frame is split into method,
 * params and id, then routed by method name to one listener list, while tickers and the newest
 * deal price are also written to RateUtil and, on a pool, to SpotCoinManager.
 */
package com.dravera.ex.ws.spot

import android.text.TextUtils
import com.dravera.ex.App
import com.dravera.ex.core.db.spot.coin.SpotCoinManager
import com.dravera.ex.tools.bean.DealBean
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.IntroMap
import com.dravera.ex.tools.utils.RateUtil
import com.dravera.ex.ws.BaseWebSocketManager
import com.dravera.ex.ws.WSBaseListener
import com.dravera.ex.ws.spot.listener.WSSpotAssetsChangeListener
import com.dravera.ex.ws.spot.listener.WSSpotDepthListener
import com.dravera.ex.ws.spot.listener.WSSpotKLineUpdateListener
import com.dravera.ex.ws.spot.listener.WSSpotOrderUpdateListener
import com.dravera.ex.ws.spot.listener.WSSpotRecentTradeListener
import com.elvishew.xlog.XLog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.utils.LogUtil
import com.valdanix.meet.util.StringUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.WebSocket
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 现货socket manager
 */
class SpotWebSocketManager : BaseWebSocketManager() {
    /**
     * Used only by subscribeTodayPrice in this class, so the ticker request is sent off the thread
     * that delivered the open callback.
     */
    private val fixedThreadPool: ExecutorService = Executors.newFixedThreadPool(5)
    /**
     * Runs SpotCoinManager ticker and last-price writes away from the message callback; with five
     * threads, queued writes may run at the same time and finish out of the order they were
     * submitted.
     */
    private val updateTodayExecutorService: ExecutorService = Executors.newFixedThreadPool(5)

    /**
     * The base class connects to this address.
     */
    override fun webSocketUrl(): String {
        return Constants.IM_SOCKET
    }

    /**
     * Prefix for this manager's log lines, giving for example
     * "SpotWS:socketReceiveMessage_im.ping" followed by the frame text.
     */
    override fun getSelfName(): String =
        "SpotWS:"

    /*****************************************回调*********************************************/
    private val spotWebSocketClientListener: MutableList<WSBaseListener> = CopyOnWriteArrayList()
    /**
     * Called from "depth.update" with bid and ask maps, the depth flag and the symbol.
     */
    private val depthListeners: MutableList<WSSpotDepthListener> = CopyOnWriteArrayList()
    /**
     * Called from "deals.update" with the symbol and at most 40 deals.
     */
    private val recentTradeListeners: MutableList<WSSpotRecentTradeListener> = CopyOnWriteArrayList()
    /**
     * Called from "kline.update" with the parsed candle list, which may be empty.
     */
    private val klineUpdateListeners: MutableList<WSSpotKLineUpdateListener> = CopyOnWriteArrayList()

    /****
     * spot相关
     */
    private val orderSubscribeListeners: MutableList<WSSpotOrderUpdateListener> = CopyOnWriteArrayList()
    /**
     * Called from "asset.update" only when at least one asset entry was parsed.
     */
    private val assetsChangeListeners: MutableList<WSSpotAssetsChangeListener> = CopyOnWriteArrayList()

    /**
     * 添加回调处理
     */
    fun addBaseListener(listener: WSBaseListener) {
        // Listener lists are copy-on-write, so adding or removing while a message is being
        // dispatched does not disturb the iteration in progress.
        if (!spotWebSocketClientListener.contains(listener)) spotWebSocketClientListener.add(
            listener
        )
    }

    /**
     * 移除现有回调处理
     */
    fun removeBaseListener(listener: WSBaseListener) {
        if (spotWebSocketClientListener.contains(listener)) spotWebSocketClientListener.remove(
            listener
        )
    }

    /****
     * ***************************************************add与remove相关
     */
    // 深度变化回调
    fun addDepthListener(listener: WSSpotDepthListener) {
        // The contains check makes adding idempotent, so a listener registered twice still gets
        // each event once; every add method below follows the same rule.
        if (!depthListeners.contains(listener)) depthListeners.add(listener)
    }

    fun removeDepthListener(listener: WSSpotDepthListener) {
        if (depthListeners.contains(listener)) depthListeners.remove(listener)
    }

    // 最新成交变化回调
    fun addRecentTradeListener(listener: WSSpotRecentTradeListener) {
        if (!recentTradeListeners.contains(listener)) recentTradeListeners.add(listener)
    }

    fun removeRecentTradeListener(listener: WSSpotRecentTradeListener) {
        if (recentTradeListeners.contains(listener)) recentTradeListeners.remove(listener)
    }

    // K线数据变化回调
    fun addKlineUpdateListener(listener: WSSpotKLineUpdateListener) {
        if (!klineUpdateListeners.contains(listener)) klineUpdateListeners.add(listener)
    }

    fun removeKlineUpdateListener(listener: WSSpotKLineUpdateListener) {
        if (klineUpdateListeners.contains(listener)) klineUpdateListeners.remove(listener)
    }

    // 订单变化回调
    fun addOrdersListener(listener: WSSpotOrderUpdateListener) {
        if (!orderSubscribeListeners.contains(listener)) orderSubscribeListeners.add(listener)
    }

    fun removeOrdersListener(listener: WSSpotOrderUpdateListener) {
        if (orderSubscribeListeners.contains(listener)) orderSubscribeListeners.remove(listener)
    }

    // 资产变化回调相关
    fun addAssetsListener(listener: WSSpotAssetsChangeListener) {
        if (!assetsChangeListeners.contains(listener)) assetsChangeListeners.add(listener)
    }

    fun removeAssetsListener(listener: WSSpotAssetsChangeListener) {
        if (assetsChangeListeners.contains(listener)) assetsChangeListeners.remove(listener)
    }

    /****************************************** websocket 相关 */
    // 连接成功
    override fun onWebSocketOpen(webSocket: WebSocket) {
        // 连接成功
        for (listener in spotWebSocketClientListener) {
            // Base listeners hear about the open before any subscription or auth frame is sent.
            listener.onOpen()
        }
        // This send is queued on the pool, so it may reach the socket after the auth frame, which
        // subscribeAuth sends at once on this thread.
        subscribeTodayPrice()
        // Order and asset subscriptions are not sent here; they go out only when the IM_AUTH reply
        // arrives in onWebSocketMessage.
        subscribeAuth()
    }

    /**
     * 订阅最新成交价格
     */
    private fun subscribeTodayPrice() {
        fixedThreadPool.execute { okHttpWebSocketSendMessage(getMsgStr(IMType.Ticker)) }
    }

    /**
     * 认证
     * socket
     */
    fun subscribeAuth() {
        // 验证
        val userInfo = App.getApp().getUserInfo()
        // With no user or a blank token nothing is sent, no IM_AUTH reply comes back, and order
        // and asset updates stay unsubscribed on this connection.
        if (userInfo != null) {
            val token = userInfo.token
            if (!TextUtils.isEmpty(token)) {
                // Params are serialized in this order: the token, then "android".
                okHttpWebSocketSendMessage(getMsgStr(IMType.ServerAuth, token, "android"))
            }
        }
    }

    /***********************************************订阅与取消订阅**************************************************************************************************** */
    /**
     * 订阅深度
     */
    fun sendNewDepth(name: String, precision: Double, count: Int): Boolean {
        // Returns whatever the base send reports. Params go out as symbol, count, the precision
        // formatted by StringUtil.preStatics with 32, then the constant 1.
        return okHttpWebSocketSendMessage(
            getMsgStr(
                IMType.DepthSubscribe,
                name,
                count,
                StringUtil.getInstance().preStatics(precision, 32),
                1
            )
        )
    }

    /**
     * 最新成交
     */
    fun sendRecentTrade(name: String) {
        okHttpWebSocketSendMessage(getMsgStr(IMType.DealsSubscribe, name))
    }

    fun sendUnRecentTrade(): Boolean {
        // Carries no params, so no symbol is named when unsubscribing.
        return okHttpWebSocketSendMessage(getMsgStr(IMType.DealsUnSubscribe))
    }

    fun senUndDepth(): Boolean {
        return okHttpWebSocketSendMessage(getMsgStr(IMType.DepthUnSubscribe))
    }

    /**
     * 发送socket消息
     */
    private fun okHttpWebSocketSendMessage(message: String): Boolean {
        // Every outgoing frame in this class passes through here.
        return sendWebSocketMessage(message)
    }

    /***********************************************订阅与取消订阅 end**************************************************************************************************** */


    override fun onWebSocketMessage(webSocket: WebSocket, text: String) {
        // Empty frames are dropped before any parsing.
        if (TextUtils.isEmpty(text)) {
            return
        }
        var method = ""
        var params = ""
        val result: String
        val error: String
        val id: Int
        try {
            // Malformed JSON is logged and dropped. Missing keys give "" from optString and 0 from
            // optInt, so a frame with no method and no positive id does nothing.
            val response = JSONObject(text)
            method = response.optString("method")
            params = response.optString("params")
            result = response.optString("result")
            error = response.optString("error")
            id = response.optInt("id")
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        // A frame with a method is a server push; a frame without one is a reply matched by its id
        // below.
        if (!TextUtils.isEmpty(method)) {
            //成功返回行情参数对象
            when (method) {
                "tickers.update" -> try {
                    // params must be a JSON array of ticker objects; any parse failure is caught
                    // and the whole batch is skipped.
                    val list = Gson().fromJson<List<SpotTickerData>>(
                        params,
                        object : TypeToken<List<SpotTickerData?>?>() {}.type
                    )
                    for (data in list) {
                        // A close price c that does not parse is stored as a rate of 0.0.
                        RateUtil.INSTANCE.putRate(data.s, data.c.toDoubleOrNull() ?: 0.0)
                    }
                    // Ticker data goes only to RateUtil and SpotCoinManager; no listener list is
                    // called for it.
                    updateTodayExecutorService.execute { SpotCoinManager.getInstance().updateTickers(list) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                "deals.update" -> try {
                    val jsonArray = JSONArray(params)
                    // params is expected as [symbol, dealsArray]. Fewer than two elements makes
                    // this return leave onWebSocketMessage with nothing sent to listeners.
                    if (jsonArray.length() < 2) {
                        return
                    }
                    val symbolStr = jsonArray.getString(0)
                    val jsonStr = jsonArray[1].toString()
                    var dList = Gson().fromJson<ArrayList<DealBean>>(
                        jsonStr,
                        object : TypeToken<ArrayList<DealBean?>?>() {}.type
                    )
                    // For example, 55 deals become the first 40, copied into a new ArrayList
                    // rather than kept as a view of the longer list.
                    if (dList.size > 40) {
                        dList = ArrayList(dList.subList(0, 40))
                    }
                    for (listener in recentTradeListeners) {
                        listener.onDList(symbolStr, dList)
                    }
                    if (dList.isNotEmpty()) {
                        // The first deal in the list supplies the price stored as the symbol's
                        // rate and last price.
                        val bean = dList[0]
                        val symbol = symbolStr
                        if (!TextUtils.isEmpty(symbol)) {
                            RateUtil.INSTANCE.putRate(symbol, bean.price)
                            // The lambda captures symbol and bean, so the queued write uses these
                            // values even after this frame has been handled.
                            updateTodayExecutorService.execute {
                                SpotCoinManager.getInstance()
                                    .updateLastPrice(symbol, bean.price)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                "order.update" -> {
                    val paramsJsonArr = JSONArray(params)
                    // params is expected as [type, orderObject]; any other length is ignored, and
                    // type goes to listeners unchanged.
                    if (paramsJsonArr.length() == 2) {
                        val type = paramsJsonArr.getInt(0)
                        val openPrice = paramsJsonArr.getJSONObject(1).toString()
                        val openOrderData = Gson().fromJson<SpotTradeOpenOrderData>(
                            openPrice,
                            object : TypeToken<SpotTradeOpenOrderData?>() {}.type
                        )
                        for (listener in orderSubscribeListeners) {
                            listener.onChange(type, openOrderData)
                        }
                    }
                }
                "asset.update" -> {
                    val paramJsonArr = JSONArray(params)
                    // Only the first element of params is read. Each key of that object becomes a
                    // map entry, so {"A":{...},"B":{...}} gives two AssetChangeDetail entries
                    // keyed "A" and "B".
                    val paramsJsonObject = JSONObject(paramJsonArr.get(0).toString())
                    val nameArr = paramsJsonObject.names()
                    if (nameArr != null) {
                        val assetMap = ConcurrentHashMap<String, AssetChangeDetail>()
                        val length = nameArr.length()
                        for (i in 0 until length) {
                            val key = nameArr[i].toString()
                            val value = paramsJsonObject.getString(key)
                            val assets = Gson().fromJson<AssetChangeDetail>(
                                value,
                                object : TypeToken<AssetChangeDetail?>() {}.type
                            )
                            assetMap[key] = assets
                        }
                        if (assetMap.isNotEmpty()) {
                            for (listener in assetsChangeListeners) {
                                listener.onChange(assetMap)
                            }
                        }
                    }
                }
                "kline.update" -> {
                    // kLineResultToData returns the rows parsed before any error, so listeners may
                    // get a partial or empty list.
                    val lineData = kLineResultToData(params)
                    for (listener in klineUpdateListeners) {
                        listener.onKlineUpdate(lineData)
                    }
                }
                "depth.update" -> try {
                    val jsonArray = JSONArray(params)
                    // params is expected as [flag, {asks, bids}, symbol]. A missing flag reads as
                    // false through optBoolean.
                    val isDepth = jsonArray.optBoolean(0)
                    val mParams = jsonArray.getJSONObject(1)
                    val symbol = jsonArray.getString(2)
                    val sellJArray = mParams.optJSONArray("asks")
                    val buyJArray = mParams.optJSONArray("bids")
                    // Both maps are keyed by price, so a repeated price on one side keeps its last
                    // amount, and HashMap keeps no price order.
                    val Asks = HashMap<Double, Double>()
                    val Bids = HashMap<Double, Double>()
                    if (sellJArray != null) {
                        for (i in 0 until sellJArray.length()) {
                            val objArray = sellJArray.optJSONArray(i)
                            // Price and amount arrive as strings at positions 0 and 1 of each
                            // level and are parsed to Double.
                            val key = objArray.getString(0).toDouble()
                            val value = objArray.getString(1).toDouble()
                            Asks[key] = value
                        }
                    }
                    if (buyJArray != null) {
                        for (i in 0 until buyJArray.length()) {
                            val objArray = buyJArray.optJSONArray(i)
                            val key = objArray.getString(0).toDouble()
                            val value = objArray.getString(1).toDouble()
                            Bids[key] = value
                        }
                    }
                    for (listener in depthListeners) {
                        // Bids are passed before asks.
                        listener.onDepth(Bids, Asks, isDepth, symbol)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                else -> {}
            }
        } else {
            //否则json result是正常返回
            if (id > 0) {
                // This id sends order and asset subscriptions; the reply's result and error fields
                // are not read.
                when (id) {
                    IMType.TypeCode.IM_AUTH -> {
                        XLog.d("${getSelfName()}socketReceiveMessage_im.auth$text")
                        needSubscribeOrder()
                        needSubscribeAssets()
                    }
                    IMType.TypeCode.IM_PING -> XLog.d("${getSelfName()}socketReceiveMessage_im.ping$text")
                    else -> {}
                }
            }
        }
    }

    /**
     * Each row holds a timestamp in seconds at index 0, numeric strings at 1 to 6 parsed to Float,
     * and the symbol at 7. The constructor gets symbol, index 3, 1, 4, 2, millis, 5, 6 in that
     * order, so a timestamp of 60 becomes 60000.
     */
    private fun kLineResultToData(result: String): MutableList<SpotKLineData> {
        val res: MutableList<SpotKLineData> = ArrayList()
        try {
            val x = JSONArray(result)
            for (i in 0 until x.length()) {
                // A row that is not a JSONArray, or any parse failure, is caught below and stops
                // parsing at that row.
                val d = x[i] as JSONArray
                val timestampTemp = d.optLong(0)
                val openPrice = d.getString(1).toFloat()
                val closePrice = d.getString(2).toFloat()
                val latestPrice = d.getString(3).toFloat()
                val lowestPrice = d.getString(4).toFloat()
                val turnoverVolumeValue = d.getString(5).toFloat()
                val payPrice = d.getString(6).toFloat()
                val symbol = d.getString(7)
                //后台返回的是秒，需要转为毫秒
                res.add(
                    SpotKLineData(
                        symbol,
                        latestPrice,
                        openPrice,
                        lowestPrice,
                        closePrice,
                        timestampTemp * 1000,
                        turnoverVolumeValue, payPrice
                    )
                )
            }
        } catch (e: Exception) {
            LogUtil.d(this.javaClass, "k线数据 查询解析异常，ERROR，e:" + e.message)
            e.printStackTrace()
        }
        return res
    }

    /**
     * 订阅Order
     */
    private fun needSubscribeOrder() {
        // Each auth reply sends an unsubscribe followed right away by a subscribe, in that order,
        // on the receiving thread.
        unSubscribeOrder()
        okHttpWebSocketSendMessage(getMsgStr(IMType.OrderSubscribe))
    }

    /**
     * 取消Order
     */
    fun unSubscribeOrder() {
        okHttpWebSocketSendMessage(getMsgStr(IMType.OrderUnSubscribe))
    }

    /**
     * 取消Asset
     */
    fun unSubscribeAssets() {
        okHttpWebSocketSendMessage(getMsgStr(IMType.AssetUnSubscribe))
    }

    /**
     * 订阅K线
     */
    fun subscribeKLine(name: String, interval: Long) {
        okHttpWebSocketSendMessage(getMsgStr(IMType.KlineSubscribe, name, interval))
    }

    /**
     * 取消K线数据订阅
     */
    fun unSubscribeKLine() {
        okHttpWebSocketSendMessage(getMsgStr(IMType.KlineUnSubscribe))
    }

    /**
     * 订阅资产
     */
    private fun needSubscribeAssets() {
        // Same unsubscribe-then-subscribe order as orders. Every asset from
        // IntroMap.getAllAssetsList is spread as a separate param, and an empty list sends a
        // subscribe with no params.
        unSubscribeAssets()
        okHttpWebSocketSendMessage(
            getMsgStr(
                IMType.AssetSubscribe,
                *IntroMap.getAllAssetsList().map { it }.toTypedArray()
            )
        )
    }

    /**
     * The base class sends this frame to keep the connection alive; the reply with id IM_PING is
     * only logged.
     */
    override fun getPingMessage(): String =
        getMsgStr(IMType.ServerPing)

    /**
     * 返回消息体
     */
    private fun getMsgStr(imType: IMType, vararg params: Any?): String {
        // Takes the method and id from imType and keeps params as given, so their order on the
        // wire matches the call. A new Gson is built for each message.
        val msg = MsgEntity(imType.method, imType.id, params)
        return Gson().toJson(msg)
    }

    /**
     * The companion is named INSTANCE and holds the shared manager.
     */
    companion object INSTANCE {
        /**
         * 实例化
         */
        private var selfSpotInstance: SpotWebSocketManager? = null
        val spotWebSocketInstance: SpotWebSocketManager?
            get() {
                // Builds the manager on first access and returns the same one afterwards; the
                // second check inside the lock stops two threads racing on first access from each
                // building one.
                if (selfSpotInstance == null) {
                    synchronized(SpotWebSocketManager::class.java) {
                        if (selfSpotInstance == null) {
                            selfSpotInstance = SpotWebSocketManager()
                        }
                    }
                }
                return selfSpotInstance
            }

        /**
         * The JvmName gives Java callers spotWebSocketInstanceOf, since the property getter
         * already takes the JVM name getSpotWebSocketInstance.
         */
        @JvmName("spotWebSocketInstanceOf")
        fun getSpotWebSocketInstance() = spotWebSocketInstance
    }
}
