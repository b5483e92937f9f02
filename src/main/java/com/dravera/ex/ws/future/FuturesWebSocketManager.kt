/*
 * Runs the futures WebSocket client: it builds outgoing subscribe, unsubscribe, login and ping
 * messages, and routes incoming pushes to typed listener lists or to EventBus. On open, base
 * listeners are told first, then the ticker stream is reset and re-subscribed, then a login is
 * sent if a user is present; the server's LOGIN reply triggers a User message, which completes
 * that chain. Each outgoing message is a FuturesMsgEntity serialized by getMsgStr and sent through
 * the base class's sendWebSocketMessage. Each incoming frame is parsed for its "channel" and
 * "data" fields, mapped to a ReceiveMsgType, deserialized with Gson, and handed to every listener
 * in the matching list. One shared instance is created lazily in the companion object.
 */
package com.dravera.ex.ws.future

import android.text.TextUtils
import com.dravera.ex.App
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.newfutures.DepthData
import com.dravera.ex.newfutures.FundingRateData
import com.dravera.ex.newfutures.FuturesBalance
import com.dravera.ex.newfutures.FuturesBalanceWrapper
import com.dravera.ex.newfutures.FuturesTickerData
import com.dravera.ex.newfutures.LimitStopLossAndTakeProfitData
import com.dravera.ex.newfutures.LiquidateRiskData
import com.dravera.ex.newfutures.TriggerPriceType
import com.dravera.ex.newfutures.kline.NewFutureRecentTradesData
import com.dravera.ex.newfutures.kline.WsKLineData
import com.dravera.ex.newfutures.list.openorders.GenericNotifyData
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.ws.BaseWebSocketManager
import com.dravera.ex.ws.WSBaseListener
import com.dravera.ex.ws.future.listener.WsFutureConditionalOrderChangeListener
import com.dravera.ex.ws.future.listener.WsFutureDealChangeListener
import com.dravera.ex.ws.future.listener.WsFutureDepthChangeListener
import com.dravera.ex.ws.future.listener.WsFutureFundingRateListener
import com.dravera.ex.ws.future.listener.WsFutureKLineChangeListener
import com.dravera.ex.ws.future.listener.WsFutureLimitOrderChangeListener
import com.dravera.ex.ws.future.listener.WsFutureLimitTpSlChangeListener
import com.dravera.ex.ws.future.listener.WsFuturePositionChangeListener
import com.dravera.ex.ws.future.listener.WsFuturePositionGenericNotifyChangeListener
import com.dravera.ex.ws.future.listener.WsFuturePriceChangeListener
import com.dravera.ex.ws.future.listener.WsFutureRiskChangeListener
import com.dravera.ex.ws.future.listener.WsFutureSubscribeKlineChangeListener
import com.dravera.ex.ws.future.listener.WsFutureTPSLOrderChangeListener
import com.dravera.ex.ws.future.listener.WsFutureTickersChangeListener
import com.dravera.ex.ws.future.listener.WsFuturesPositionLiquidateRisk
import com.dravera.klinelib.DateType
import com.elvishew.xlog.XLog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.WebSocket
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * Overrides the base manager's URL, open, message, ping and name hooks; all outgoing traffic goes
 * through the base class's sendWebSocketMessage.
 */
class FuturesWebSocketManager : BaseWebSocketManager() {

