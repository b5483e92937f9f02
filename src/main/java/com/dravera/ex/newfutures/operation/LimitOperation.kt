/*
 * Turns the futures limit-order form into a submit request. operation reads price, quantity and
 * time-in-force from the presenter's view and rejects invalid take-profit/stop-loss. It then
 * either shows a confirm dialog or submits at once, depending on a stored preference. Both confirm
 * dialogs are created lazily on first use and kept in fields, and their listeners call back into
 * the view through the presenter for prices, units, costs and PNL. Every submit goes through
 * requestOrder, which packs the order into a map for newFuturesPresenter.requestSubmit, while
 * dismissDialog and reloadTheme act only on dialogs already created.
 */
package com.dravera.ex.newfutures.operation

import android.content.Context
import android.text.TextUtils

import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.LimitTimeType
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.NewFuturesPresenter
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.OrderType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.tools.utils.SpUtilsKey
import com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.close.FutureLimitCloseConfirmDialog
import com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.open.FutureLimitOpenConfirmDialog
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.StringUtil

import java.util.HashMap

import kotlin.Pair
import kotlin.Triple

class LimitOperation(private val newFuturesPresenter: NewFuturesPresenter) {
    /**
     * Created on the first open-side confirmation and reused afterward, so it stays bound to the
     * Context passed on that first call.
     */
    private var limitOpenConfirmDialog: FutureLimitOpenConfirmDialog? = null
    /**
     * Created on the first close-side confirmation and reused afterward, bound to the Context from
     * that first call.
     */
    private var limitCloseConfirmDialog: FutureLimitCloseConfirmDialog? = null

    /**
     * An empty string means the form passed; a non-empty result is a message to show the user.
     */
    fun orderParamsValidateError(context: Context): String {
        val view = newFuturesPresenter.view
        if (view == null) {
            context.getString(R.string.error)
        } else if (view.getLimitPrice() <= 0) {
            return context.getString(R.string.key_common_please_enter_the_price)
        }
        return ""
    }

