/*
 * Shows a bottom dialog for editing a pending conditional futures order's trigger price, order
 * price and quantity, then hands the edited values to the host. show() stores the order, the
 * quantity unit, the leverage data and the market data looked up through the listener, and fills
 * the inputs from them. Two lazily built popups switch the trigger-price source and the
 * limit/market order type. getConfirmClick reads those stored fields, validates the inputs and
 * converts the quantity back to contracts before calling onConditionOrderChange, so show() must
 * run before confirm can succeed.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.coin.contract.dialog.SPPopupView
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.OrderType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.newfutures.PriceType
import com.dravera.ex.newfutures.TriggerPriceType
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.view.bic.UnitInputView
import com.dravera.ex.view.bic.input.OtherNormalInputView2
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.edittext.MeetInputType
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

/**
 * The listener is passed to the base dialog as well, and this class calls it for UI-thread
 * posting, market lookups, price calculation, toasts and the final result.
 */
class FuturesConditionOrderChangePriceAndAmountDialog(val selfContext: Context, private val conditionOrderChangeListener: ConditionOrderChangeListener) : CustomConfirmBottomDialog(selfContext, conditionOrderChangeListener) {

    /**
     * Every validation failure in getConfirmClick is reported through showToast, which comes from
     * ShowToastListener.
     */
    interface ConditionOrderChangeListener : ShowToastListener {
        fun runUIThread(runnable: Runnable)
        /**
         * A null result leaves currentFutureCoin unset, so show() skips the labels, the quantity
         * and the trigger price, and confirm ends with the generic error toast.
         */
        fun getNewFuturesDataBySymbol(symbol: String): FuturesDataWrapper?
        fun getConditionalCalPrice(
            openType: OpenType,
            orderPriceType: PriceType,
            ask1: Double, bid1: Double,
            orderPriceValue: Double,
            triggerPriceValue: Double
        ): Double
        /**
         * requestPrice is empty for market orders, and requestCont holds the quantity converted to
         * NumType.Cont and formatted to contract precision.
         */
        fun onConditionOrderChange(
            triggerPriceConfig: PriceConfig,
            orderPriceType: PriceType,
            requestPrice: String,
            requestCont: String,
            currentFuturesCoin: OpenOrderConditionalData,
            currentQtyType: NumType
        )
    }
    override fun getTitleStr(): String = context.getString(R.string.key_futures_adjust_order)

    /**
     * The view fields stay null until getConfirmCustomLayout binds them, so every access uses a
     * safe call.
     */
    private var tvTriggerPriceFlag: TextView? = null
    private var tvOrderPriceFlag: TextView? = null
    private var tvQtyFlag: TextView? = null

