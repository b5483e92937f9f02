/*
 * Supplies the partial-position take-profit/stop-loss specifics that the shared base presenter
 * needs: the endpoint constant, the order-id key name and the extra request parameters.
 * getOtherParams marks the volume type as partial. Then, for each of take-profit and stop-loss
 * that has a setting, it writes that leg's contract volume into the shared requestParams map,
 * formatted without scientific notation to the coin's contract precision. When an existing order
 * is passed, a leg's volume is written only if the view reports that leg can be set.
 */
package com.dravera.ex.newfutures.tp_sl.partial

import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.VolType
import com.dravera.ex.newfutures.tp_sl.TpSlPositionBaseFragment
import com.dravera.ex.newfutures.tp_sl.TpSlPositionBasePresenter
import com.dravera.ex.tools.utils.Constants
import com.valdanix.meet.util.StringUtil

class TpSlPartialPositionPresenter : TpSlPositionBasePresenter<ITpSlPartialView>() {

    override fun modifyUrl(): String {
        return Constants.NEW_FUTURES_OPEN_ORDER_TP_SL_MODIFY_POSITION_PARTIAL
    }

    override fun getOtherParams(
        currentFuturesCoin: FuturesDataWrapper,
        tpSlOrder: OpenOrderTpSlData?,
        tpPriceConfig: TpSlPositionBaseFragment.CurrentResult,
        slPriceConfig: TpSlPositionBaseFragment.CurrentResult,
        requestParams: HashMap<String, Any?>
    ) {
        // With no attached view the method returns before adding any key, so none of the
        // partial-volume parameters are sent.
        if (getView() == null) {
            getView()?.showFailToastMsg(R.string.error)
            return
        }
        // Set before the per-leg checks, so this key is present even when neither take-profit nor
        // stop-loss has a setting.
        requestParams["profitLossVolType"] =
            VolType.Partial.requestParams

        if (tpPriceConfig.hasSetting()) {
            // Modifying an existing order uses "...Volume" keys, creating a new one uses "...Vol"
            if (tpSlOrder != null) {
                // For an existing order, the take-profit volume is sent only when the view says
                // that leg is editable; otherwise the key is left out.
                if (view!!.getCanBeSet(OpenOrderTpSlData.TpSlType.TP)) {
                    requestParams["takeProfitVolume"] =
                        StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                            tpPriceConfig.volCont,
                            NumType.Cont.getPrecision3(currentFuturesCoin.coin)
                        )
                }
            } else {
                requestParams["takeProfitVol"] =
                    StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                        tpPriceConfig.volCont,
                        NumType.Cont.getPrecision3(currentFuturesCoin.coin)
                    )
            }
        }

        // Mirrors the take-profit branch, using the stop-loss keys and the SL type check.
        if (slPriceConfig.hasSetting()) {
            if (tpSlOrder != null) {
                if (view!!.getCanBeSet(OpenOrderTpSlData.TpSlType.SL)) {
                    requestParams["stopLossVolume"] =
                        StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                            slPriceConfig.volCont,
                            NumType.Cont.getPrecision3(currentFuturesCoin.coin)
                        )
                }
            } else {
                requestParams["stopLossVol"] =
                    StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                        slPriceConfig.volCont,
                        NumType.Cont.getPrecision3(currentFuturesCoin.coin)
                    )
            }
        }
    }

    override fun modifyParamsKey(): String {
        return "orderId"
    }

}
