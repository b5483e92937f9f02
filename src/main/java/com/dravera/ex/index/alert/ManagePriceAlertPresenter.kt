/*
 * Issues the price-alert HTTP requests for IPriceManagerView: listing, deleting, editing, toggling
 * status and reading the count limits. Each request is built with HttpProxy, and its ApiCallback
 * reports back through the nullable view. Failures are shown as a fail toast. The list, delete and
 * change calls turn loading on before sending and off in onComplete. The config call shows no
 * loading.
 */
package com.dravera.ex.index.alert

import com.dravera.ex.R
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.tools.utils.Constants
import com.dravera.klinelib.entity.PriceAlertFrequency
import com.dravera.klinelib.entity.PriceAlertItemData
import com.dravera.klinelib.entity.PriceAlertType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.valdanix.meet.util.StringUtil

class ManagePriceAlertPresenter : BasePresenter<IPriceManagerView>() {

    /**
     * 获取所有预警接口
     */
    fun getAllPriceAlertList(coin: IMarketData) {
        // Loading is switched off in onComplete, so the indicator is cleared whether the call
        // succeeds or fails.
        view?.showLoading(true)
        // The query is scoped by the coin's alert type code and alert symbol, sent as GET
        // parameters.
        val params = mapOf("biz_type" to coin.priceAlertCode.priceAlertType, "symbol" to coin.priceAlertSymbol)
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_PRICE_ALERTS)
            .setMthod(HttpMethod.GET)
            .setMapObject(params)
            .setCallback(object : ApiCallback {
                override fun onNext(result: String) {
                    // The response body is parsed as a JSON array of AlertQueryData groups. Each
                    // group's list holds PriceAlertData entries, which in turn hold the individual
                    // alert items.
                    val dataList = Gson().fromJson<List<AlertQueryData>>(
                        result,
                        object : TypeToken<List<AlertQueryData>>() {}.type
                    )
                    // Copies each PriceAlertData's price_scale down onto every item it contains,
                    // so each item carries its own scale when displayed. For example, an entry
                    // with price_scale 2 gives all of its items price_scale 2.
                    dataList.forEach { data ->
                        data.list.forEach { dataItem ->
                            dataItem.list.forEach { itemData ->
                                itemData.price_scale = dataItem.price_scale
                            }
                        }
                    }
                    // The whole parsed list is delivered in one call, after the scales have been
                    // filled in.
                    view?.allPriceAlert(dataList)
                }

                override fun onFailed(errorMsg: String) {
                    view?.showFailToastMsg(errorMsg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }

    /**
     * 删除预警
     */
    fun sendDeleteRequest(list: List<PriceAlertItemData>) {
        // An empty selection shows a generic error toast and returns before any loading state or
        // request.
        if (list.size <= 0) {
            view?.let { it.showToastMsg(it.context.getString(R.string.error)) }
            return
        }
        // Only the ids are sent, as a JSON array under "ids", in one POST for the whole selection.
        val params = mapOf("ids" to list.map { it.id })
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_PRICE_ALERT_DELETE)
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setObjectParams(params)
            .setCallback(object : ApiCallback {
                override fun onNext(result: String) {
                    view?.onDeleteSuccess()
                }

                override fun onFailed(errorMsg: String) {
                    view?.showFailToastMsg(errorMsg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }

    /**
     * 修改预警参数
     * trigger_type, indicator, threshold, frequency
     */
    fun changeAlert(id: Int, priceAlertType: PriceAlertType, frequencyType: PriceAlertFrequency, price: String) {
        // Builds the four edit fields from the alert type's local trigger and indicator values and
        // the frequency value. The threshold is passed through as the given string.
        val params = mapOf(
            "trigger_type" to priceAlertType.localTriggerType.triggerType,
            "indicator" to priceAlertType.localIndicator.indicatorValue,
            "threshold" to price,
            "frequency" to frequencyType.frequencyValue
        )
        changeAlertRequest(id, params)
    }

    /**
     * Shared by changeAlert and changeStatus. The alert id is appended to the alerts URL (id 42
     * gives URL_PRICE_ALERTS + "/42"), and the given map is posted as JSON.
     */
    private fun changeAlertRequest(id: Int, params: Map<String, Any?>) {
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(StringUtil.getInstance().plus(Constants.URL_PRICE_ALERTS, "/", id.toString()))
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setMapObject(params)
            .setCallback(object : ApiCallback {
                override fun onNext(result: String) {
                    // Both the full edit and the status toggle end in onChangeStatusSuccess, so
                    // the view cannot tell which of the two finished.
                    view?.onChangeStatusSuccess()
                }

                override fun onFailed(errorMsg: String) {
                    view?.showFailToastMsg(errorMsg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }

    /**
     * 修改预警状态
     */
    fun changeStatus(id: Int, status: Int) {
        // A status change posts only the status field to the same per-alert endpoint used for full
        // edits.
        val params = mapOf("status" to status)
        changeAlertRequest(id, params)
    }

    /**
     * 预警阈值
     */
    fun getPriceAlertConfig() {
        // There is no loading indicator and no onComplete here, so this call never touches the
        // view's loading state.
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_PRICE_ALERT_LIMITATION)
            .setMthod(HttpMethod.GET)
            .setCallback(object : ApiCallback {
                override fun onNext(result: String) {
                    val dataList = Gson().fromJson<PriceAlertConfigData>(
                        result,
                        object : TypeToken<PriceAlertConfigData>() {}.type
                    )
                    // Passes the overall limit and the per-symbol limit from the parsed config to
                    // the view.
                    view?.onConfig(dataList.upper_limit, dataList.symbol_upper_limit)
                }

                override fun onFailed(errorMsg: String) {
                    view?.showFailToastMsg(errorMsg)
                }
            }).build().executeIt()
    }
}
