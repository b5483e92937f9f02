/*
 * Loads one deposit record by id and hands it to IDepositDetailView, switching the loading
 * indicator on before the request and off when it completes.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.deposit.detail

import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.deposit.DepositData
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

/**
 * 充币详情
 */
class DepositDetailPresenter : BasePresenter<IDepositDetailView>() {

    /**
     * Posts the id as a string form field; each callback reads the view through a safe call or an
     * attachment check, so a detached view is skipped.
     */
    fun requestDepositDetail(depositId: Long) {
        view?.showLoading(true)
        HttpProxy.createBuilder()
                .setMthod(HttpMethod.POST)
                .setUrl(Constants.URL_SPOT_DEPOSIT_DETAIL)
                .setMap(mutableMapOf("id" to depositId.toString()))
                .setCallback(object : ApiCallback {
                    override fun onNext(json: String) {
                        // The whole response body is parsed as a single DepositData, with no list
                        // wrapper.
                        val data = Gson().fromJson(json, DepositData::class.java)
                        view?.onDepositDetailCallBack(data)
                    }

                    override fun onFailed(msg: String) {
                        if (isViewAttached()) {
                            view!!.onFailure(msg)
                        }
                    }

                    // Clears the loading indicator that was turned on before the request was
                    // built.
                    override fun onComplete() {
                        view?.showLoading(false)
                    }
                }).build().executeIt()
    }
}
