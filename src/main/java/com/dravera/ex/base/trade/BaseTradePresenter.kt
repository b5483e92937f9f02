/*
 * Drives the trade screen's network requests: the latest announcement for a coin, and candlestick
 * data, either fresh or an older page before the earliest candle shown. Subclasses supply the
 * endpoint, the query parameters and the parsing. This class issues the HttpProxy GET calls and
 * pushes results to the attached view. The two kline disposables are shared state: a fresh query
 * disposes both earlier requests, while a load-more disposes only the previous load-more.
 */
package com.dravera.ex.base.trade

import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.newfutures.AnnouncementData
import com.dravera.ex.tools.utils.Constants
import com.dravera.klinelib.DateType
import com.dravera.klinelib.KLineEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import io.reactivex.disposables.Disposable

abstract class BaseTradePresenter<V : IBaseTradeView> : BasePresenter<V>() {
    /**
     * Handle of the latest full kline query; disposed only when queryLocalKLine starts again.
     */
    private var requestKlineDisposable: Disposable? = null
    /**
     * Handle of the latest load-more request; disposed by both query paths.
     */
    private var requestLoadMoreKlineDisposable: Disposable? = null

    fun sendAnnouncements(coin: IMarketData) {
        val map: MutableMap<String?, String?> = HashMap()
        map["currency"] = coin.priceAlertSymbol
        // priceAlertCode is asserted non-null, so a coin without one throws before any request is
        // sent.
        map["business"] = coin.priceAlertCode!!.tradeAnnouncementParams
        HttpProxy.createBuilder().setUrl(Constants.NEW_TRADE_ANNOUNCEMENT).setMthod(HttpMethod.GET).setMap(map).setCallback(object : ApiCallback {
            override fun onNext(res: String) {
                val list: List<AnnouncementData?> = Gson().fromJson(res, object : TypeToken<List<AnnouncementData?>?>() {}.type)
                // Only the first announcement is passed on; an empty list hands the view null.
                if (list.size == 0) {
                    if (view != null) view!!.onAnnouncement(null)
                } else {
                    if (view != null) view!!.onAnnouncement(list[0])
                }
            }

            override fun onFailed(msg: String) {
                if (view != null) view!!.showFailToastMsg(msg)
            }
        }).build().executeIt()
    }

    fun queryLocalKLine() {
        requestKlineDisposable?.dispose()
        requestLoadMoreKlineDisposable?.dispose()
        // A disposed load-more never reaches onComplete, so paging is turned back on here.
        view?.onLoadMoreComplete()
        if (view == null) return
        // No request is made when the view has no date type selected or the subclass returns no
        // parameters.
        val dateType = view!!.currentDateType ?: return
        val map = getQueryKlineParams(dateType) ?: return
        if (view != null) view!!.showKlineLoading(true)
        requestKlineDisposable = HttpProxy.createBuilder().setUrl(queryKlineUrl()).setMthod(HttpMethod.GET).setMap(map).setCallback(object : ApiCallback {
            override fun onNext(res: String) {
                if (view != null) view!!.queryKLineSuccess(onQueryKLineSuccess(res))
            }

            override fun onFailed(msg: String) {
                if (view != null) view!!.onFailure(msg)
            }

            override fun onComplete() {
                if (view != null) view!!.showKlineLoading(false)
                super.onComplete()
            }
        }).build().executeIt()
        // Called right after the request is started, not when it completes.
        if (view != null) view!!.whenSendKlineQuery()
    }

    fun loadMoreKLine(): Boolean {
        requestLoadMoreKlineDisposable?.dispose()
        if (view == null) return false
        val dateType = view!!.currentDateType ?: return false
        // A missing or zero first candle time leaves nothing to page back from, so false is
        // returned and no request is made.
        val firstTime = view?.firstKlineTime ?: 0L
        if (firstTime == 0L) return false
        val map = loadMoreKLineParams(dateType, firstTime) ?: return false
        if (view != null) view!!.showKlineLoading(true)
        requestLoadMoreKlineDisposable = HttpProxy.createBuilder().setUrl(queryKlineUrl()).setMthod(HttpMethod.GET).setMap(map).setCallback(object : ApiCallback {
            override fun onNext(res: String) {
                if (view != null) view!!.loadMoreKLineSuccess(onLoadMoreKLineSuccess(res))
            }

            override fun onFailed(msg: String) {
                if (view != null) view!!.onFailure(msg)
            }

            override fun onComplete() {
                if (view != null) view!!.showKlineLoading(false)
                // Paging is signalled finished only here, which is why queryLocalKLine makes the
                // same call itself when it disposes this request.
                if (view != null) view!!.onLoadMoreComplete()
                super.onComplete()
            }
        }).build().executeIt()
        // True means a request was started, not that it succeeded.
        return true
    }

    abstract fun queryKlineUrl(): String
    /**
     * Returning null stops the query before the loading indicator is shown.
     */
    abstract fun getQueryKlineParams(currentDateType: DateType): Map<String, String>?
    abstract fun loadMoreKLineParams(currentDateType: DateType, firstKlineTime: Long): Map<String, String>?
    abstract fun onQueryKLineSuccess(data: String): List<KLineEntity>
    abstract fun onLoadMoreKLineSuccess(data: String): List<KLineEntity>
}
