/*
 * Turns a market-order request for a futures contract into a submitted order, optionally by way of
 * a confirmation dialog. operation reads the quantity and the take-profit/stop-loss check from the
 * presenter's view and stops on a validation message. It then either shows an open or close
 * confirm dialog or submits at once, depending on a stored market-confirm setting. Both dialogs
 * are created lazily, kept in fields and reused, and their listeners call back into the view for
 * prices, units, PNL and cost. Every submitting path ends in requestOrder, which builds the
 * parameter map and hands it to NewFuturesPresenter.requestSubmit.
 */
package com.dravera.ex.newfutures.operation

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.INewFuturesView
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.NewFuturesPresenter
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.OrderType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.tools.utils.SpUtilsKey
import com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.close.FutureMarketCloseConfirmDialog
import com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.open.FutureMarketOpenConfirmDialog
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.StringUtil

/**
 * The only state held besides the presenter is the two cached dialogs; the presenter supplies both
 * the view used for every lookup and the submit call.
 */
class MarketOperation(private val newFuturesPresenter: NewFuturesPresenter) {

    /**
     * Null until the first open-side order that needs confirmation, then reused for every later
     * one.
     */
    private var marketOpenConfirmDialog: FutureMarketOpenConfirmDialog? = null
    /**
     * Null until the first close-side order that needs confirmation, then reused in the same way.
     */
    private var marketCloseConfirmDialog: FutureMarketCloseConfirmDialog? = null

