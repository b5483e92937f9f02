/*
 * Places post-only futures orders. operation reads the limit price and quantity from the
 * presenter's view and validates take-profit and stop-loss settings. It then either submits at
 * once or shows a confirmation dialog, depending on a stored Hawk flag. Close sides use one dialog
 * and open sides another; each is built on first use, cached in a field and reused. Their
 * listeners call back into the view for prices, units, cost and PNL, and a confirmed click ends in
 * requestOrder, which builds a parameter map for the presenter's requestSubmit. dismissDialog and
 * reloadTheme act only on dialogs that already exist.
 */
package com.dravera.ex.newfutures.operation

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.NewFuturesPresenter
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.OrderType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.tools.utils.SpUtilsKey
import com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.close.FuturePostOnlyCloseConfirmDialog
import com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.open.FuturePostOnlyOpenConfirmDialog
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.StringUtil

/**
 * Every view access goes through newFuturesPresenter.getView(), which may return null, so each
 * callback falls back to an empty string, zero, null or no action instead of failing.
 */
class PostOnlyOperation(private val newFuturesPresenter: NewFuturesPresenter) {

    /**
     * Stays null until the first OpenLong or OpenShort confirmation; after that the same instance
     * and listener are reused.
     */
    private var postOnlyOpenConfirmDialog: FuturePostOnlyOpenConfirmDialog? = null
    /**
     * Stays null until the first CloseLong or CloseShort confirmation; after that the same
     * instance and listener are reused.
     */
    private var postOnlyCloseConfirmDialog: FuturePostOnlyCloseConfirmDialog? = null

