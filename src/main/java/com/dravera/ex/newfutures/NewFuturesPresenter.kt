/*
 * Backs the futures trading screen by sending REST requests through HttpProxy, parsing the JSON
 * with Gson and handing the results to the attached INewFuturesView, which may be absent at any
 * point, so each view call is null-safe. Product and ticker lists are also written to
 * FuturesCoinManager on a pool thread. Leverage lookups all share one risk-limit request and
 * differ only in how they pick entries from its result. Order placement runs through toOperation,
 * which checks the amount against the view's limits and then hands off to one of four order-type
 * operations that share this presenter. Those operations, and the position-close helpers, submit
 * through requestSubmit or requestConditional, whose success closes every operation's confirm
 * dialog. The K-line overrides build time windows of 300 candles and turn the server's parallel
 * arrays into KLineEntity lists.
 */
package com.dravera.ex.newfutures

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradePresenter
import com.dravera.ex.core.db.futures.coin.FuturesCoinManager
import com.dravera.ex.data.ConfigData
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.newfutures.FuturesUtil.getQtyAmount
import com.dravera.ex.newfutures.FuturesUtil.getQtyShowAmount3
import com.dravera.ex.newfutures.kline.NewKlineData
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.newfutures.operation.ConditionalOperation
import com.dravera.ex.newfutures.operation.LimitOperation
import com.dravera.ex.newfutures.operation.MarketOperation
import com.dravera.ex.newfutures.operation.PostOnlyOperation
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.ws.future.FuturesWebSocketManager
import com.dravera.klinelib.DateType
import com.dravera.klinelib.KLineEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.valdanix.meet.util.StringUtil
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.Executors

class NewFuturesPresenter : BaseTradePresenter<INewFuturesView>() {
    /**
     * Each operation gets this presenter so it can call back into the request and view methods
     * here; toOperation picks one by OrderType, and reloadTheme and dismissOpenConfirmDialog fan
     * out to all four.
     */
    private var limitOperation: LimitOperation = LimitOperation(this)
    private var marketOperation: MarketOperation = MarketOperation(this)
    private var conditionalOperation: ConditionalOperation = ConditionalOperation(this)
    private var postOnlyOperation: PostOnlyOperation = PostOnlyOperation(this)
    /**
     * Ten worker threads shared by the product and ticker requests, so their database writes and
     * stale-row removal run apart from the view update that follows them.
     */
    private val fixedThreadPool = Executors.newFixedThreadPool(10)
    /**
     * Fetches every futures product, stores them and shows them.
     */
    fun requestAllFuturesList() {
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_PRODUCTS)
            .setMthod(HttpMethod.GET)
            .setMap(mutableMapOf())
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val list = Gson().fromJson<List<NewFuturesData>>(
                        t,
                        object : TypeToken<List<NewFuturesData>>() {}.type
                    )
                    // The write is queued, not awaited, so the view below usually receives the
                    // list before the database has it.
                    fixedThreadPool?.execute {
                        FuturesCoinManager.getInstance().saveAllFutures(list)
                        val sb = StringBuilder()
                        // Builds a comma-separated list of quoted symbols, e.g. symbols A and B
                        // give 'A','B', with no trailing comma after the last one.
                        list.forEachIndexed { index, data ->
                            sb.append("'").append(data.symbol)
                            if (index == list.size - 1) sb.append("'") else sb.append("',")
                        }
                        FuturesCoinManager.getInstance().removeDelete(sb.toString())
                    }

