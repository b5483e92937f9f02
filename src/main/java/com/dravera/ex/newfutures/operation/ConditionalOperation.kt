/*
 * Turns the conditional (trigger) futures order form into a request to the presenter. operation
 * reads the trigger config, price type, limit price and quantity from the presenter's view, and
 * validates take-profit and stop-loss. It then picks an LE or GE trigger direction by comparing
 * the live ticker price with the trigger price. Depending on a stored setting, it either shows an
 * open or close confirmation dialog or sends the order at once. Both paths end in requestOrder,
 * which builds the parameter map for requestConditional. The two dialogs are kept in fields for
 * reuse by dismissDialog and reloadTheme, and orderParamsValidateError checks the form's inputs
 * separately.
 */
package com.dravera.ex.newfutures.operation

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.newfutures.ConditionalTimeType
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.INewFuturesView
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.NewFuturesPresenter
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.OrderType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.newfutures.PriceType
import com.dravera.ex.newfutures.TriggerPriceType
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.tools.utils.SpUtilsKey
import com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.close.FutureConditionalCloseConfirmDialog
import com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.open.FutureConditionalOpenConfirmDialog
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.StringUtil

/**
 * Holds the presenter, through which every view access and the final request go, plus the two
 * confirmation dialogs, which outlive a single operation call.
 */
class ConditionalOperation(private val newFuturesPresenter: NewFuturesPresenter) {

