/*
 * Fetches asset details and a deposit address over HTTP and hands the results to the attached
 * IRechargeView. Each request shows the loading indicator before it is sent and hides it again in
 * onComplete. requestDetail parses the response into NewAssetData and passes it to onDetail.
 * getRechargeUrl reads an address field, marks the given network entry as rechargeable and passes
 * the address to onAddress. Request failures go to onFailure and unusable responses to an error
 * toast; every view call goes through getView()?, so it is skipped whenever getView() returns
 * null.
 */
package com.dravera.ex.person_center.asset.recharge

import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import org.json.JSONObject

class RechargePresenter : BasePresenter<IRechargeView>() {
    fun requestDetail(name: String) {
        getView()?.showLoading(true)
        // The asset code is sent under the asset_code key of a GET request.
        val param: MutableMap<String, String> =
            mutableMapOf(
                "asset_code" to name
            )


        HttpProxy.createBuilder()
            .setUrl(com.dravera.ex.tools.utils.Constants.URL_ASSET_DETAIL)
            .setMthod(HttpMethod.GET)
            .setMap(param)
            .setCallback(object : ApiCallback {
                override fun onNext(result: String) {
                    val model: NewAssetData? =
                        Gson().fromJson(result, object : TypeToken<NewAssetData?>() {}.type)
                    getView()?.onDetail(model!!)
                }

                override fun onFailed(error: String) {
                    getView()?.onFailure(error)
                }

                override fun onComplete() {
                    super.onComplete()
                    getView()?.showLoading(false)
                }
            }).build()
            .executeIt()
    }

    fun getRechargeUrl(networkData: NewAssetData.NewNetWorkData) {
        getView()?.showLoading(true)
        val param = HashMap<String, String>()
        param["asset"] = networkData.value
        HttpProxy.createBuilder().setUrl(com.dravera.ex.tools.utils.Constants.URL_RECHARGE)
            .setMap(param).setMthod(HttpMethod.GET)
            .setCallback(object : ApiCallback {
                override fun onNext(result: String) {
                    // An empty body ends here, with no callback or message to the view.
                    if (TextUtils.isEmpty(result)) {
                        return
                    }
                    try {
                        // optString yields an empty value instead of throwing when address is
                        // absent, so a response without it reaches the error toast below.
                        val address = JSONObject(result).optString("address")
                        if (TextUtils.isEmpty(address)) {
                            getView()?.showFailToastMsg(getView()?.context?.getString(R.string.error))
                            return
                        }
                        // The flag is set on the caller's own object, and only after a non-empty
                        // address has arrived.
                        networkData.is_recharge = 1

                        getView()?.onAddress(address)
                    } catch (e: Exception) {
                        getView()?.showFailToastMsg(getView()?.context?.getString(R.string.error))
                    }
                }

                override fun onFailed(error: String) {
                    getView()?.onFailure(error)
                }

                override fun onComplete() {
                    getView()?.showLoading(false)
                }
            }).build().executeIt()
    }
}