    fun operation(
        context: Context,
        contractSymbol: FuturesDataWrapper,
        side: FuturesSide,
        leverageData:MarginLeverageData){
        //点击弹框确认、或者直接提交下单
        val newFuturesView = newFuturesPresenter.view ?: return
        // All three inputs are read once here, so the dialog path and the direct path both work
        // from the same snapshot of the form.
        val limitPrice = newFuturesView.getLimitPrice()
        val qtyAmount = newFuturesView.getQtyAmount(side)
        val type = newFuturesView.getLimitForceInTimeType()
        //检查tp/sl是否合法
        val checkTpSLPair = newFuturesView.checkTpSlIllegal(limitPrice,side)
        if (!TextUtils.isEmpty(checkTpSLPair.first)) {
            newFuturesView.showFailToastMsg(checkTpSLPair.first)
            return
        }
        val tpPriceConfig= checkTpSLPair.second
        val slPriceConfig= checkTpSLPair.third
        //检查是弹框，还是直接提交
        val isShowDialog:Boolean = Hawk.get("futures_config_open_order_confirm_limit",true)
        if (isShowDialog){
            //如果是Confirm确认框
            when(side){
                FuturesSide.CloseLong,
                FuturesSide.CloseShort->{
                    // Built only once; later calls skip this block and call show on the existing
                    // instance.
                    if (limitCloseConfirmDialog==null){
                        limitCloseConfirmDialog = FutureLimitCloseConfirmDialog(context,object:FutureLimitCloseConfirmDialog.FutureLimitCloseConfirmDialogListener{
                            override fun confirmClick(
                                type: OpenType,
                                contractSymbol: FuturesDataWrapper,
                                qtyAmount: Double,
                                marginLeverageData: MarginLeverageData,
                                price: Double,
                                limitTimeType: LimitTimeType,
                            ) {
                                // The close dialog reports the position direction as an OpenType,
                                // so Long maps back to CloseLong and Short to CloseShort; any
                                // other OpenType sends nothing. Orders confirmed here always go
                                // out with price protection off.
                                when(type){
                                    OpenType.Long->{
                                        requestOrder(FuturesSide.CloseLong, contractSymbol, qtyAmount, marginLeverageData, price, tpPriceConfig, slPriceConfig,false,limitTimeType)
                                    }
                                    OpenType.Short->{
                                        requestOrder(FuturesSide.CloseShort, contractSymbol, qtyAmount, marginLeverageData, price, tpPriceConfig, slPriceConfig,false,limitTimeType)
                                    }
                                    else->{}
                                }
                            }

                            override fun getOpenPriceAndOimFromPosition(
                                openType: OpenType, contractSymbol: FuturesDataWrapper
                            ): PositionsData? {
                                // Each callback looks up presenter.view at call time and falls
                                // back to a default (null, 0.0, "" or an empty Triple) when the
                                // view is no longer there.
                                return newFuturesPresenter.view?.queryPosition(openType, contractSymbol)
                            }

                            override fun getCurrentNumType(): NumType? {
                                return newFuturesPresenter.view?.getCurrQtyType()
                            }

                            override fun getCalculatePrice(openType: OpenType, contractSymbol: FuturesDataWrapper): Double {
                                // Close orders use the view's close-specific price for limit
                                // orders rather than the ask/bid pair the open dialog passes.
                                val calculatePrice: Double =newFuturesPresenter.view?.getCloseCalculatePrice(OrderType.Limit,contractSymbol)?:0.0
                                return calculatePrice
                            }
                            override fun getShowQtyUnit(contractSymbol: FuturesDataWrapper): String {
                                return newFuturesPresenter.view?.getQtyShowUnit(contractSymbol)?:""
                            }

                            override fun showToast(msg: String) {
                                newFuturesPresenter.view?.showFailToastMsg(msg)
                            }

                            override fun calculatePNL(
                                leverage: Int,
                                openAvgPrice: Double,
                                closePrice: Double,
                                openType: OpenType,
                                faceValue: Double,
                                cont: Double,
                                oim: Double,
                            ): Triple<String, String, Double> {
                                return newFuturesPresenter.view?.calculatePNL(leverage, openAvgPrice, closePrice, openType, faceValue, cont, oim)
                                    ?: Triple("", "", 0.0)
                            }
                        })
                    }
                    // Only the two close sides reach this branch, and each is passed to the dialog
                    // as the direction of the position being closed.
                    when (side) {
                        FuturesSide.CloseLong -> {
                            limitCloseConfirmDialog?.show(OpenType.Long, contractSymbol, qtyAmount, leverageData, limitPrice,type)
                        }
                        FuturesSide.CloseShort -> {
                            limitCloseConfirmDialog?.show(OpenType.Short, contractSymbol, qtyAmount, leverageData, limitPrice,type)
                        }
                        else->{}
                    }

                }
                FuturesSide.OpenLong,
                FuturesSide.OpenShort->{
                    if (limitOpenConfirmDialog==null){
                        limitOpenConfirmDialog = FutureLimitOpenConfirmDialog(context, object :
                            FutureLimitOpenConfirmDialog.FutureLimitOpenConfirmDialogListener {
                            override fun showTipDialog(tipTitle: Int, tipContent: Int) {
                                newFuturesPresenter.view?.showNewConfirmTipDialog(tipTitle, tipContent)
                            }

                            override fun calculateCost(qtyAmount:Double, lvg:Int,mmr:Double,coin:FuturesDataWrapper,sideToType: OpenType):String {
                                // The cost is worked out at the price from getCalculatePrice
                                // below, together with quantity, leverage and the maintenance
                                // margin rate for the coin.
                                return newFuturesPresenter.view?.getNewConfirmCalculateCost(getCalculatePrice(sideToType,coin), qtyAmount, lvg,mmr,coin.coin,sideToType) ?:""
                            }

                            override fun getCurrentNumType(): NumType? {
                                return newFuturesPresenter.view?.getCurrQtyType()
                            }

                            override fun getCalculatePrice(openType: OpenType,contractSymbol: FuturesDataWrapper):Double{
                                // Hands the ticker's best ask and best bid to the view, which
                                // picks the reference price for the given direction.
                                return newFuturesPresenter.view?.getCalculatePrice(openType,
                                    /* pair=  */ Pair( contractSymbol.ticker.ask1,
                                    contractSymbol.ticker.bid1 ),
                                    OrderType.Limit) ?: 0.0
                            }
                            override fun showToast(msg: String) {
                                newFuturesPresenter.view?.showFailToastMsg(msg)
                            }
                            override fun confirmClick(
                                side: FuturesSide,
                                contractSymbol: FuturesDataWrapper,
                                qtyAmount: Double,
                                marginLeverageData: MarginLeverageData,
                                price: Double,
                                tpPriceConfig: PriceConfig?,
                                slPriceConfig: PriceConfig?,
                                limitTimeType: LimitTimeType,
                                priceProtect: Boolean,
                            ) {
                                // Unlike the close path, side, TP/SL configs and price protection
                                // are taken from the values the dialog reports.
                                requestOrder(side, contractSymbol, qtyAmount,marginLeverageData,
                                    price, tpPriceConfig, slPriceConfig,priceProtect,limitTimeType)
                            }

                        })
                    }
                    // The dialog is shown with the TP/SL configs validated during this call.
                    limitOpenConfirmDialog?.show(side,contractSymbol, qtyAmount,leverageData, limitPrice, tpPriceConfig,slPriceConfig,type)
                }
                else ->{
                }
            }
        }else{
            //直接提交
            val priceProtect: Boolean = SpUtilsKey.getFutureConfigPriceProtection()
            // Without a dialog, price protection comes from the saved futures setting instead of a
            // user choice.
            requestOrder(side, contractSymbol, qtyAmount,leverageData, limitPrice, tpPriceConfig, slPriceConfig,priceProtect,type)
        }
    }