    /**
     * Does nothing when the presenter currently has no view.
     */
    fun operation(context: Context, contractSymbol: FuturesDataWrapper, side: FuturesSide, marginLeverageData: MarginLeverageData) {
        val view = newFuturesPresenter.getView()
        view?.let {
            val qty = view.getQtyAmount(side)
            // The Triple carries an error message first, then the take-profit and stop-loss
            // configs. A non-empty message aborts the order before any dialog opens or any request
            // is sent.
            val checkTpSlIllegal = view.checkTpSlIllegal(contractSymbol.ticker.curPrice, side)
            if (!TextUtils.isEmpty(checkTpSlIllegal.first)) {
                view.showFailToastMsg(checkTpSlIllegal.first)
                return
            }
            val tpPriceConfig = checkTpSlIllegal.second
            val slPriceConfig = checkTpSlIllegal.third
            // Confirmation defaults to on when the key was never stored, so a market order shows a
            // dialog unless the setting was explicitly saved as false.
            val openOrderConfirm = Hawk.get("futures_config_open_order_confirm_market", true)
            if (openOrderConfirm) {
                when (side) {
                    FuturesSide.CloseLong,
                    FuturesSide.CloseShort -> {
                        // Only the first close order builds the dialog. Its listener maps the
                        // dialog's OpenType back to a close side: Long becomes CloseLong and Short
                        // becomes CloseShort, and any other type submits nothing.
                        if (marketCloseConfirmDialog == null) {
                            marketCloseConfirmDialog =
                                FutureMarketCloseConfirmDialog(context, object : FutureMarketCloseConfirmDialog.FutureMarketCloseConfirmDialogListener {
                                    // Close orders confirmed here always go out with price
                                    // protection off, which requestOrder writes as priceProtect 0.
                                    override fun confirmClick(openType: OpenType, contractSymbol: FuturesDataWrapper, qty: Double, marginLeverage: MarginLeverageData) {
                                        when (openType) {
                                            OpenType.Long -> requestOrder(FuturesSide.CloseLong, contractSymbol, qty, marginLeverage, tpPriceConfig, slPriceConfig, false)
                                            OpenType.Short -> requestOrder(FuturesSide.CloseShort, contractSymbol, qty, marginLeverage, tpPriceConfig, slPriceConfig, false)
                                            else -> {}
                                        }
                                    }

                                    // Falls back to an empty string when there is no view or the
                                    // view has no unit for this contract.
                                    override fun getShowQtyUnit(contractSymbol: FuturesDataWrapper): String {
                                        val v = newFuturesPresenter.getView()
                                        v ?. run {
                                            val showQtyUnit = v.getQtyShowUnit(contractSymbol)
                                            showQtyUnit?.run {
                                                return showQtyUnit
                                            }
                                        }
                                        return ""
                                    }

                                    // Delegates to the view; with no view or a null result, the
                                    // dialog receives two empty strings and 0.0.
                                    override fun calculatePNL(leverage: Int, openPrice: Double, closePrice: Double, openType: OpenType,
                                                              faceValue: Double, qty: Double, oim: Double): Triple<String, String, Double> {
                                        val v = newFuturesPresenter.getView()
                                        v ?. run {
                                            val calculatePNL = v.calculatePNL(leverage, openPrice, closePrice, openType, faceValue, qty, oim)
                                            calculatePNL?.run {
                                                return this
                                            }
                                        }
                                        return Triple("", "", 0.0)
                                    }

                                    // Returns the matching open position from the view, or null
                                    // when there is no view, so the dialog has to cope with a
                                    // missing position.
                                    override fun getOpenPriceAndOimFromPosition(openType: OpenType, contractSymbol: FuturesDataWrapper): PositionsData? {
                                        val v = newFuturesPresenter.getView()
                                        v ?. run {
                                            return v.queryPosition(openType, contractSymbol)
                                        }
                                        return null
                                    }

                                    override fun getCurrentNumType(): NumType? {
                                        val v = newFuturesPresenter.getView()
                                        v ?. run {
                                            return v.getCurrQtyType()
                                        }
                                        return null
                                    }

                                    // Ignores openType and asks the view for the market close
                                    // price of the contract.
                                    override fun getCalculatePrice(openType: OpenType, contractSymbol: FuturesDataWrapper): Double {
                                        val v = newFuturesPresenter.getView()
                                        v ?. run {
                                            return v.getCloseCalculatePrice(OrderType.Market, contractSymbol)
                                        }
                                        return 0.0
                                    }

                                    // Messages raised inside the close dialog reach the user
                                    // through the same failure toast as the validation error
                                    // above.
                                    override fun showToast(msg: String) {
                                        val v = newFuturesPresenter.getView()
                                        v ?. run {
                                            v.showFailToastMsg(msg)
                                        }
                                    }
                                })
                        }
                        // Maps the close side to the position direction being closed: CloseLong
                        // shows the dialog for a Long position and CloseShort for a Short one.
                        when (side) {
                            FuturesSide.CloseLong -> {
                                marketCloseConfirmDialog ?. run {
                                    this.show(OpenType.Long, contractSymbol, qty, marginLeverageData)
                                }
                            }
                            FuturesSide.CloseShort -> {
                                marketCloseConfirmDialog ?. run {
                                    this.show(OpenType.Short, contractSymbol, qty, marginLeverageData)
                                }
                            }
                            else -> {}
                        }
                    }
                    FuturesSide.OpenLong,
                    FuturesSide.OpenShort -> {
                        // Built once like the close dialog. Here the dialog itself hands back the
                        // side, both price configs and the price-protection choice when the user
                        // confirms.
                        if (marketOpenConfirmDialog == null) {
                            marketOpenConfirmDialog =
                                FutureMarketOpenConfirmDialog(context, object : FutureMarketOpenConfirmDialog.FutureMarketOpenConfirmDialogListener {
                                    override fun confirmClick(side: FuturesSide,
                                                              contractSymbol: FuturesDataWrapper,
                                                              qty: Double,
                                                              marginLeverage: MarginLeverageData,
                                                              tpPriceConfig: PriceConfig?,
                                                              slPriceConfig: PriceConfig?,
                                                              priceProtect: Boolean) {
                                        // Passes the dialog's price-protection choice straight
                                        // through, unlike the close path, which fixes it to false.
                                        requestOrder(side, contractSymbol, qty, marginLeverage, tpPriceConfig, slPriceConfig, priceProtect)
                                    }

                                    override fun getCurrentNumType(): NumType? {
                                        val view = newFuturesPresenter.getView()
                                        view ?. run {
                                            return view.getCurrQtyType()
                                        }
                                        return null
                                    }

                                    // Passes ask1 and bid1 as a pair so the view can choose the
                                    // quote that matches the open direction for a market fill.
                                    override fun getCalculatePrice(openType: OpenType, contractSymbol: FuturesDataWrapper): Double {
                                        val view = newFuturesPresenter.getView()
                                        view?.run {
                                            return view.getCalculatePrice(openType, Pair(contractSymbol.ticker.ask1, contractSymbol.ticker.bid1), OrderType.Market)
                                        }
                                        return 0.0
                                    }

                                    override fun showTipDialog(titleRes: Int, contentRes: Int) {
                                        val view = newFuturesPresenter.getView()
                                        view ?. run {
                                            view.showNewConfirmTipDialog(titleRes, contentRes)
                                        }
                                    }

                                    // Cost is derived from the estimated price returned by
                                    // getCalculatePrice for the same openType and contract. It
                                    // returns an empty string when there is no view or no result.
                                    override fun calculateCost(qty: Double, leverage: Int, takerFee: Double, contractSymbol: FuturesDataWrapper,
                                                               openType: OpenType): String {
                                        val view = newFuturesPresenter.getView()
                                        view?.run {
                                            val newConfirmCalculateCost = view.getNewConfirmCalculateCost(
                                                getCalculatePrice(openType, contractSymbol),
                                                qty,
                                                leverage,
                                                takerFee,
                                                contractSymbol.coin,
                                                openType
                                            )
                                            newConfirmCalculateCost ?. run {
                                                return newConfirmCalculateCost
                                            }
                                        }
                                        return ""
                                    }

                                    override fun showToast(msg: String) {
                                        val v = newFuturesPresenter.getView()
                                        v ?. run {
                                            v.showFailToastMsg(msg)
                                        }
                                    }
                                })
                        }
                        // The open dialog receives this call's take-profit and stop-loss configs
                        // along with the quantity and leverage, and returns them in confirmClick.
                        marketOpenConfirmDialog ?. run {
                            this.show(side, contractSymbol, qty, marginLeverageData, tpPriceConfig, slPriceConfig)
                        }
                    }
                    else -> {}
                }
            } else {
                // Without confirmation, the stored price-protection preference is sent as is, for
                // open and close sides alike.
                val priceProtection = SpUtilsKey.getFutureConfigPriceProtection()
                requestOrder(side, contractSymbol, qty, marginLeverageData, tpPriceConfig, slPriceConfig, priceProtection)
            }
        }
    }

