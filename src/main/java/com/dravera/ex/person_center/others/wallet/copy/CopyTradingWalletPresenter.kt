/*
 * Fetches the copy-trading balance with a GET request and hands the parsed CopyTradingBalance to
 * the view. Failures go to the view's onFailure, and completion reaches onRequestComplete.
 */
package com.dravera.ex.person_center.others.wallet.copy

import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.data.CopyTradingBalance
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.bean.CountryBean
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import java.lang.reflect.Type

class CopyTradingWalletPresenter : SpotBaseListPresenter<CountryBean, ICopyTradingWalletView>() {
    override fun getRequestUrl(): String {
        return ""
    }

    override fun parseType(): Type {
        // The anonymous TypeToken subclass keeps the generic List<NewAssetData> type, which
        // erasure would otherwise lose, so a parser can use it.
        return object : TypeToken<List<NewAssetData>>() {}.type
    }

    fun requestCopyTradingAsset() {
        HttpProxy.createBuilder()
            .setUrl(Constants.COPY_TRADING_BALANCE)
            .setCallback(object : ApiCallback {
                override fun onNext(s: String) {
                    view?.onCopyTradingBalance(Gson().fromJson(s, CopyTradingBalance::class.java))
                }

                override fun onFailed(msg: String) {
                    // Returning early when the view is detached keeps the following view!! from
                    // hitting a null view.
                    if (!isViewAttached) {
                        return
                    }
                    view!!.onFailure(msg)
                }

                override fun onComplete() {
                    // The inherited ApiCallback completion runs before the view is told the
                    // request ended.
                    super.onComplete()
                    view?.onRequestComplete()
                }
            }).setMthod(HttpMethod.GET).build().executeIt()
    }
}
