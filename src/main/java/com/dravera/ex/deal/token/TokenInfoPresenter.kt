/*
 * Fetches detail for one asset with a GET to the coin-detail URL with the asset code appended. The
 * response text is parsed into TokenInfoData with Gson and passed to the view's onDetail; failure
 * messages go to the view's onFailure instead.
 */
package com.dravera.ex.deal.token

import com.dravera.ex.index.kline.TokenInfoData
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class TokenInfoPresenter : BasePresenter<ITokenInfoView>() {

    fun loadAsset(baseAsset: String) {
        HttpProxy.createBuilder().setUrl(Constants.URL_COIN_DETAIL + baseAsset)
            .setMthod(HttpMethod.GET)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val data: TokenInfoData = Gson().fromJson(
                        t, object : TypeToken<TokenInfoData>() {}.type
                    )
                    // The ?. call skips delivery when no view is attached at the time the callback
                    // fires.
                    view?.onDetail(data)
                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }
            })
            .build().executeIt()
    }
}
