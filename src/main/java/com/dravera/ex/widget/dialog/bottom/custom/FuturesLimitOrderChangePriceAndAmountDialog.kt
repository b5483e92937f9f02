/*
 * A bottom confirm dialog that lets the user edit the price and quantity of an existing futures
 * limit order. show() stores the order, the contract wrapper, the display quantity unit and the
 * leverage data. It then fills both inputs and computes the largest allowed quantity. Each price
 * edit and each ticker update for the same symbol recomputes that cap through the listener. On
 * confirm, the entered values are checked against the minimum order size and the order's
 * take-profit and stop-loss. The quantity is then converted to contracts, and both values go to
 * the listener as formatted strings.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.FuturesTickerData
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.NewFuturesData
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.OperationType
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.view.bic.UnitInputView
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.edittext.MeetInputType
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

/**
 * Hands the listener to the base dialog as well, so the same object serves as the confirm
 * callback, the toast sink and the source of maximum quantities.
 */
class FuturesLimitOrderChangePriceAndAmountDialog(
    private val selfContext: Context,
    private val limitOrderChangeListener: LimitOrderChangeListener
) : CustomConfirmBottomDialog(selfContext, limitOrderChangeListener) {

    /**
     * Both inputs stay null until getConfirmCustomLayout inflates the layout, so every use goes
     * through a safe call.
     */
    private var etPrice: UnitInputView? = null
    private var etQty: UnitInputView? = null

    private var tvPriceFlag: TextView? = null
    private var tvQtyFlag: TextView? = null
    private var tvMaxFlag: TextView? = null
    private var tvMax: TextView? = null

    /**
     * These four fields are filled only by show(); updateMaxValue quietly does nothing until all
     * of them are set.
     */
    private var currentFutureCoin: OpenOrderLimitData? = null
    private var currentLeverageData: MarginLeverageData? = null
    private var currentQtyType: NumType? = null
    private var currentCoin: FuturesDataWrapper? = null


    /**
     * Only the price input gets a change listener, because the quantity cap depends on the price
     * and not on the quantity typed.
     */
    override fun getConfirmCustomLayout(): View {
        val view = LayoutInflater.from(selfContext)
            .inflate(R.layout.dialog_futures_limit_order_change_priice_and_amount, null)

        etPrice = view.findViewById(R.id.et_order_price)
        tvPriceFlag = view.findViewById(R.id.tv_order_price_flag)
        tvQtyFlag = view.findViewById(R.id.tv_qty_flag)
        etQty = view.findViewById(R.id.et_limit_change_order_qty)
        tvMaxFlag = view.findViewById(R.id.tv_max_flag)
        tvMax = view.findViewById(R.id.tv_max)

        etPrice?.setInputType(MeetInputType.Number)
        etQty?.setInputType(MeetInputType.Number)

        etPrice?.setOnInputChangeListener(object : MeetBaseInputView.OnInputChange {
            override fun onChange(content: String) {
                updateMaxValue()
            }

        })

        return view
    }

    override fun getTitleStr(): String {
        return context.getString(R.string.key_futures_adjust_order)
    }

    /**
     * Works out the maximum quantity in contracts for the order's side and converts it to the
     * user's display unit at the chosen price. That value becomes both the hard input cap on the
     * quantity field and the text of the max label.
     */
    private fun updateMaxValue() {
        var newPrice = etPrice?.getContent()?.toDoubleOrNull() ?: 0.0
        val limitOrder = currentFutureCoin ?: return
        val coinResp = currentCoin ?: return
        // Without an entered price the current ticker price is used
        if (newPrice == 0.0) {
            newPrice = coinResp.ticker.curPrice
        }
        val leverageData = currentLeverageData ?: return
        val qtyType = currentQtyType ?: return
        // Only the open and close operation types are handled; any other type leaves the cap and
        // the label unchanged.
        when (OperationType.sideToType(limitOrder.openSide)) {
            OperationType.Open -> {

                // The maximum open size depends on the price, so it is fetched again on every
                // price or ticker change.
                val newMax = limitOrderChangeListener.getLimitOrderMaxOpen(
                    newPrice, limitOrder, limitOrder.orderOpenType, coinResp.coin,
                    leverageData
                )

                // The source unit comes first and the target unit second, so this converts the
                // contract count into the display unit.
                val maxCont = FuturesUtil.getQtyAmount(
                    NumType.Cont, qtyType, coinResp.coin.faceValue(), newPrice,
                    newMax
                )


                etQty?.setMaxLimit(
                    StringUtil.getInstance()
                        .preAddPrecision1(maxCont, qtyType.getPrecision3(currentCoin?.coin))
                )
                // The label is updated through the listener's runner, while the input cap above is
                // set directly on the calling thread.
                limitOrderChangeListener.getUIRunnable {
                    tvMax?.text = StringUtil.getInstance().plus(
                        StringUtil.getInstance().prePrecisionToString2(
                            maxCont,
                            qtyType.getPrecision3(coinResp.coin)
                        ), " ",
                        qtyType.getShowLab(selfContext, coinResp.coin)
                    )
                }
            }

            OperationType.Close -> {
                // The maximum close size is looked up by symbol and open type only; the price
                // matters just for the unit conversion below.
                val newMax = limitOrderChangeListener.getLimitOrderMaxClose(
                    limitOrder.symbol,
                    limitOrder.orderOpenType
                )


                val maxCont = FuturesUtil.getQtyAmount(
                    NumType.Cont, qtyType, coinResp.coin.faceValue(), newPrice,
                    newMax
                )



                etQty?.setMaxLimit(
                    StringUtil.getInstance()
                        .preAddPrecision1(maxCont, qtyType.getPrecision3(currentCoin?.coin))
                )
                limitOrderChangeListener.getUIRunnable {
                    tvMax?.text = StringUtil.getInstance().plus(
                        StringUtil.getInstance().prePrecisionToString2(
                            maxCont,
                            qtyType.getPrecision3(coinResp.coin)
                        ), " ",
                        qtyType.getShowLab(selfContext, coinResp.coin)
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * State is stored before super.show(), and the views are filled only after it. If the layout
     * has not been inflated by then, the safe calls below do nothing.
     */
    fun show(
        futuresCoin: OpenOrderLimitData,
        coin: FuturesDataWrapper,
        qtyType: NumType, riskLimitMaxVol: MarginLeverageData
    ) {
        currentFutureCoin = futuresCoin
        currentLeverageData = riskLimitMaxVol
        currentQtyType = qtyType
        currentCoin = coin


        super.show()

        val typeStr = qtyType.getShowLab(selfContext, coin.coin)

        etPrice?.setUnitText(coin.coin.quote())
        etPrice?.setPrecisionLimit(coin.coin.priceScale())

        etPrice?.setEditTextContent(futuresCoin.priceStr)

        // Called explicitly so the cap is computed even when setting the price text does not
        // notify the change listener.
        updateMaxValue()

        tvQtyFlag?.text = StringUtil.getInstance().plus(
            selfContext.getString(R.string.key_futures_adjust_margin_qty),
            StringUtil.getInstance().addParenthesis(typeStr)
        )

        tvPriceFlag?.text = StringUtil.getInstance().plus(
            selfContext.getString(R.string.key_futures_order_price),
            StringUtil.getInstance().addParenthesis(coin.coin.quote())
        )


        // The order's volume is converted from contracts into the display unit at the order's own
        // price; an unparsable price string is treated as 0.0.
        val qtyCont = FuturesUtil.getQtyAmount(
            NumType.Cont, qtyType, coin.coin.faceValue(),
            futuresCoin.priceStr.toDoubleOrNull() ?: 0.0, futuresCoin.vol
        )

        val precision1 = qtyType.getPrecision3(coin.coin)

        etQty?.setUnitText(typeStr)
        etQty?.setPrecisionLimit(precision1)
        etQty?.setEditTextContent(
            StringUtil.getInstance().prePrecisionToString1(qtyCont, precision1)
        )

        // The max label reads "max long" or "max short" for opening sides, and "available" for
        // closing sides.
        tvMaxFlag?.text = context.getString(
            when (futuresCoin.openSide) {
                FuturesSide.OpenLong -> R.string.key_futures_adjust_order_max_long
                FuturesSide.OpenShort -> R.string.key_futures_adjust_order_max_short
                FuturesSide.CloseLong, FuturesSide.CloseShort -> R.string.key_common_available
                FuturesSide.NULL -> R.string.error
            }
        )

    }

    /**
     * The checks run in a fixed order: price, quantity, stored state, minimum size, then
     * take-profit and stop-loss. The first failure shows a toast and stops, so changeLimitOrder is
     * reached only when every check passes.
     */
    override fun getConfirmClick() {

        val etPrice = getPriceValue()
        // An empty or non-numeric field reads as 0.0 and is rejected here.
        if (etPrice <= 0) {
            limitOrderChangeListener.showToast(
                selfContext.getString(R.string.key_futures_adjust_order_enter_order_price)
            )
            return
        }

        val etQty = getQtyValue()
        if (etQty <= 0) {
            limitOrderChangeListener.showToast(
                selfContext.getString(R.string.key_futures_adjust_order_enter_quantity)
            )
            return
        }

        if (currentFutureCoin == null || currentQtyType == null || currentCoin == null) {
            limitOrderChangeListener.showToast(selfContext.getString(R.string.error))
            return
        }

        // The contract's minimum volume is converted into the display unit at the entered price,
        // so it can be compared directly with the typed quantity.
        val minEntrustQty = FuturesUtil.getQtyAmount(
            NumType.Cont, currentQtyType!!, currentCoin!!.coin.faceValue(), etPrice,
            currentCoin!!.coin.minVol()
        )


        if (etQty < minEntrustQty) {
            limitOrderChangeListener.showToast(
                selfContext.getString(
                    R.string.key_futures_min_order_amount,
                    StringUtil.getInstance().plus(
                        StringUtil.getInstance().prePrecisionToString2(
                            minEntrustQty,
                            currentQtyType!!.getPrecision3(currentCoin!!.coin)
                        ),
                        " ",
                        currentQtyType!!.getShowLab(selfContext, currentCoin!!.coin)
                    )
                )
            )
            return
        }

        // A take-profit or stop-loss price of 0 or below counts as unset and is skipped. For a
        // long order, take-profit must be strictly above the entered price and stop-loss strictly
        // below it. Example: at price 50000, a take-profit of 50000 is rejected, and a stop-loss
        // of 49000 passes.
        when (currentFutureCoin?.orderOpenType) {
            OpenType.Long -> {
                val tpPrice = currentFutureCoin?.takeProfit
                if (tpPrice != null
                    && tpPrice.price > 0
                    && tpPrice.price <= etPrice
                ) {
                    limitOrderChangeListener.showToast(
                        selfContext.getString(R.string.key_futures_tp_less_than_open_price)
                    )
                    return
                }

                val slPrice = currentFutureCoin?.stopLoss
                if (slPrice != null
                    && slPrice.price > 0
                    && slPrice.price >= etPrice
                ) {
                    limitOrderChangeListener.showToast(
                        selfContext.getString(R.string.key_futures_sl_higher_than_open_price)
                    )
                    return
                }
            }

            // This mirrors the long case: for a short order, take-profit must be strictly below
            // the entered price and stop-loss strictly above it.
            OpenType.Short -> {
                val tpPrice = currentFutureCoin?.takeProfit
                if (tpPrice != null
                    && tpPrice.price > 0
                    && tpPrice.price >= etPrice
                ) {
                    limitOrderChangeListener.showToast(
                        selfContext.getString(R.string.key_futures_tp_higher_than_open_price)
                    )
                    return
                }

                val slPrice = currentFutureCoin?.stopLoss
                if (slPrice != null
                    && slPrice.price > 0
                    && slPrice.price <= etPrice
                ) {
                    limitOrderChangeListener.showToast(
                        selfContext.getString(R.string.key_futures_sl_less_than_open_price)
                    )
                    return
                }
            }

            else -> {
                // Any other open type, including a null one, aborts with a generic error.
                limitOrderChangeListener.showToast(selfContext.getString(R.string.error))
                return
            }
        }

        // The units are swapped here compared with the earlier calls, so the typed quantity is
        // converted back into contracts at the entered price.
        val qtyCont = FuturesUtil.getQtyAmount(
            currentQtyType!!, NumType.Cont, currentCoin!!.coin.faceValue(), etPrice, etQty,
        )

        val futuresCoinPrecision = NumType.Cont.getPrecision3(currentCoin?.coin)
        val pricePrecision = currentCoin!!.coin.priceScale()

        // The contract quantity is rounded to the contract precision, and the price to the
        // contract's price scale, before they are sent as strings.
        val qtyStr = StringUtil.getInstance().preStatics(
            StringUtil.getInstance().formatDecimal(
                qtyCont,
                futuresCoinPrecision
            ),
            futuresCoinPrecision
        )

        val priceStr = StringUtil.getInstance().preStatics(
            StringUtil.getInstance().formatDecimal(
                etPrice,
                pricePrecision
            ), pricePrecision
        )


        if (currentCoin == null) {
            return
        }

        // The order is identified by its orderId; the new price and quantity are passed as
        // strings.
        limitOrderChangeListener.changeLimitOrder(priceStr, qtyStr, currentFutureCoin!!.orderId)
    }

    private fun getPriceValue(): Double {
        return getInputValue(etPrice)
    }

    private fun getQtyValue(): Double {
        return getInputValue(etQty)
    }

    /**
     * A missing view, empty text or non-numeric content all give 0.0.
     */
    private fun getInputValue(et: MeetBaseInputView?): Double {
        return et?.getContent()?.toDoubleOrNull() ?: 0.0
    }

    /**
     * A matching ticker matters because an empty price falls back to the ticker price, and the
     * open-side cap also depends on the price.
     */
    fun onPriceUpdate(ticker: FuturesTickerData) {
        if (currentCoin != null && ticker.symbol == currentCoin?.ticker?.symbol)
            updateMaxValue()
    }

    /**
     * Re-themes both inputs and all four labels together, after the base dialog has applied its
     * own theme.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)

        etPrice?.setTheme(isLight)
        etQty?.setTheme(isLight)

        TextViewUtil.getInstance().setTextColor2(
            ContextCompat.getColor(
                selfContext,
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            ),
            tvPriceFlag, tvQtyFlag,
            tvMaxFlag, tvMax
        )


    }

    /**
     * Supplies order changes, toasts, maximum sizes and a way to run UI updates for this dialog.
     */
    interface LimitOrderChangeListener : ShowToastListener {
        fun changeLimitOrder(priceValue: String, qtyValue: String, orderId: String)

        /**
         * Receives the max-label update built in updateMaxValue; the label changes only if the
         * implementation runs the runnable.
         */
        fun getUIRunnable(runnable: Runnable)

        /**
         * The result is read as a contract count, because updateMaxValue converts it from
         * NumType.Cont.
         */
        fun getLimitOrderMaxOpen(
            price: Double,
            limitOrder: OpenOrderLimitData,
            openType: OpenType,
            coin: NewFuturesData,
            leverageData: MarginLeverageData
        ): Double

        /**
         * The result is also read as a contract count, and it does not depend on price.
         */
        fun getLimitOrderMaxClose(symbol: String, openType: OpenType): Double
    }
}
