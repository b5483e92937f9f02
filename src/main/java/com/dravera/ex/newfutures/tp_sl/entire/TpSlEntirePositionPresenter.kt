/*
 * Supplies the base presenter's request hooks for the entire-position variant: the modify
 * endpoint, the name of the id parameter and extra body fields. getOtherParams adds a reverse code
 * only for sides whose result reports hasSetting, then marks the volume type as Entire.
 */
package com.dravera.ex.newfutures.tp_sl.entire

import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.VolType
import com.dravera.ex.newfutures.tp_sl.TpSlPositionBaseFragment
import com.dravera.ex.newfutures.tp_sl.TpSlPositionBasePresenter
import com.dravera.ex.tools.utils.Constants

import java.util.HashMap

class TpSlEntirePositionPresenter : TpSlPositionBasePresenter<ITpSlEntireView>() {

    override fun modifyUrl(): String {
        return Constants.NEW_FUTURES_OPEN_ORDER_TP_SL_MODIFY_POSITION_ENTIRE
    }

    override fun getOtherParams(
        futureCoin: FuturesDataWrapper,
        tpSlOrder: OpenOrderTpSlData?,
        tpPriceConfig: TpSlPositionBaseFragment.CurrentResult,
        slPriceConfig: TpSlPositionBaseFragment.CurrentResult,
        requestParams: HashMap<String, Any?>
    ) {
        // A side with no setting sends no reverse key at all instead of a default code.
        if (tpPriceConfig.hasSetting()) {
            requestParams["takeProfitReverse"] = tpPriceConfig.orderReverseType.code
        }
        if (slPriceConfig.hasSetting()) {
            requestParams["stopLossReverse"] = slPriceConfig.orderReverseType.code
        }
        // This is set unconditionally and replaces any volType already in the map.
        requestParams["volType"] = VolType.Entire.volTypeValue
    }

    override fun modifyParamsKey(): String {
        return "stopPlanOrderId"
    }
}
