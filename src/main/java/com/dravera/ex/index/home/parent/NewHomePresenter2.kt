package com.dravera.ex.index.home.parent

import android.text.TextUtils
import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.core.db.spot.coin.SpotCoinDao
import com.dravera.ex.data.AnnounceBean
import com.dravera.ex.data.BannerData
import com.dravera.ex.data.NewHome
import com.dravera.ex.data.ScanLoginData
import com.dravera.ex.index.home.base.BaseRefreshPresenter
import com.dravera.ex.index.mail.MailUnReadData
import com.dravera.ex.tools.bean.HomeDetail
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.IntroMap
import com.dravera.ex.tools.utils.RateUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.orhanobut.hawk.Hawk
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.Executors

/**
 * The Home tab's requests: banners, the latest announcements, the home data (as SplashActivity
 * loads it: pairs into the database, rates, favourite recommendations), the three recommended
 * coins from the database, a scanned web login, and the unread mail count.
 */
class NewHomePresenter2 : BaseRefreshPresenter<INewHomeView2>() {

    private val compositeDisposable = CompositeDisposable()
    private val dbExecutor = Executors.newSingleThreadExecutor()

    fun requestBanner() {
        val map: MutableMap<String, String> = LinkedHashMap()
        map["endpoint"] = "app"
        val disposable = HttpProxy.createBuilder().setUrl(Constants.URL_BANNER).setMthod(HttpMethod.GET).setMap(map).setCallback(object : ApiCallback {
            override fun onNext(t: String?) {
                if (TextUtils.isEmpty(t)) return
                val list: List<BannerData> = Gson().fromJson(t, object : TypeToken<ArrayList<BannerData>>() {}.type)
                view?.onBannerList(list)
            }

            override fun onFailed(msg: String) {
                view?.onFailure(msg)
            }
        }).build().executeIt()
        compositeDisposable.add(disposable)
    }

    /** The first page of news, as home/article/ArticleListActivity asks for it, three rows. */
    fun requestArticle() {
        val map: MutableMap<String, String> = LinkedHashMap()
        map["offset"] = "1"
        map["limit"] = "3"
        map["type"] = "news"
        map["class_id"] = ""
        val disposable = HttpProxy.createBuilder().setUrl(Constants.URL_ANNOUNCE).setMthod(HttpMethod.GET).setMap(map).setCallback(object : ApiCallback {
            override fun onNext(t: String?) {
                if (TextUtils.isEmpty(t)) return
                val data: BaseListData<AnnounceBean> = Gson().fromJson(t, object : TypeToken<BaseListData<AnnounceBean>>() {}.type)
                view?.onArticleList(data.data)
            }

            override fun onFailed(msg: String) {
                view?.onFailure(msg)
            }
        }).build().executeIt()
        compositeDisposable.add(disposable)
    }

    /**
     * Reloads the home data the way the start does: the pairs go into the database (the lists
     * below read them from there), the rates into RateUtil, the rest into Hawk.
     */
    fun requestHome() {
        val disposable = HttpProxy.createBuilder().setUrl(Constants.URL_HOME).setMthod(HttpMethod.POST).setCallback(object : ApiCallback {
            override fun onNext(t: String?) {
                if (TextUtils.isEmpty(t)) return
                dbExecutor.execute {
                    val newHome = try {
                        Gson().fromJson(t, NewHome::class.java)
                    } catch (e: Exception) {
                        return@execute
                    }
                    Hawk.put("home_result_new", newHome)
                    // the 24-hour figures come as text; the database takes them as numbers (as
                    // SplashActivity.parseSymbol does)
                    newHome.symbol.forEach { coin ->
                        coin.detail = HomeDetail().apply {
                            open = coin.open?.toDoubleOrNull() ?: 0.0
                            low = coin.low?.toDoubleOrNull() ?: 0.0
                            high = coin.high?.toDoubleOrNull() ?: 0.0
                            deal = coin.deal?.toDoubleOrNull() ?: 0.0
                            last = coin.last?.toDoubleOrNull() ?: 0.0
                            volume = coin.volume?.toDoubleOrNull() ?: 0.0
                        }
                        IntroMap.putAssetsIcon(coin.base_asset, coin.asset_icon)
                    }
                    com.dravera.ex.core.db.spot.coin.SpotCoinManager.getInstance().saveAll(newHome.symbol)
                    newHome.currency?.forEach {
                        RateUtil.INSTANCE.putRate(it.base + "_" + it.quote, it.rate)
                    }
                    Hawk.put("favorite_recommend_list", newHome.favorite_recommend)
                    queryRectList()
                }
            }

            override fun onFailed(msg: String) {
                view?.onFailure(msg)
            }
        }).build().executeIt()
        compositeDisposable.add(disposable)
    }

    /** The recommended pairs (isRec = 1) of the database, in their display order, three at most. */
    fun queryRectList() {
        val list = SpotCoinManager.getInstance().querySpotAllList(
            "",
            "coin_market.${SpotCoinDao.COLUMN_REC} = 1",
            "coin_market.${SpotCoinDao.COLUMN_DISPLAY_ORDER} ASC",
            3
        )
        view?.onLoaderRecData(list)
    }

    /** The session a scanned code names (URL_SCAN_LOGIN_INFO), shown for confirmation. */
    fun requestScanLogin(token: String) {
        view?.showLoading(true)
        val map: MutableMap<String, String> = LinkedHashMap()
        map["token"] = token
        val disposable = HttpProxy.createBuilder().setUrl(Constants.URL_SCAN_LOGIN_INFO).setMthod(HttpMethod.POST).setMap(map).setCallback(object : ApiCallback {
            override fun onNext(t: String?) {
                if (TextUtils.isEmpty(t)) return
                view?.onScanLoginSuccess(Gson().fromJson(t, ScanLoginData::class.java))
            }

            override fun onFailed(msg: String) {
                view?.onFailure(msg)
            }

            override fun onComplete() {
                view?.showLoading(false)
            }
        }).build().executeIt()
        compositeDisposable.add(disposable)
    }

    /** Unread mail of every type together (URL_MAIL_UNREAD_COUNT answers a count per type). */
    fun requestMailAllUnRead() {
        val disposable = HttpProxy.createBuilder().setUrl(Constants.URL_MAIL_UNREAD_COUNT).setMthod(HttpMethod.GET).setCallback(object : ApiCallback {
            override fun onNext(t: String?) {
                if (TextUtils.isEmpty(t)) return
                val list: List<MailUnReadData> = Gson().fromJson(t, object : TypeToken<ArrayList<MailUnReadData>>() {}.type)
                view?.onALlTypeUnReadCount(list.sumOf { it.count })
            }

            override fun onFailed(msg: String) {
                view?.onFailure(msg)
            }
        }).build().executeIt()
        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        dbExecutor.shutdown()
        super.onDestroy()
    }
}
