/*
 * Keeps in-memory lists of a futures account's open limit orders, TP/SL orders, conditional orders
 * and positions, and turns them into filtered, sorted lists, totals and display rows for the view.
 * requestAllList fills the four lists by REST, and each reply clears and replaces its own list.
 * After onPageCreate registers the websocket listeners, each push is looked up in its list by key
 * and then added, patched or removed according to its status. Every such change ends in an
 * operation helper that tells the view to rebuild its list data. The other methods send edit,
 * cancel and cancel-all requests, show loading until the call completes, and report success or
 * failure to the view; onPageDestroy removes the same listener instances that onPageCreate added.
 */
package com.dravera.ex.newfutures.record.open

import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.LimitStopLossAndTakeProfitData
import com.dravera.ex.newfutures.LiquidateRiskData
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.NewFuturesPresenter
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.OrderType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.newfutures.PriceType
import com.dravera.ex.newfutures.TpSlOrderState
import com.dravera.ex.newfutures.list.openorders.BaseOpenOrder
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.OpenOrderType
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListPresenter
import com.dravera.ex.newfutures.list.openorders.OrderStateType
import com.dravera.ex.newfutures.list.positions.PositionChangeType
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.PositionState
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.newfutures.record.base.FuturesRecordBasePresenter
import com.dravera.ex.newfutures.record.order.ConditionalStatus
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2
import com.dravera.ex.ws.future.FuturesWebSocketManager
import com.dravera.ex.ws.future.listener.WsFutureConditionalOrderChangeListener
import com.dravera.ex.ws.future.listener.WsFutureLimitOrderChangeListener
import com.dravera.ex.ws.future.listener.WsFutureLimitTpSlChangeListener
import com.dravera.ex.ws.future.listener.WsFuturePositionChangeListener
import com.dravera.ex.ws.future.listener.WsFutureTPSLOrderChangeListener
import com.dravera.ex.ws.future.listener.WsFuturesPositionLiquidateRisk
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.ice.work.lib.utils.LogUtil
import com.valdanix.meet.util.StringUtil
import java.lang.reflect.Type
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The type arguments bind the base presenter to BaseOpenOrder rows and IFuturesOpenOrderView.
 * Every view call here goes through view?., so it is skipped whenever view is null.
 */
class FuturesOpenOrdersPresenter : FuturesRecordBasePresenter<BaseOpenOrder, IFuturesOpenOrderView>() {
    //限价单的
    val allLimitList: MutableList<OpenOrderLimitData> = mutableListOf()
    /**
     * Holds TP/SL orders loaded by requestTpSlOrder and patched by onTpSlOrderChange. convert and
     * getCurrentTpAndSlList also read this list to attach TP/SL orders to position rows.
     */
    val allTPSLList: MutableList<OpenOrderTpSlData> = mutableListOf()
    /**
     * Holds conditional orders requested with state NEW. Pushes remove an entry once it is
     * canceled, executed or failed.
     */
    val allConditionalList: MutableList<OpenOrderConditionalData> = mutableListOf()
    //持仓订单
    val allPositionList: MutableList<PositionShowData> = mutableListOf()
    /**
     * The listeners are kept in fields so that onPageDestroy removes the very instances
     * onPageCreate registered. Each one only forwards the pushed object to the matching presenter
     * method.
     */
    private var futuresTPSLOrderChangeListener: WsFutureTPSLOrderChangeListener =
        object : WsFutureTPSLOrderChangeListener {
            override fun onTpSlChange(order: OpenOrderTpSlData) {
                this@FuturesOpenOrdersPresenter.onTpSlOrderChange(order)
            }
        }
    /**
     * Forwards liquidation-risk pushes to onPositionLiquidateRiskChange, which matches them on
     * positionId and symbol.
     */
    private var futureLiquidateRiskListener: WsFuturesPositionLiquidateRisk = object : WsFuturesPositionLiquidateRisk {
        override fun onLiquidateRisk(data: LiquidateRiskData) {
            onPositionLiquidateRiskChange(data)
        }
    }
    private var futuresLimitOrderChangeListener: WsFutureLimitOrderChangeListener =
        object : WsFutureLimitOrderChangeListener {
            override fun onOrderChange(order: OpenOrderLimitData) {
                this@FuturesOpenOrdersPresenter.onLimitOrderChange(order)
            }
        }
    private val futureConditionalOrderChangeListener = object : WsFutureConditionalOrderChangeListener {
        override fun onConditionalChange(order: OpenOrderConditionalData) {
            onConditionalOrderChange(order)
        }
    }

    /**
     * A limit-order TP/SL push carries an orderId and new TP/SL values. The existing limit order
     * is found by orderId and changed in place; a push whose orderId is not in allLimitList is
     * dropped, never added.
     */
    private val futureLimitTpSlChangeListener = object : WsFutureLimitTpSlChangeListener {
        override fun onLimitTpSlChange(limitStopLossAndTakeProfitData: LimitStopLossAndTakeProfitData) {
            val value =
                findChoose(
                    limitStopLossAndTakeProfitData,
                    allLimitList
                )
            if (value != null) {
                // The stored entry itself is mutated and nothing new is inserted, so the size and
                // order of allLimitList stay the same.
                value.value.modifyTpSl(limitStopLossAndTakeProfitData)
                operationLimit()
            }
        }
    }