    /**
     * post only 下单的操作，开启确认时先弹出确认框。
     */
    fun operation(context: Context, contractSymbol: FuturesDataWrapper, side: FuturesSide, leverageData: MarginLeverageData) {
        // When the view is null, apply is skipped and the call does nothing: no toast and no
        // order.
        newFuturesPresenter.getView()?.apply {
            val limitPrice = getLimitPrice()
            val qtyAmount = getQtyAmount(side)

            // checkTpSlIllegal returns a Triple. A non-empty first element is an error message
            // that aborts the order; otherwise the second and third elements carry the TP and SL
            // configs, either of which may be null.
            val illegal = checkTpSlIllegal(limitPrice, side)
            if (!TextUtils.isEmpty(illegal.first)) {
                showFailToastMsg(illegal.first)
                return
            }
            val tpPriceConfig = illegal.second
            val slPriceConfig = illegal.third
            // The flag defaults to true when it was never stored, so confirmation is on by
            // default. When false, the order is sent straight away with the saved price-protection
            // setting.
            if (!Hawk.get("futures_config_open_order_confirm_post_only", true)) {
                requestOrder(side,
                        contractSymbol,
                        qtyAmount,
                        leverageData,
                        limitPrice,
                        tpPriceConfig,
                        slPriceConfig,
                        SpUtilsKey.getFutureConfigPriceProtection())
            } else {
                when (side) {
                    FuturesSide.CloseLong, FuturesSide.CloseShort -> {
                        // The dialog is created only once, with this listener; later calls skip
                        // creation and just call show again.
                        if (postOnlyCloseConfirmDialog == null) {
                            postOnlyCloseConfirmDialog = FuturePostOnlyCloseConfirmDialog(
                                    context,
                                    object : FuturePostOnlyCloseConfirmDialog.FuturePostOnlyCloseConfirmDialogListener {
                                        override fun confirmClick(type: OpenType, wrapper: FuturesDataWrapper, qtyAmount: Double, marginLeverageData: MarginLeverageData, price: Double) {
                                            // The dialog's OpenType is mapped back to the matching
                                            // close side; any other type submits nothing. Close
                                            // orders confirmed here always send priceProtect as
                                            // false.
                                            when (type) {
                                                OpenType.Long -> {
                                                    requestOrder(FuturesSide.CloseLong, wrapper, qtyAmount, marginLeverageData, price, tpPriceConfig, slPriceConfig, false)

                                                }
                                                OpenType.Short -> {
                                                    requestOrder(FuturesSide.CloseShort, wrapper, qtyAmount, marginLeverageData, price, tpPriceConfig, slPriceConfig, false)

                                                }
                                                else -> {

                                                }
                                            }

                                        }

                                        override fun getShowQtyUnit(contractSymbol: FuturesDataWrapper): String {
                                            // Returns an empty unit string when the view is gone.
                                            return newFuturesPresenter.getView()?.getQtyShowUnit(contractSymbol) ?: ""
                                        }

                                        override fun getCurrentNumType(): NumType? {
                                            return newFuturesPresenter.getView()?.getCurrQtyType()
                                        }

                                        override fun getCalculatePrice(openType: OpenType, contractSymbol: FuturesDataWrapper): Double {
                                            // openType is not used here. The price comes from the
                                            // view's post-only close calculation, or 0.0 without a
                                            // view.
                                            return newFuturesPresenter.getView()?.getCloseCalculatePrice(OrderType.PostOnly, contractSymbol) ?: 0.0
                                        }

                                        override fun getOpenPriceAndOimFromPosition(openType: OpenType, contractSymbol: FuturesDataWrapper): PositionsData? {
                                            // Returns null when the view is gone or the view finds
                                            // no matching position.
                                            return newFuturesPresenter.getView()?.queryPosition(openType, contractSymbol)
                                        }

                                        override fun calculatePNL(leverage: Int, openAvgPrice: Double, closePrice: Double, openType: OpenType, faceValue: Double, cont: Double, oim: Double): Triple<String, String, Double> {
                                            // Falls back to Triple("", "", 0.0) when the view is
                                            // absent.
                                            return newFuturesPresenter.getView()?.calculatePNL(leverage, openAvgPrice, closePrice, openType, faceValue, cont, oim) ?: Triple("", "", 0.0)
                                        }

                                        override fun showToast(msg: String) {
                                            newFuturesPresenter.getView()?.showFailToastMsg(msg)
                                        }


                                    })
                        }
                        // Picks the OpenType for the dialog from side. The outer branch admits
                        // only CloseLong and CloseShort, so the else case does nothing here.
                        when (side) {
                            FuturesSide.CloseLong -> {
                                postOnlyCloseConfirmDialog?.show(OpenType.Long,
                                        contractSymbol,
                                        qtyAmount,
                                        leverageData,
                                        limitPrice)
                            }
                            FuturesSide.CloseShort -> {
                                postOnlyCloseConfirmDialog?.show(OpenType.Short,
                                        contractSymbol,
                                        qtyAmount,
                                        leverageData,
                                        limitPrice)
                            }
                            else -> {

                            }
                        }

                    }
                    FuturesSide.OpenLong, FuturesSide.OpenShort -> {
                        if (postOnlyOpenConfirmDialog == null) {
                            postOnlyOpenConfirmDialog = FuturePostOnlyOpenConfirmDialog(
                                    context,
                                    object : FuturePostOnlyOpenConfirmDialog.FuturePostOnlyOpenConfirmDialogListener {
                                        override fun getCurrentNumType(): NumType? {
                                            return newFuturesPresenter.getView()?.getCurrQtyType()
                                        }

                                        override fun getCalculatePrice(openType: OpenType, contractSymbol: FuturesDataWrapper): Double {
                                            // Hands the view the ticker's ask1 and bid1 as a Pair,
                                            // ask first, along with OrderType.PostOnly. Returns
                                            // 0.0 without a view.
                                            return newFuturesPresenter.getView()?.getCalculatePrice(openType,
                                                    Pair(contractSymbol.ticker.ask1, contractSymbol.ticker.bid1),
                                                    OrderType.PostOnly) ?: 0.0
                                        }

                                        override fun showTipDialog(tipTitle: Int, tipContent: Int) {
                                            newFuturesPresenter.getView()?.showNewConfirmTipDialog(tipTitle, tipContent)
                                        }

                                        override fun calculateCost(qtyAmount: Double, lvg: Int, mmr: Double, coin: FuturesDataWrapper, sideToType: OpenType): String {
                                            // Returns "" before any price is computed when the
                                            // view is gone.
                                            val view = newFuturesPresenter.getView() ?: return ""
                                            // Calls this listener's own getCalculatePrice, so the
                                            // cost is worked out from the ticker-based price and
                                            // not from the limit price passed to show.
                                            val getCalculatePrice = getCalculatePrice(sideToType, coin)
                                            return view.getNewConfirmCalculateCost(getCalculatePrice,
                                                    qtyAmount,
                                                    lvg,
                                                    mmr,
                                                    coin.coin,
                                                    sideToType) ?: ""
                                        }

                                        // Unlike the close path, the open dialog passes back its
                                        // own side, TP/SL configs and price-protection choice, and
                                        // they are forwarded unchanged.
                                        override fun confirmClick(side: FuturesSide, contractSymbol: FuturesDataWrapper, qtyAmount: Double, marginLeverageData: MarginLeverageData, price: Double, tpConfig: PriceConfig?, slConfig: PriceConfig?, priceProtect: Boolean) {
                                            requestOrder(side, contractSymbol, qtyAmount, marginLeverageData, price, tpConfig, slConfig, priceProtect)
                                        }

                                        override fun showToast(msg: String) {
                                            newFuturesPresenter.getView()?.showFailToastMsg(msg)
                                        }
                                    })
                        }
                        // Opens with the current limit price and quantity and with the validated
                        // TP/SL configs as initial values.
                        postOnlyOpenConfirmDialog?.show(side,
                                contractSymbol,
                                qtyAmount,
                                leverageData,
                                limitPrice,
                                tpPriceConfig,
                                slPriceConfig)

                    }
                    else -> {

                    }
                }

            }


        }

    }


