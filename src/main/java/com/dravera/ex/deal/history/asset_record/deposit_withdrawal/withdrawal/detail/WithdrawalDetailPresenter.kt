/*
 * Loads one withdrawal record, or cancels it, by POSTing its id to one of two endpoints and
 * passing the outcome to the attached IWithdrawalView. Each request turns the view's loading
 * indicator on before sending and off again in onComplete. A successful load parses the body into
 * WithdrawData, while errors from either request go to the view's onFailure.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal.detail

import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal.WithdrawData
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class WithdrawalDetailPresenter : BasePresenter<IWithdrawalView>() {

    fun requestWithdrawalDetail(id:Long) {
        getView()?.showLoading(true)
        val params: MutableMap<String, String> = mutableMapOf()
        // The id is sent as its decimal string under the key "id", so 42L becomes "42".
        params["id"] = id.toString()
        HttpProxy
            .createBuilder()
            .setMthod(HttpMethod.POST)
            .setUrl(Constants.URL_SPOT_WITHDRAWAL_DETAIL)
            .setMap(params)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // Gson maps the raw response body onto WithdrawData, and the view receives it
                    // only if it is still attached, since getView() may return null.
                    val data = Gson().fromJson(t, WithdrawData::class.java)
                    getView()?.onWithdrawalDetailCallBack(data)
                }

                override fun onFailed(msg: String) {
                    // The attachment check is what lets the non-null assertion on the next line
                    // hold.
                    if (isViewAttached()) {
                        getView()!!.onFailure(msg)
                    }
                }

                override fun onComplete() {
                    getView()?.showLoading(false)
                }
            })
            .build()
            .executeIt()
    }

    fun requestCancel(id:Long) {
        getView()?.showLoading(true)
        val params: MutableMap<String, String> = mutableMapOf()
        params["id"] = id.toString()
        HttpProxy
            .createBuilder()
            .setMthod(HttpMethod.POST)
            .setUrl(Constants.URL_SPOT_WITHDRAWAL_CANCEL)
            .setMap(params)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // The response body is not read, so any onNext call counts as a successful
                    // cancel.
                    getView()?.onCancelSuccessful()
                }

                override fun onFailed(msg: String) {
                    if (isViewAttached()) {
                        getView()!!.onFailure(msg)
                    }
                }

                override fun onComplete() {
                    getView()?.showLoading(false)
                }
            })
            .build()
            .executeIt()
    }
}