    /**
     * Every list below is copy-on-write. Dispatch walks them in the order listeners were
     * added.
     */
    private val futureWebSocketClientTickersListener: MutableList<WsFutureTickersChangeListener> = CopyOnWriteArrayList()
    /**
     * Receives OpenOrderConditionalData from the PUSH_USER_PLAN_ORDER channel.
     */
    private val futuresWebSocketClientConditionalChangeListener: MutableList<WsFutureConditionalOrderChangeListener> = CopyOnWriteArrayList()
    /**
     * Receives OpenOrderTpSlData from PUSH_USER_STOP_PLANORDER, not from PUSH_USER_STOP_ORDER,
     * which feeds the limit TP/SL list further down.
     */
    private val futuresWebSocketClientTpSlChangeListener: MutableList<WsFutureTPSLOrderChangeListener> = CopyOnWriteArrayList()
    /**
     * Receives OpenOrderLimitData from PUSH_USER_ORDER.
     */
    private val futuresWebSocketClientLimitChangeListener: MutableList<WsFutureLimitOrderChangeListener> = CopyOnWriteArrayList()
    /**
     * Notified on PUSH_USER_RISK with no arguments; the data field of that push is not parsed.
     */
    private val futuresWebSocketClientRiskChangeListener: MutableList<WsFutureRiskChangeListener> = CopyOnWriteArrayList()
    private val futureWebSocketClientPositionChangeListener: MutableList<WsFuturePositionChangeListener> = CopyOnWriteArrayList()
    /**
     * Receives depth snapshots together with the symbol taken from the envelope's "s" field.
     */
    private val futureWebSocketClientDepthStepChangeListener: MutableList<WsFutureDepthChangeListener> = CopyOnWriteArrayList()
    private val futureWebSocketClientDealChangeListener: MutableList<WsFutureDealChangeListener> = CopyOnWriteArrayList()
    /**
     * Receives LimitStopLossAndTakeProfitData from PUSH_USER_STOP_ORDER.
     */
    private val futureWebSocketClientLimitTpSlChangeListener: MutableList<WsFutureLimitTpSlChangeListener> = CopyOnWriteArrayList()
    private val futureWebSocketClientPositionLiquidateRiskChangeListener: MutableList<WsFuturesPositionLiquidateRisk> = CopyOnWriteArrayList()
    private val futureWebSocketClientFundingRateChangeListener: MutableList<WsFutureFundingRateListener> = CopyOnWriteArrayList()
    /**
     * Shared by the three K-line push channels; the TriggerPriceType argument tells listeners
     * which price series a bar belongs to.
     */
    private val futureWebSocketClientKlineChangeListener: MutableList<WsFutureKLineChangeListener> = CopyOnWriteArrayList()
    private val futureWebSocketClientPositionGenericNotifyChangeListener: MutableList<WsFuturePositionGenericNotifyChangeListener> = CopyOnWriteArrayList()
    private val futureWebSocketClientFairPriceChangeListener: MutableList<WsFuturePriceChangeListener> = CopyOnWriteArrayList()
    /**
     * Only told about socket open; message dispatch never touches this list.
     */
    private val futureWebSocketClientListener: MutableList<WSBaseListener> = CopyOnWriteArrayList()
    /**
     * Told when a KLINE, IndexKLine or FairKLine channel message arrives, with the matching price
     * type.
     */
    private val futureWebSocketClientSubscribeKlineSuccessListener: MutableList<WsFutureSubscribeKlineChangeListener> = CopyOnWriteArrayList()


