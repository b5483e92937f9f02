/*
 * Drives the buy-crypto screen by sending GET requests through HttpProxy and passing the
 * Gson-parsed replies to the attached IBuyCryptoView. Each request turns the view's loading
 * indicator on before it starts and off again in onComplete. Replies and failures go to view
 * callbacks that differ from request to request. The calls chain through their data: requestCoins
 * yields FaitCoinData, requestChannel takes a fiat and crypto pair and yields ChannelData, and
 * sendRequestDetail takes a chosen ChannelData plus an amount. Every view access is null-safe, so
 * a reply that arrives after the view is gone is dropped.
 */
package com.dravera.ex.home.buycrypto

import com.dravera.ex.data.limit.UserLimit
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.valdanix.meet.util.StringUtil
import io.reactivex.disposables.Disposable

class BuyCryptoPresenter : BasePresenter<IBuyCryptoView>() {

    /**
     * Loads the fiat coin list with no query parameters; the !! throws if parsing yields null.
     */
    fun requestCoins() {
        view?.showLoading(true)

        HttpProxy.createBuilder().setUrl(Constants.URL_THIRD_ALL_COINS)
            .setMthod(HttpMethod.GET)
            .setMap(null)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // The anonymous TypeToken subclass keeps the generic element type that a class
                    // literal would erase, so Gson builds FaitCoinData elements rather than maps.
                    val type = object : TypeToken<MutableList<FaitCoinData>>() {}.type
                    val result = Gson().fromJson<MutableList<FaitCoinData>>(t, type)
                    view?.onConfigList(result!!)
                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                override fun onComplete() {
                    super.onComplete()
                    view?.showLoading(false)
                }

            })
            .build().executeIt()
    }

    /**
     * Returns the request's Disposable so the caller can cancel it, for example when the pair
     * changes before the reply arrives. Failures here go to onChannelListFailed rather than the
     * toast used by the other requests.
     */
    fun requestChannel(faitCoinData: FaitCoinData, cryptoData: CryptoCoinData) : Disposable? {
        val mapChannel: MutableMap<String, String> = mutableMapOf()
        mapChannel["fiat"] = faitCoinData.fiat_code
        mapChannel["crypto"] = cryptoData.name
        mapChannel["network"] = cryptoData.network

        view?.showLoading(true)
        val disposable = HttpProxy.createBuilder().setUrl(Constants.URL_THIRD_ALL_CHANNEL)
            .setMthod(HttpMethod.GET)
            .setMap(mapChannel)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val type = object : TypeToken<MutableList<ChannelData>>() {}.type
                    val result = Gson().fromJson<MutableList<ChannelData>>(t, type)
                    // The selected coins are passed back with the result so the view can match the
                    // reply to the pair it was requested for. Gson leaves name null for a provider
                    // with no ChannelType constant; it has no logo or source to send, so it is left out.
                    view?.onChannelList(faitCoinData, cryptoData, result!!.filterTo(mutableListOf()) { it.name != null })
                }

                override fun onFailed(msg: String) {
                    view?.onChannelListFailed(msg)
                }

                override fun onComplete() {
                    super.onComplete()
                    view?.showLoading(false)
                }

            })
            .build()
            .executeIt()

        return disposable
    }

    /**
     * Fetches a quote for the amount through the selected channel, sending the channel enum's
     * showStr as source. The reply and all three selections go to onBuyDetail together, so the
     * view shows the quote beside the choice it was made for.
     */
    fun sendRequestDetail(currentFait: FaitCoinData ,currentCrypto:CryptoCoinData, selectChannelData: ChannelData, amount: Double){
        val mapCreate = mutableMapOf<String, String>()
        mapCreate["fiat"] = currentFait.fiat_code
        mapCreate["crypto"] = currentCrypto.name
        // The map holds only strings, so StringUtil turns the Double amount into text first.
        mapCreate["amount"] = StringUtil.getInstance().preStatics(amount, 10)
        mapCreate["source"] = selectChannelData.name.showStr
        mapCreate["network"] = currentCrypto.network

        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.URL_THIRD_GET_RATE)
            .setMthod(HttpMethod.GET)
            .setMap(mapCreate)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {

                    val type = object : TypeToken<BuyDetailData>() {}.type
                    val result = Gson().fromJson<BuyDetailData>(t, type)

                    view?.onBuyDetail(currentFait, currentCrypto, selectChannelData, result!!)
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    super.onComplete()
                    view?.showLoading(false)
                }

            })
            .build().executeIt()
    }

    /**
     * Unlike the quote request, this one sends the amount and source exactly as the caller gives
     * them, with no formatting.
     */
    fun requestCreate(
        currentWantSpend: String,
        currentWantSpendType: String,
        currentWantReceiveType: String,
        currentWantReceiveNetwork: String,
        currentChannel: String
    ) {
        val mapCreate = mutableMapOf<String, String>()
        mapCreate["fiat"] = currentWantSpendType
        mapCreate["crypto"] = currentWantReceiveType
        mapCreate["amount"] = currentWantSpend
        // side, country and payment are fixed, so every order goes out as a buy with the same
        // country and payment values.
        mapCreate["side"] = "buy"
        mapCreate["network"] = currentWantReceiveNetwork
        mapCreate["country"] = "US"
        mapCreate["payment"] = "10001"
        mapCreate["source"] = currentChannel

        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.URL_THIRD_CREATE)
            .setMthod(HttpMethod.GET)
            .setMap(mapCreate)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val type = object : TypeToken<BuyCryptoCreateOrderData>() {}.type
                    val result = Gson().fromJson<BuyCryptoCreateOrderData>(t, type)

                    view?.onBuySuccess(result!!)
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    super.onComplete()
                    view?.showLoading(false)
                }

            })
            .build().executeIt()
    }

    /**
     * The !! on the returned Disposable throws if executeIt gives back null. UserLimit is parsed
     * by class, with no TypeToken, because its type is not generic.
     */
    fun requestUserLimit() : Disposable {
        view?.showLoading(true)
        val disposable = HttpProxy.createBuilder().setUrl(Constants.URL_USER_LIMIT)
            .setMthod(HttpMethod.GET)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.apply {
                        onUserLimitCallback(Gson().fromJson(t, UserLimit::class.java))
                    }

                }

                override fun onFailed(msg: String) {
                    view?.apply {
                        showFailToastMsg(msg)
                    }
                }

                override fun onComplete() {
                    view?.apply {
                        showLoading(false)
                    }
                }

            }).build()
            .executeIt()

        return disposable!!
    }
}