    /**
     * Both dialogs start null, are built on the first order of their kind, and are then reused for
     * every later order on this instance.
     */
    private var conditionalOpenConfirmDialog: FutureConditionalOpenConfirmDialog? = null
    private var conditionalCloseConfirmDialog: FutureConditionalCloseConfirmDialog? = null
    /**
     * Entry point for one conditional order on the given side, using the contract's ticker and the
     * chosen margin mode and leverage.
     */
    fun operation(
        context: Context,
        contractSymbol: FuturesDataWrapper,
        side: FuturesSide,
        marginLeverageData: MarginLeverageData
    ) {
        // Without a view there is no form to read, so the call ends with no toast and no request.
        val view = newFuturesPresenter.getView() ?: return
        // A non-null trigger config is assumed here; orderParamsValidateError is the method that
        // reports a missing or non-positive trigger price.
        val triggerPrice = view.getTriggerPriceConfig()!!
        val timeType = view.getConTimeType()
        val priceType = view.getConditionalPriceType()
        val conditionPrice = view.getConditionalPrice()
        // Quantity is read per side, since the view is asked for the amount that matches the order
        // side.
        val qty = view.getQtyAmount(side)


        var sl: PriceConfig? = null
        var tp: PriceConfig? = null
        // TP and SL are checked against the entered price for Limit orders, and against the
        // trigger price for any other price type.
        val checkPrice = if (priceType == PriceType.Limit) conditionPrice else triggerPrice.price
        // The result is a triple of error message, TP config and SL config; a non-empty message
        // shows a toast and stops before any dialog or request.
        val slTpCheckRes = view.checkTpSlIllegal(checkPrice, side)
        if (!TextUtils.isEmpty(slTpCheckRes.first)) {
            view.showFailToastMsg(slTpCheckRes.first)
            return
        }
        tp = slTpCheckRes.second
        sl = slTpCheckRes.third

        val triggerTypeDefine: TriggerType
        val trigType = triggerPrice.triggerType
        // The reference price comes from the ticker field matching the trigger source; for
        // example, a last price of 100 with a trigger at 95 gives LE. With NONE, p is 0.0, so any
        // positive trigger price yields GE.
        val p = when (trigType) {
            TriggerPriceType.NewPrice -> contractSymbol.ticker.curPrice
            TriggerPriceType.FairPrice -> contractSymbol.ticker.fairPrice
            TriggerPriceType.IndexPrice -> contractSymbol.ticker.indexPrice
            TriggerPriceType.NONE -> 0.0
        }
        // Current price at or above the trigger means the order fires on a fall, otherwise on a rise
        triggerTypeDefine = if (p >= triggerPrice.price) TriggerType.LE else TriggerType.GE
        // The confirmation setting defaults to true when nothing is stored, so dialogs are shown
        // unless the user has turned them off.
        val orderConfirmation = Hawk.get("futures_config_open_order_confirm_conditional", true)
        if (orderConfirmation) {
            when (side) {
                FuturesSide.CloseLong, FuturesSide.CloseShort -> {
                    // The listener below looks up the view through the presenter on each callback,
                    // so it falls back to null, 0.0 or empty values if the view is gone.
                    if (conditionalCloseConfirmDialog == null)
                        conditionalCloseConfirmDialog = FutureConditionalCloseConfirmDialog(
                            context,
                            object : FutureConditionalCloseConfirmDialog.FutureConditionalCloseConfirmDialogListener {
                                override fun confirmClick(
                                    closeType: OpenType,
                                    orderContractSymbol: FuturesDataWrapper,
                                    orderVol: Double,
                                    orderPrice: Double,
                                    orderPriceType: PriceType,
                                    timeType: ConditionalTimeType,
                                    orderLvg: MarginLeverageData,
                                    triggerPriceConfig: PriceConfig,
                                    triggerTypeAfter: TriggerType
                                ) {
                                    // The dialog reports the position direction, and this maps it
                                    // back to the matching close side; close orders always send
                                    // priceProtect as false, and any other OpenType sends nothing.
                                    when (closeType) {
                                        OpenType.Long -> {
                                            requestOrder(
                                                FuturesSide.CloseLong,
                                                orderContractSymbol,
                                                orderVol,
                                                orderLvg,
                                                orderPrice,
                                                tp,
                                                sl,
                                                orderPriceType,
                                                triggerPriceConfig,
                                                timeType,
                                                false,
                                                triggerTypeAfter
                                            )
                                        }
                                        OpenType.Short -> {
                                            requestOrder(
                                                FuturesSide.CloseShort,
                                                orderContractSymbol,
                                                orderVol,
                                                orderLvg,
                                                orderPrice,
                                                tp,
                                                sl,
                                                orderPriceType,
                                                triggerPriceConfig,
                                                timeType,
                                                false,
                                                triggerTypeAfter
                                            )
                                        }
                                        else -> {

                                        }
                                    }
                                }

                                // Supplies the dialog with the open position for that direction
                                // and contract, or null when there is no view.
                                override fun getOpenPriceAndOimFromPosition(
                                    closeType: OpenType,
                                    orderContractSymbol: FuturesDataWrapper
                                ): PositionsData? {
                                    return newFuturesPresenter.getView()?.queryPosition(closeType, orderContractSymbol)
                                }

                                // The close price is computed by the view for the Conditional
                                // order type; closeType is not passed on, and 0.0 is returned
                                // without a view.
                                override fun getCalculatePrice(
                                    closeType: OpenType,
                                    orderContractSymbol: FuturesDataWrapper
                                ): Double {
                                    return newFuturesPresenter.getView()?.getCloseCalculatePrice(
                                        OrderType.Conditional,
                                        orderContractSymbol
                                    ) ?: 0.0
                                }

                                // Profit and loss are computed by the view; without one, the
                                // dialog gets two empty strings and 0.0.
                                override fun calculatePNL(
                                    closeVol: Int,
                                    avgPrice: Double,
                                    closePrice: Double,
                                    closeType: OpenType,
                                    facePrice: Double,
                                    ccy1Coef: Double,
                                    ccy2Coef: Double
                                ): Triple<String, String, Double> {
                                    return newFuturesPresenter.getView()?.calculatePNL(
                                        closeVol,
                                        avgPrice,
                                        closePrice,
                                        closeType,
                                        facePrice,
                                        ccy1Coef,
                                        ccy2Coef
                                    ) ?: Triple("", "", 0.0)
                                }

                                override fun getCurrentNumType(): NumType? {
                                    return newFuturesPresenter.getView()?.getCurrQtyType()
                                }

                                // The quantity unit label comes from the view for the contract, or
                                // is empty without one.
                                override fun getShowQtyUnit(
                                    orderContractSymbol: FuturesDataWrapper
                                ): String {
                                    return newFuturesPresenter.getView()?.getQtyShowUnit(orderContractSymbol) ?: ""
                                }

                                override fun showToast(msg: String) {
                                    newFuturesPresenter.getView()?.showFailToastMsg(msg)
                                }
                            })
                    // Non-null is guaranteed here, because the block above assigns the field
                    // whenever it was null.
                    val dialog = conditionalCloseConfirmDialog!!
                    when (side) {
                        // CloseLong is shown as an OpenType.Long position and CloseShort as Short;
                        // confirmClick above turns these back into the close sides.
                        FuturesSide.CloseLong -> dialog.show(
                            OpenType.Long,
                            contractSymbol,
                            qty,
                            conditionPrice,
                            priceType,
                            marginLeverageData,
                            triggerPrice,
                            timeType,
                            triggerTypeDefine
                        )
                        FuturesSide.CloseShort -> dialog.show(
                            OpenType.Short,
                            contractSymbol,
                            qty,
                            conditionPrice,
                            priceType,
                            marginLeverageData,
                            triggerPrice,
                            timeType,
                            triggerTypeDefine
                        )
                        else -> {}
                    }
                }
                FuturesSide.OpenLong, FuturesSide.OpenShort -> {

                    // The open dialog's listener forwards the side, TP, SL and price-protection
                    // choice that the dialog hands back, rather than values from this call.
                    if (conditionalOpenConfirmDialog == null)
                        conditionalOpenConfirmDialog = FutureConditionalOpenConfirmDialog(
                            context,
                            object :
                                FutureConditionalOpenConfirmDialog.FutureConditionalOpenConfirmDialogListener {
                                override fun confirmClick(
                                    side: FuturesSide,
                                    orderContractSymbol: FuturesDataWrapper,
                                    orderVol: Double,
                                    orderPrice: Double,
                                    priceType: PriceType,
                                    orderLvg: MarginLeverageData,
                                    tpPriceConfig: PriceConfig?,
                                    slPriceConfig: PriceConfig?,
                                    conditionalTimeType: ConditionalTimeType,
                                    triggerPriceConfig: PriceConfig,
                                    triggerTypeAfter: TriggerType,
                                    priceProtect: Boolean
                                ) {

                                    // Open orders send whatever price-protection flag the dialog
                                    // returns.
                                    requestOrder(
                                        side,
                                        orderContractSymbol,
                                        orderVol,
                                        orderLvg,
                                        orderPrice,
                                        tpPriceConfig,
                                        slPriceConfig,
                                        priceType,
                                        triggerPriceConfig,
                                        conditionalTimeType,
                                        priceProtect,
                                        triggerTypeAfter
                                    )

                                }

                                // Title and description are resource IDs passed straight to the
                                // view's tip dialog.
                                override fun showTipDialog(
                                    title: Int,
                                    desc: Int
                                ) {
                                    newFuturesPresenter.getView()?.showNewConfirmTipDialog(title, desc)
                                }

                                // Cost is priced with this listener's own getCalculatePrice, so it
                                // rests on the ticker's best ask and bid; it is empty without a
                                // view.
                                override fun calculateCost(
                                    vol: Double,
                                    lvg: Int,
                                    mmr: Double,
                                    orderContractSymbol: FuturesDataWrapper,
                                    openType: OpenType
                                ): String {
                                    return newFuturesPresenter.getView()?.getNewConfirmCalculateCost(
                                        getCalculatePrice(openType, orderContractSymbol),
                                        vol,
                                        lvg,
                                        mmr,
                                        orderContractSymbol.coin,
                                        openType
                                    )?: ""
                                }

                                override fun getCurrentNumType(): NumType? {
                                    return newFuturesPresenter.getView()?.getCurrQtyType()
                                }

                                override fun getCalculatePrice(
                                    openType: OpenType,
                                    orderContractSymbol: FuturesDataWrapper
                                ): Double {
                                    // Best ask goes first and best bid second in the pair, and the
                                    // view picks the price for the open direction under the
                                    // Conditional order type.
                                    return newFuturesPresenter.getView()?.getCalculatePrice(
                                        openType,
                                        Pair(
                                            orderContractSymbol.ticker.ask1,
                                            orderContractSymbol.ticker.bid1
                                        ), OrderType.Conditional
                                    ) ?: 0.0
                                }

                                override fun showToast(msg: String) {
                                    newFuturesPresenter.getView()?.showFailToastMsg(msg)
                                }

                            })
                    // Non-null is guaranteed by the lazy creation just above.
                    val dialog = conditionalOpenConfirmDialog!!
                    // This call's TP and SL configs and the computed trigger direction are handed
                    // to the dialog, which returns them through confirmClick.
                    dialog.show(
                        side,
                        contractSymbol,
                        qty,
                        conditionPrice,
                        priceType,
                        marginLeverageData,
                        tp,
                        sl,
                        triggerPrice,
                        timeType,
                        triggerTypeDefine
                    )
                }
                else -> {

                }
            }
        } else {
            // Without a confirmation step, price protection comes from the stored futures setting
            // instead of a dialog choice.
            val priceProtect: Boolean = SpUtilsKey.getFutureConfigPriceProtection()!!
            requestOrder(
                side,
                contractSymbol,
                qty,
                marginLeverageData,
                conditionPrice,
                tp,
                sl,
                priceType,
                triggerPrice,
                timeType,
                priceProtect,
                triggerTypeDefine
            )
        }
    }

