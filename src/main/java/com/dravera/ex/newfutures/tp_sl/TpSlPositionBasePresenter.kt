/*
 * Builds and sends the take-profit/stop-loss request for a position from the two results the
 * fragment passes in. onConfirm reads the position, coin, existing order and the per-side
 * getCanBeSet flags from the view. Some cases go to needDeleteOrder instead of a request.
 * Otherwise it posts JSON either to the create URL or to a modify URL supplied by the subclass.
 * Subclasses provide modifyUrl, modifyParamsKey and any extra fields through getOtherParams.
 */
package com.dravera.ex.newfutures.tp_sl

import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.tools.utils.Constants
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.valdanix.meet.util.StringUtil

abstract class TpSlPositionBasePresenter<V : IBaseTpSlPositionView?> : BasePresenter<V>() {
    fun onConfirm(
        tpPriceConfig: TpSlPositionBaseFragment.CurrentResult,
        slPriceConfig: TpSlPositionBaseFragment.CurrentResult
    ) {
        if (view == null) {
            view?.showFailToastMsg(R.string.error)
            return
        }
        val tpHasBeenSet = view!!.getCanBeSet(OpenOrderTpSlData.TpSlType.TP)
        val slHasBeenSet = view!!.getCanBeSet(OpenOrderTpSlData.TpSlType.SL)
        // A missing position or coin ends the call with a generic error toast and sends no
        // request.
        val positionData = view?.positionInfo
        val futuresCoin = view?.futureCoin
        if (positionData == null || futuresCoin == null) {
            view?.showFailToastMsg(R.string.error)
            return
        }
        val tpSlOrderAny: OpenOrderTpSlData? = view?.tpSlOrder
        if (tpSlOrderAny != null) {
            // These are checked only when an order already exists. If neither side is set, or one
            // side is set but its getCanBeSet is false and the other side is empty, the view is
            // asked to delete the order instead. Example: TP empty, SL empty and an order present
            // give clearTp true, so needDeleteOrder is called.
            val clearTp = !tpPriceConfig.hasSetting() && !slPriceConfig.hasSetting()
            val clearOnlyTp: Boolean =
                tpPriceConfig.hasSetting() && !tpHasBeenSet && !slPriceConfig.hasSetting()
            val clearOnlySl: Boolean =
                slPriceConfig.hasSetting() && !slHasBeenSet && !tpPriceConfig.hasSetting()
            if (clearTp || clearOnlyTp || clearOnlySl) {
                //确定删除的类型
                view?.needDeleteOrder(tpSlOrderAny)
                return
            }
        }
        // An existing order selects modifyUrl() and sends its id under modifyParamsKey(); with no
        // order, the create URL is used with positionId.
        val url = tpSlOrderAny?.let {
            modifyUrl()
        } ?: Constants.NEW_FUTURES_OPEN_ORDER_TP_SL_CREATE
        val requestParams = hashMapOf<String, Any?>()
        if (tpSlOrderAny != null) {
            requestParams[modifyParamsKey()] = tpSlOrderAny.id
        } else {
            requestParams["positionId"] = positionData.originData.id
        }
        // A side is sent only when it has a setting and its getCanBeSet is true. The price is
        // formatted without scientific notation at the quote precision from getPrecision2, and
        // priceType.type is sent as its trend.
        if (tpPriceConfig.hasSetting() && tpHasBeenSet) {
            //有止盈 & 展示上止盈非空，修改or新增
            requestParams["takeProfitPrice"] =
                StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                    tpPriceConfig.triggerPrice,
                    NumType.Quote.getPrecision2(futuresCoin.coin)
                )
            requestParams["profitTrend"] = tpPriceConfig.priceType.type
        }
        if (slPriceConfig.hasSetting() && slHasBeenSet) {
            requestParams["stopLossPrice"] =
                StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                    slPriceConfig.triggerPrice,
                    NumType.Quote.getPrecision2(futuresCoin.coin)
                )
            requestParams["lossTrend"] = slPriceConfig.priceType.type
        }
        // Called after the base keys are put, so a subclass can add to or replace them in the same
        // map.
        getOtherParams(futuresCoin, tpSlOrderAny, tpPriceConfig, slPriceConfig, requestParams)
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(url)
            .setMthod(HttpMethod.POST).setMapObject(requestParams)
            .setJsonRequest(true)
            .setCallback(object : ApiCallback {
                // Any response that reaches onNext counts as success; the body is not read.
                override fun onNext(t: String) {
                    view?.onPlanSuccess()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                // Hides the loader that was shown before the request.
                override fun onComplete() {
                    super.onComplete()
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }

    abstract fun modifyUrl(): String
    abstract fun modifyParamsKey(): String
    abstract fun getOtherParams(
        futuresCoin: FuturesDataWrapper, tpSlOrder: OpenOrderTpSlData?,
        tpPriceConfig: TpSlPositionBaseFragment.CurrentResult,
        slPriceConfig: TpSlPositionBaseFragment.CurrentResult,
        requestParams: HashMap<String, Any?>
    )
}
