/*
 * Loads, cancels and edits three kinds of open futures orders: limit, take-profit/stop-loss
 * (TP/SL) and conditional (plan) orders. Every call builds an HttpProxy request, and an
 * ApiCallback sends the result back to the attached view, which may be null, so each callback
 * checks it first. The three loaders turn the response body into typed lists with Gson and pass
 * them to the view. The cancel and modify methods call showLoading(true) before sending and
 * showLoading(false) in onComplete. Success either shows a generic toast or calls a view method
 * made for that action. Failures always pass the server message to a fail toast.
 */
package com.dravera.ex.newfutures.list.openorders

import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OrderType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.newfutures.PriceType
import com.dravera.ex.newfutures.list.base.BaseFuturesListPresenter
import com.dravera.ex.newfutures.record.order.ConditionalStatus
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.valdanix.meet.util.StringUtil

/**
 * Sends no requests on its own; each method sends exactly one request and returns before the
 * callback fires.
 */
class OpenOrdersListPresenter : BaseFuturesListPresenter<IOpenOrdersView>() {

    /**
     * 请求限价委托数据
     */
    fun sendLimitRequest() {
        // Only the first page of up to 100 limit orders is asked for, and nothing here loads later
        // pages.
        val map = HashMap<String, String>().apply {
            put("page_num", "1")
            put("page_size", "100")
        }
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_LIMIT)
            .setMthod(HttpMethod.GET).setMap(map).setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // If the view has gone by the time the response arrives, the body is dropped
                    // without being parsed.
                    view?.let {
                        // The anonymous TypeToken subclass keeps the generic
                        // List<OpenOrderLimitData> type, so Gson builds typed elements instead of
                        // generic maps.
                        val type = object : TypeToken<List<OpenOrderLimitData>>() {}.type
                        val listData = Gson().fromJson<List<OpenOrderLimitData>>(t, type)
                        it.onLimitDataList(listData)
                    }
                }

                // The list loaders never show the loading indicator, so the failure path only
                // shows the message.
                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

            }).build().executeIt()
    }

    /**
     * 请求限价止盈止损列表数据
     */
    fun sendTPSLRequest() {
        // A null map means no query parameters go with this request, unlike the limit and
        // conditional loaders.
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_TP_SL_CURRENT)
            .setMthod(HttpMethod.GET).setMap(null).setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.let {
                        // Same parsing pattern as the limit loader, with OpenOrderTpSlData
                        // elements.
                        val type = object : TypeToken<List<OpenOrderTpSlData>>() {}.type
                        val listData = Gson().fromJson<List<OpenOrderTpSlData>>(t, type)
                        it.onTpSlDataList(listData)
                    }
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

            }).build().executeIt()
    }

    /**
     * 请求计划委托数据
     */
    fun sendConditionalRequest() {
        // The insertion order of the two entries is kept. Only conditional orders whose state
        // equals ConditionalStatus.NEW's typeValue, turned into a string, are asked for, up to 200
        // of them.
        val map = LinkedHashMap<String, String>().apply {
            put("states", ConditionalStatus.NEW.typeValue.toString())
            put("page_size", "200")
        }
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_CONDITIONAL)
            .setMthod(HttpMethod.GET).setMap(map).setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.let {
                        // Same parsing pattern, with OpenOrderConditionalData elements.
                        val type = object : TypeToken<List<OpenOrderConditionalData>>() {}.type
                        val listData = Gson().fromJson<List<OpenOrderConditionalData>>(t, type)
                        it.onConditionalDataList(listData)
                    }
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

            }).build().executeIt()
    }


    /**
     * 取消单个限价委托
     */
    fun cancelLimitOpenOrder(data: OpenOrderLimitData) {
        // The body comes from a one-element list holding only the order id, so this cancels just
        // that order.
        val params = ArrayList<Any?>().apply {
            add(data.orderId)
        }
        // Turned on before the request is built. It is turned off only in onComplete below.
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_LIMIT_CANCEL)
            .setMthod(HttpMethod.POST).setJsonRequest(true).setObjectParams(params)
            .setCallback(object : ApiCallback {
                // A single cancel only shows a generic success toast. The cancel-all methods call
                // their own view methods instead.
                override fun onNext(t: String) {
                    view?.let {
                        it.showSuccessToastMsg(it.context.getString(R.string.key_common_successful))
                    }
                }

                // Failure shows the server message. The loading indicator is still cleared in
                // onComplete.
                override fun onFailed(msg: String) {
                    view?.let {
                        it.showFailToastMsg(msg)
                    }

                }

                // Pairs with showLoading(true) above. Without it, the loading indicator would stay
                // on screen.
                override fun onComplete() {
                    view?.showLoading(false)
                }

            }).build().executeIt()
    }

    /**
     * 全部取消限价委托
     * @param symbol 币种，为空时不传
     */
    fun cancelAllLimitOpenOrder(symbol: String) {
        // A non-empty symbol limits the cancel to that symbol, for example symbol "X" gives
        // {symbol=X}. An empty symbol sends null params, so no symbol filter is sent.
        val map = if (!TextUtils.isEmpty(symbol)) {
            HashMap<String, String>().apply {
                put("symbol", symbol)
            }
        } else {
            null
        }
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_LIMIT_CANCEL_ALL)
            .setMthod(HttpMethod.POST).setJsonRequest(true).setObjectParams(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // Tells the view through a method made for this action, instead of the generic
                    // success toast.
                    view?.onCancelAllLimitOpenOrdersSuccessful()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }

    /**
     * 取消单个计划委托
     */
    fun cancelConditionalOpenOrder(data: OpenOrderConditionalData) {
        val params = ArrayList<Any?>().apply {
            // Unlike the limit cancel, the list holds an object pairing the order's symbol with
            // its id, turned into a Long to fit CancelConditionalRequestParams.orderId.
            add(CancelConditionalRequestParams(data.symbol, data.id.toLong()))
        }
        // Loading is on from here until onComplete.
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_CONDITIONAL_CANCEL)
            .setMthod(HttpMethod.POST).setJsonRequest(true).setObjectParams(params)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.let {
                        it.showSuccessToastMsg(it.context.getString(R.string.key_common_successful))
                    }
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }

            }).build().executeIt()
    }

    /**
     * 全部取消计划委托
     * @param symbol 币种，为空时不传
     */
    fun cancelAllConditionalOpenOrder(symbol: String) {
        // Same symbol rule as cancelAllLimitOpenOrder: an empty symbol gives null params.
        val map = if (!TextUtils.isEmpty(symbol)) {
            HashMap<String, String>().apply {
                put("symbol", symbol)
            }
        } else {
            null
        }
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_CONDITIONAL_CANCEL_ALL)
            .setMthod(HttpMethod.POST).setJsonRequest(true).setObjectParams(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // Uses the conditional-specific view method, so the view can tell this apart
                    // from the other cancel-all results.
                    view?.onCancelAllConditionalOpenOrdersSuccessful()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }

    /**
     * 取消单个止盈止损委托
     */
    fun cancelTpSlOpenOrder(data: OpenOrderTpSlData) {
        val params = ArrayList<Any?>().apply {
            // The TP/SL id is turned into a string and wrapped as stopPlanOrderId, a different
            // shape from the other two single-cancel bodies.
            add(CancelTpSlRequestParams(data.id.toString()))
        }
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_TP_SL_CANCEL)
            .setMthod(HttpMethod.POST).setJsonRequest(true).setObjectParams(params)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.let {
                        it.showSuccessToastMsg(it.context.getString(R.string.key_common_successful))
                    }
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }

            }).build().executeIt()
    }

    /**
     * 全部取消止盈止损委托
     * @param symbol 币种，为空时不传
     */
    fun cancelAllTpSlOpenOrder(symbol: String) {
        // Unlike the other two cancel-all methods, an empty symbol gives an empty map instead of
        // null, so a params object is always sent.
        val map = HashMap<String, String>().apply {
            if (!TextUtils.isEmpty(symbol)) {
                put("symbol", symbol)
            }
        }
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_TP_SL_CANCEL_ALL)
            .setMthod(HttpMethod.POST).setJsonRequest(true).setObjectParams(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.onCancelAllTpSlOpenOrdersSuccessful()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }

    /**
     * 发送计划委托订单参数修改请求
     */
    fun sendConditionalOrderChangeRequest(
        triggerPriceConfig: PriceConfig,
        orderPriceType: PriceType,
        orderPrice: String,
        qtyValue: String,
        currentFuturesCoin: OpenOrderConditionalData,
        currentQtyType: NumType
    ) {
        view?.showLoading(true)
        // Values are mixed types: ids and strings from the order, and type codes from the enums.
        // So the map is typed Any and sent with setMapObject.
        val map = LinkedHashMap<String, Any>()
        map["orderId"] = currentFuturesCoin.id
        // Any price type other than PriceType.Limit becomes a market order. For example,
        // PriceType.Limit becomes OrderType.Limit and every other value becomes OrderType.Market.
        val type = if (orderPriceType == PriceType.Limit) OrderType.Limit else OrderType.Market
        // The price key is left out when orderPrice is empty, for example for a market order with
        // no price typed in.
        if (!TextUtils.isEmpty(orderPrice)) {
            map["price"] = orderPrice
        }
        map["orderType"] = type.typeFlag
        map["symbol"] = currentFuturesCoin.symbol
        // The trigger price and its trend code both come from triggerPriceConfig. Trend is the
        // triggerType's type value.
        map["triggerPrice"] = triggerPriceConfig.price
        map["trend"] = triggerPriceConfig.triggerType.type
        // The quantity string is sent exactly as passed, with no formatting here.
        map["vol"] = qtyValue
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_CONDITIONAL_CHANGE)
            .setMthod(HttpMethod.POST).setJsonRequest(true).setMapObject(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.onConditionalOrderChangeSuccess()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }

    /**
     * 发送限价委托订单参数修改请求
     */
    fun sendLimitOrderChangeRequest(
        priceValue: String,
        qtyValue: String,
        orderId: String
    ) {
        view?.showLoading(true)
        // All three values are sent as the caller gave them. orderId is always put in, even when
        // it is empty.
        val map = LinkedHashMap<String, Any>()
        map["orderId"] = orderId
        map["price"] = priceValue
        map["vol"] = qtyValue
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_LIMIT_CHANGE)
            .setMthod(HttpMethod.POST).setJsonRequest(true).setMapObject(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.onLimitOrderChangeSuccessful()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }

    /**
     * 限价止盈止损参数修改请求
     */
    fun requestChangeLimitTpSl(
        coin: FuturesDataWrapper,
        tpConfig: FuturesOrderTpAndSlDialog2.CurrentResult,
        slConfig: FuturesOrderTpAndSlDialog2.CurrentResult,
        orderId: String
    ) {
        view?.showLoading(true)
        val map = LinkedHashMap<String, Any>()
        // An empty orderId is left out of the body instead of being sent as an empty value.
        if (!TextUtils.isEmpty(orderId)) {
            map["orderId"] = orderId
        }
        // Take-profit fields are sent only when the user typed something into that part of the
        // dialog. The value sent is triggerPrice, not inputContent, formatted to this coin's quote
        // precision.
        if (!TextUtils.isEmpty(tpConfig.inputContent)) {
            map["profitTrend"] = tpConfig.priceType.type
            val takeProfitPrice =
                tpConfig.triggerPrice
            val formatStr = StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                takeProfitPrice,
                NumType.Quote.getPrecision2(coin.coin)
            )
            map["takeProfitPrice"] = formatStr
        }
        // Same rule for stop-loss. If both inputs are empty, the body holds at most the orderId.
        if (!TextUtils.isEmpty(slConfig.inputContent)) {
            map["lossTrend"] = slConfig.priceType.type
            val stopLossPrice = slConfig.triggerPrice
            val formatStr = StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                stopLossPrice,
                NumType.Quote.getPrecision2(coin.coin)
            )
            map["stopLossPrice"] = formatStr
        }
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_TP_SL_MODIFY_ORDER)
            .setMthod(HttpMethod.POST).setJsonRequest(true).setMapObject(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.onLimitOrderTpSlChangeSuccess()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }


    /**
     * 计划委托止盈止损参数修改请求
     */
    fun requestChangeConditionalTpSl(
        coin: FuturesDataWrapper,
        tpConfig: FuturesOrderTpAndSlDialog2.CurrentResult,
        slConfig: FuturesOrderTpAndSlDialog2.CurrentResult,
        orderId: String
    ) {
        view?.showLoading(true)
        val map = LinkedHashMap<String, Any>()
        // Unlike the limit variant, orderId is always included, and the symbol from the coin
        // wrapper is added as well.
        map["orderId"] = orderId
        map["symbol"] = coin.coin.symbol
        // TP and SL use the same gating and quote-precision formatting as requestChangeLimitTpSl.
        if (!TextUtils.isEmpty(tpConfig.inputContent)) {
            map["profitTrend"] = tpConfig.priceType.type
            val takeProfitPrice =
                tpConfig.triggerPrice
            val formatStr = StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                takeProfitPrice,
                NumType.Quote.getPrecision2(coin.coin)
            )
            map["takeProfitPrice"] = formatStr
        }
        if (!TextUtils.isEmpty(slConfig.inputContent)) {
            map["lossTrend"] = slConfig.priceType.type
            val stopLossPrice = slConfig.triggerPrice
            val formatStr = StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                stopLossPrice,
                NumType.Quote.getPrecision2(coin.coin)
            )
            map["stopLossPrice"] = formatStr
        }
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_CONDITIONAL_TP_SL_CHANGE)
            .setMthod(HttpMethod.POST).setJsonRequest(true).setMapObject(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // Reports success through the same view method as the limit TP/SL change, so
                    // the view gets the same signal for both.
                    view?.onLimitOrderTpSlChangeSuccess()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }


    /**
     * Body element for cancelConditionalOpenOrder, pairing the order's symbol with its id as a
     * Long.
     */
    data class CancelConditionalRequestParams(
        val symbol: String,
        val orderId: Long
    )

    /**
     * Body element for cancelTpSlOpenOrder, carrying the TP/SL order id as a string.
     */
    data class CancelTpSlRequestParams(
        val stopPlanOrderId: String
    )

}