    private var etTriggerPrice: OtherNormalInputView2? = null
    private var etOrderPrice: OtherNormalInputView2? = null
    private var etQty: UnitInputView? = null
    /**
     * Both popups stay null until their input's function button is first tapped, and they are then
     * reused for the life of the dialog, including later show() calls.
     */
    private var orderPriceTypeWindow: SPPopupView<PriceType>? = null
    private var triggerPriceTypeWindow: SPPopupView<TriggerPriceType>? = null
    /**
     * Inflates and binds the views, limits all three inputs to numbers and wires the function
     * buttons of the two price inputs to their popups. The quantity input has no popup.
     */
    override fun getConfirmCustomLayout(): View {
        val defaultView = LayoutInflater.from(selfContext).inflate(R.layout.dialog_futures_conditional_order_change_priice_and_amount, null)
        tvTriggerPriceFlag = defaultView.findViewById(R.id.tv_trigger_price_flag)
        tvOrderPriceFlag = defaultView.findViewById(R.id.tv_order_price_flag)
        tvQtyFlag = defaultView.findViewById(R.id.tv_qty_flag)

        etTriggerPrice = defaultView.findViewById(R.id.et_trigger_price)
        etOrderPrice = defaultView.findViewById(R.id.et_order_price)
        etQty = defaultView.findViewById(R.id.et_qty)

        etTriggerPrice?.setInputType(MeetInputType.Number)
        etOrderPrice?.setInputType(MeetInputType.Number)
        etQty?.setInputType(MeetInputType.Number)

        // The first tap builds the trigger-source popup with three choices and preselects the
        // current triggerPriceType. Later taps only show it again.
        etTriggerPrice?.setOnFunClick {
            if (triggerPriceTypeWindow == null) {
                triggerPriceTypeWindow = SPPopupView(
                    selfContext,
                    ScreenUtil.dip2px(context, 114f),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    arrayOf(
                        TriggerPriceType.NewPrice,
                        TriggerPriceType.FairPrice,
                        TriggerPriceType.IndexPrice
                    ),
                    0,
                    1,
                    object : SPPopupView.OnSPopupViewItemClick<TriggerPriceType> {
                        // A choice only updates the field and the label on the input. It is not
                        // sent anywhere until confirm builds the PriceConfig.
                        override fun onItemClick(data: TriggerPriceType, position: Int) {
                            triggerPriceType = data
                            updateTriggerPriceUI()
                        }

                        override fun show(data: TriggerPriceType): String {
                            return selfContext.getString(data.showTextRes)
                        }
                    }).apply { this.selectItem(triggerPriceType) }
                // The mask turned on before showing is turned off here, whichever way the popup
                // closes.
                triggerPriceTypeWindow?.setOnDismissListener {
                    changeBgNormal()
                }
            }
            // Dims the dialog while the popup is open.
            changeBgShadow()
            // When the keyboard is up, the wait runs on a plain background thread, so showing the
            // popup has to be posted back through the listener's runUIThread.
            if (inputShow()) {
                hideSoftInput()
                // Give the soft keyboard time to close before showing the popup
                Thread {
                    Thread.sleep(200)
                    conditionOrderChangeListener.runUIThread {
                        triggerPriceTypeWindow?.showAsDropDown(etTriggerPrice, 0, 0, 5)
                    }
                }.start()
            } else {
                triggerPriceTypeWindow?.showAsDropDown(etTriggerPrice, 0, 0, 5)
            }
        }
        // Same flow as the trigger popup, with only Limit and Market offered. A choice goes
        // through setCurrentPriceType, so picking Limit also resets the field to the order's
        // stored price.
        etOrderPrice?.setOnFunClick {
            if (orderPriceTypeWindow == null) {
                orderPriceTypeWindow = SPPopupView<PriceType>(
                    selfContext,
                    ScreenUtil.dip2px(context, 114f),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    arrayOf(PriceType.Limit, PriceType.Market),
                    0,
                    1,
                    object : SPPopupView.OnSPopupViewItemClick<PriceType> {
                        override fun onItemClick(data: PriceType, position: Int) {
                            setCurrentPriceType(data)
                        }

                        override fun show(data: PriceType): String {
                            return selfContext.getString(data.showRes)
                        }
                    }).apply {
                    // orderPriceType is null when the order's type was neither Limit nor Market,
                    // and then nothing is preselected.
                    orderPriceType?.let { selectItem(it) }
                }
                orderPriceTypeWindow?.setOnDismissListener {
                    changeBgNormal()
                }
            }
            changeBgShadow()
            if (inputShow()) {
                hideSoftInput()
                // Give the soft keyboard time to close before showing the popup
                Thread {
                    Thread.sleep(200)
                    conditionOrderChangeListener.runUIThread {
                        orderPriceTypeWindow?.showAsDropDown(etOrderPrice, 0, 0, 5)
                    }
                }.start()
            } else {
                orderPriceTypeWindow?.showAsDropDown(etOrderPrice, 0, 0, 5)
            }
        }
        return defaultView
    }
    /**
     * Starts as NONE until show() copies the order's trigger type. Confirm refuses NONE with an
     * error toast.
     */
    internal var triggerPriceType: TriggerPriceType = TriggerPriceType.NONE
    /**
     * Null marks an order type this dialog cannot edit. The field then shows the error string, and
     * confirm stops with the generic error toast.
     */
    private var orderPriceType: PriceType? = null
    /**
     * Uses the short label resource, while the popup rows use showTextRes.
     */
    private fun updateTriggerPriceUI() {
        etTriggerPrice?.setFunStr(selfContext.getString(triggerPriceType.showSimplenessTextRes))
    }