    /**
     * Builds the flat request map that requestSubmit expects. Symbol, volume, leverage, side,
     * order type, margin mode and protection are always written; take-profit and stop-loss keys
     * appear only when their configs are non-null.
     */
    private fun requestOrder(side: FuturesSide,
                             contractSymbol: FuturesDataWrapper,
                             qty: Double,
                             marginLeverage: MarginLeverageData,
                             tpPriceConfig: PriceConfig?,
                             slPriceConfig: PriceConfig?,
                             priceProtect: Boolean) {
        val params = HashMap<String, Any>()
        // Trigger types are sent as their type codes, under profitTrend for take-profit and
        // lossTrend for stop-loss.
        tpPriceConfig?.run {
            params["takeProfitPrice"] = this.price
            params["profitTrend"] = this.triggerType.type
        }
        slPriceConfig?.run {
            params["stopLossPrice"] = this.price
            params["lossTrend"] = this.triggerType.type
        }
        params["symbol"] = contractSymbol.coin.symbol
        // The quantity goes through formatDecimal with the coin's volScale instead of being sent
        // as the raw Double.
        params["vol"] = StringUtil.getInstance().formatDecimal(qty, contractSymbol.coin.volScale())
        params["leverage"] = marginLeverage.leverage
        // Both the side and the order type are sent as codes, and orderType is always the Market
        // flag in this class.
        params["side"] = side.type
        params["orderType"] = OrderType.Market.typeFlag
        // The openType key carries the margin mode's type, not an OpenType value.
        params["openType"] = marginLeverage.marginMode.type
        // The Boolean is sent as the integer flag 1 or 0.
        params["priceProtect"] = if (priceProtect) 1 else 0
        newFuturesPresenter.requestSubmit(params)
    }

    /**
     * Dialogs stay cached after dismissal so the next operation call can reuse them. A dialog that
     * was never created, or is not showing, is left alone.
     */
    fun dismissDialog() {
        marketOpenConfirmDialog?.run {
            if (this.isShowing) {
                this.dismiss()
            }
        }
        marketCloseConfirmDialog?.run {
            if (this.isShowing) {
                this.dismiss()
            }
        }
    }

    fun orderParamsValidateError(): String {
        val err = ""
        return err
    }

    /**
     * Only dialogs that already exist are updated; a dialog created after this call is not touched
     * here.
     */
    fun reloadTheme(light: Boolean) {
        this.marketOpenConfirmDialog?.reloadTheme(light)
        this.marketCloseConfirmDialog?.reloadTheme(light)
    }
}
