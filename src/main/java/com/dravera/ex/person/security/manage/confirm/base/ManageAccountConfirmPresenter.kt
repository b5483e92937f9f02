/*
 * Fetches the user's assets with a GET request, parses the JSON reply with Gson into
 * OverViewAssetsData, and hands the total to the view's onTotalAssets. Failures go to the view's
 * onFailure.
 */
package com.dravera.ex.person.security.manage.confirm.base

import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

abstract class ManageAccountConfirmPresenter<V : IManageAccountConfirmView> : BasePresenter<V>() {

    fun requestAssets(){
        val call = object : ApiCallback {
            override fun onNext(t: String) {
                val assetsData = Gson()
                    .fromJson(t, OverViewAssetsData::class.java)
                // If the view has detached, the safe-call drops the result.
                view?.onTotalAssets(assetsData.getTotalAssetsAmount())
            }

            override fun onFailed(msg: String) {
                view?.onFailure(msg)
            }

        }
        HttpProxy.createBuilder().setMthod(HttpMethod.GET)
            .setUrl(Constants.URL_USER_ASSETS)
            .setMap(null)
            .setCallback(call)
            .build()
            .executeIt()
    }
}
