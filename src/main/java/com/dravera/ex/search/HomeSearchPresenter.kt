/*
 * Requests the top-search market list with a GET call that carries no parameters. It forwards the
 * parsed list to the view, or passes the failure message to the view's onFailure.
 */
package com.dravera.ex.search

import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.search.top.TopSearchData
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class HomeSearchPresenter: BasePresenter<IHomeSearchView>() {

    /**
     * 请求热门搜索
     */
    fun requestCoinList() {
        HttpProxy.createBuilder()
            .setMthod(HttpMethod.GET)
            .setUrl(Constants.URL_SEARCH_TOP_SEARCH)
            .setMap(null)
            .setCallback(object: ApiCallback {
                override fun onNext(t: String) {
                    // The TypeToken keeps the generic element type, so Gson builds TopSearchData
                    // objects rather than plain maps.
                    val searchResult: BaseListData<TopSearchData> =
                        Gson().fromJson(t, object : TypeToken<BaseListData<TopSearchData>>() {}.type)
                    // If the view has detached by the time the reply arrives, the result is
                    // dropped.
                    getView()?.onTopSearchResult(searchResult.data)
                }

                override fun onFailed(msg: String) {
                    getView()?.onFailure(msg)
                }

            }).build().executeIt()
    }

}
