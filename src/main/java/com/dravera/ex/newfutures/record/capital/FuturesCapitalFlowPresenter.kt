/*
 * Configures the shared record presenter for capital-flow history: the endpoint, the Gson response
 * type and the page parameter names. It also adds the type and time filters that it pulls from the
 * view on each request.
 */
package com.dravera.ex.newfutures.record.capital

import android.text.TextUtils
import com.dravera.ex.base.list.BaseFuturesListData
import com.dravera.ex.newfutures.record.base.FuturesRecordBasePresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class FuturesCapitalFlowPresenter :
    FuturesRecordBasePresenter<CapitalData, IFuturesCapitalFlowView>() {

    /**
     * The anonymous TypeToken keeps the generic BaseFuturesListData<CapitalData> type so Gson can
     * deserialize the list elements as CapitalData.
     */
    override fun parseType(): Type = object : TypeToken<BaseFuturesListData<CapitalData>>(){}.type

    override fun getRequestUrl(): String {
        return Constants.NEW_FUTURES_ASSET_RECORD
    }

    override fun getOtherParams(): MutableMap<String, String> {
        val map = super.getOtherParams()

        // The type is added only when the selected type has non-empty requestParams; otherwise the
        // base parameters go out without a type filter.
        view?.let {
            val requestType = it.getCurrentRequestType()?.requestParams
            if (requestType != null && !TextUtils.isEmpty(requestType)) {
                map["type"] = requestType
            }
        }

        view?.let {
            // Both time keys are written whenever a range pair exists.
            it.getFilterData()?.let { data ->
                map["start_time"] = data.first.toString()
                map["end_time"] = data.second.toString()
            }
        }

        return map
    }

    /**
     * The base presenter uses these names for the page index and page size.
     */
    override fun offsetParamsName(): String {
        return "currentPage"
    }

    override fun limitParamsName(): String {
        return "pageSize"
    }
}