    /**
     * The contains check keeps a listener in the list at most once, so adding the same object
     * twice still gives one callback per message, and one remove detaches it. All add methods
     * below follow this pattern, and contains relies on the listener's equals.
     */
    fun addBaseListener(listener: WSBaseListener) {
        if (!futureWebSocketClientListener.contains(listener)) {
            futureWebSocketClientListener.add(listener)
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged; every remove method
     * below behaves the same way.
     */
    fun removeBaseListener(listener: WSBaseListener) {
        if (futureWebSocketClientListener.contains(listener)) {
            futureWebSocketClientListener.remove(listener)
        }
    }

    /**
     * Pairs with subscribeFairPrice; registering a listener does not subscribe, so both calls are
     * needed before PUSH_FAIR_PRICE data reaches it.
     */
    fun addFairPriceListener(listener: WsFuturePriceChangeListener) {
        if (!futureWebSocketClientFairPriceChangeListener.contains(listener)) {
            futureWebSocketClientFairPriceChangeListener.add(listener)
        }
    }

    fun removeFairPriceListener(listener: WsFuturePriceChangeListener) {
        if (futureWebSocketClientFairPriceChangeListener.contains(listener)) {
            futureWebSocketClientFairPriceChangeListener.remove(listener)
        }
    }

    /**
     * Pairs with subscribeKLine; one listener gets bars for every subscribed price type and must
     * use the TriggerPriceType argument to tell them apart.
     */
    fun addKLineListener(listener: WsFutureKLineChangeListener) {
        if (!futureWebSocketClientKlineChangeListener.contains(listener)) {
            futureWebSocketClientKlineChangeListener.add(listener)
        }
    }

    fun removeKLineListener(listener: WsFutureKLineChangeListener) {
        if (futureWebSocketClientKlineChangeListener.contains(listener)) {
            futureWebSocketClientKlineChangeListener.remove(listener)
        }
    }

    fun addPositionGenericNotifyListener(listener: WsFuturePositionGenericNotifyChangeListener) {
        if (!futureWebSocketClientPositionGenericNotifyChangeListener.contains(listener)) {
            futureWebSocketClientPositionGenericNotifyChangeListener.add(listener)
        }
    }

    fun removePositionGenericNotifyListener(listener: WsFuturePositionGenericNotifyChangeListener) {
        if (futureWebSocketClientPositionGenericNotifyChangeListener.contains(listener)) {
            futureWebSocketClientPositionGenericNotifyChangeListener.remove(listener)
        }
    }

    /**
     * Pairs with subscribeFundingRate; listeners get FundingRateData carrying the envelope
     * timestamp.
     */
    fun addFundingRateListener(listener: WsFutureFundingRateListener) {
        if (!futureWebSocketClientFundingRateChangeListener.contains(listener)) {
            futureWebSocketClientFundingRateChangeListener.add(listener)
        }
    }

    fun removeFundingRateListener(listener: WsFutureFundingRateListener) {
        if (futureWebSocketClientFundingRateChangeListener.contains(listener)) {
            futureWebSocketClientFundingRateChangeListener.remove(listener)
        }
    }

    fun addLimitTpSlListener(listener: WsFutureLimitTpSlChangeListener) {
        if (!futureWebSocketClientLimitTpSlChangeListener.contains(listener)) {
            futureWebSocketClientLimitTpSlChangeListener.add(listener)
        }
    }

    fun removeLimitTpSlListener(listener: WsFutureLimitTpSlChangeListener) {
        if (futureWebSocketClientLimitTpSlChangeListener.contains(listener)) {
            futureWebSocketClientLimitTpSlChangeListener.remove(listener)
        }
    }

    fun addLiquidateRiskListener(listener: WsFuturesPositionLiquidateRisk) {
        if (!futureWebSocketClientPositionLiquidateRiskChangeListener.contains(listener)) {
            futureWebSocketClientPositionLiquidateRiskChangeListener.add(listener)
        }
    }

    fun removeLiquidateRiskListener(listener: WsFuturesPositionLiquidateRisk) {
        if (futureWebSocketClientPositionLiquidateRiskChangeListener.contains(listener)) {
            futureWebSocketClientPositionLiquidateRiskChangeListener.remove(listener)
        }
    }

    fun addTickersListener(listener: WsFutureTickersChangeListener) {
        if (!futureWebSocketClientTickersListener.contains(listener)) {
            futureWebSocketClientTickersListener.add(listener)
        }
    }

    fun removeTickersListener(listener: WsFutureTickersChangeListener) {
        if (futureWebSocketClientTickersListener.contains(listener)) {
            futureWebSocketClientTickersListener.remove(listener)
        }
    }

    /**
     * Pairs with subscribeDepthStep; the listener gets every depth push, whatever symbol it is
     * for.
     */
    fun addDepthStepChangeListener(listener: WsFutureDepthChangeListener) {
        if (!futureWebSocketClientDepthStepChangeListener.contains(listener)) {
            futureWebSocketClientDepthStepChangeListener.add(listener)
        }
    }

    fun removeDepthStepChangeListener(listener: WsFutureDepthChangeListener) {
        if (futureWebSocketClientDepthStepChangeListener.contains(listener)) {
            futureWebSocketClientDepthStepChangeListener.remove(listener)
        }
    }

    fun addDealChangeListener(listener: WsFutureDealChangeListener) {
        if (!futureWebSocketClientDealChangeListener.contains(listener)) {
            futureWebSocketClientDealChangeListener.add(listener)
        }
    }

    fun removeDealChangeListener(listener: WsFutureDealChangeListener) {
        if (futureWebSocketClientDealChangeListener.contains(listener)) {
            futureWebSocketClientDealChangeListener.remove(listener)
        }
    }

    fun addPositionChangeListener(listener: WsFuturePositionChangeListener) {
        if (!futureWebSocketClientPositionChangeListener.contains(listener)) {
            futureWebSocketClientPositionChangeListener.add(listener)
        }
    }

    fun removePositionChangeListener(listener: WsFuturePositionChangeListener) {
        if (futureWebSocketClientPositionChangeListener.contains(listener)) {
            futureWebSocketClientPositionChangeListener.remove(listener)
        }
    }

    fun addRiskListener(listener: WsFutureRiskChangeListener) {
        if (!futuresWebSocketClientRiskChangeListener.contains(listener)) {
            futuresWebSocketClientRiskChangeListener.add(listener)
        }
    }

    fun removeRiskListener(listener: WsFutureRiskChangeListener) {
        if (futuresWebSocketClientRiskChangeListener.contains(listener)) {
            futuresWebSocketClientRiskChangeListener.remove(listener)
        }
    }

    fun addLimitOrderChangeListener(listener: WsFutureLimitOrderChangeListener) {
        if (!futuresWebSocketClientLimitChangeListener.contains(listener)) {
            futuresWebSocketClientLimitChangeListener.add(listener)
        }
    }

    fun removeLimitOrderChangeListener(listener: WsFutureLimitOrderChangeListener) {
        if (futuresWebSocketClientLimitChangeListener.contains(listener)) {
            futuresWebSocketClientLimitChangeListener.remove(listener)
        }
    }


    fun addTpSlOrderChangeListener(listener: WsFutureTPSLOrderChangeListener) {
        if (!futuresWebSocketClientTpSlChangeListener.contains(listener)) {
            futuresWebSocketClientTpSlChangeListener.add(listener)
        }
    }


    fun removeTpSlOrderChangeListener(listener: WsFutureTPSLOrderChangeListener) {
        if (futuresWebSocketClientTpSlChangeListener.contains(listener)) {
            futuresWebSocketClientTpSlChangeListener.remove(listener)
        }
    }

    fun addConditionalOrderChangeListener(listener: WsFutureConditionalOrderChangeListener) {
        if (!futuresWebSocketClientConditionalChangeListener.contains(listener)) {
            futuresWebSocketClientConditionalChangeListener.add(listener)
        }
    }



    fun removeConditionalOrderChangeListener(listener: WsFutureConditionalOrderChangeListener) {
        if (futuresWebSocketClientConditionalChangeListener.contains(listener)) {
            futuresWebSocketClientConditionalChangeListener.remove(listener)
        }
    }

    fun addSubscribeKlineListener(listener: WsFutureSubscribeKlineChangeListener) {
        if (!futureWebSocketClientSubscribeKlineSuccessListener.contains(listener)) {
            futureWebSocketClientSubscribeKlineSuccessListener.add(listener)
        }
    }

    fun removeSubscribeKlineListener(listener: WsFutureSubscribeKlineChangeListener) {
        if (futureWebSocketClientSubscribeKlineSuccessListener.contains(listener)) {
            futureWebSocketClientSubscribeKlineSuccessListener.remove(listener)
        }
    }

    /**
     * The endpoint is a fixed constant, so every instance connects to the same server.
     */
    override fun webSocketUrl(): String {
        return Constants.IM_FUTURES_SOCKET
    }

    /**
     * The order is fixed: base listeners see onOpen before any message is sent, and the ticker
     * subscription goes out before the login, so public ticker data does not wait on
     * authentication.
     */
    override fun onWebSocketOpen(webSocket: WebSocket) {
        for (listener in futureWebSocketClientListener) {
            listener.onOpen()
        }
        needSubscribeTicker()
        userAuth()
    }

    /**
     * Sends the Login message with params {"token": ...} only when App has user info; with no user
     * nothing is sent, so no LOGIN reply arrives and the follow-up User message is never sent. It
     * is public, so it can be called again on an open socket once a user logs in.
     */
    fun userAuth() {
        val map: MutableMap<String, Any> = LinkedHashMap()
        App.getApp().userInfo?.let {
            val token: String = it.token
            map["token"] = token
            futuresWSSendMessage(
                getMsgStr(
                    MessageType.Login, map
                )
            )
        }

    }

    /**
     * Sends FundingRate with params {"symbol": symbol}; the send result is not checked, so a
     * closed socket drops the request without notice.
     */
    fun subscribeFundingRate(
        symbol: String
    ) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["symbol"] = symbol
        futuresWSSendMessage(
            getMsgStr(
                MessageType.FundingRate, map
            )
        )
    }

    /**
     * Must be called with the same symbol used to subscribe.
     */
    fun unSubscribeFundingRate(
        symbol: String
    ) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["symbol"] = symbol
        futuresWSSendMessage(
            getMsgStr(
                MessageType.UnFundingRate, map
            )
        )
    }

