/*
 * Sends one POST that cancels every given order id at the NEW_FUTURES_OPEN_ORDER_TP_SL_CANCEL
 * endpoint. It reports to ITpSlPartialView in this order: loading on, then either the cancel-all
 * callback with a success toast or a failure toast, then loading off.
 */
package com.dravera.ex.newfutures.tp_sl.partial.list

import com.dravera.ex.R
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListPresenter
import com.dravera.ex.tools.utils.Constants
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class TpSlPartialListPresenter : BasePresenter<ITpSlPartialView>(){

    /**
     * Each Long id becomes its string form inside its own CancelTpSlRequestParams, so ids [5, 7]
     * give a two-element list sent as the JSON body. An empty list still sends a request, with an
     * empty array.
     */
    fun deleteAllTpSLOrders(ids: List<Long>) {
        val arrayList=ArrayList<OpenOrdersListPresenter.CancelTpSlRequestParams>()
        ids.forEach {
            arrayList.add(OpenOrdersListPresenter.CancelTpSlRequestParams(it.toString()));
        }
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_OPEN_ORDER_TP_SL_CANCEL)
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setObjectParams(arrayList)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.onCancelAllSuccess()
                    view?.showSuccessToastMsg(R.string.key_common_successful)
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
