/*
 * Loads the paged buy-crypto history as GET requests, with the page number sent under "page", and
 * fetches the list of fiats to filter by. Before each page request, getOtherParams asks the view
 * for its current fiat and status and adds only the filters that are set. requestCoins is a
 * separate call that parses the fiat array and passes it to onConfigList, or passes the error
 * message to onFailure.
 */
package com.dravera.ex.home.buycrypto.record

import android.text.TextUtils

import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.home.buycrypto.FaitCoinData
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

import java.lang.reflect.Type

class RecordFragmentPresenter : SpotBaseListPresenter<RecordData, IRecordView>() {
    override fun getRequestUrl() = Constants.URL_THIRD_HISTORY

    override fun parseType(): Type = object : TypeToken<BaseListData<RecordData>>() {}.type

    override fun offsetParamsName() = "page"

    override fun getRequestMethod() = HttpMethod.GET

    /**
     * With no view attached, no filters are added. For example, fiat "EUR" with Successful adds
     * fiat=EUR and status=3, while the defaults of empty fiat and All add neither.
     */
    override fun getOtherParams(): MutableMap<String, String> {
        val currentCrypto: FaitCoinData? = view?.getCurrentCrypto()
        val currentStatus: RecordData.BuyStatus? = view?.getCurrentStatus()
        // toMutableMap makes a new map, so adding filters leaves the base class's map untouched.
        val params = super.getOtherParams().toMutableMap()
        currentCrypto?.let {
            if (!TextUtils.isEmpty(it.fiat_code)) {
                params["fiat"] = it.fiat_code
            }
        }
        currentStatus?.let {
            if (it != RecordData.BuyStatus.All) {
                params["status"] = it.statusCode
            }
        }
        return params
    }

    fun requestCoins() {
        HttpProxy.createBuilder().setUrl(Constants.URL_THIRD_ALL_COINS)
            .setMthod(HttpMethod.GET)
            .setMap(null)
            .setCallback(object : ApiCallback {
                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                override fun onNext(json: String) {
                    // The response body is parsed directly as a JSON array of FaitCoinData, with
                    // no wrapper object.
                    val list: List<FaitCoinData> = Gson().fromJson(json, object : TypeToken<List<FaitCoinData>>() {}.type)
                    view?.onConfigList(list)
                }
            }).build().executeIt()
    }
}
