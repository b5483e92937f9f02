/*
 * Runs the main screen's background work. Each request builds an HTTP call through HttpProxy,
 * parses the JSON reply with Gson and reports to the attached view. Every returned disposable goes
 * into one shared CompositeDisposable, which onDestroy clears. Some results are also cached: the
 * KYC config and earn products in Hawk, and rates and favorites through SpotCoinManager, RateUtil
 * and AllCoinManager. Favorite changes go to the server first for logged-in users and stay local
 * otherwise, and a full sync rebuilds the local favorites from the server's combined, spot and
 * futures lists.
 */
package com.dravera.ex.index

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.TextUtils
import com.dravera.ex.App
import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.core.db.merge.AllCoinManager
import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.FavoriteData
import com.dravera.ex.data.HomeRestrictions
import com.dravera.ex.data.limit.UserLimit
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.index.alert.AlertQueryData
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.index.push_setting.PushSettingData
import com.dravera.ex.person.new_kyc.KycConfig
import com.dravera.ex.tools.bean.UserInfo
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.RateUtil
import com.dravera.ex.tools.utils.ThreadUtils
import com.fingerprintjs.android.fingerprint.Fingerprinter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.ice.work.lib.utils.BaseTools
import com.ice.work.lib.utils.TimeZoneUtil
import com.orhanobut.hawk.Hawk
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.Type
import java.util.concurrent.Executors
import org.greenrobot.eventbus.EventBus

/**
 * The view is fetched through getView() when each callback runs, so every view call uses ?. and is
 * skipped if no view is attached. Listener arguments, by contrast, are invoked directly whether or
 * not a view is still present.
 */
class MainPresenter : BasePresenter<IMainView>() {

    /**
     * Five worker threads run the local rate load, so the database query stays off the caller's
     * thread.
     */
    private val fixedThreadPool = Executors.newFixedThreadPool(5)
    /**
     * Holds the disposable of every request started here, so onDestroy can cancel any call still
     * in flight.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Reads every spot pair from the local database and stores each pair's last price in RateUtil
     * under its symbol. Nothing is sent to the view, so callers see the new rates only when they
     * next read RateUtil.
     */
    fun getAllRateByLocal() {
        fixedThreadPool.execute {
            SpotCoinManager.getInstance().querySpotAllList().forEach {
                RateUtil.INSTANCE.putRate(it.symbol, it.detail.last)
            }
        }
    }


    fun refreshUserInfo() {
        // Null is passed as the query map because this GET carries no parameters.
        val disposable = HttpProxy.createBuilder().setUrl(Constants.URL_USERINFO_GET).setMthod(HttpMethod.GET).setMap(null).setCallback(object : ApiCallback {
            override fun onNext(t: String?) {
                if (TextUtils.isEmpty(t)) return
                val type: Type = object : TypeToken<UserInfo>() {}.type
                val app = App.getInstance() as App
                val userInfo: UserInfo? = app.userInfo
                // With no cached user there is no token to carry over, so the response is dropped
                // rather than replacing the user with one that has no token.
                if (userInfo == null) return
                val token = userInfo.token
                val token_expire = userInfo.token_expire
                val info: UserInfo? = Gson().fromJson(t, type)
                if (info == null) return
                // The parsed profile replaces the stored user, so the cached token and its expiry
                // are copied onto it first. Without this step the new object would keep whatever
                // token fields the JSON held, possibly none.
                info.token = token
                info.token_expire = token_expire
                App.getApp().changeUserLogStatus(info)
                // Listeners outside this presenter learn of the refreshed profile through
                // EventBus; the view gets no direct callback on success.
                EventBus.getDefault().post(BicMessage(MessageType.USERINFO_DATA, info))
            }

            override fun onFailed(msg: String) {
                getView()?.onFailure(msg)
            }

        }).build().executeIt()
        compositeDisposable.add(disposable)
    }

