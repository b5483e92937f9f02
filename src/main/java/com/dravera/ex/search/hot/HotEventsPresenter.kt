/*
 * Supplies the list presenter's request: the hot-events URL, the GET method, and the Gson type
 * used for parsing.
 */
package com.dravera.ex.search.hot

import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.request.HttpMethod

import java.lang.reflect.Type

class HotEventsPresenter : SpotBaseListPresenter<HotEventsData, IHotEventsView>() {
    override fun getRequestUrl(): String {
        return Constants.URL_SEARCH_HOT_EVENTS
    }

    override fun getRequestMethod(): HttpMethod {
        return HttpMethod.GET
    }

    override fun parseType(): Type {
        // The anonymous TypeToken subclass keeps the generic BaseListData<HotEventsData> type
        // despite erasure.
        return object : TypeToken<BaseListData<HotEventsData>>() {}.type
    }
}