    private fun updateOrderPriceUI() {
        etOrderPrice?.setFunStr(selfContext.getString(orderPriceType?.showRes ?: R.string.error))
    }
    /**
     * The order being edited. It is distinct from currentFutureCoin on the next line, which is the
     * market wrapper that supplies the ticker and the contract spec.
     */
    private var currentFuturesCoin: OpenOrderConditionalData? = null
    private var currentFutureCoin: FuturesDataWrapper? = null
    /**
     * Supplies maxVol for the upper quantity limit in confirm.
     */
    private var currentLeverageData: MarginLeverageData? = null
    /**
     * The unit the user types the quantity in. Confirm converts it to contracts before reporting.
     */
    private var currentQtyType: NumType? = null
    /**
     * Stores the state before anything is written to the views. All view writes come after
     * super.show() and use safe calls, so they do nothing while a view is unbound.
     */
    fun show(futuresCoin: OpenOrderConditionalData, qtyType: NumType, lvgData: MarginLeverageData) {
        currentFuturesCoin = futuresCoin
        currentLeverageData = lvgData
        currentQtyType = qtyType
        currentFutureCoin = conditionOrderChangeListener.getNewFuturesDataBySymbol(futuresCoin.symbol)
        super.show()
        // Price scale comes from the market coin and falls back to 4 when no market data was
        // found. In that case the labels, the quantity and the trigger price stay unfilled.
        val priceScale = currentFutureCoin?.let {c->
            val scale = c.coin.priceScale()
            tvTriggerPriceFlag?.text = StringUtil.getInstance().plus(selfContext.getString(R.string.key_futures_trigger_price), StringUtil.getInstance().addParenthesis(c.coin.quote()))
            tvOrderPriceFlag?.text = StringUtil.getInstance().plus(selfContext.getString(R.string.key_futures_order_price), StringUtil.getInstance().addParenthesis(c.coin.quote()))
            val qtyText = qtyType.getShowLab(selfContext, c.coin)
            tvQtyFlag?.text = StringUtil.getInstance().plus(selfContext.getString(R.string.key_futures_adjust_margin_qty), StringUtil.getInstance().addParenthesis(qtyText))
            etQty?.setUnitText(qtyText)
            etTriggerPrice?.setPrecisionLimit(scale)
            // Seeds the trigger input with the order's tp at the coin's price scale.
            etTriggerPrice?.setEditTextContent(StringUtil.getInstance().preStatics(futuresCoin.tp, c.coin.priceScale()))
            // Reference price for the unit conversion: a limit order uses its own price, a market
            // order uses tp, and a null priceType2 gives 0.0. For example, a Market order with tp
            // 30000 converts its vol at 30000.
            val p = futuresCoin.priceType2?.let {
                when(it) {
                    PriceType.Limit -> futuresCoin.price
                    PriceType.Market -> futuresCoin.tp
                }
            } ?: 0.0
            // Converts the order's stored vol from contracts into the unit the user chose, so the
            // field shows the quantity in that unit.
            val qtyAmount = FuturesUtil.getQtyAmount(
                NumType.Cont, qtyType,
                c.coin.faceValue(),
                p, futuresCoin.vol
            )
            val pre = qtyType.getPrecision3(c.coin)
            etQty?.setPrecisionLimit(pre)
            // The value is first passed through formatDecimal at the unit's precision, then
            // rendered with preStatics at that same precision.
            etQty?.setEditTextContent(StringUtil.getInstance().preStatics(StringUtil.getInstance().formatDecimal(qtyAmount, pre), pre))
            scale
        } ?: 4
        // Set outside the let so the order-price input gets a precision even when the market data
        // is missing, using the fallback of 4.
        etOrderPrice?.setPrecisionLimit(priceScale)

        triggerPriceType = futuresCoin.triggerPriceType
        // Only Limit and Market map to a PriceType. Any other OrderType passes null, which shows
        // the error label and the text "0.0".
        setCurrentPriceType(futuresCoin.priceType?.let {
            when(it) {
                OrderType.Limit -> PriceType.Limit
                OrderType.Market -> PriceType.Market
                else -> null
            }
        })
        // The popups survive between showings, so an existing one is resynced to the new order's
        // types. A popup not built yet picks them up on its first tap.
        orderPriceType?.let {
           orderPriceTypeWindow?.selectItem(it)
        }
        triggerPriceTypeWindow?.selectItem(triggerPriceType)
        updateTriggerPriceUI()
    }

