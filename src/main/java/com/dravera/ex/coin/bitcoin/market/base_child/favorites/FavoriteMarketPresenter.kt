/*
 * Pins a market entry to the top of the favorites list. When the user is logged in, the pin is
 * first posted to the server, and the local store is updated only once the request's onNext fires.
 * When logged out, the local update runs at once. The local step calls AllCoinManager.updateTop on
 * an IO thread and passes its boolean result to the view's onTopResult.
 */
package com.dravera.ex.coin.bitcoin.market.base_child.favorites

import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.core.db.merge.AllCoinManager
import com.dravera.ex.data.CoinType
import com.dravera.ex.index.MainPresenter
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.ThreadUtils
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class FavoriteMarketPresenter : BasePresenter<IFavoriteMarketView>() {

    /**
     * isLogin alone picks the path; when the request fails, the local pin is never applied.
     */
    fun pinFavorite(data: IMarketData, coinType: CoinType?, isLogin: Boolean) {
        if (isLogin) {
            sendPinFavoriteRequest(data, coinType, object : MainPresenter.FavoriteRequestListener {
                override fun onDone() {
                    pinLocalFavorite(data, coinType)
                }
            })
        } else {
            pinLocalFavorite(data, coinType)
        }

    }

    private fun pinLocalFavorite(data: IMarketData, coinType: CoinType?) {
        ThreadUtils.runOnIoThread {
            // onTopResult is called inside the runOnIoThread block, so the view should not assume
            // it is on the UI thread.
            getView()?.onTopResult(
                AllCoinManager.getInstance().updateTop(data, coinType)
            )
        }
    }

    private fun sendPinFavoriteRequest(
        data: IMarketData,
        coinType: CoinType?,
        listener: MainPresenter.FavoriteRequestListener
    ) {
        getView()?.showLoading(true)
        // Example body: with coinType null it holds symbol, market_type and type "all"; otherwise
        // it holds symbol and the coin type string, with no market_type.
        val maps = LinkedHashMap<String, Any>()
        maps["symbol"] = data.getFavoriteCoinKey()
        if (coinType == null) {
            maps["market_type"] = data.priceAlertCode.priceAlertType
            maps["type"] = "all"
        } else {
            maps["type"] = coinType.coinTypeStr
        }
        HttpProxy.createBuilder()
            .setUrl(Constants.FAVORITE_PIN)
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setMapObject(maps)
            .setCallback(object : ApiCallback {
                override fun onFailed(msg: String) {
                    getView()?.onFailure(msg)
                }

                override fun onNext(response: String?) {
                    listener.onDone()
                }

                override fun onComplete() {
                    super.onComplete()
                    getView()?.showLoading(false)
                }
            })
            .build().executeIt()
    }

}
