/*
 * Gives the shared filter presenter the trade history endpoint and the Gson target type, so it can
 * fetch and parse pages without its own logic.
 */
package com.dravera.ex.deal.record.trade_history

import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.deal.record.base.filter.BaseSpotRecordFilterPresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 *    desc   : 现货_订单_成交历史
 */
class SpotRecordTradeHistoryPresenter : BaseSpotRecordFilterPresenter<SpotTradeHistoryData, ISpotRecordTradeHistoryView>() {

    override fun getRequestUrl(): String {
        return Constants.URL_SPOT_TRADE_HISTORY
    }

    override fun parseType(): Type {
        // The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson builds
        // SpotTradeHistoryData items instead of untyped maps.
        return object : TypeToken<BaseListData<SpotTradeHistoryData>>() {}.type
    }

}
