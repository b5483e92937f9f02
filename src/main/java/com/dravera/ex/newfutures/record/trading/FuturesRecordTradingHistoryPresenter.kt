/*
 * Loads filled futures trade history through the base presenter, giving it the endpoint, the Gson
 * type for the paged response, and time-range parameters taken from the view's filter.
 */
package com.dravera.ex.newfutures.record.trading

import com.dravera.ex.base.list.BaseFuturesListData
import com.dravera.ex.newfutures.record.base.FuturesRecordBasePresenter
import com.dravera.ex.newfutures.record.order.entity.FilledHistoryData
import com.dravera.ex.tools.utils.Constants

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class FuturesRecordTradingHistoryPresenter: FuturesRecordBasePresenter<FilledHistoryData, IFuturesRecordTradingHistoryView>() {
    override fun parseType(): Type = object: TypeToken<BaseFuturesListData<FilledHistoryData>>() {}.type

    override fun getRequestUrl(): String = Constants.NEW_FUTURES_FILED_HISTORY_ORDER
    override fun getOtherParams(): MutableMap<String, String> = super.getOtherParams().apply {
        // When a filter exists, both keys are added; a null bound is sent as the text "null",
        // since toString on a null Long? returns that.
        view?.getFilterData()?.let {
            put("start_time", it.first.toString())
            put("end_time", it.second.toString())
        }
    }
}