    /**
     * Sets the type, refreshes the label, and allows editing and the clear button only for Limit.
     * It then overwrites the field, so text the user typed earlier is replaced.
     */
    fun setCurrentPriceType(data: PriceType?) {
        orderPriceType = data
        updateOrderPriceUI()
        etOrderPrice?.setEnable(data == PriceType.Limit)
        val s: String = orderPriceType?.let { priceType ->
            when (priceType) {
                // Shows the order's stored price at the coin's scale. For example, with price 1.5
                // and scale 4, formatDecimal and preStatics work at 4 decimals. A price of 0.0
                // leaves the field empty so the user must type one.
                PriceType.Limit -> {
                    val p = currentFuturesCoin?.price ?: 0.0
                    val priceScale = currentFutureCoin?.coin?.priceScale() ?: run {
                        4
                    }
                    if (p == 0.0) {
                        return@let ""
                    }
                    return@let StringUtil.getInstance().preStatics(
                        StringUtil.getInstance().formatDecimal(
                            p,
                            priceScale
                        ), priceScale
                    )
                }
                PriceType.Market -> {
                    // This is label text, not a number. getInputValue turns it into 0.0, and
                    // confirm only demands a positive order price for Limit.
                    return@let selfContext.getString(R.string.key_futures_market_market_price)
                }
            }
        } ?: run {
            "0.0"
        }
        etOrderPrice?.setEditTextContent(s)
        etOrderPrice?.changeCleanMode(data == PriceType.Limit)
    }

    /**
     * After the base release, closes the trigger popup if it is still open.
     */
    override fun release() {
        super.release()
        triggerPriceTypeWindow?.apply {
            if (isShowing) dismiss()
        }
    }