    /**
     * The price type chooses the method: its subscribeKLineType is used when non-null, and
     * MessageType.KLine otherwise. The interval string comes from dateType.newFuturesResolution,
     * and the map keeps "symbol" before "interval" in the JSON.
     */
    fun subscribeKLine(
        symbol: String,
        dateType: DateType,
        priceType: TriggerPriceType
    ) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["symbol"] = symbol
        map["interval"] = dateType.newFuturesResolution
        futuresWSSendMessage(
            getMsgStr(
                priceType.subscribeKLineType ?: MessageType.KLine,
                map
            )
        )
    }

    /**
     * Mirror of subscribeKLine. It falls back to MessageType.UnKLine, and needs the same symbol,
     * date type and price type as the subscription to produce a matching request.
     */
    fun unSubscribeKLine(
        symbol: String,
        dateType: DateType,
        priceType: TriggerPriceType
    ) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["symbol"] = symbol
        map["interval"] = dateType.newFuturesResolution
        futuresWSSendMessage(
            getMsgStr(
                priceType.unSubscribeKLIneType ?: MessageType.UnKLine,
                map
            )
        )
    }

    /**
     * Subscribes the stream that feeds PUSH_FAIR_PRICE and the fair-price listeners.
     */
    fun subscribeFairPrice(
        symbol: String
    ) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["symbol"] = symbol
        futuresWSSendMessage(
            getMsgStr(
                MessageType.FairPrice, map
            )
        )
    }

    fun unSubscribeFairPrice(
        symbol: String
    ) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["symbol"] = symbol
        futuresWSSendMessage(
            getMsgStr(
                MessageType.UnFairPrice, map
            )
        )
    }

    /**
     * The step is sent as given, as a string, next to the symbol. The matching unsubscribe below
     * sends only the symbol.
     */
    fun subscribeDepthStep(
        symbol: String,
        step: String
    ) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["symbol"] = symbol
        map["step"] = step
        futuresWSSendMessage(
            getMsgStr(
                MessageType.Depth,
                map
            )
        )
    }

    /**
     * Sends UnDepth with the symbol alone; no step is included.
     */
    fun unSubscribeDepthStep(
        symbol: String
    ) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["symbol"] = symbol
        futuresWSSendMessage(
            getMsgStr(
                MessageType.UnDepth,
                map
            )
        )
    }

    /**
     * Subscribes the stream behind PUSH_DEAL, which reaches the deal listeners.
     */
    fun subscribeDeal(
        symbol: String
    ) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["symbol"] = symbol
        futuresWSSendMessage(
            getMsgStr(
                MessageType.Deal,
                map
            )
        )
    }

    fun unSubscribeDeal(
        symbol: String
    ) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["symbol"] = symbol
        futuresWSSendMessage(
            getMsgStr(
                MessageType.UnDeal,
                map
            )
        )
    }

    /**
     * Sends UnTicker with no params before Ticker with {"timezone": "24H"}, so the ticker
     * subscription is reset on each open. Both send results are only logged, prefixed by
     * getSelfName, and a failed send is not retried.
     */
    private fun needSubscribeTicker() {
        val unTicker = futuresWSSendMessage(getMsgStr(MessageType.UnTicker, null))
        XLog.d(getSelfName() + unTicker)
        val param: MutableMap<String, Any> = LinkedHashMap()
        param["timezone"] = "24H"
        val ticker = futuresWSSendMessage(
            getMsgStr(
                MessageType.Ticker, param
            )
        )
        XLog.d(getSelfName() + ticker)
    }

    /**
     * Wire format of every outgoing message. Gson serializes it as {"method": ..., "params":
     * {...}}, and because a default Gson skips null fields, a null params leaves only the method
     * key.
     */
    data class FuturesMsgEntity(
        val method: String,
        val params: Map<String, Any>?
    )

    /**
     * Returns whatever the base class's sendWebSocketMessage reports; only needSubscribeTicker
     * looks at the value.
     */
    private fun futuresWSSendMessage(msg: String): Boolean {
        return sendWebSocketMessage(msg)
    }


    /**
     * All inbound traffic passes through here. A frame is handled only if it is non-empty JSON
     * with a non-empty "channel"; otherwise it is dropped without any listener being called.
     */
    override fun onWebSocketMessage(
        webSocket: WebSocket,
        text: String
    ) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        var channel = ""
        var dataStr = ""
        var jsonObjectRoot: JSONObject? = null
        // optString turns a data array or object into its JSON text for Gson below, and gives ""
        // when data is missing. If parsing fails, channel stays "", so the check that follows
        // drops the frame.
        try {
            jsonObjectRoot = JSONObject(text)
            channel = jsonObjectRoot.optString("channel")
            dataStr = jsonObjectRoot.optString("data")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (TextUtils.isEmpty(channel)) {
            return
        }
        // Channels mapped to a type without a branch below fall into the empty else and are
        // ignored.
        val wsMsgType = ReceiveMsgType.getTypeByChannel(channel)
        when (wsMsgType) {
            // Data must be a JSON array of tickers. Empty data returns early, and every ticker
            // listener gets the same parsed list instance.
            ReceiveMsgType.TICK -> {
                try {
                    if (TextUtils.isEmpty(dataStr)) {
                        return
                    }
                    val futuresTickers: List<FuturesTickerData> = Gson().fromJson<List<FuturesTickerData>>(
                        dataStr,
                        object : TypeToken<List<FuturesTickerData>>() {}.type
                    )
                    for (listener in futureWebSocketClientTickersListener) {
                        listener.onTickersChange(futuresTickers)
                    }
                } catch (e : Exception) {
                    XLog.e("${getSelfName()}checkError21",e)
                }
            }
            // Second step of the login chain: the server's LOGIN reply triggers a User message
            // with no params.
            ReceiveMsgType.LOGIN -> {
                futuresWSSendMessage(
                    getMsgStr(
                        MessageType.User, null
                    )
                )
            }
            // A parse or listener exception is logged under its tag, and the remaining listeners
            // for this message are skipped.
            ReceiveMsgType.PUSH_USER_LIQUIDATE_RISK -> {
                try {
                    val liquidateRiskData: LiquidateRiskData = Gson().fromJson(dataStr, LiquidateRiskData::class.java)
                    for (listener in futureWebSocketClientPositionLiquidateRiskChangeListener) {
                        listener.onLiquidateRisk(liquidateRiskData)
                    }
                } catch (e: Exception) {
                    XLog.e("${getSelfName()}checkError23", e)
                }
            }
            // Asset updates are posted on the default EventBus as a FuturesAssetChange BicMessage
            // wrapping the balance with the flag true, not sent to a listener list.
            // PUSH_USER_POSITION posts the same message type when a position carries assetChange.
            ReceiveMsgType.PUSH_USER_ASSET -> {
                val asset: FuturesBalance = Gson().fromJson(dataStr, FuturesBalance::class.java)
                EventBus.getDefault().post(BicMessage(com.dravera.ex.data.message.MessageType.FuturesAssetChange, FuturesBalanceWrapper(asset,true)))
            }

            // Each limit-order push is one order, not a list; listeners get one callback per order
            // update.
            ReceiveMsgType.PUSH_USER_ORDER -> {
                try {
                    val order: OpenOrderLimitData = Gson().fromJson(dataStr, OpenOrderLimitData::class.java)
                    for (listener in futuresWebSocketClientLimitChangeListener) {
                        listener.onOrderChange(order)
                    }
                } catch (e: Exception) {
                    XLog.e("${getSelfName()}checkError25", e)
                }
            }

            // This channel feeds the TP/SL order listeners with OpenOrderTpSlData.
            ReceiveMsgType.PUSH_USER_STOP_PLANORDER -> {
                try {
                    val tpsl: OpenOrderTpSlData = Gson().fromJson(dataStr, OpenOrderTpSlData::class.java)
                    for (listener in futuresWebSocketClientTpSlChangeListener) {
                        listener.onTpSlChange(tpsl)
                    }
                } catch (e: Exception) {
                    XLog.e("${getSelfName()}checkError26", e)
                }
            }

            // The envelope's "ts" value, not a field inside data, is written into
            // fundingRateData.timestamp before dispatch; optLong yields 0 when ts is absent.
            ReceiveMsgType.PUSH_FUNDING_RATE -> {
                if (jsonObjectRoot != null) {
                    try {

                        try {
                            val timestamp = jsonObjectRoot.optLong("ts")
                            val fundingRateData: FundingRateData = Gson().fromJson(dataStr, FundingRateData::class.java)
                            fundingRateData.timestamp = timestamp
                            for (listener in futureWebSocketClientFundingRateChangeListener) {
                                listener.onFundingRateChange(fundingRateData)
                            }
                            } catch(e: JSONException) {
                                e.printStackTrace()
                            }

                    } catch (e: Exception) {
                        XLog.e("${getSelfName()}checkError27", e)
                    }
                }

            }
            // Listeners get the position first; afterwards, if the position has a non-null
            // assetChange, it is posted to EventBus the same way as PUSH_USER_ASSET. An exception
            // in any listener stops that post.
            ReceiveMsgType.PUSH_USER_POSITION -> {
                try {
                    val position = Gson().fromJson(dataStr, PositionsData::class.java)
                    for (listener in futureWebSocketClientPositionChangeListener) {
                        listener.onPositionChange(
                                position!!
                        )
                    }
                    position.assetChange?.let {
                        EventBus.getDefault().post(BicMessage(com.dravera.ex.data.message.MessageType.FuturesAssetChange, FuturesBalanceWrapper(it, true)))
                    }
                } catch (e: Exception) {
                    XLog.e("${getSelfName()}checkError28", e)
                }
            }
            // Limit stop-loss/take-profit updates go to the limit TP/SL listeners, separate from
            // the PUSH_USER_STOP_PLANORDER branch above.
            ReceiveMsgType.PUSH_USER_STOP_ORDER -> {
                try {
                    val limitTpSl: LimitStopLossAndTakeProfitData = Gson().fromJson(dataStr, LimitStopLossAndTakeProfitData::class.java)
                    for (listener in futureWebSocketClientLimitTpSlChangeListener) {
                        listener.onLimitTpSlChange(limitTpSl)
                    }
                } catch (e: Exception) {
                    XLog.e("${getSelfName()}checkError29", e)
                }
            }

            // Risk listeners are only told that something changed; dataStr is ignored here.
            ReceiveMsgType.PUSH_USER_RISK  -> {
                try {
                    for (listener in futuresWebSocketClientRiskChangeListener) {
                        listener.onRiskChange()
                    }
                } catch (e: Exception) {
                    XLog.e("${getSelfName()}checkError30", e)
                }
            }
            // Plan-order pushes are parsed as OpenOrderConditionalData for the conditional-order
            // listeners.
            ReceiveMsgType.PUSH_USER_PLAN_ORDER -> {
                try {
                    val conditionalChangeData: OpenOrderConditionalData = Gson().fromJson(dataStr, OpenOrderConditionalData::class.java)
                    for (listener in futuresWebSocketClientConditionalChangeListener) {
                        listener.onConditionalChange(conditionalChangeData)
                    }
                } catch (e: Exception) {
                    XLog.e("${getSelfName()}checkError31", e)
                }
            }

            // The symbol comes from the envelope's "s" field and stays "" when s is missing. It is
            // passed along with the depth because the depth listeners are not keyed by symbol.
            ReceiveMsgType.PUSH_DEPTH_STEP -> {
                try {
                    var symbol = ""
                    if (jsonObjectRoot != null) {
                        try {
                            symbol = jsonObjectRoot.optString("s")!!
                        } catch (e: JSONException) {
                        }
                    }
                    val depthStep: DepthData = Gson().fromJson(
                        dataStr,
                        DepthData::class.java
                    )

                    for (listener in futureWebSocketClientDepthStepChangeListener) {
                        listener.onDepthChange(
                            symbol,
                            depthStep
                        )
                    }
                } catch (e: Exception) {
                    XLog.e("${getSelfName()}checkError32", e)
                }

            }

            // KLINE, IndexKLine and FairKLine are subscription replies, not bars. Each tells the
            // subscribe listeners which price type succeeded: NewPrice, IndexPrice and FairPrice
            // respectively. The payload is not read.
            ReceiveMsgType.KLINE -> {
                for (listener in futureWebSocketClientSubscribeKlineSuccessListener) {
                    listener.onKlineSubscribeSuccess(TriggerPriceType.NewPrice)
                }
            }

            ReceiveMsgType.IndexKLine -> {
                for (listener in futureWebSocketClientSubscribeKlineSuccessListener) {
                    listener.onKlineSubscribeSuccess(TriggerPriceType.IndexPrice)
                }
            }

            ReceiveMsgType.FairKLine -> {
                for (listener in futureWebSocketClientSubscribeKlineSuccessListener) {
                    listener.onKlineSubscribeSuccess(TriggerPriceType.FairPrice)
                }
            }

            // t is multiplied by 1000 before dispatch, so a pushed t of 60 reaches listeners as
            // 60000. dateType is rebuilt from the pushed interval through
            // DateType.getTypeByNewFuturesInterval. The three K-line push branches differ only in
            // the TriggerPriceType they pass, so a change to one should be made to all three.
            ReceiveMsgType.PUSH_KLINE -> {
                try {
                    val klineData: WsKLineData = Gson().fromJson(dataStr, WsKLineData::class.java)
                    klineData.t = klineData.t * 1000
                    klineData.dateType = DateType.getTypeByNewFuturesInterval(
                        klineData.interval
                    )
                    for (listener in futureWebSocketClientKlineChangeListener) {
                        listener.onKline(
                            klineData,
                            TriggerPriceType.NewPrice
                        )
                    }
                } catch (e: Exception) {
                    XLog.e("${getSelfName()}checkError34", e)
                }
            }

            // Same handling as PUSH_KLINE, but bars are tagged IndexPrice; its error log reuses
            // the checkError34 tag.
            ReceiveMsgType.PUSH_KLINE_INDEX -> {
                try {
                    val klineData: WsKLineData = Gson().fromJson(dataStr, WsKLineData::class.java)
                    klineData.t = klineData.t * 1000
                    klineData.dateType = DateType.getTypeByNewFuturesInterval(
                        klineData.interval
                    )
                    for (listener in futureWebSocketClientKlineChangeListener) {
                        listener.onKline(
                            klineData,
                            TriggerPriceType.IndexPrice
                        )
                    }
                } catch (e: Exception) {
                    XLog.e("${getSelfName()}checkError34", e)
                }
            }

            // Same handling again, tagged FairPrice; all three K-line branches log under the same
            // checkError34 tag.
            ReceiveMsgType.PUSH_KLINE_FAIR -> {
                try {
                    val klineData: WsKLineData = Gson().fromJson(dataStr, WsKLineData::class.java)
                    klineData.t = klineData.t * 1000
                    klineData.dateType = DateType.getTypeByNewFuturesInterval(
                        klineData.interval
                    )
                    for (listener in futureWebSocketClientKlineChangeListener) {
                        listener.onKline(
                            klineData,
                            TriggerPriceType.FairPrice
                        )
                    }
                } catch (e: Exception) {
                    XLog.e("${getSelfName()}checkError34", e)
                }
            }

            // As with depth, the symbol comes from the envelope's "s" field and defaults to "".
            ReceiveMsgType.PUSH_DEAL -> {
                try {
                    var symbol = ""
                    if (jsonObjectRoot != null) {
                        try {
                            symbol = jsonObjectRoot.optString("s")!!
                        } catch (e: JSONException) {
                        }
                    }
                    val deal: NewFutureRecentTradesData = Gson().fromJson(
                        dataStr,
                        NewFutureRecentTradesData::class.java
                    )
                    for (listener in futureWebSocketClientDealChangeListener) {
                        listener.onDealChange(
                            symbol,
                            deal
                        )
                    }
                } catch (e : Exception) {
                    XLog.e("${getSelfName()}checkError36",e)
                }

            }

            // Empty data returns before parsing. Otherwise the payload must map onto PriceEntity's
            // symbol and price fields.
            ReceiveMsgType.PUSH_FAIR_PRICE -> {
                if (TextUtils.isEmpty(dataStr)) {
                    return
                }
                try {
                    val priceEntity: PriceEntity = Gson().fromJson(dataStr, PriceEntity::class.java)
                    for (listener in futureWebSocketClientFairPriceChangeListener) {
                        listener.onPriceChange(priceEntity)
                    }
                } catch (e : Exception) {
                    XLog.e("${getSelfName()}checkError44",e)
                }
            }

            // Generic notifications are parsed as GenericNotifyData and go only to the
            // generic-notify listeners.
            ReceiveMsgType.PUSH_USER_GENERIC_NOTIFY -> {
                try {
                    val genericNotifyData: GenericNotifyData = Gson().fromJson(dataStr, GenericNotifyData::class.java)
                    for (listener in futureWebSocketClientPositionGenericNotifyChangeListener) {
                        listener.onGenericNotify(genericNotifyData)
                    }
                } catch (e: Exception) {
                    XLog.e("${getSelfName()}checkError41",e)
                }
            }

            else -> {

            }

        }
    }

    /**
     * The ping carries only the Ping method, because its null params are left out of the JSON.
     */
    override fun getPingMessage(): String {
        return getMsgStr(MessageType.Ping, null)
    }

    /**
     * Prefix for every log line from this class, for example "FuturesWS:true" after a successful
     * ticker send.
     */
    override fun getSelfName(): String {
        return "FuturesWS:"
    }

    /**
     * Builds the JSON for any outgoing message with a new Gson instance per call. The callers'
     * LinkedHashMap keeps params in insertion order, so subscribeKLine yields {"method": ...,
     * "params": {"symbol": ..., "interval": ...}}.
     */
    private fun getMsgStr(
        messageType: MessageType,
        param: Map<String, Any>?
    ): String {
        val entity = FuturesMsgEntity(
            messageType.method,
            param
        )
        return Gson().toJson(entity)
    }


    /**
     * Gson fills these fields by name from the fair-price data object; price is parsed as a
     * Double.
     */
    data class PriceEntity(
        val symbol : String,
        val price : Double
    )



    /**
     * The companion object is named INSTANCE. It creates the shared manager on first request, with
     * double-checked locking on the class object so that concurrent first calls make only one
     * instance.
     */
    companion object INSTANCE {
        private var selfFuturesInstance: FuturesWebSocketManager? =
            null

        /**
         * The JvmName makes Java callers see this getter as futuresWebSocketInstance(); its
         * default name would be getFuturesWebSocketInstance, which would clash with the function
         * below.
         */
        @get:JvmName("futuresWebSocketInstance")
        val futuresWebSocketInstance get() = getFuturesWebSocketInstance()

        /**
         * Returns the shared instance, creating it on the first call. The declared type is
         * nullable even though a value is always assigned before return, so Kotlin callers still
         * need a null check or a safe call.
         */
        fun getFuturesWebSocketInstance(): FuturesWebSocketManager? {
            if (selfFuturesInstance == null) {
                synchronized(FuturesWebSocketManager::class.java) {
                    if (selfFuturesInstance == null) {
                        selfFuturesInstance =
                            FuturesWebSocketManager()
                    }
                }
            }
            return selfFuturesInstance
        }
    }
}
