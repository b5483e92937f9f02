/*
 * Presenter for the symbol result list, supplying the base list presenter's request URL and
 * response parse type.
 */
package com.dravera.ex.search.result

import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.search.top.TopSearchData
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 搜索结果列表 Presenter
 */
class SearchSymbolResultPresenter :
    SpotBaseListPresenter<IMarketData, ISearchSymbolResultView>() {
    override fun getRequestUrl(): String {
        return ""
    }

    override fun parseType(): Type {
        // An anonymous TypeToken subclass keeps the generic type visible to Gson at runtime.
        return object : TypeToken<BaseListData<TopSearchData>>() {

        }.type
    }
}
