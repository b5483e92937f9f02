/*
 * Sends redemption and holding-detail requests for an earn holding and reports results to an
 * attached IRedeemView. The two redeem entry points each build a parameter map and share one POST
 * path. The detail request is a separate GET whose JSON reply is parsed into EarnDetailData. Every
 * request shows the loading indicator before it starts and hides it again in onComplete.
 */
package com.dravera.ex.index.earn.redeem

import com.dravera.ex.index.earn.myearnings.EarnDetailData
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class RedeemPresenter : BasePresenter<IRedeemView>() {

  /**
   * Posts params as a JSON body; the reply text is ignored, so success means only that onNext was
   * called.
   */
  private fun sendRedeemRequest(url: String, params: Map<String, String>) {
    getView()?.showLoading(true)

    HttpProxy.createBuilder()
      .setUrl(url)
      .setMap(params)
      .setJsonRequest(true)
      .setCallback(object : ApiCallback {
        override fun onNext(next: String) {
          if (isViewAttached()) getView()!!.onRedeemSuccess()
        }

        override fun onFailed(msg: String) {
          if (isViewAttached()) getView()!!.onFailure(msg)
        }

        override fun onComplete() {
          super.onComplete()
          getView()?.showLoading(false)
        }
      })
      .setMthod(HttpMethod.POST)
      .build()
      .executeIt()
  }

  fun sendFlexibleRedeemRequest(earnSavingId: String, amount: String) {
    sendRedeemRequest(Constants.URL_EARN_REDEEM_CREATE, mutableMapOf<String, String>().apply {
      put("instance_id", earnSavingId)
      put("amount", amount)
    })
  }

  /**
   * Fixed-term early redemption sends only instance_id, so no amount is part of this request.
   */
  fun sendFixedRedeemRequest(earnSavingId: String) {
    sendRedeemRequest(Constants.URL_EARN_REDEEM_CREATE_EARLY, mutableMapOf<String, String>().apply {
      put("instance_id", earnSavingId)
    })
  }

  fun sendRedeemDetail(earnSavingId: String) {
    getView()?.showLoading(true)

    HttpProxy.createBuilder()
      .setUrl(Constants.URL_EARN_INSTANCEDETAIL)
      .setMap(mutableMapOf<String, String>().apply {
        put("instance_id", earnSavingId)
      })
      .setCallback(object : ApiCallback {
        override fun onNext(next: String) {
          // Parsing happens only while a view is attached, so a detached screen never triggers
          // Gson work.
          if (isViewAttached()) getView()?.onDetailSuccess(Gson().fromJson(next, EarnDetailData::class.java))
        }

        override fun onFailed(msg: String) {
          if (isViewAttached()) getView()!!.onFailure(msg)
        }

        override fun onComplete() {
          super.onComplete()
          getView()?.showLoading(false)
        }
      })
      .setMthod(HttpMethod.GET)
      .build()
      .executeIt()
  }
}