    fun requestActivity() {
        val map: MutableMap<String, String> = LinkedHashMap()
        map["endpoint"] = "app"

        val disposable = HttpProxy.createBuilder().setUrl(Constants.URL_HOME_ACTIVITY).setMthod(HttpMethod.GET).setMap(map).setCallback(object : ApiCallback {
            override fun onNext(t: String?) {
                if (TextUtils.isEmpty(t)) return
                // The whole reply is parsed as a list of HomeActivityData and handed to the view
                // in one call.
                getView()?.onHomeActivity(Gson().fromJson(t, object : TypeToken<ArrayList<HomeActivityData>>() {}.type))
            }

            override fun onFailed(msg: String) {
                getView()?.onFailure(msg)
            }

        }).build().executeIt()
        compositeDisposable.add(disposable)
    }

    fun requestIpLimit(context: Context) {
        val params: MutableMap<String, String> = LinkedHashMap()
        val isVpnConnected = isVpnConnected(context)
        // The VPN state is sent as "1" or "0", taken from isVpnConnected below.
        params["using_vpn"] = (if (isVpnConnected) 1 else 0).toString()
        params["lang"] = App.getApp().getLanguageType().languageValue
        // The device locale's language is preferred, and the app's chosen language is used when
        // the system locale is unavailable.
        var language: String? = App.getApp().getCurrentSystemLanguageLocale()?.getLanguage()
        if (language == null) {
            language = App.getApp().getLanguageType().languageValue
        }
        params["mob_lang"] = language
        params["mob_tz"] = TimeZoneUtil.timeZoneOffset
        val fp = BaseTools.getDeviceId(context)
        params["device_fingerprint"] = fp

        // A logged-in view selects the user variant of the limit endpoint; a missing view counts
        // as logged out.
        val disposable = HttpProxy.createBuilder().setUrl(if (getView() != null && getView()!!.userIsLogin()) Constants.URL_GET_IP_LIMIT_USER else Constants.URL_GET_IP_LIMIT).setMthod(HttpMethod.GET).setMap(params).setCallback(object : ApiCallback {
            override fun onNext(t: String) {
                val restrictions: HomeRestrictions = Gson().fromJson(t, HomeRestrictions::class.java)
                // A false VPNRestriction triggers onVPNRestriction and returns early, so
                // otherRestriction is then not checked. Both flags true produce no view callback
                // at all.
                if (!restrictions.VPNRestriction) {
                    getView()?.onVPNRestriction()
                    return
                }
                if (!restrictions.otherRestriction) {
                    getView()?.onOtherRestriction()
                }
            }

            override fun onFailed(msg: String) {
                getView()?.onFailure(msg)
            }

        }).build().executeIt()
        compositeDisposable.add(disposable)
    }

    fun requestKycConfig() {
        val disposable = HttpProxy.createBuilder().setUrl(Constants.URL_IDENTITY_CONFIG).setMthod(HttpMethod.GET).setCallback(object : ApiCallback {
            override fun onNext(t: String?) {
                if (TextUtils.isEmpty(t)) return
                val data = Gson().fromJson<KycConfig>(t, object : TypeToken<KycConfig>() {}.type)
                // The config goes to Hawk only; nothing is sent to the view, and later readers
                // load it under this key.
                Hawk.put("kyc_config", data)
            }

            override fun onFailed(msg: String) {
                getView()?.onFailure(msg)
            }

        }).build().executeIt()
        compositeDisposable.add(disposable)
    }

    fun requestAllEarnProduct() {
        val key = "earn_product"
        // A cached list from an earlier call is shown at once, so the view may receive
        // onEarnProductList twice: first the cached copy, then the fresh one.
        val list: MutableList<EarningsData> = Hawk.get(key, ArrayList())
        if (list.isNotEmpty()) getView()?.onEarnProductList(list)
        val map: MutableMap<String, String> = LinkedHashMap()
        // Requests one page of up to 1000 entries starting at offset 1; products past that limit
        // are not fetched.
        map["offset"] = "1"
        map["limit"] = "1000"

        val disposable = HttpProxy.createBuilder().setUrl(Constants.URL_EARN_ALLEARNTERMS).setMthod(HttpMethod.GET).setMap(map).setCallback(object : ApiCallback {
            override fun onNext(t: String) {
                val data = Gson().fromJson<BaseListData<EarningsData>>(t, object : TypeToken<BaseListData<EarningsData>>() {}.type)
                // The fresh list overwrites the cache before the view is updated, so the next call
                // starts from this result.
                Hawk.put(key, data.data)
                getView()?.onEarnProductList(data.data)
            }

            override fun onFailed(msg: String) {
                getView()?.onFailure(msg)
            }

        }).build().executeIt()
        compositeDisposable.add(disposable)
    }

