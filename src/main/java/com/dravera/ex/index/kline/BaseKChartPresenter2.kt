/*
 * Base presenter for chart screens that loads chart data in two phases against the URL a subclass
 * supplies: an initial query and paged load-more. It also lists and deletes price alerts.
 * Subclasses build the parameters and parse the reply strings, and a null parameter map stops a
 * request before it is sent. The two stored disposables are shared state: a new initial query
 * cancels both pending requests and turns paging back on, while a new load-more cancels only the
 * previous load-more. Deleting an alert reloads the alert list when the delete succeeds.
 */
package com.dravera.ex.index.kline

import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.klinelib.entity.PriceAlertItemData
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import io.reactivex.disposables.Disposable

abstract class BaseKChartPresenter2<D : IMarketData, V : IBaseKChartView2<D>> : BasePresenter<V>() {

    /**
     * 无K线数据返回的 第一次请求 时间戳
     */
    protected fun getFirstKlineTime(): Long {
        // Falls back to 0 when no view is attached.
        return view?.getFirstKlineTime() ?: 0
    }

    /**
     * k线数据加载完成
     */
    abstract fun onQueryKLineSuccess(data: String)

    abstract fun getQueryKlineUrl(): String
    abstract fun getQueryKlineParams(): Map<String, String>?

    private var requestKlineDisposable: Disposable? = null
    fun queryLocalKLine() {
        view?.onStartQueryKLine()
        // Cancelling the earlier query keeps a stale reply from reaching onQueryKLineSuccess after
        // a newer one.
        requestKlineDisposable?.dispose()
        // A load-more for the old query would be merged into the new one; disposed, it never
        // reaches onComplete, so paging is turned back on here.
        requestLoadMoreKlineDisposable?.dispose()
        view?.onLoadMoreComplete()

        // With no parameters the method returns after the view has been told a query started, so
        // the chart loading state is never turned on.
        val params = getQueryKlineParams() ?: return
        view?.showKlineLoading(true)
        // The handle is kept so the next call can cancel this request.
        requestKlineDisposable = HttpProxy.createBuilder()
            .setUrl(getQueryKlineUrl())
            .setMthod(HttpMethod.GET)
            .setMap(params)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    onQueryKLineSuccess(t)
                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                override fun onComplete() {
                    view?.showKlineLoading(false)
                    super.onComplete()
                }
            })
            .build()
            .executeIt()
    }

    abstract fun loadMoreKLineParams(): Map<String, String>?
    abstract fun onLoadMoreKLineSuccess(data: String)

    private var requestLoadMoreKlineDisposable: Disposable? = null
    /**
     * Returns false when the subclass gives no parameters, and true once a request is sent, so the
     * caller can tell whether a page is loading.
     */
    fun loadMoreKLine(): Boolean {
        requestLoadMoreKlineDisposable?.dispose()
        val params = loadMoreKLineParams() ?: return false
        view?.showKlineLoading(true)
        requestLoadMoreKlineDisposable = HttpProxy.createBuilder()
            .setUrl(getQueryKlineUrl())
            .setMthod(HttpMethod.GET)
            .setMap(params)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    onLoadMoreKLineSuccess(t)
                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                override fun onComplete() {
                    view?.showKlineLoading(false)
                    // Paging is turned back on whenever a load-more finishes, whether it succeeded
                    // or failed.
                    view?.onLoadMoreComplete()
                    super.onComplete()
                }
            })
            .build()
            .executeIt()
        return true
    }

    fun loadPriceAlert() {
        // Nothing is requested when there is no view or the view has no coin info.
        val coinInfo = view?.getCoinInfo() ?: return
        val map = mutableMapOf<String, String>()
        // The business type comes from the coin's alert code and the symbol from its alert symbol,
        // so the alerts match this coin.
        map["biz_type"] = coinInfo.priceAlertCode.priceAlertType.toString()
        map["symbol"] = coinInfo.priceAlertSymbol

        HttpProxy.createBuilder()
            .setUrl(Constants.URL_PRICE_ALERT_KLINE)
            .setMthod(HttpMethod.GET)
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val list =
                        Gson().fromJson<List<PriceAlertItemData>>(t, object :
                            TypeToken<List<PriceAlertItemData>>() {}.type)
                    view?.onPriceAlert(list)
                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }
            })
            .build()
            .executeIt()
    }

    fun deletePriceAlert(id: Int) {
        val jsonMap = mutableMapOf<String, Any>()
        // The id is sent in a one-element JSON list, for example {"ids":[42]} for id 42.
        jsonMap["ids"] = mutableListOf(id)

        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_PRICE_ALERT_DELETE)
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setObjectParams(jsonMap)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // Reloading lets the view drop the deleted alert from its list.
                    loadPriceAlert()
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            })
            .build()
            .executeIt()
    }

}