                    getView()?.futuresProducts(list)
                }

                override fun onFailed(msg: String) {
                    getView()?.showFailToastMsg(msg)
                }
            }).build().executeIt()
    }

    /**
     * Same flow as requestAllFuturesList but for 24-hour tickers.
     */
    fun requestFuturesTicker() {
        val map = mutableMapOf<String, String>()
        map["timezone"] = "24H"
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_TICKER)
            .setMthod(HttpMethod.GET)
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val list = Gson().fromJson<List<FuturesTickerData>>(
                        t,
                        object : TypeToken<List<FuturesTickerData>>() {}.type
                    )
                    // Stored on a pool thread; the view is updated right away without waiting for
                    // the write.
                    fixedThreadPool?.execute {
                        FuturesCoinManager.getInstance().saveAllTicker(list)
                        val sb = StringBuilder()
                        list.forEachIndexed { index, data ->
                            sb.append("'").append(data.symbol)
                            if (index == list.size - 1) sb.append("'") else sb.append("',")
                        }
                        FuturesCoinManager.getInstance().removeFuturesTickerDelete(sb.toString())
                    }
                    getView()?.futuresTickers(list)
                }

                override fun onFailed(msg: String) {
                    getView()?.showFailToastMsg(msg)
                }
            }).build().executeIt()
    }

    /**
     * Receives the long-side and short-side leverage entries of one symbol together.
     */
    interface OnSymbolLeverageInfo {
        fun leverageInfo(longData: MarginLeverageData, shortData: MarginLeverageData)
    }

    /**
     * Loads both sides' leverage for the symbol without a loading indicator and passes them to the
     * view.
     */
    fun requestFuturesLvg(symbol: String) {
        requestAllLeverageInfo(false, symbol, object : OnSymbolLeverageInfo {
            override fun leverageInfo(longData: MarginLeverageData, shortData: MarginLeverageData) {
                getView()?.onMarginLeverage(longData, shortData)
            }
        })

    }

    /**
     * Same lookup as requestFuturesLvg but with the loading indicator, and the view also gets the
     * position it was asked for.
     */
    fun requestLvgChangeByPosition(position: PositionsData) {
        requestAllLeverageInfo(true, position.symbol, object : OnSymbolLeverageInfo {
            override fun leverageInfo(longData: MarginLeverageData, shortData: MarginLeverageData) {
                getView()?.onPositionLvgChange(position, longData, shortData)
            }
        })
    }

    /**
     * Splits the risk-limit list by openType_2 into a long and a short entry; if several entries
     * share a side, the last one seen wins.
     */
    private fun requestAllLeverageInfo(
        showLoading: Boolean,
        symbol: String,
        lvgInfo: OnSymbolLeverageInfo
    ) {
        requestFuturesRiskLimit(
            showLoading, symbol, object : RiskLimitListener {
                override fun onLeverageData(list: List<MarginLeverageData>) {
                    var longData: MarginLeverageData? = null
                    var shortData: MarginLeverageData? = null
                    list.forEach {
                        when (it.openType_2) {
                            OpenType.Long -> {
                                longData = it
                            }
                            OpenType.Short -> {
                                shortData = it
                            }
                            else -> {
                            }
                        }
                    }
                    // The callback fires only when both sides were found; otherwise nothing
                    // reaches the caller and no error is shown.
                    if (longData != null && shortData != null) {
                        lvgInfo.leverageInfo(longData!!, shortData!!)
                    }
                }
            }
        )
    }

    /**
     * Finds the leverage entry matching the position's side and symbol and gives it to the view
     * with the position.
     */
    fun requestFuturesLvgByPosition(data: PositionShowData) {
        requestFuturesRiskLimit(true, data.originData.symbol, object : RiskLimitListener {
            override fun onLeverageData(list: List<MarginLeverageData>) {
                // The first match wins and stops the loop; with no match the view is not called.
                for (item in list) {
                    if (item.openType_2 == data.originData.openType_2 && item.symbol == data.originData.symbol) {
                        getView()?.apply {
                            onPositionMarginLeverage(data, item)
                        }
                        break
                    }
                }
            }
        })
    }

    /**
     * Same matching as for positions, but the side comes from the limit order's orderOpenType.
     */
    fun requestFuturesLvgByLimitOrder(data: OpenOrderLimitData) {
        requestFuturesRiskLimit(true, data.symbol, object : RiskLimitListener {
            override fun onLeverageData(list: List<MarginLeverageData>) {
                for (item in list) {
                    if (item.openType_2 == data.orderOpenType && item.symbol == data.symbol) {
                        getView()?.apply {
                            onLimitOpenOrderMarginLeverage(data, item)
                        }
                        break
                    }
                }
            }
        })
    }

    /**
     * Same matching for a conditional order, using its openType_2.
     */
    fun requestFuturesLvgByConditionalOrder(data: OpenOrderConditionalData) {
        requestFuturesRiskLimit(true, data.symbol, object : RiskLimitListener {
            override fun onLeverageData(list: List<MarginLeverageData>) {
                for (item in list) {
                    if (item.openType_2 == data.openType_2 && item.symbol == data.symbol) {
                        getView()?.apply {
                            onConditionOpenOrderMarginLeverage(data, item)
                        }
                        break
                    }
                }
            }
        })
    }

    /**
     * Shared GET for a symbol's leverage and risk-limit entries; parses the body into a list and
     * hands it to the listener.
     */
    private fun requestFuturesRiskLimit(
        showLoading: Boolean,
        symbol: String,
        listener: RiskLimitListener
    ) {
        val map = mutableMapOf<String, String>()
        map["symbol"] = symbol
        // onComplete below hides the indicator whether or not this call showed it.
        if (showLoading) getView()?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_LVG)
            .setMthod(HttpMethod.GET)
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val type = object : TypeToken<ArrayList<MarginLeverageData>>() {}.type
                    // The list goes to the listener as parsed; matching and filtering are left to
                    // each caller.
                    val list: List<MarginLeverageData> = Gson().fromJson(t, type)
                    listener.onLeverageData(list)
                }

                override fun onFailed(msg: String) {
                    getView()?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    super.onComplete()
                    getView()?.showLoading(false)
                }
            }).build().executeIt()
    }

    /**
     * Fetches the funding rate, with the symbol appended to the URL after a slash and no query
     * parameters.
     */
    fun requestFuturesFundingRate(symbol: String) {
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_FUNDING_RATE + "/" + symbol)
            .setMthod(HttpMethod.GET)
            .setMap(null)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val data: FundingRateData = Gson().fromJson(
                        t,
                        object : TypeToken<FundingRateData>() {}.type
                    )
                    getView()?.onFundingRate(data)
                }

                override fun onFailed(msg: String) {
                    getView()?.showFailToastMsg(msg)
                }
            }).build().executeIt()
    }

    interface RiskLimitListener {
        fun onLeverageData(list: List<MarginLeverageData>)
    }

    /**
     * Requests the order book for a symbol at the given price step, doing nothing when either is
     * empty.
     */
    fun requestDepthList(symbol: String, currentGear: String) {
        if (TextUtils.isEmpty(currentGear) || TextUtils.isEmpty(symbol)) return
        val map = mutableMapOf<String, String>()
        map["priceStep"] = currentGear
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_DEPTH + symbol)
            .setMthod(HttpMethod.GET)
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // Parsing happens only when a view is attached, so a detached presenter skips
                    // the Gson work.
                    getView()?.let {
                        val depthData: DepthData = Gson().fromJson(
                            t, object : TypeToken<DepthData>() {}.type
                        )
                        it.onDepthList(depthData)
                    }
                }

                override fun onFailed(msg: String) {
                    getView()?.showFailToastMsg(msg)
                }
            }).build().executeIt()
    }

    /**
     * Posts a new margin mode and leverage for one side of a symbol as a JSON body, showing
     * loading until the call completes.
     */
    fun changeMarginModeAndLeverage(
        symbol: String,
        positionType: MarginMode,
        type: OpenType,
        multiple: Int
    ) {
        val map = HashMap<String, String>().apply {
            // The positionType key takes the OpenType argument's code and the openType key takes
            // the MarginMode argument's code.
            put("positionType", type.type.toString())
            put("leverage", multiple.toString())
            put("openType", positionType.type.toString())
            put("symbol", symbol)
        }
        getView()?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_RISK_CHANGE)
            .setMthod(HttpMethod.POST)
            .setMap(map)
            .setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    getView()?.onChangeMarginModeAndLeverageSuccess()
                }

                override fun onFailed(msg: String) {
                    getView()?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    super.onComplete()
                    getView()?.showLoading(false)
                }

            }).build().executeIt()
    }

    /**
     * Loads futures balances and broadcasts the USDT one on the EventBus rather than through the
     * view.
     */
    fun requestFutureAsset() {
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_ASSETS)
            .setMthod(HttpMethod.GET)
            .setMap(HashMap())
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val assets: List<FuturesBalance> =
                        Gson().fromJson(t, object : TypeToken<List<FuturesBalance>>() {}.type)
                    val balanceWrapper: FuturesBalanceWrapper? =
                        assets.find { it.cur == "USDT" }?.let {
                            FuturesBalanceWrapper(
                                it,
                                false
                            )
                        }
                    balanceWrapper?.apply {
                        EventBus.getDefault().post(BicMessage(MessageType.FuturesAssetChange, this))
                    }
                }

                override fun onFailed(msg: String) {
                    getView()?.showFailToastMsg(msg)
                }

            }).build().executeIt()
    }

    /**
     * Builds a localized limit message by formatting an amount, given in contracts, in the user's
     * current quantity unit and adding that unit's label.
     */
    private fun getErrorTipStr(
        context: Context, errorStr: Int,
        contractSymbol: FuturesDataWrapper, calPrice: Double, currentQtyType: NumType,
        openType: OpenType, leverageInfo: MarginLeverageData, cont: Double
    ): String {
        // In QuoteByCost mode the view computes the cost from price, amount, leverage and mmr; an
        // absent view gives an empty amount.
        val newConfirmCalculateCost = if (currentQtyType == NumType.QuoteByCost) {
            getView()?.getNewConfirmCalculateCost(
                calPrice,
                cont,
                leverageInfo.leverage,
                contractSymbol.coin.mmr,
                contractSymbol.coin,
                openType
            ) ?: ""
        } else {
            // Other modes convert the contract amount into the current quantity type at calPrice.
            getQtyShowAmount3(
                NumType.Cont,
                currentQtyType,
                contractSymbol.coin.faceValue(),
                calPrice,
                cont,
                contractSymbol.coin
            )
        }
        // The format argument is the amount, a space and the unit label, e.g. 10 plus the label
        // for the current unit.
        return context.getString(
            errorStr,
            StringUtil.instance.plus(newConfirmCalculateCost, " ", currentQtyType.getShowLab(context, contractSymbol.coin))
        )
    }

    /**
     * Checks an order against the view's input and limits, then runs the operation for the order
     * type; every failure shows a toast and stops.
     */
    fun toOperation(
        context: Context, contractSymbol: FuturesDataWrapper,
        longMarginLeverageData: MarginLeverageData,
        shortMarginLeverageData: MarginLeverageData, side: FuturesSide,
        orderType: OrderType
    ) {
        // Open and close on the same side share that side's leverage data; only FuturesSide.NULL
        // leaves it null.
        val leverageInfo = when (side) {
            FuturesSide.OpenLong, FuturesSide.CloseLong -> {
                longMarginLeverageData
            }
            FuturesSide.OpenShort, FuturesSide.CloseShort -> {
                shortMarginLeverageData
            }
            else -> {
                null
            }
        }
        getView()?.let {
            val currentQtyType = it.getCurrQtyType()
            // vol and qtyAmount below both come from getQtyAmount(side), the amount in the units
            // the coin's limits use.
            val vol = it.getQtyAmount(side)
            if (leverageInfo == null) {
                it.showFailToastMsg(it.context?.getString(R.string.error))
                // This plain return leaves toOperation itself; the later return@let exits only the
                // let block, which has the same effect since nothing follows it.
                return
            }
            if (!it.qtyIsInput()) {
                it.showFailToastMsg(context.getString(R.string.key_common_please_enter_order_amount))
                return
            }
            val qtyAmount = it.getQtyAmount(side)
            // The price used for cost and limit math: open orders use the view's price from the
            // order type and the best ask and bid, closes use the view's close price, and NULL
            // gives 0.0.
            val calPrice = when (side) {
                FuturesSide.OpenLong, FuturesSide.OpenShort -> {
                    it.getCalculatePrice(
                        OpenType.sideToType(side),
                        Pair<Double, Double>(contractSymbol.ticker.ask1,contractSymbol.ticker.bid1),
                        orderType
                    )
                }
                FuturesSide.CloseLong, FuturesSide.CloseShort -> {
                    it.getCloseCalculatePrice(orderType, contractSymbol)
                }
                FuturesSide.NULL -> {
                    0.0
                }
            }
            // The minimum-volume check runs before the per-type validation, so an amount below
            // minVol is reported even if other fields are also invalid.
            if (qtyAmount < contractSymbol.coin.minVol()) {
                // Opening orders quote the minimum with their side's leverage; closes and NULL
                // format the minimum directly in the current unit.
                val errorTipStr = when (side) {
                    FuturesSide.OpenLong -> {
                        getErrorTipStr(
                            context, R.string.key_futures_min_order_amount,
                            contractSymbol, calPrice, currentQtyType, OpenType.Long,
                            longMarginLeverageData, contractSymbol.coin.minVol()
                        )
                    }
                    FuturesSide.OpenShort -> {
                        getErrorTipStr(
                            context, R.string.key_futures_min_order_amount,
                            contractSymbol, calPrice, currentQtyType, OpenType.Short,
                            shortMarginLeverageData, contractSymbol.coin.minVol()
                        )
                    }
                    else -> {
                        context.getString(
                            R.string.key_futures_min_order_amount,
                            StringUtil.instance.plus(
                                getQtyShowAmount3(
                                    NumType.Cont, currentQtyType,
                                    contractSymbol.coin.faceValue(),
                                    calPrice, contractSymbol.coin.minVol(), contractSymbol.coin
                                ), " ", currentQtyType.getShowLab(it.context, contractSymbol.coin)
                            )
                        )
                    }
                }
                it.showFailToastMsg(errorTipStr)
                return@let
            } else {
                // Each operation validates its own fields and returns an error text; an empty text
                // means the order may go on.
                val errorTip = when (orderType) {
                    OrderType.Limit -> {
                        limitOperation.orderParamsValidateError(context)
                    }
                    OrderType.Market -> {
                        marketOperation.orderParamsValidateError()
                    }
                    OrderType.Conditional -> {
                        conditionalOperation.orderParamsValidateError(context)
                    }
                    OrderType.PostOnly -> {
                        postOnlyOperation.orderParamsValidateError(context)
                    }
                }
                if (!TextUtils.isEmpty(errorTip)) {
                    it.showFailToastMsg(errorTip)
                    return@let
                }
            }
            // Side checks in order: for opens the amount must fit available margin, the coin's
            // maxVol and the room left under the position limit; for closes only the amount
            // closable on that side.
            when (side) {
                FuturesSide.OpenLong -> {
                    // Maximum openable amount at this price, leverage and mmr, checked first so a
                    // margin shortfall is reported before the size limits.
                    val additionalClose = it.getAvailableMaxOpen(
                        contractSymbol, calPrice,
                        leverageInfo.leverage, leverageInfo.mmr,
                        OpenType.Long
                    )
                    if (vol > additionalClose) {
                        it.showFailToastMsg(context.getString(R.string.key_futures_close_position_insufficient_available_margin))
                        return@let
                    }
                    if (vol > contractSymbol.coin.maxVol()) {
                        it.showFailToastMsg(
                            getErrorTipStr(
                                context,
                                R.string.key_futures_max_order_amount,
                                contractSymbol, calPrice, currentQtyType, OpenType.Long,
                                longMarginLeverageData, contractSymbol.coin.maxVol()
                            )
                        )
                        return@let
                    }
                    // Room left before this side reaches leverageInfo.maxVol, given what the
                    // symbol already holds per the view.
                    if (vol > it.getLeftMaxOpen(
                            contractSymbol.coin.symbol,
                            leverageInfo.maxVol, OpenType.Long
                        )
                    ) {
                        // The long-side message quotes leverageInfo.maxVol, while the short-side
                        // one below quotes the computed leftOpen.
                        it.showFailToastMsg(
                            getErrorTipStr(
                                context, R.string.key_futures_reached_max_position_limit_tip_2,
                                contractSymbol, calPrice, currentQtyType, OpenType.Long,
                                longMarginLeverageData, leverageInfo.maxVol
                            )
                        )
                        return@let
                    }
                }
                FuturesSide.CloseLong -> {
                    // A close larger than what the view reports as closable on the long side is
                    // rejected.
                    if (vol > it.getMaxClose(OpenType.Long)) {
                        it.showFailToastMsg(context.getString(R.string.key_futures_can_close_error_tips))
                        return@let
                    }
                }
                FuturesSide.OpenShort -> {
                    val additionalClose = it.getAvailableMaxOpen(
                        contractSymbol,
                        calPrice,
                        leverageInfo.leverage, leverageInfo.mmr,
                        OpenType.Short
                    )
                    if (vol > additionalClose) {
                        it.showFailToastMsg(context.getString(R.string.key_futures_close_position_insufficient_available_margin))
                        return@let
                    }
                    if (vol > contractSymbol.coin.maxVol()) {
                        it.showFailToastMsg(
                            getErrorTipStr(
                                context,
                                R.string.key_futures_max_order_amount,
                                contractSymbol, calPrice, currentQtyType, OpenType.Short,
                                shortMarginLeverageData, contractSymbol.coin.maxVol()
                            )
                        )
                        return@let
                    }
                    val leftOpen =
                        it.getLeftMaxOpen(
                            contractSymbol.coin.symbol,
                            leverageInfo.maxVol, OpenType.Short
                        )
                    if (vol > leftOpen) {
                        it.showFailToastMsg(
                            getErrorTipStr(
                                context,
                                R.string.key_futures_reached_max_position_limit_tip_2,
                                contractSymbol, calPrice, currentQtyType, OpenType.Short,
                                shortMarginLeverageData, leftOpen
                            )
                        )
                        return@let
                    }
                }
                FuturesSide.CloseShort -> {
                    if (vol > it.getMaxClose(OpenType.Short)) {
                        it.showFailToastMsg(context.getString(R.string.key_futures_can_close_error_tips))
                        return@let
                    }
                }
                else -> {
                }
            }
            // Only orders that passed every check get here; the chosen operation receives the
            // side's leverage data.
            when (orderType) {
                OrderType.Limit -> {
                    limitOperation.operation(context, contractSymbol, side, leverageInfo)
                }
                OrderType.Market -> {
                    marketOperation.operation(context, contractSymbol, side, leverageInfo)
                }
                OrderType.Conditional -> {
                    conditionalOperation.operation(context, contractSymbol, side, leverageInfo)
                }
                OrderType.PostOnly -> {
                    postOnlyOperation.operation(context, contractSymbol, side, leverageInfo)
                }
            }
        }
    }

    /**
     * Posts an order built by the operations or the close helpers as a JSON body; on success the
     * view is told and all confirm dialogs close.
     */
    fun requestSubmit(params: Map<String, Any?>) {
        getView()?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_TO_ORDER)
            .setMthod(HttpMethod.POST)
            .setMapObject(params)
            .setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    getView()?.onOrderSuccess()
                    // All four are dismissed because this method does not know which operation
                    // opened a dialog.
                    dismissOpenConfirmDialog()
                }

                override fun onFailed(msg: String) {
                    getView()?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    super.onComplete()
                    getView()?.showLoading(false)
                }
            }).build().executeIt()
    }

    /**
     * Closes the confirm dialog of every order-type operation.
     */
    fun dismissOpenConfirmDialog() {
        limitOperation.dismissDialog()
        marketOperation.dismissDialog()
        conditionalOperation.dismissDialog()
        postOnlyOperation.dismissDialog()
    }

    /**
     * Conditional orders go to their own endpoint but share the success, failure and loading
     * handling of requestSubmit.
     */
    fun requestConditional(params: HashMap<String, Any>) {
        getView()?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_OPEN_ORDER_CONDITIONAL_SUBMIT)
            .setMthod(HttpMethod.POST)
            .setObjectParams(params)
            .setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    getView()?.onOrderSuccess()
                    dismissOpenConfirmDialog()
                }

                override fun onFailed(msg: String) {
                    getView()?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    super.onComplete()
                    getView()?.showLoading(false)
                }
            }).build().executeIt()

    }

    /**
     * Adds symbols to favorites in one JSON request; success is ignored and only failures reach
     * the view.
     */
    fun requestBatchAddFavorite(symbols: List<String>) {
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_ADD_FAVORITES)
            .setMthod(HttpMethod.POST)
            .setObjectParams(symbols)
            .setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onFailed(msg: String) {
                    getView()?.showFailToastMsg(msg)
                }

                override fun onNext(t: String) {
                }

            })
            .build().executeIt()
    }

    /**
     * Closes the whole position at market: all of totalVol, the position's leverage and margin
     * mode, with priceProtect 0.
     */
    fun requestFlashClose(data: PositionsData) {
        val map = HashMap<String, Any>()
        map["symbol"] = data.symbol
        map["vol"] = data.totalVol
        map["leverage"] = data.leverage
        // A long position closes with CloseLong, any other side except NULL with CloseShort.
        val side = when (data.openType_2) {
            OpenType.NULL -> {
                null
            }
            OpenType.Long -> {
                FuturesSide.CloseLong
            }
            else -> {
                FuturesSide.CloseShort
            }
        }
        // A NULL side shows the generic error and returns before any request is sent.
        side?.let {
            map["side"] = it.type
        } ?: let {
            getView()?.let { view ->
                view.showFailToastMsg(view.context.getString(R.string.error))
            }
            return
        }
        map["orderType"] = OrderType.Market.typeFlag
        map["openType"] = data.marginMode.type
        map["priceProtect"] = 0
        requestSubmit(map)
    }

    /**
     * Closes part or all of a position; price is sent only for limit closes, market closes send
     * the order type alone.
     */
    fun requestClose(
        positionData: PositionsData, closePrice: Double, closeVol: Double,
        priceType: PriceType, side: FuturesSide
    ) {
        val map = HashMap<String, Any>()
        if (priceType == PriceType.Limit) {
            map["price"] = closePrice
            map["orderType"] = OrderType.Limit.typeFlag
        } else {
            map["orderType"] = OrderType.Market.typeFlag
        }
        map["side"] = side.type
        map["symbol"] = positionData.symbol
        map["vol"] = closeVol
        requestSubmit(map)
    }

    /**
     * Price used in limit-order math: a long uses its price capped at ask1, or ask1 when no price
     * is set, e.g. price 105 with ask1 100 gives 100 and price 95 gives 95.
     */
    fun getLimitCalPrice(openType: OpenType, price: Double, ask1: Double, bid1: Double): Double {
        var calculatePrice = when (openType) {
            OpenType.Long -> {
                if (price <= 0.0) ask1 else price.coerceAtMost(ask1)
            }
            OpenType.Short -> {
                // A short uses the larger of bid1 and its price, e.g. bid1 99 with price 101 gives
                // 101, and price 0 gives bid1.
                bid1.coerceAtLeast(price)
            }
            else -> {
                0.0
            }
        }
        return calculatePrice
    }

    /**
     * Price used in conditional-order math, picked in priority order, and an OpenType other than
     * Long or Short gives 0.0.
     */
    fun getConditionCalPrice(
        openType: OpenType, priceType: PriceType,
        openPrice: Double, triggerPrice: Double, ask1: Double, bid1: Double
    ): Double {
        var calculatePrice = when (openType) {
            OpenType.Long -> {
                when {
                    // A limit open price above zero wins; else a trigger price above zero; else
                    // the market side, ask1 for long and bid1 for short, e.g. a market-type order
                    // with trigger 0 on a long gives ask1.
                    priceType == PriceType.Limit && openPrice > 0.0 -> {
                        openPrice
                    }
                    triggerPrice > 0.0 -> {
                        triggerPrice
                    }
                    else -> {
                        ask1
                    }
                }
            }
            OpenType.Short -> {
                when {
                    priceType == PriceType.Limit && openPrice > 0.0 -> {
                        openPrice
                    }
                    triggerPrice > 0.0 -> {
                        triggerPrice
                    }
                    else -> {
                        bid1
                    }
                }
            }
            else -> {
                0.0
            }
        }
        return calculatePrice
    }

    /**
     * Market orders are priced at the side they would fill against: ask1 for long, bid1 for short,
     * 0.0 otherwise.
     */
    fun getMarketCalPrice(openType: OpenType, ask1: Double, bid1: Double): Double {
        val calPrice = when (openType) {
            OpenType.Long -> {
                ask1
            }
            OpenType.Short -> {
                bid1
            }
            else -> {
                0.0
            }
        }
        return calPrice
    }

    /**
     * Passes the theme flag to all four operations.
     */
    fun reloadTheme(light: Boolean) {
        limitOperation.reloadTheme(light)
        marketOperation.reloadTheme(light)
        conditionalOperation.reloadTheme(light)
        postOnlyOperation.reloadTheme(light)
    }

    /**
     * K-line URL is the base path, the view's price-type path and the current symbol, each part
     * empty when the view or coin is missing.
     */
    override fun queryKlineUrl(): String {
        return StringUtil.instance.plus(
            Constants.NEW_FUTURES_K_LINE, getView()?.getCurrentKLinePriceType()?.requestKlinePath ?: "",
            getView()?.curFuturesCoin()?.coin?.symbol ?: ""
        )
    }

    /**
     * Returns null without a current symbol so no request is made; otherwise a window ending now
     * of 300 candles.
     */
    override fun getQueryKlineParams(currentDateType: DateType): Map<String, String>? {
        val s = getView()?.curFuturesCoin()?.coin?.symbol
        if (TextUtils.isEmpty(s)) return null
        val end = System.currentTimeMillis() / 1000
        // 60 times 5 gives 300 intervals, e.g. one-minute candles with totalSeconds 60 span 18000
        // seconds back from end.
        val start = end - 60 * 5 * currentDateType.totalSeconds
        return hashMapOf(
            "end" to end.toString(),
            "start" to start.toString(),
            "interval" to currentDateType.getNewFuturesResolution()
        )
    }

    /**
     * Builds the window for older candles, ending one interval before the earliest loaded candle.
     */
    override fun loadMoreKLineParams(
        currentDateType: DateType,
        firstKlineTime: Long
    ): Map<String, String>? {
        val s = getView()?.curFuturesCoin()?.coin?.symbol
        if (TextUtils.isEmpty(s)) return null
        // firstKlineTime is in milliseconds, e.g. 36000000 ms with totalSeconds 60 gives end 35940
        // and start 17940.
        val end = firstKlineTime / 1000 - 1 * currentDateType.totalSeconds
        val start = end - 60 * 5 * currentDateType.totalSeconds
        return hashMapOf(
            "end" to end.toString(),
            "start" to start.toString(),
            "interval" to currentDateType.getNewFuturesResolution()
        )
    }

    override fun onLoadMoreKLineSuccess(data: String): List<KLineEntity> {
        return kLineResultToData(data)
    }

    /**
     * After the first load, subscribes the K-line stream for the current symbol, interval and
     * price type, so later candles arrive over the web socket.
     */
    override fun onQueryKLineSuccess(data: String): List<KLineEntity> {
        val list = kLineResultToData(data)
        val date = getView()?.currentDateType
        val priceType = getView()?.getCurrentKLinePriceType()
        val symbol = getView()?.curFuturesCoin()?.coin?.symbol
        if (!TextUtils.isEmpty(symbol) && date != null && priceType != null)
            FuturesWebSocketManager.getFuturesWebSocketInstance()
                ?.subscribeKLine(symbol!!, date, priceType)
        return list
    }

    /**
     * Turns the server's parallel arrays into entities, indexed by time; v, a, o, c, h and l must
     * each hold at least as many entries as time.
     */
    private fun kLineResultToData(data: String?): List<KLineEntity> {
        val qtyMode = getView()?.getCurrQtyType()
        val wrapper = getView()?.curFuturesCoin()
        // Without a quantity mode or current coin an empty list comes back and the body is not
        // parsed.
        if (qtyMode == null || wrapper == null) return ArrayList()
        val linkedHashMap = LinkedHashMap<Long, KLineEntity>()
        val list = mutableListOf<KLineEntity>()
        val result = Gson().fromJson(data, NewKlineData::class.java)
        for (i in 0 until result.time.size) {
            val volume = result.v[i]
            val amount = result.a[i]
            // Candle volume follows the user's unit: contracts use v, quote modes use the a value,
            // and base converts contracts to base with the coin's face value at price 0.0.
            val newVolume = when (qtyMode) {
                NumType.Cont -> {
                    volume.toDouble()
                }
                NumType.Quote, NumType.QuoteByCost -> {
                    amount.toDouble()
                }
                NumType.Base -> {
                    getQtyAmount(
                        NumType.Cont, NumType.Base,
                        wrapper.coin.faceValue(), 0.0, volume.toDouble()
                    )
                }
            }
            val time = result.time[i]
            // Keyed by time so a repeated timestamp keeps one candle, the later values in the
            // first one's place; times come in seconds and are stored in milliseconds.
            linkedHashMap[time] = KLineEntity(
                time * 1000, result.o[i],
                result.c[i], result.h[i], result.l[i], newVolume.toFloat(), amount
            )
        }
        list.addAll(linkedHashMap.values)
        return list
    }

    /**
     * Loads common config of type 1 and gives the futures activity URL from it to the view.
     */
    fun requestCommonConfig() {
        val map = HashMap<String, Any>()
        map["config_type"] = 1
        HttpProxy.createBuilder().setUrl(Constants.URL_COMMON_CONFIG)
            .setMthod(HttpMethod.POST)
            .setMapObject(map)
            .setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val config = Gson().fromJson(t, ConfigData::class.java)
                    val url = config.getFuturesActivityUrl()
                    getView()?.onFutureActivityUrl(url)
                }

                override fun onFailed(msg: String) {
                    getView()?.showFailToastMsg(msg)
                }

            }).build().executeIt()
    }
}