    /**
     * Reports whether the active network uses a VPN transport. With no active network, or no
     * capabilities for it, the answer is false.
     */
    private fun isVpnConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    /**
     * Computes a version 5 fingerprint asynchronously; the result reaches the view through
     * onFingerprint once it is ready, not on return.
     */
    fun getFP(fingerPrinter: Fingerprinter) {
        fingerPrinter.getFingerprint(
            Fingerprinter.Version.V_5
        ) { t -> getView()?.onFingerprint(t) }
    }


    fun requestPushSettings() {

        val disposable = HttpProxy.createBuilder()
            .setUrl(Constants.URL_PUSH_NOTIFICATION_SETTINGS_INFO)
            .setMthod(HttpMethod.GET)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    getView()?.onPushSettingCallback(Gson().fromJson(t, PushSettingData::class.java))
                }

                override fun onFailed(msg: String) {
                    // Failures here show a toast instead of the onFailure path used by most other
                    // requests.
                    getView()?.showFailToastMsg(msg)
                }

            }).build().executeIt()
        compositeDisposable.add(disposable)
    }


    /**
     * Asks whether the user has any price alert for the market type of the given item and answers
     * through the listener, not the view.
     */
    fun requestPriceAlert(data: IMarketData, listener: MainActivity.PriceAlertListener) {

        getView()?.showLoading(true)
        val disposable = HttpProxy.createBuilder()
                .setUrl(Constants.URL_PRICE_ALERTS)
                .setMthod(HttpMethod.GET)
                .setMap(mutableMapOf<String, String>()
                        .apply { put("biz_type", data.priceAlertCode.priceAlertType.toString()) })
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        val listData = Gson().fromJson<List<AlertQueryData>>(t, object : TypeToken<List<AlertQueryData>>() {}.type)
                        var num = 0
                        // Counts alerts two levels down: every inner list of every group adds its
                        // size. For example, one group holding inner lists of sizes 0 and 3 gives
                        // 3, so hasPriceAlert(true).
                        listData.forEach { datas -> datas.list.forEach { num += it.list.size } }
                        listener.hasPriceAlert(num > 0)
                    }

                    override fun onFailed(msg: String) {
                        getView()?.showFailToastMsg(msg)
                    }

                    // The loading indicator shown above is hidden here, when the request
                    // completes.
                    override fun onComplete() {
                        getView()?.showLoading(false)
                    }
                }).build().executeIt()
        compositeDisposable.add(disposable)
    }


    fun requestUserLimit(showLoading: Boolean, listener: MainActivity.KycLimitStateListener) {
        // Loading is shown only on request but hidden in onComplete in every case, which is
        // harmless when it was never shown.
        if(showLoading) getView()?.showLoading(true)
        val disposable = HttpProxy.createBuilder()
                .setUrl(Constants.URL_USER_LIMIT)
                .setMthod(HttpMethod.GET)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        listener.onUserLimitCallback(Gson().fromJson(t, UserLimit::class.java))
                    }

                    override fun onFailed(msg: String) {
                        getView()?.showFailToastMsg(msg)
                    }

                    override fun onComplete() {
                        getView()?.showLoading(false)
                    }
                }).build().executeIt()
        compositeDisposable.add(disposable)
    }


    //region 批量添加收藏
    fun addBatchFavorites(list: List<IMarketData>, coinType: CoinType?, isLogin: Boolean) {


        // Logged-in users write to the server first, and the local list changes only after the
        // server answers with onNext. A failed request leaves the local list unchanged. Logged-out
        // users change only the local database.
        if (isLogin) {
            val params = mutableListOf<FavoriteData.FavoriteItemData>()
            list.forEach {
                params.add(FavoriteData.FavoriteItemData(it.getFavoriteCoinKey(), it.priceAlertCode.priceAlertType))
            }
            sendAddFavoriteRequest(params, object : FavoriteRequestListener {
                override fun onDone() {
                    ThreadUtils.runOnIoThread {
                        // The database write and the view callback run on the IO thread, so the
                        // view must handle being called off the main thread.
                        if (AllCoinManager.getInstance().addToFavoriteList(list)) getView()?.onBatchAddFavorites(coinType)
                        else getView()?.onDBError()
                    }
                }
            })
        } else {
            ThreadUtils.runOnIoThread {
                if (AllCoinManager.getInstance().addToFavoriteList(list)) getView()?.onBatchAddFavorites(coinType)
                else getView()?.onDBError()
            }
        }
    }

    interface FavoriteRequestListener {
        fun onDone()
    }

    private fun sendAddFavoriteRequest(params: MutableList<FavoriteData.FavoriteItemData>, listener: FavoriteRequestListener) {
        sendAddOrDeleteFavoriteRequest(Constants.FAVORITE_ADD, params, listener)
    }

    private fun sendDeleteFavoriteRequest(params: MutableList<FavoriteData.FavoriteItemData>, listener: FavoriteRequestListener) {
        sendAddOrDeleteFavoriteRequest(Constants.FAVORITE_DELETE, params, listener)
    }

    /**
     * Posts the items as a JSON array body to the given URL. listener.onDone fires only on a
     * successful reply, and loading is cleared in onComplete.
     */
    private fun sendAddOrDeleteFavoriteRequest(requestUrl: String, params: MutableList<FavoriteData.FavoriteItemData>, listener: FavoriteRequestListener) {

        getView()?.showLoading(true)
        val disposable = HttpProxy.createBuilder()
            .setUrl(requestUrl)
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setObjectParams(params)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String?) {
                    listener.onDone()
                }

                override fun onComplete() {
                    super.onComplete()
                    getView()?.showLoading(false)
                }

                override fun onFailed(msg: String) {
                    getView()?.onFailure(msg)
                }

            }).build().executeIt()
        compositeDisposable.add(disposable)
    }

    //endregion

    fun changeCoinFavorite(data: IMarketData, isLogin: Boolean) {
        // The current state picks the server call: a non-favorite is added and a favorite is
        // deleted.
        val isFavorite = data.currentIsFavorite()

        if(isLogin) {

            // This listener does nothing, so the local toggle below does not wait for the server.
            // A failed request leaves the local and remote states out of step.
            val listener = object : FavoriteRequestListener {
                override fun onDone() {
                }
            }

            if (!isFavorite) {
                sendAddFavoriteRequest(mutableListOf(FavoriteData.FavoriteItemData(data.getFavoriteCoinKey(), data.priceAlertCode.priceAlertType)), listener)
            } else {
                sendDeleteFavoriteRequest(mutableListOf(FavoriteData.FavoriteItemData(data.getFavoriteCoinKey(), data.priceAlertCode.priceAlertType)), listener)
            }
            changeLocalFavorite(data)
        } else {
            changeLocalFavorite(data)
        }
    }

    private fun changeLocalFavorite(data: IMarketData) {
        // The state is read before the toggle, so the view receives the negated value as the new
        // state.
        val isFavorite = data.currentIsFavorite()
        if (AllCoinManager.getInstance().changeFavorite(data)) {
            getView()?.onFavoriteChangeSuccess(data, !isFavorite)
        } else {
            getView()?.onDBError()
        }
    }


    fun requestFavoriteList() {
        val disposable = HttpProxy.createBuilder().setUrl(Constants.FAVORITE_LIST).setMthod(HttpMethod.GET).setCallback(object : ApiCallback {
            override fun onNext(t: String) {
                val data = Gson().fromJson(t, FavoriteData::class.java)

                // The merge rewrites the whole local favorite table, so it runs on the IO thread,
                // and onRemoteSyncDone is called from there.
                ThreadUtils.runOnIoThread {
                    val result = dealAllFavoriteData(data.all, data.spot, data.future)
                    getView()?.onRemoteSyncDone(result)
                }
            }

            override fun onFailed(msg: String) {
                getView()?.onFailure(msg)
            }

        }).build().executeIt()
        compositeDisposable.add(disposable)
    }

    /**
     * Rebuilds the local favorites from the server lists and returns whether both the clear and
     * the insert succeeded.
     */
    private fun dealAllFavoriteData(all: List<FavoriteData.FavoriteItemData>, spot: List<FavoriteData.FavoriteItemData>, future: List<FavoriteData.FavoriteItemData>): Boolean {

        val list = mutableListOf<Pair<String, CoinType>>()

        all.forEach {
            // Entries whose market type is unknown or whose symbol is empty are skipped.
            CoinType.getTypeByValue(it.market_type)?.let { m ->
                if (!TextUtils.isEmpty(it.symbol)) list.add(Pair(it.symbol, m))
            }
        }


        val map = mutableMapOf<String, Int>()
        // Maps each symbol and type key to its rank in the combined list, counting down from its
        // size. For example, [BTC spot, ETH futures, XRP spot] gives ranks 3, 2 and 1. A duplicate
        // key keeps the later, lower rank.
        list.forEachIndexed { index, pair ->
            map[buildKey(pair.first, pair.second.priceAlertType)] = list.size - index
        }

        val favoriteList = mutableListOf<Pair<Pair<String, CoinType>, Pair<Int, Int>>>()


        // 过滤spot
        val spotList = spot.mapNotNull {
            // A spot entry survives only if the combined list holds the same symbol as spot.
            if (TextUtils.isEmpty(it.symbol)) {
                null
            } else {
                val position = map[buildKey(it.symbol, CoinType.Spot.priceAlertType)]
                if (position == null || position < 0) {
                    null
                } else {
                    Pair(it, position)
                }
            }
        }
        // Each kept entry stores its rank within spot and its rank in the combined list. For
        // example, spot [XRP, BTC, DOGE] with DOGE missing from the combined list, and the
        // combined ranks above, gives XRP (2, 1) and BTC (1, 3).
        spotList.forEachIndexed { index, pair ->
            favoriteList.add(
                Pair(
                    Pair(pair.first.symbol, CoinType.Spot),
                    Pair(spotList.size - index, pair.second)
                )
            )
        }


        // 过滤future
        val futureList = future.mapNotNull {
            if (TextUtils.isEmpty(it.symbol)) {
                null
            } else {
                // Futures entries are filtered against the combined list in the same way, under
                // the futures type.
                val position = map[buildKey(it.symbol, CoinType.Futures.priceAlertType)]
                if (position == null || position < 0) {
                    null
                } else {
                    Pair(it, position)
                }
            }
        }
        futureList.forEachIndexed { index, pair ->
            favoriteList.add(
                Pair(
                    Pair(pair.first.symbol, CoinType.Futures),
                    Pair(futureList.size - index, pair.second)
                )
            )
        }


        // The old favorites are cleared before the new ones are inserted; if clearing fails,
        // nothing is inserted and false is returned.
        val result = if (AllCoinManager.getInstance().removeAllFavoriteList()) {
            AllCoinManager.getInstance().addToFavoriteList2(favoriteList)
        } else {
            false
        }
        return result
    }

    /**
     * Builds the lookup key from the symbol, an underscore and the type code, for example "BTC"
     * and 2 give "BTC_2".
     */
    fun buildKey(symbol: String, marketType: Int): String {
        return symbol + "_" + marketType
    }



    override fun onDestroy() {
        // Clearing cancels every request still pending, so no callback reaches the view after it
        // is destroyed. The disposables are cleared before the base class runs its own teardown.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