    /**
     * Checks run in this order: trigger price above 0, trigger source not NONE, order price for
     * Limit, quantity above 0, minimum, maximum, then take-profit and stop-loss. Each failure
     * shows one toast and returns.
     */
    override fun getConfirmClick() {
        val triggerPrice = getTriggerPriceValue()
        if (triggerPrice <= 0.0) {
            conditionOrderChangeListener.showToast(context.getString(R.string.key_common_please_enter_trigger_price))
            return
        }
        if (triggerPriceType == TriggerPriceType.NONE) {
            conditionOrderChangeListener.showToast(context.getString(R.string.error))
            return
        }
        // Built before the nested checks and passed unchanged to onConditionOrderChange.
        var triggerPriceConfig = PriceConfig(
            triggerPrice, triggerPriceType
        )
        orderPriceType?.let c@{ ot ->
            currentFutureCoin?.let { c ->
                currentLeverageData?.let { lvg ->
                    val priceValue = getOrderPriceValue()
                    // A bare return leaves getConfirmClick outright. No fallback toast runs
                    // because the lambdas never finish.
                    if (orderPriceType == PriceType.Limit && priceValue <= 0.0) {
                        conditionOrderChangeListener.showToast(context.getString(R.string.key_futures_adjust_order_enter_order_price))
                        return
                    }
                    val amountValue = getQtyValue()
                    if (amountValue <= 0.0) {
                        conditionOrderChangeListener.showToast(context.getString(R.string.key_futures_adjust_order_enter_quantity))
                        // return@c only ends the outer let's lambda with Unit. That result is not
                        // null, so the error fallback on the elvis does not fire, and the user
                        // sees just this toast.
                        return@c
                    }
                    currentFuturesCoin?.let cf@{ cf ->
                        currentQtyType?.let nt@{ nt ->
                            val lp = conditionOrderChangeListener.getConditionalCalPrice(
                                cf.openType_2,orderPriceType!!,
                                currentFutureCoin!!.ticker.ask1,
                                currentFutureCoin!!.ticker.bid1,
                                priceValue,
                                triggerPrice
                            )
                            // The coin's minVol is a contract count, converted here into the
                            // user's unit at lp. For example, if that gives 10 and the user typed
                            // 8, the toast shows 10 with the unit label.
                            val minVolCont = FuturesUtil.getQtyAmount(
                                NumType.Cont,
                                nt, currentFutureCoin!!.coin.faceValue(), lp,
                                currentFutureCoin!!.coin.minVol()
                            )
                            if (amountValue < minVolCont) {
                                conditionOrderChangeListener.showToast(
                                    selfContext.getString(
                                        R.string.key_futures_min_order_amount, StringUtil.getInstance().plus(
                                            StringUtil.getInstance().prePrecisionToString2(minVolCont, currentQtyType!!.getPrecision3(currentFutureCoin!!.coin)),
                                            " ",
                                            currentQtyType!!.getShowLab(selfContext,currentFutureCoin!!.coin)
                                        )
                                    )
                                )
                                // Ending the nt lambda with Unit keeps the elvis fallback below
                                // from firing, so only the minimum toast appears.
                                return@nt
                            }
                            // The leverage data's maxVol is converted into the user's unit at the
                            // same lp, so both limits compare in one unit.
                            val maxVolCont =  FuturesUtil.getQtyAmount(
                                NumType.Cont,
                                nt, currentFutureCoin!!.coin.faceValue(), lp,
                                currentLeverageData!!.maxVol
                            )
                            if (amountValue > maxVolCont) {
                                conditionOrderChangeListener.showToast(
                                    selfContext.getString(
                                        R.string.key_futures_reached_max_position_limit_tip_2, StringUtil.getInstance().plus(
                                            StringUtil.getInstance().prePrecisionToString2(maxVolCont, currentQtyType!!.getPrecision3(currentFutureCoin!!.coin)),
                                            " ",
                                            currentQtyType!!.getShowLab(selfContext,currentFutureCoin!!.coin)
                                        )
                                    )
                                )
                                return@nt
                            }

                            // Take-profit / stop-loss are checked against the order price (limit) or the trigger price (market)
                            val calPrice = when(orderPriceType!!) {
                                PriceType.Limit -> priceValue
                                PriceType.Market -> triggerPrice
                            }
                            currentFuturesCoin?.let {c->
                                when(c.openType_2) {
                                    // For a long position, a set take-profit must lie above
                                    // calPrice and a set stop-loss below it. A price of 0 or less
                                    // counts as unset. For example, with calPrice 100, a tp of 95
                                    // or an sl of 105 is rejected.
                                    OpenType.Long -> {
                                        c.takeProfit?.let {tp->
                                            if (tp.price > 0.0 && tp.price <= calPrice) {
                                                conditionOrderChangeListener.showToast(context.getString(R.string.key_futures_tp_less_than_open_price))
                                                return
                                            }
                                        }
                                        c.stopLoss?.let {sl->
                                            if (sl.price > 0.0 && sl.price >= calPrice) {
                                                conditionOrderChangeListener.showToast(context.getString(R.string.key_futures_sl_higher_than_open_price))
                                                return
                                            }
                                        }
                                    }
                                    // For a short position the sides are reversed. With calPrice
                                    // 100, a tp of 105 or an sl of 95 is rejected.
                                    OpenType.Short -> {
                                        c.takeProfit?.let {tp->
                                            if (tp.price > 0.0 && tp.price >= calPrice) {
                                                conditionOrderChangeListener.showToast(context.getString(R.string.key_futures_tp_higher_than_open_price))
                                                return
                                            }
                                        }
                                        c.stopLoss?.let {sl->
                                            if (sl.price > 0.0 && sl.price <= calPrice) {
                                                conditionOrderChangeListener.showToast(context.getString(R.string.key_futures_sl_less_than_open_price))
                                                return
                                            }
                                        }
                                    }
                                    else -> run {
                                        // Only Long and Short are checked. Any other open type
                                        // blocks the change.
                                        conditionOrderChangeListener.showToast(context.getString(R.string.error))
                                        return
                                    }
                                }
                            }
                            // Converts the typed amount from the user's unit back to contracts at
                            // the same lp used for the limits.
                            val orderAmount = FuturesUtil.getQtyAmount(
                                nt,
                                NumType.Cont,
                                currentFutureCoin!!.coin.faceValue(),
                                lp,
                                amountValue
                            )
                            // The quantity is formatted at contract precision and the price at the
                            // coin's price scale.
                            val precisionFormat = NumType.Cont.getPrecision3(currentFutureCoin!!.coin)
                            val priceFormat = currentFutureCoin!!.coin.priceScale()
                            // A market order sends an empty price string, so the label text shown
                            // in the field is never sent.
                            conditionOrderChangeListener.onConditionOrderChange(
                                triggerPriceConfig,
                                orderPriceType!!,
                                if (orderPriceType == PriceType.Market) "" else StringUtil.getInstance().preStatics(StringUtil.getInstance().formatDecimal(priceValue, priceFormat), priceFormat),
                                StringUtil.getInstance().preStatics(StringUtil.getInstance().formatDecimal(orderAmount, precisionFormat), precisionFormat)
                                , currentFuturesCoin!!,
                                currentQtyType!!
                            )
                            return
                        } ?:  run {
                            // Reached when currentQtyType is null. The fallbacks below cover, in
                            // order, a missing order, missing leverage data, missing market data
                            // and a null order price type, and each shows the same generic error
                            // toast.
                            conditionOrderChangeListener.showToast(context.getString(R.string.error))
                            return
                        }
                    }?: run {
                        conditionOrderChangeListener.showToast(context.getString(R.string.error))
                        return
                    }
                }?: run {
                    conditionOrderChangeListener.showToast(context.getString(R.string.error))
                    return
                }
            }?: run {
                conditionOrderChangeListener.showToast(context.getString(R.string.error))
                return
            }
        } ?: run {
            conditionOrderChangeListener.showToast(context.getString(R.string.error))
            return
        }
    }