    private val futurePositionChangeListener = object : WsFuturePositionChangeListener {
        override fun onPositionChange(positionData: PositionsData) {
            this@FuturesOpenOrdersPresenter.onPositionChange(positionData)
        }
    }

    /**
     * Sums totalVol over positions of the given symbol; a null openType counts both sides. For
     * example, a long of 3 and a short of 2 on one symbol give 5.0 with null and 3.0 with the long
     * type. No match gives 0.0.
     */
    fun getTotalVol(symbol: String, openType: OpenType?): Double {
        val filter = allPositionList.filter {
            it.originData.symbol == symbol && (openType == null || openType == it.originData.openType_2)
        }
        return filter.fold(0.0) { sum, item -> sum + item.originData.totalVol }
    }

    /**
     * Uses the same filter shape as getTotalVol: the symbol must match, and a null side means any
     * side. It returns a new list, so callers cannot reorder allLimitList through it.
     */
    fun getLimitList(symbol: String, futureSide: FuturesSide?): List<OpenOrderLimitData> {
        return allLimitList.filter { it.symbol == symbol && (futureSide == null || futureSide == it.openSide) }
    }

    /**
     * Fetches leverage data for the order's symbol and passes the view the first entry whose open
     * type and symbol both match the order. When no entry matches, the view is not called.
     */
    fun requestFuturesLvgByLimitOrder(data: OpenOrderLimitData) {
        requestFuturesRiskLimit(data.symbol, object : NewFuturesPresenter.RiskLimitListener {
            override fun onLeverageData(list: List<MarginLeverageData>) {
                list.firstOrNull { it.openType_2 == data.orderOpenType && it.symbol == data.symbol }?.let {
                    view?.onLimitOpenOrderMarginLeverage(data, it)
                }
            }
        })
    }

