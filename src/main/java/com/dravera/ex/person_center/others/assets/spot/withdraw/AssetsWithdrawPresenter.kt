/*
 * Supplies the withdraw screen's data. It orders the shared asset list by value and fetches a
 * single asset's detail on demand for the view's onAssetDetail callback.
 */
package com.dravera.ex.person_center.others.assets.spot.withdraw

import com.dravera.ex.App
import com.dravera.ex.person_center.others.assets.spot.AssetsSpotBasePresenter
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.RateUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class AssetsWithdrawPresenter : AssetsSpotBasePresenter<IAssetsWithdrawView>() {
    /**
     * Orders assets by the RateUtil value of their available amount in the current price type,
     * largest first. Lists of zero or one item are left as they are.
     */
    override fun sort(newAssetData: MutableList<NewAssetData>) {
        val priceType = App.getApp().priceType
        if (newAssetData.size > 1) {
            newAssetData.sortByDescending {
                RateUtil.INSTANCE.getValue(
                    it.asset_code,
                    priceType.priceName,
                    it.availableAmount
                )
            }
        }
    }

    /**
     * Sends a GET with asset_code to the detail endpoint. Loading is switched on here and off in
     * onComplete. The parsed reply goes to onAssetDetail and a failure message goes to onFailure.
     * view is read at each callback, so a detached view is skipped.
     */
    fun requestDetail(asset: NewAssetData) {
        val params = mutableMapOf<String, String>()
        params["asset_code"] = asset.asset_code
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_ASSET_DETAIL)
            .setMthod(HttpMethod.GET)
            .setMap(params)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val assetDetail: NewAssetData? = Gson().fromJson(
                        t,
                        object : TypeToken<NewAssetData>() {}.type
                    )
                    view?.onAssetDetail(assetDetail!!)
                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }
}
