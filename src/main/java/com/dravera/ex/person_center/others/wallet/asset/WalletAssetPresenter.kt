/*
 * Fetches the asset list for a logged-in user and stores it in IntroMap as the spot assets.
 * refreshList sends a GET with isFiat=0 and parses the response on a five-thread pool, then calls
 * onAllSpotSuccess from that pool thread. Failures go to onFailure. onDestroy shuts the pool down,
 * and responses that arrive after that are dropped.
 */
package com.dravera.ex.person_center.others.wallet.asset

import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.IntroMap
import com.google.gson.Gson
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.ice.work.lib.utils.LogUtil

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class WalletAssetPresenter : BasePresenter<IWalletAssetView>() {
    val executor: ExecutorService = Executors.newFixedThreadPool(5)
    fun refreshList() {
            val isLogin = view?.isLogin()
            if (isLogin == true) {
                val map = HashMap<String, String>()
                map["isFiat"] = "0"
                HttpProxy.createBuilder().setUrl(Constants.URL_ASSET_LIST).setMthod(HttpMethod.GET)
                    .setMap(map).setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        // Handing a task to a shut-down pool would throw
                        // RejectedExecutionException, so late responses are skipped here.
                        if (executor.isShutdown) return
                        executor.execute {
                            val assetList = Gson().fromJson<List<NewAssetData>>(
                                t,
                                OriginAssetListType().type
                            )
                            IntroMap.putSpotAllAssets(assetList)
                            // This runs on a pool thread, so the view must move any UI work to the
                            // main thread itself.
                            view?.onAllSpotSuccess()
                        }
                    }

                    override fun onFailed(msg: String) {
                        view?.onFailure(msg) }
                }).build().executeIt()
            } else {
                // When the user is not logged in, or the view is gone and isLogin yields null, no
                // request is sent; only a debug log is written.
                LogUtil.d(
                    WalletAssetPresenter::class.java,
                    "用户未登录，不允许请求资产接口"
                )
            }
        }

    override fun onDestroy() {
        executor.shutdown()
        super.onDestroy()
    }
}