    /**
     * Flattens one order into the map that requestConditional sends; keys are added only for
     * values that apply to this order.
     */
    private fun requestOrder(
        side: FuturesSide,
        orderContractSymbol: FuturesDataWrapper,
        orderVol: Double,
        orderLvg: MarginLeverageData,
        orderPrice: Double,
        tpPriceConfig: PriceConfig?,
        slPriceConfig: PriceConfig?,
        priceType: PriceType,
        triggerPriceConfig: PriceConfig,
        timeType: ConditionalTimeType,
        priceProtect: Boolean,
        triggerTypeAfter: TriggerType
    ) {
        // Only a Limit price type makes a limit order, and every other price type is sent as a
        // market order.
        val orderType = if (priceType == PriceType.Limit) OrderType.Limit else OrderType.Market
        val dataMap = HashMap<String, Any>()
        // triggerType carries the LE/GE direction, while trend further down carries the trigger
        // price source; the two keys are separate.
        dataMap["triggerType"] = triggerTypeAfter.typeValue
        dataMap["executeCycle"] = timeType.typeFlag
        dataMap["leverage"] = orderLvg.leverage
        dataMap["openType"] = orderLvg.marginMode.type
        dataMap["orderType"] = orderType.typeFlag
        // A market order sends no price, so a price typed into the form is dropped.
        if (orderType == OrderType.Limit) {
            dataMap["price"] = orderPrice
        }
        // The boolean is sent as 1 or 0.
        dataMap["priceProtect"] = if (priceProtect) 1 else 0
        dataMap["side"] = side.type
        dataMap["symbol"] = orderContractSymbol.coin.symbol
        dataMap["trend"] = triggerPriceConfig.triggerType.type
        dataMap["triggerPrice"] = triggerPriceConfig.price
        // Volume is sent as a string rounded to the coin's volume scale; for example, with a scale
        // of 2, an amount of 1.234 goes out with two decimals.
        dataMap["vol"] =
            StringUtil.getInstance().formatDecimal(orderVol, orderContractSymbol.coin.volScale())
        // TP and SL are each optional, and each adds its price and its own trend key only when
        // present.
        if (tpPriceConfig != null) {
            dataMap["takeProfitPrice"] = tpPriceConfig.price
            dataMap["profitTrend"] = tpPriceConfig.triggerType.type
        }
        if (slPriceConfig != null) {
            dataMap["stopLossPrice"] = slPriceConfig.price
            dataMap["lossTrend"] = slPriceConfig.triggerType.type
        }
        newFuturesPresenter.requestConditional(
            dataMap
        )
    }

