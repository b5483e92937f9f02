/*
 * Base presenter for chart screens that sends two requests through the HttpProxy builder and
 * reports results to the attached view. The top-search request only reports failures. The
 * price-alert request shows a loading state, parses the JSON reply, tells the view whether any
 * alert exists, and hides the loading state in onComplete.
 */
package com.dravera.ex.index.kline

import com.dravera.ex.data.CoinType
import com.dravera.ex.index.alert.AlertQueryData
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

abstract class BaseKChartPresenter<V : IBaseKChartView> : BasePresenter<V>() {

    /**
     * 热搜
     */
    fun postTopSearch(symbol: String, type: CoinType) {
        val map = mutableMapOf<String, String>()
        map["symbol"] = symbol
        map["type"] = type.topSearchKeyType

        HttpProxy.createBuilder()
            .setMthod(HttpMethod.POST)
            .setUrl(Constants.URL_SEARCH_TOP_SEARCH_POST)
            .setMap(map)
            .setCallback(object : ApiCallback {
                // The response body is ignored; this request only matters to the view when it
                // fails.
                override fun onNext(t: String) {

                }

                override fun onFailed(msg: String) {
                    // The failure is shown only while a view is attached.
                    if (isViewAttached) {
                        view?.onFailure(msg)
                    }
                }

            })
            .build()
            .executeIt()
    }

    fun requestPriceAlert(type: CoinType) {
        view?.showLoading(true)
        val map = mutableMapOf<String, String>()
        // The alert count is queried for the business type of the coin this screen shows.
        map["biz_type"] = type.priceAlertType.toString()
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_PRICE_ALERTS)
            .setMthod(HttpMethod.GET)
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // When no view is attached the reply is not parsed at all.
                    view?.apply {
                        val list = Gson().fromJson<List<AlertQueryData>>(t, object :
                            TypeToken<List<AlertQueryData>>() {}.type)
                        // The count adds up the sizes of the innermost lists. For example, one
                        // group holding entries whose lists have sizes 0 and 3 gives 3, so
                        // hasPriceAlert gets true.
                        val count = list.sumOf { it.list.sumOf { temp -> temp.list.size } }
                        hasPriceAlert(count > 0)
                    }
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            })
            .build()
            .executeIt()
    }

}