    /**
     * Builds the submit parameters for one order. The TP keys (takeProfitPrice, profitTrend) are
     * added only when tpPriceConfig is non-null, and likewise the SL keys (stopLossPrice,
     * lossTrend).
     */
    private fun requestOrder(side: FuturesSide, contractSymbol: FuturesDataWrapper, vol: Double, marginLeverage: MarginLeverageData, price: Double, tpPriceConfig: PriceConfig?, slPriceConfig: PriceConfig?, priceProtect: Boolean) {
        val requestMap = HashMap<String, Any?>().apply {
            this["price"] = price
            tpPriceConfig?.let {
                this["takeProfitPrice"] = tpPriceConfig.price
                this["profitTrend"] = tpPriceConfig.triggerType.type
            }

            slPriceConfig?.let {
                this["stopLossPrice"] = slPriceConfig.price
                this["lossTrend"] = slPriceConfig.triggerType.type
            }

            this["symbol"] = contractSymbol.coin.symbol
            // Sends volume as a formatted string with volScale() decimal places instead of a raw
            // Double.
            this["vol"] = StringUtil.getInstance().formatDecimal(vol, contractSymbol.coin.volScale())
            this["leverage"] = marginLeverage.leverage
            this["side"] = side.type
            // The order type is always PostOnly, whatever side or path led here.
            this["orderType"] = OrderType.PostOnly.typeFlag
            this["openType"] = marginLeverage.marginMode.type
            // Encodes the boolean as 1 for true and 0 for false.
            this["priceProtect"] = if (priceProtect) 1 else 0
        }

        // Sending the request and handling its result are left to the presenter.
        newFuturesPresenter.requestSubmit(requestMap)
    }

    /**
     * Closes only dialogs that are showing; the cached instances are kept for reuse by the next
     * operation call.
     */
    fun dismissDialog() {
        postOnlyOpenConfirmDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        postOnlyCloseConfirmDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     *
     * @return 返回参数校验的错误信息，当为空字符串时表明无错误信息
     */
    fun orderParamsValidateError(context: Context): String {
        // Validation reads the limit price from the view. A value of zero or less returns the view
        // context's "please enter the price" string; a null view makes the elvis return the
        // generic error string from the context parameter instead.
        newFuturesPresenter.getView()?.apply {
            if (getLimitPrice() <= 0) {
                return getContext().getString(R.string.key_common_please_enter_the_price)
            }
        } ?: return context.getString(R.string.error)
        // An empty string means the parameters passed validation.
        return ""
    }

    /**
     * Passes the theme to each cached dialog; a dialog not yet created is skipped by the safe
     * call.
     */
    fun reloadTheme(light: Boolean) {
        postOnlyOpenConfirmDialog?.reloadTheme(light)
        postOnlyCloseConfirmDialog?.reloadTheme(light)
    }

}