    private fun requestOrder(
        side: FuturesSide,
        contractSymbol: FuturesDataWrapper,
        vol: Double,
        marginLeverage:MarginLeverageData,
        price: Double,
        tpPriceConfig: PriceConfig?,
        slPriceConfig: PriceConfig?,
        priceProtect:Boolean,
        limitTimeType: LimitTimeType,
    ) {
        //限价下单
        val map = HashMap<String, Any?>()
        // The limit price is sent as given; only the volume is formatted below.
        map["price"] = price//限价单下单，传订单价格
        // The TP and SL keys are added only when a config exists, so an order without them carries
        // neither the price nor the trend key.
        if (tpPriceConfig!=null){
            map["takeProfitPrice"] = tpPriceConfig?.price//止盈价格
            map["profitTrend"] = tpPriceConfig?.triggerType?.type//止盈的触发方向
        }
        if (slPriceConfig!=null){
            map["stopLossPrice"] = slPriceConfig?.price
            map["lossTrend"] = slPriceConfig?.triggerType?.type//止损的触发方向
        }
        map["symbol"] = contractSymbol?.coin?.symbol//合约ID
        // The volume is formatted using the coin's volScale as the number of decimals before it is
        // sent as a string.
        val amountStr = StringUtil.getInstance().formatDecimal(vol,contractSymbol.coin.volScale())
        map["vol"] = amountStr//委托数量
        map["leverage"] = marginLeverage?.leverage//杠杠倍数
        map["side"] = side.type//方向
        map["orderType"] =limitTimeType.type//订单类型
        // The margin mode's type is sent under the key openType.
        map["openType"] = marginLeverage.marginMode.type//保证金模式
        // For example, priceProtect true sends 1 and false sends 0.
        map["priceProtect"] = if (priceProtect) 1 else 0// 0，不开价格保护 1，开启价格保护

        // The presenter performs the actual submit; this class does not see the outcome.
        newFuturesPresenter.requestSubmit(map)
    }

    fun dismissDialog() {
        // Only dialogs that exist and are currently showing are dismissed; null ones are skipped.
        if (limitOpenConfirmDialog!= null && limitOpenConfirmDialog?.isShowing == true){
            limitOpenConfirmDialog?.dismiss()
        }
        if (limitCloseConfirmDialog!= null && limitCloseConfirmDialog?.isShowing == true) {
            limitCloseConfirmDialog?.dismiss()
        }
    }

    /**
     * Applies the theme only to dialogs already created; those not built yet are untouched by this
     * call.
     */
    fun reloadTheme(light: Boolean) {
        limitOpenConfirmDialog?.reloadTheme(light)
        limitCloseConfirmDialog?.reloadTheme(light)
    }

}
