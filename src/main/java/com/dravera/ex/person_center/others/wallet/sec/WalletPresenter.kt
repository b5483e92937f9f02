/*
 * Fetches today's profit-and-loss figures for the wallet and hands them to a listener the caller
 * supplies. The request is sent only when the attached view reports a logged-in user. The parsed
 * result goes to the listener, and failures go back to the view as a toast.
 */
package com.dravera.ex.person_center.others.wallet.sec

import com.dravera.ex.data.CoinType
import com.dravera.ex.data.TodayPnlData
import com.dravera.ex.person_center.others.wallet.asset.WalletAssetPresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.ice.work.lib.utils.LogUtil

class WalletPresenter : BasePresenter<IWalletView>() {


    fun getWalletTodayPNL(coinType: CoinType?, listener: PNLListener) {
        val view = getView()
        // A detached view gives null here, which counts as logged out, so nothing is sent.
        if (view?.isLogin() == true) {
            val map = mutableMapOf<String, String>()
            // With a null coin type the map stays empty and no pnl_type parameter is sent.
            coinType?.let {
                map["pnl_type"] = it.priceAlertType.toString()
            }

            HttpProxy
                .createBuilder()
                .setUrl(Constants.TODAY_PROFIT)
                .setMthod(HttpMethod.GET)
                .setMap(map)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        val bean = Gson().fromJson(t, TodayPnlData::class.java)
                        listener.onPnlData(bean)
                    }

                    override fun onFailed(msg: String) {
                        getView()?.showFailToastMsg(msg)
                    }

                })
                .build()
                .executeIt()

        } else {
            LogUtil.d(WalletAssetPresenter::class.java, "用户未登录，不允许请求今日资产接口")
        }
    }


    interface PNLListener {
        fun onPnlData(data: TodayPnlData)
    }
}
