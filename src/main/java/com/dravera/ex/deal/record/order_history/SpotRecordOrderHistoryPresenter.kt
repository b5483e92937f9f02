/*
 * Presenter that fetches order history from the history-orders URL. It lets Gson parse each
 * response as BaseListData of SpotOrdersHistoryData, and the base filter presenter does the rest.
 */
package com.dravera.ex.deal.record.order_history

import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.deal.record.base.filter.BaseSpotRecordFilterPresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SpotRecordOrderHistoryPresenter :
    BaseSpotRecordFilterPresenter<SpotOrdersHistoryData, IOrderHistoryView>() {
    override fun getRequestUrl(): String = Constants.URL_SPOT_HISTORY_ORDERS

    override fun parseType(): Type =
        object : TypeToken<BaseListData<SpotOrdersHistoryData>>() {}.type
}