    /**
     * Sends an edit of a conditional order. The order type is Limit only for PriceType.Limit and
     * Market otherwise. price is put in the body only when non-empty, so a market edit can pass an
     * empty string. The linked map keeps the keys in insertion order. Loading is shown before the
     * call and cleared in onComplete.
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
        val map = linkedMapOf<String, Any>()
        map["orderId"] = currentFuturesCoin.id
        val type = if (orderPriceType == PriceType.Limit) OrderType.Limit else OrderType.Market
        if (!TextUtils.isEmpty(orderPrice)) {
            map["price"] = orderPrice
        }
        map["orderType"] = type.typeFlag
        map["symbol"] = currentFuturesCoin.symbol
        // triggerPrice and trend both come from the same PriceConfig: its price and its
        // triggerType flag.
        map["triggerPrice"] = triggerPriceConfig.price
        //上涨还是下跌的type
        map["trend"] = triggerPriceConfig.triggerType.type
        map["vol"] = qtyValue
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_OPEN_ORDER_CONDITIONAL_CHANGE)
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setMapObject(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // Only the view is told of success. allConditionalList is not changed here;
                    // onConditionalOrderChange is what updates it.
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

    override fun getRequestUrl(): String {
        return ""
    }

    override fun needSymbolParams(): Boolean {
        return false
    }

    override fun parseType(): Type {
        return object : TypeToken<List<Any>>() {}.type
    }

    //取消所有止盈止损
    fun cancelAllTpSlOpenOrder(symbol: String) {
        // With an empty symbol the map is sent empty, with no symbol key. Otherwise the symbol is
        // the only parameter.
        val map = hashMapOf<String, String>()
        if (!TextUtils.isEmpty(symbol)) {
            map["symbol"] = symbol
        }
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_OPEN_ORDER_TP_SL_CANCEL_ALL)
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setObjectParams(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // Success is only reported to the view. allTPSLList is not cleared here, while
                    // the single-order cancels call refresh().
                    view?.onCancelAllTpSlOpenOrdersSuccessful()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            })
            .build().executeIt()
    }


    //取消所有条件单
    fun cancelAllConditionalOpenOrder(symbol: String) {
        // Here map stays null when symbol is empty and is passed to setObjectParams as null.
        // cancelAllTpSlOpenOrder passes an empty map in that case.
        var map: HashMap<String, String>? = null;
        if (!TextUtils.isEmpty(symbol)) {
            map = hashMapOf()
            map["symbol"] = symbol
        }
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_OPEN_ORDER_CONDITIONAL_CANCEL_ALL)
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setObjectParams(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.onCancelAllConditionalOpenOrdersSuccessful()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            })
            .build().executeIt()
    }

    //条件订单修改止盈止损
    fun requestChangeConditionalTpSl(
        coin: FuturesDataWrapper,
        tpConfig: FuturesOrderTpAndSlDialog2.CurrentResult,
        slConfig: FuturesOrderTpAndSlDialog2.CurrentResult,
        orderId: String, symbol: String
    ) {
        // Each side of the TP/SL is optional. A side's trend and price go into the body only when
        // that side's dialog input is non-empty, so leaving one side empty omits both of its keys.
        // Prices are formatted to the contract's quote precision without scientific notation.
        view?.showLoading(true)
        val map = linkedMapOf<String, Any>()
        map["orderId"] = orderId
        map["symbol"] = symbol
        if (!TextUtils.isEmpty(tpConfig.inputContent)) {
            map["profitTrend"] = tpConfig.priceType.type
            // The value sent is triggerPrice. inputContent only decides whether this side is sent
            // at all.
            map["takeProfitPrice"] = StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                tpConfig.triggerPrice,
                NumType.Quote.getPrecision2(coin.coin)
            )
        }
        if (!TextUtils.isEmpty(slConfig.inputContent)) {
            map["lossTrend"] = slConfig.priceType.type
            map["stopLossPrice"] = StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                slConfig.triggerPrice,
                NumType.Quote.getPrecision2(coin.coin)
            )
        }

        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_CONDITIONAL_TP_SL_CHANGE)
            .setJsonRequest(true).setMapObject(map).setMthod(HttpMethod.POST)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // This shares its success callback with requestChangeLimitTpSl, so the view
                    // gets the same call for a conditional or a limit TP/SL edit.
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
     * Follows the same body rules as requestChangeConditionalTpSl, except that no symbol is sent
     * and orderId is left out when empty.
     */
    fun requestChangeLimitTpSl(
        coin: FuturesDataWrapper,
        tpConfig: FuturesOrderTpAndSlDialog2.CurrentResult,
        slConfig: FuturesOrderTpAndSlDialog2.CurrentResult,
        orderId: String
    ) {
        view?.showLoading(true)
        val map = linkedMapOf<String, Any>()
        if (!TextUtils.isEmpty(orderId)) {
            map["orderId"] = orderId
        }
        if (!TextUtils.isEmpty(tpConfig.inputContent)) {
            map["profitTrend"] = tpConfig.priceType.type
            map["takeProfitPrice"] = StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                tpConfig.triggerPrice,
                NumType.Quote.getPrecision2(coin.coin)
            )
        }
        if (!TextUtils.isEmpty(slConfig.inputContent)) {
            map["lossTrend"] = slConfig.priceType.type
            map["stopLossPrice"] = StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                slConfig.triggerPrice,
                NumType.Quote.getPrecision2(coin.coin)
            )
        }

        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_TP_SL_MODIFY_ORDER)
            .setJsonRequest(true).setMapObject(map).setMthod(HttpMethod.POST)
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


    //取消所有限价单
    fun cancelAllLimitOpenOrder(symbol: String) {
        // As in cancelAllConditionalOpenOrder, an empty symbol leaves the params null, and a
        // non-empty one becomes the only key.
        var map: HashMap<String, String>? = null;
        if (!TextUtils.isEmpty(symbol)) {
            map = hashMapOf()
            map["symbol"] = symbol
        }
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_OPEN_ORDER_LIMIT_CANCEL_ALL)
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setObjectParams(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.onCancelAllLimitOpenOrdersSuccessful()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            })
            .build().executeIt()
    }

    //取消限价单
    fun cancelLimitOpenOrder(data: OpenOrderLimitData) {
        // The body is a JSON array of order ids; this sends a one-element array with this order's
        // id.
        val list = arrayListOf<Any>()
        list.add(data.orderId)
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_OPEN_ORDER_LIMIT_CANCEL)
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setObjectParams(list)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // The toast text needs the view's context, so it is read inside let, where the
                    // view is non-null.
                    view?.let { it.showSuccessToastMsg(it.context.getString(R.string.key_common_successful)) }
                    // refresh() comes from the base presenter. allLimitList itself is not edited
                    // here.
                    refresh()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            })
            .build().executeIt()
    }

    /**
     * Conditional orders compare openType_2, where limit orders compare orderOpenType; otherwise
     * this matches requestFuturesLvgByLimitOrder.
     */
    fun requestFuturesLvgByConditionalOrder(data: OpenOrderConditionalData) {
        requestFuturesRiskLimit(data.symbol, object : NewFuturesPresenter.RiskLimitListener {
            override fun onLeverageData(list: List<MarginLeverageData>) {
                list.firstOrNull { it.openType_2 == data.openType_2 && it.symbol == data.symbol }?.let {
                    view?.onConditionOpenOrderMarginLeverage(data, it)
                }
            }
        })
    }

    /**
     * Shared GET for the leverage data of one symbol. The reply is parsed as a list of
     * MarginLeverageData and passed whole to the listener, which picks its own entry. This method
     * shows and clears loading itself, so callers do not.
     */
    private fun requestFuturesRiskLimit(symbol: String, listener: NewFuturesPresenter.RiskLimitListener) {
        var map = hashMapOf<String, String>()
        map["symbol"] = symbol
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_LVG).setMthod(HttpMethod.GET)
            .setMap(map).setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val type = object : TypeToken<ArrayList<MarginLeverageData>>() {}.type
                    val list: List<MarginLeverageData> = Gson().fromJson(t, type)
                    listener.onLeverageData(list)
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    super.onComplete()
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }

    //取消条件订单
    fun cancelConditionalOpenOrder(data: OpenOrderConditionalData) {
        val list = arrayListOf<Any>()
        // Each array entry pairs the symbol with the id converted to Long.
        list.add(OpenOrdersListPresenter.CancelConditionalRequestParams(data.symbol, data.id.toLong()))
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_OPEN_ORDER_CONDITIONAL_CANCEL)
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setObjectParams(list)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.let { it.showSuccessToastMsg(it.context.getString(R.string.key_common_successful)) }
                    refresh()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            })
            .build().executeIt()
    }

    //取消止盈止损订单
    fun cancelTpSlOpenOrder(data: OpenOrderTpSlData) {
        val list = arrayListOf<Any>()
        // A TP/SL cancel entry carries only the id, as a string.
        list.add(OpenOrdersListPresenter.CancelTpSlRequestParams(data.id.toString()))
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_OPEN_ORDER_TP_SL_CANCEL)
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setObjectParams(list)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.let { it.showSuccessToastMsg(it.context.getString(R.string.key_common_successful)) }
                    refresh()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            })
            .build().executeIt()
    }


    //爆仓风险推送
    fun onPositionLiquidateRiskChange(data: LiquidateRiskData) {
        // The push is matched on both positionId and symbol. A push for a position not in
        // allPositionList is ignored, never added.
        val value: IndexedValue<PositionShowData>? = findChoose(data, allPositionList)
        if (value != null) {
            val coin = view?.getFuturesCoinBySymbol(value.value.originData.symbol)
            // Ratio and liquidation prices are formatted with the contract's price scale. It falls
            // back to 4 decimals when the view is gone or has no coin for the symbol.
            value.value.setMarginRatioAndLiqPrice(
                data.ratio, data.liqPri, data.bonusLiqPri,
                coin?.coin?.priceScale() ?: 4
            )
            operationPositionList(PositionChangeType.LiqPriceUpdate)
        }
    }

    /**
     * Unlike the order helpers, this does not ask the view to update the open-order count. It only
     * resets list data and passes the kind of change.
     */
    private fun operationPositionList(type: PositionChangeType) {
        view?.needSetListData()
        view?.onPositionUpdate(type)
    }

    //持仓信息推送
    fun onPositionChange(positionData: PositionsData) {
        // Logs the whole push as JSON before it is matched.
        LogUtil.d("onPositionChange", "data:" + Gson().toJson(positionData))
        val value: IndexedValue<PositionShowData>? = findChoose(positionData, allPositionList)
        if (value != null) {
            // For a known position, HOLDING refreshes its fields and CLOSED removes it. Any other
            // status leaves it unchanged.
            when (positionData.positionStatus) {
                PositionState.HOLDING -> {
                    //更新数据
                    value.value.modifyFiled(positionData, convert(positionData))
                    operationPositionList(PositionChangeType.HoldPositionUpdate)
                }
                PositionState.CLOSED -> {
                    allPositionList.remove(value.value)
                    operationPositionList(PositionChangeType.HoldPositionRemove)
                }
                else -> {}
            }
        } else {
            // For an unknown position, only HOLDING adds a row. So a CLOSED push for a position
            // that was never loaded does nothing.
            when (positionData.positionStatus) {
                PositionState.HOLDING -> {
                    allPositionList.add(convert(positionData))
                    operationPositionList(PositionChangeType.HoldPositionAdd)
                }
                else -> {}
            }
        }
    }

    //条件订单监听
    fun onConditionalOrderChange(data: OpenOrderConditionalData) {
        // Orders are matched by id. For a known order, CANCELED, EXECUTED and FAILED remove it and
        // NEW patches it in place. An unknown order is added only when its status is NEW. Every
        // handled case calls operationCondition, so the view recounts and rebuilds.
        val value = findChoose(data, allConditionalList)
        if (value != null) {
            when (data.orderStatus) {
                ConditionalStatus.CANCELED -> {
                    //撤单
                    allConditionalList.remove(value.value)
                    operationCondition()
                }
                ConditionalStatus.EXECUTED -> {
                    //条件触发
                    allConditionalList.remove(value.value)
                    operationCondition()
                }
                ConditionalStatus.NEW -> {
                    //update
                    value.value.modify(data)
                    operationCondition()
                }
                ConditionalStatus.FAILED -> {
                    allConditionalList.remove(value.value)
                    operationCondition()
                }
                else -> {}
            }
        } else {
            when (data.orderStatus) {
                ConditionalStatus.NEW -> {
                    //add
                    allConditionalList.add(data)
                    operationCondition()
                }
                else -> {}
            }
        }
    }

    //限价监听
    fun onLimitOrderChange(data: OpenOrderLimitData) {
        // Limit orders follow the same pattern, keyed by orderId: CANCELLED and FINISHED remove,
        // and WAIT patches a known order or appends an unknown one. Display order comes from the
        // getShow sorts, not from list position.
        val value = findChoose(data, allLimitList)
        if (value != null) {
            when (data.orderStatus) {
                OrderStateType.CANCELLED -> {
                    //撤单
                    allLimitList.remove(value.value)
                    operationLimit()
                }
                OrderStateType.FINISHED -> {
                    allLimitList.remove(value.value)
                    operationLimit()
                }
                OrderStateType.WAIT -> {
                    value.value.modify(data)
                    operationLimit()
                }
                else -> {}
            }
        } else {
            when (data.orderStatus) {
                OrderStateType.WAIT -> {
                    allLimitList.add(data)
                    operationLimit()
                    if (data.dealVol > 0) {
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Registers all six push listeners on the shared websocket instance. When that instance is
     * null, nothing is registered by this call.
     */
    fun onPageCreate() {
        FuturesWebSocketManager.futuresWebSocketInstance?.apply {
            this.addLiquidateRiskListener(futureLiquidateRiskListener)
            this.addTpSlOrderChangeListener(futuresTPSLOrderChangeListener)
            this.addLimitOrderChangeListener(futuresLimitOrderChangeListener)
            this.addConditionalOrderChangeListener(futureConditionalOrderChangeListener)
            this.addLimitTpSlListener(futureLimitTpSlChangeListener)
            this.addPositionChangeListener(futurePositionChangeListener)
        }
    }

    /**
     * Removes the same six instances onPageCreate added. When the websocket instance is null at
     * this point, nothing is removed.
     */
    fun onPageDestroy() {
        FuturesWebSocketManager.futuresWebSocketInstance?.apply {
            this.removeLiquidateRiskListener(futureLiquidateRiskListener)
            this.removeTpSlOrderChangeListener(futuresTPSLOrderChangeListener)
            this.removeLimitOrderChangeListener(futuresLimitOrderChangeListener)
            this.removeConditionalOrderChangeListener(futureConditionalOrderChangeListener)
            this.removeLimitTpSlListener(futureLimitTpSlChangeListener)
            this.removePositionChangeListener(futurePositionChangeListener)
        }
    }

    /**
     * With a symbol, a filtered copy is sorted. With an empty symbol, allConditionalList itself is
     * sorted in place, so the shared list's order changes as well. The newest updateTime comes
     * first, and lists of 0 or 1 items skip the sort.
     */
    fun getShowConditionalOpenOrderListData(currentRequestFuturesSymbol: String): List<OpenOrderConditionalData> {
        val list = if (!TextUtils.isEmpty(currentRequestFuturesSymbol)) {
            //局部
            getConditional(currentRequestFuturesSymbol)
        } else {
            //全部
            allConditionalList
        }
        if (list.size > 1) {
            list.sortByDescending { it.updateTime }
        }
        return list
    }

    /**
     * Same rules as the conditional getter: an empty symbol sorts allLimitList itself in place,
     * newest updateTime first.
     */
    fun getShowLimitOpenOrderListData(currentRequestFuturesSymbol: String): List<OpenOrderLimitData> {
        val list = if (!TextUtils.isEmpty(currentRequestFuturesSymbol)) {
            //局部
            getLimitSymbolList(currentRequestFuturesSymbol)
        } else {
            //全部
            allLimitList
        }
        if (list.size > 1) {
            list.sortByDescending { it.updateTime }
        }
        return list
    }

    /**
     * Same rules again: an empty symbol reorders allTPSLList in place, while a symbol sorts a
     * filtered copy.
     */
    fun getShowTpSlOpenOrderListData(currentRequestFuturesSymbol: String): List<OpenOrderTpSlData> {
        val list = if (!TextUtils.isEmpty(currentRequestFuturesSymbol)) {
            //局部
            getTpSlSymbolList(currentRequestFuturesSymbol)
        } else {
            //全部
            allTPSLList
        }
        if (list.size > 1) {
            list.sortByDescending { it.updateTime }
        }
        return list
    }

    /**
     * Each findChoose overload returns the first entry whose key matches, paired with its index,
     * or null. Callers use only the value. Position pushes are keyed by originData.id.
     */
    private fun findChoose(
        updateData: PositionsData,
        originList: List<PositionShowData>
    ): IndexedValue<PositionShowData>? {
        return originList.withIndex().firstOrNull { it.value.originData.id == updateData.id }
    }

    private fun findChoose(updateData: OpenOrderLimitData, originList: List<OpenOrderLimitData>): IndexedValue<OpenOrderLimitData>? {
        return originList.withIndex().firstOrNull { it.value.orderId == updateData.orderId }
    }

    private fun findChoose(updateData: OpenOrderConditionalData, originList: List<OpenOrderConditionalData>):
            IndexedValue<OpenOrderConditionalData>? {
        return originList.withIndex().firstOrNull { it.value.id == updateData.id }
    }

    private fun findChoose(updateData: OpenOrderTpSlData, originList: List<OpenOrderTpSlData>):
            IndexedValue<OpenOrderTpSlData>? {
        return originList.withIndex().firstOrNull { it.value.id == updateData.id }
    }

    /**
     * Limit TP/SL pushes share the orderId key with limit orders, so both reach the same entry in
     * allLimitList.
     */
    private fun findChoose(
        updateData: LimitStopLossAndTakeProfitData,
        originList: List<OpenOrderLimitData>
    ): IndexedValue<OpenOrderLimitData>? {
        return originList.withIndex().firstOrNull { it.value.orderId == updateData.orderId }
    }

    private fun findChoose(
        updateData: LiquidateRiskData,
        originList: List<PositionShowData>
    ): IndexedValue<PositionShowData>? {
        return originList.withIndex().firstOrNull {
            it.value.originData.id == updateData.positionId && it.value.originData.symbol == updateData.symbol
        }
    }

    /**
     * The per-symbol helpers return new mutable copies. This lets the getShow methods sort them
     * without touching the source lists.
     */
    private fun getLimitSymbolList(symbol: String): MutableList<OpenOrderLimitData> {
        return allLimitList.filter { it.symbol == symbol }.toMutableList()
    }

    private fun getTpSlSymbolList(symbol: String): MutableList<OpenOrderTpSlData> {
        return allTPSLList.filter { it.symbol == symbol }.toMutableList()
    }

    private fun getConditional(symbol: String): MutableList<OpenOrderConditionalData> {
        return allConditionalList.filter { it.symbol == symbol }.toMutableList()
    }

    /**
     * Concatenates limit, TP/SL and conditional orders for one symbol, in that order. The later
     * sort by selfUpdateTime is stable, so entries with equal times keep this order.
     */
    private fun getAllSymbolList(symbol: String): MutableList<BaseOpenOrder> {
        val list = arrayListOf<BaseOpenOrder>()
        val limitSymbolList = getLimitSymbolList(symbol)
        val tpSlSymbolList = getTpSlSymbolList(symbol)
        val conditional = getConditional(symbol)
        list.addAll(limitSymbolList)
        list.addAll(tpSlSymbolList)
        list.addAll(conditional)
        return list
    }

    //全部的数据集合：限价、止盈止损、条件单
    fun getShowAllOpenOrderListData(currentRequestFuturesSymbol: String): List<BaseOpenOrder> {
        // An empty symbol builds a fresh combined list. Unlike the per-type getters, this getter
        // never reorders a shared list.
        val list = if (!TextUtils.isEmpty(currentRequestFuturesSymbol)) {
            //局部
            getAllSymbolList(currentRequestFuturesSymbol)
        } else {
            //全部
            val arrayList = arrayListOf<BaseOpenOrder>()
            arrayList.addAll(allLimitList)
            arrayList.addAll(allTPSLList)
            arrayList.addAll(allConditionalList)
            arrayList
        }
        if (list.size > 1) {
            list.sortByDescending { it.selfUpdateTime }
        }
        return list
    }

    /**
     * The three operation helpers differ only in the order type passed to checkOrderTpSlOrder.
     * Each one updates the count, then resets list data, then runs the type check, in that order.
     */
    private fun operationTpSl() {
        view?.updateOpenOrderCount()
        view?.needSetListData()
        view?.checkOrderTpSlOrder(OpenOrderType.TpOrSl)
    }

    private fun operationLimit() {
        view?.updateOpenOrderCount()
        view?.needSetListData()
        view?.checkOrderTpSlOrder(OpenOrderType.Limit)
    }

    private fun operationCondition() {
        view?.updateOpenOrderCount()
        view?.needSetListData()
        view?.checkOrderTpSlOrder(OpenOrderType.Conditional)
    }

    //判断是否存在仓位止盈止损单
    fun checkPositionTpSlOrderIsExist(data: OpenOrderTpSlData): Boolean {
        // Matches by id only, whatever the symbol or position.
        return allTPSLList.any { it.id == data.id }
    }

    //止盈止损
    fun onTpSlOrderChange(data: OpenOrderTpSlData) {
        // New patches a known TP/SL order or adds an unknown one. Canceled, Triggered and
        // NotTriggered remove a known one. The tp list that convert handed to a position row is a
        // filtered copy, so removals here do not reach it until that position is converted again.
        val value = findChoose(data, allTPSLList)
        if (value != null) {
            when (data.orderStatus) {
                TpSlOrderState.New -> {
                    value.value.modify(data)
                    operationTpSl()
                }
                TpSlOrderState.Canceled -> {
                    allTPSLList.remove(value.value)
                    operationTpSl()
                }
                TpSlOrderState.Triggered -> {
                    allTPSLList.remove(value.value)
                    operationTpSl()
                }
                TpSlOrderState.NotTriggered -> {
                    allTPSLList.remove(value.value)
                    operationTpSl()
                }
                else -> {}
            }
        } else {
            when (data.orderStatus) {
                TpSlOrderState.New -> {
                    allTPSLList.add(data)
                    operationTpSl()
                }
                else -> {}
            }
        }
    }

    /**
     * Issues the four loads one after another, and each reply replaces one list wholesale. convert
     * reads allTPSLList as it stands when the position reply is handled. So whether the TP/SL
     * reply has landed by then decides which TP/SL orders a position row gets.
     */
    fun requestAllList() {
        requestLimitOrder()
        requestPositionOrder()
        requestConditionOrder()
        requestTpSlOrder()
    }

    private fun requestLimitOrder() {
        var map = hashMapOf<String, String>()
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_LIMIT)
            .setMthod(HttpMethod.GET).setMap(map).setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val fromJson = Gson().fromJson<List<OpenOrderLimitData>>(
                        t,
                        object : TypeToken<List<OpenOrderLimitData>>() {}.type
                    )
                    // clear then addAll replaces the whole list, dropping any orders that pushes
                    // added in the meantime. An empty array leaves the list empty.
                    allLimitList.clear()
                    allLimitList.addAll(fromJson)
                    operationLimit()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }
            }).build().executeIt()
    }

    /**
     * Builds the display row for one position from the view's coin and ticker data. When the view
     * or coin is missing, amount shows "--", prices use 4 decimals, and fairPrice and faceValue
     * are 0.0, which makes the PNL amount 0.
     */
    private fun convert(originData: PositionsData): PositionShowData {
        val coin = view?.getFuturesCoinBySymbol(originData.symbol)
        val numQuote = StringUtil.getInstance().addParenthesis(coin?.coin?.quote())
        val showShouldMarginQuoteNum =
            StringUtil.getInstance().addParenthesis(view?.getCurrentNumTypeStr(coin?.coin))
        val numType = view?.currentPageNumType()

        val amount = if (numType == null || coin == null) {
            "--"
        } else {
            // Converts the position size from contracts into the page's chosen unit, using face
            // value and current price. It then formats the result to that unit's precision.
            val vol = FuturesUtil.getQtyAmount(
                NumType.Cont,
                numType,
                coin.coin.faceValue(),
                coin.ticker.curPrice,
                originData.totalVol
            )
            StringUtil.getInstance().prePrecisionToString2(vol, numType.getPrecision3(coin.coin))
        }
        val priceScale = coin?.coin?.priceScale() ?: 4
        // Initial margin is first formatted to 4 decimals and then passed through preStatisc at 4
        // again.
        val im = StringUtil.getInstance().preStatisc(
            StringUtil.getInstance().formatDecimal(originData.im, 4),
            4
        )
        // The ratio is a fraction. For example, 0.0325 times 100 is formatted to 3.25 with 2
        // decimals, and "%" is appended.
        val ratio =
            StringUtil.getInstance().plus(
                *arrayOf(
                    StringUtil.getInstance().formatDecimalToString(originData.ratio * 100, 2),
                    "%"
                )
            )
        val holdAvgPrice = StringUtil.getInstance().preStatisc(originData.holdAvgPrice, priceScale)
        val fairPrice = coin?.ticker?.fairPrice ?: 0.0
        val fairPriceStr = StringUtil.getInstance().preStatisc(fairPrice, priceScale)
        val liqPri = StringUtil.getInstance().preStatisc(originData.liqPri, priceScale)
        val bonusLiqPri = StringUtil.getInstance().preStatisc(originData.bonusLiqPri ?: 0.0, priceScale)

        // Picks the TP/SL orders tied to this position by id, side and symbol, read from
        // allTPSLList at this moment.
        val tp = getCurrentTpAndSlList(originData)
        // PNL uses the ticker's fair price as the close price. The Triple supplies the amount
        // string, the percent string and the raw amount.
        val calculatePNL =
            calculatePNL(
                originData.leverage,
                originData.holdAvgPrice,
                fairPrice,
                originData.openType_2,
                coin?.coin?.faceValue() ?: 0.0,
                originData.totalVol,
                originData.oim
            )


        val dataShow =
            PositionShowData(
                originData, originData.showSymbol, originData.openType_2,
                originData.marginMode,
                originData.leverage.toString(),
                numQuote, calculatePNL.first, calculatePNL.second,
                showShouldMarginQuoteNum,
                amount, numQuote, im, ratio,
                holdAvgPrice, fairPrice, fairPriceStr, liqPri, bonusLiqPri,
                originData.isAutoAddMargin,
                tp, calculatePNL.third
            )
        return dataShow
    }


    /**
     * Computes unrealised PNL for a position closed at closePrice. Example: long, open 100, close
     * 110, faceValue 0.01, 5 contracts, leverage 10. Then value = 10 and amount = 10 × 0.01 × 5 =
     * 0.5, shown with 4 decimals and a leading +. The percent is 10/100 × 10 × 100 = 100, shown
     * with 2 decimals and %. For a short the difference is reversed, so the same prices give −0.5
     * and −100.
     */
    fun calculatePNL(
        leverage: Int,
        openAvgPrice: Double,
        closePrice: Double,
        openType: OpenType,
        faceValue: Double,
        cont: Double, oim: Double
    ): Triple<String, String, Double> {
        // Guards the divide by open below, since BigDecimal division by zero throws. A zero open
        // price returns a zero result instead.
        if (openAvgPrice == 0.0) {
            return Triple("0", "0%", 0.0)
        }
        val open = BigDecimal(StringUtil.getInstance().preStatics(openAvgPrice))
        val close = BigDecimal(StringUtil.getInstance().preStatics(closePrice))
        val value = if (openType == OpenType.Long) {
            close.subtract(open)
        } else {
            open.subtract(close)
        }
        // Uses scale 20 with rounding mode 4, which is BigDecimal's HALF_UP constant, before
        // converting back to double.
        val amountFuture = value.multiply(BigDecimal(StringUtil.getInstance().preStatics(faceValue, 20)))
            .multiply(BigDecimal(StringUtil.getInstance().preStatics(cont, 20))).setScale(20, 4)
            .toDouble()
        val amount = StringUtil.getInstance().formatDecimalToString(amountFuture, 4, true)
        // Return on margin is the relative move, rounded half-up to 8 decimals, times leverage ×
        // 100.
        val pnl =
            value.divide(open, 8, RoundingMode.HALF_UP)
                .multiply(BigDecimal(leverage * 100))

        var pnlStr = StringUtil.getInstance().plus(
            *arrayOf(
                StringUtil.getInstance()
                    .formatDecimalToString(pnl.toDouble(), 2), "%"
            )
        )
        var amountResult = amount
        // The + sign is added to both strings only when the amount is positive, judged by
        // amountFuture rather than pnl. A zero amount gets no sign.
        if (amountFuture > 0) {
            amountResult = "+$amountResult"
            pnlStr = "+$pnlStr"
        }
        return Triple(amountResult, pnlStr, amountFuture)
    }


    /**
     * Links TP/SL orders to a position by comparing the string positionId with the position id's
     * toString, plus side and symbol. It returns a copy.
     */
    fun getCurrentTpAndSlList(data: PositionsData): List<OpenOrderTpSlData> {
        return this.allTPSLList.filter {
            it.positionId == data.id.toString() &&
                    data.openType_2 == it.openType_2 && it.symbol == data.symbol
        }.toMutableList()
    }

    /**
     * Every loaded position goes through convert, so each row depends on the view's coin and
     * ticker data at the moment the reply is handled.
     */
    private fun requestPositionOrder() {
        var map = hashMapOf<String, String>()
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_POSITION)
            .setMthod(HttpMethod.GET).setMap(map).setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val fromJson = Gson().fromJson<List<PositionsData>>(
                        t,
                        object : TypeToken<List<PositionsData>>() {}.type
                    )
                    allPositionList.clear()
                    for (data in fromJson) {
                        allPositionList.add(convert(data))
                    }
                    operationTpSl()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }
            }).build().executeIt()
    }

    private fun requestConditionOrder() {
        var map = hashMapOf<String, String>()
        // Only NEW conditional orders are requested, with page_size 200. Whatever the reply
        // contains replaces the list.
        map["states"] = ConditionalStatus.NEW.typeValue.toString()
        map["page_size"] = 200.toString()
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_CONDITIONAL)
            .setMthod(HttpMethod.GET).setMap(map).setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val fromJson = Gson().fromJson<List<OpenOrderConditionalData>>(
                        t,
                        object : TypeToken<List<OpenOrderConditionalData>>() {}.type
                    )
                    allConditionalList.clear()
                    allConditionalList.addAll(fromJson)
                    operationCondition()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }
            }).build().executeIt()
    }

    private fun requestTpSlOrder() {
        var map = hashMapOf<String, String>()
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_TP_SL_CURRENT)
            .setMthod(HttpMethod.GET).setMap(map).setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val fromJson = Gson().fromJson<List<OpenOrderTpSlData>>(
                        t,
                        object : TypeToken<List<OpenOrderTpSlData>>() {}.type
                    )
                    allTPSLList.clear()
                    allTPSLList.addAll(fromJson)
                    operationTpSl()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }
            }).build().executeIt()
    }

    /**
     * Filters positions by margin mode into a new list, so callers cannot change allPositionList
     * through it.
     */
    fun findListByMarginMode(marginMode: MarginMode): List<PositionShowData> {
        return this.allPositionList.filter { it.originData.marginMode == marginMode }.toMutableList()
    }

    /**
     * Edits the price and volume of a limit order; the body has exactly these three keys.
     * allLimitList is not changed here, and only the view is told of success.
     */
    fun sendLimitOrderChangeRequest(priceValue: String, qtyValue: String, orderId: String) {
        view?.showLoading(true)
        val map = linkedMapOf<String, Any>()
        map["orderId"] = orderId
        map["price"] = priceValue
        map["vol"] = qtyValue
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_LIMIT_CHANGE)
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setMapObject(map)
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
}