    /**
     * Each dialog is closed only if it has been created and is on screen; a dialog that was never
     * built is skipped.
     */
    fun dismissDialog() {
        if (conditionalOpenConfirmDialog != null && conditionalOpenConfirmDialog!!.isShowing) {
            conditionalOpenConfirmDialog!!.dismiss()
        }
        if (conditionalCloseConfirmDialog != null && conditionalCloseConfirmDialog!!.isShowing) {
            conditionalCloseConfirmDialog!!.dismiss()
        }
    }

    /**
     * Returns a localized error message for the first problem found, or an empty string when the
     * form can be submitted.
     */
    fun orderParamsValidateError(context: Context): String {
        val view = newFuturesPresenter.getView()
        // With no view, the generic error string is read from the passed-in context instead of the
        // view's context.
        view ?: return context.getString(R.string.error)
        val triggerPrice = view.getTriggerPriceConfig()
        // A missing trigger config and a price of zero or below both count as "no trigger price".
        if (triggerPrice == null || triggerPrice.price <= 0) {
            return view.context.getString(R.string.key_common_please_enter_trigger_price)
        }
        val priceType = view.getConditionalPriceType()
        val conditionPrice = view.getConditionalPrice()
        // The price only has to be positive for Limit orders, so a market conditional order passes
        // with a price of 0.
        if (priceType == PriceType.Limit && conditionPrice <= 0) {
            return view.context.getString(R.string.key_common_please_enter_the_price)
        }
        return ""
    }

    /**
     * Only dialogs already created receive the theme; one built later is not updated by this call.
     */
    fun reloadTheme(light: Boolean) {
        conditionalOpenConfirmDialog?.reloadTheme(light)
        conditionalCloseConfirmDialog?.reloadTheme(light)
    }
}
