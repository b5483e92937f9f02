/*
 * Sends earn and asset requests through the HttpProxy builder, parses each JSON response with Gson
 * into a typed model, and passes the result to the attached IBuyEarnView. Only the earn detail and
 * subscribe success paths check isViewAttached before parsing. The other callbacks reach the view
 * through safe calls. Subscribing and loading all rates show a loading indicator before the
 * request and hide it in onComplete.
 */
package com.dravera.ex.index.earn.buy

import com.dravera.ex.R
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.IntroMap
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.valdanix.meet.util.StringUtil

class BuyEarnPresenter : BasePresenter<IBuyEarnView>() {

    /**
     * Looks up an earn product by asset name with a GET request and delivers the parsed
     * EarningsData to onDetail.
     */
    fun sendDetailRequest(name: String) {
        val map = LinkedHashMap<String, String>()
        map["asset"] = name

        HttpProxy.createBuilder().setUrl(Constants.URL_EARN_DETAIL).setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(s: String) {
                    if (isViewAttached()) {
                        val gson = Gson()
                        val result = gson.fromJson<EarningsData>(s, object :
                            TypeToken<EarningsData>() {}.type)
                        view?.onDetail(result)
                    }
                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }
            }).setMthod(HttpMethod.GET)
            .build()
            .executeIt()
    }

    fun sendSubscribeRequest(earningItem: EarningsData.EarningItem) {
        // A detached view or an empty amount counts as 0.0, so an input of 0 shows the "please
        // enter" toast and sends no request.
        val num = view?.inputNum ?: 0.0
        if (num <= 0.0) {
            view?.showFailToastMsg(view?.context?.getString(R.string.please_enter_num))
            return
        }

        val map = LinkedHashMap<String, String>()
        // The precision is looked up by the product's asset, so the amount string follows that
        // asset's setting and not a fixed number of decimals.
        val precision = IntroMap.queryAssetPrecision(earningItem.asset)

        // Loading is shown only after validation passes, so the early return never leaves a
        // spinner with nothing to hide it.
        view?.showLoading(true)

        // The amount travels as the string that preStatics builds from the typed number and the
        // asset precision, not as a raw Double.
        map["amount"] = StringUtil.getInstance().preStatics(num, precision)
        map["earn_saving_id"] = earningItem.earn_saving_id.toString()
        HttpProxy.createBuilder().setUrl(Constants.URL_EARN_ORDER_CREATE).setMap(map)
            .setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(s: String) {
                    if (isViewAttached()) {
                        val gson = Gson()
                        val result = gson.fromJson<BuySuccessData>(s, object :
                            TypeToken<BuySuccessData>() {}.type)
                        view?.onSubscribeSuccess(result)
                    }
                }

                override fun onFailed(msg: String) {
                    if (isViewAttached()) {
                        // The non-null assertion is reached only after isViewAttached has returned
                        // true.
                        view!!.onFailure(msg)
                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    view?.showLoading(false)
                }
            }).setMthod(HttpMethod.POST)
            .build()
            .executeIt()
    }

    /**
     * 获取币的详情
     */
    fun requestDetail(name: String) {
        // Fetches the asset detail keyed by asset_code and hands the parsed NewAssetData to
        // onCoinDetail, without first checking that the view is attached.
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_ASSET_DETAIL)
            .setMthod(HttpMethod.GET)
            .setMap(mutableMapOf("asset_code" to name))
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val gson = Gson()
                    val result = gson.fromJson<NewAssetData>(t, object :
                        TypeToken<NewAssetData>() {}.type)
                    view?.onCoinDetail(result)
                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }
            })
            .build()
            .executeIt()
    }

    /**
     * earn_saving_id
     */
    fun requestAllRate(earnSavingId: Int) {
        // The loading indicator is shown before the request starts and is hidden again in
        // onComplete.
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_EARN_GET_ALL_RATE)
            .setMthod(HttpMethod.GET)
            .setMap(mutableMapOf("earn_saving_id" to earnSavingId.toString()))
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val gson = Gson()
                    // The response is parsed as a JSON array, so the view receives one EarnAllRate
                    // per element for the given earn_saving_id.
                    val result = gson.fromJson<List<EarnAllRate>>(t, object :
                        TypeToken<List<EarnAllRate>>() {}.type)
                    view?.onEarnAllRate(result)
                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                override fun onComplete() {
                    super.onComplete()
                    view?.showLoading(false)
                }
            })
            .build()
            .executeIt()
    }
}
