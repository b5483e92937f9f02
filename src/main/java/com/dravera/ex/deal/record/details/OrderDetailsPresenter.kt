/*
 * Fetches one order's details for IOrderDetailsView. requestDetail shows a loading state, then
 * posts the order id to the order-detail URL. Gson parses a successful body into DetailListData,
 * which goes to onOrderDetailsInfo. A failure shows its message as a toast, and completion clears
 * the loading state. Each callback skips its work if no view is attached.
 */
package com.dravera.ex.deal.record.details

import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

/**
 * OrderDetailsPresenter
 *
 * @Description: 历史详情请求做处理的Presenter
 */
class OrderDetailsPresenter : BasePresenter<IOrderDetailsView>() {
    fun requestDetail(id: Long) {
        val params = HashMap<String, String>()
        // The id is sent as a string because the request map holds only strings.
        params["order_id"] = id.toString()
        view?.showLoading(true, 0f)
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_USER_ORDER_DETAIL)
            .setMthod(HttpMethod.POST)
            .setMap(params)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.apply {
                        onOrderDetailsInfo(
                            Gson().fromJson(
                                t,
                                object : TypeToken<DetailListData>() {}.type
                            )
                        )
                    }
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    // This runs when the request finishes, so the loading indicator from the start
                    // of requestDetail is cleared.
                    view?.showLoading(false)
                }

            })
            .build()
            .executeIt()
    }

}