    private fun getTriggerPriceValue(): Double {
        return getInputValue(etTriggerPrice)
    }

    private fun getOrderPriceValue(): Double {
        return getInputValue(etOrderPrice)
    }

    private fun getQtyValue(): Double {
        return getInputValue(etQty)
    }

    /**
     * Empty, non-numeric or unbound input reads as 0.0, which every positive-value check in
     * confirm treats as missing.
     */
    private fun getInputValue(et: MeetBaseInputView?): Double {
        return et?.getContent()?.toDoubleOrNull() ?: 0.0
    }

    /**
     * Popups that were never built are skipped. The three labels share one text color picked by
     * the theme.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        etTriggerPrice?.setTheme(isLight)
        etOrderPrice?.setTheme(isLight)
        etQty?.setTheme(isLight)
        triggerPriceTypeWindow?.reloadTheme(isLight)
        orderPriceTypeWindow?.reloadTheme(isLight)
        TextViewUtil.getInstance().setTextColor2(ContextCompat.getColor(selfContext, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark),
            tvTriggerPriceFlag, tvQtyFlag, tvOrderPriceFlag)
    }

    /**
     * Clears the mask and closes any open popup, so neither outlives the dialog.
     */
    override fun onDialogDismiss() {
        super.onDialogDismiss()
        changeBgNormal()
        triggerPriceTypeWindow?.apply {
            if (isShowing) dismiss()
        }
        orderPriceTypeWindow?.apply {
            if (isShowing) dismiss()
        }
    }

    /**
     * Both helpers only toggle the base dialog's mask. Every popup show calls changeBgShadow, and
     * closing a popup or the dialog calls changeBgNormal.
     */
    private fun changeBgNormal() {
        showMask(false)
    }

    private fun changeBgShadow() {
        showMask(true)
    }
}
