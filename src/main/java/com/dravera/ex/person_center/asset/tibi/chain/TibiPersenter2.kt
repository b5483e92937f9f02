/*
 * Sends withdrawal-related HTTP requests through HttpProxy and hands each parsed result to the
 * attached ITibiView2. Each method builds a request and executes it. Its callback parses the raw
 * string response with Gson or org.json and then calls one view method; failures go to onFailure,
 * showToastMsg or onCheckInternal(null). Five of the methods turn on the loading indicator before
 * sending and turn it off in onComplete. The class keeps no fields of its own, and every view
 * access is null-safe, so a detached view simply drops the result.
 */
package com.dravera.ex.person_center.asset.tibi.chain

import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.person_center.asset.tibi.DomainCheck
import com.dravera.ex.person_center.asset.tibi.WithDrawLimit
import com.dravera.ex.person_center.asset.tibi.internal.UserAccountType
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.bean.AddressBean
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.DataUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.valdanix.meet.util.StringUtil
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONObject

class TibiPersenter2 : BasePresenter<ITibiView2>() {

   
    /**
     * 校验
     */
    fun requestVerifyWithdrawalNew(networkAndAddress: Pair<String,String>? ,assetCode: String, amount: Double, precision: Int) {
        // The loading indicator is hidden again in onComplete below, so the two calls bracket the
        // request.
        getView()?.showLoading(true)
        HttpProxy
            .createBuilder()
            .setUrl(Constants.URL_IDENTITY_VERIFY_WITHDRAW)
            .setMthod(HttpMethod.POST)
            .setMap(LinkedHashMap<String, String>().apply {
                // The amount is sent as the string preStatics builds from it with the given
                // precision, not as the raw Double.
                put("amount", StringUtil.getInstance().preStatics(amount, precision))
                put("coin", assetCode)
                // The address fields are added only when a pair is given; first is the chain name
                // and second the address, so the pair order matters.
                networkAndAddress?.apply {
                    put("address",second)
                    put("chain_name",first)
                }
            })
            .setCallback(object : ApiCallback {
                // The response body is ignored; reaching onNext alone counts as the check passing.
                override fun onNext(t: String) {
                    getView()?.onWithdrawalLimitVerifySuccessNew()
                }

                override fun onFailed(msg: String) {
                    getView()?.onFailure(msg)
                }

                override fun onComplete() {
                    getView()?.showLoading(false)
                }

            })
            .build()
            .executeIt()
    }

    /**
     *  获取限额
     */
    fun requestWithdrawLimit()  {
        HttpProxy
            .createBuilder()
            .setUrl(Constants.URL_IDENTITY_LIMIT)
            .setMthod(HttpMethod.GET)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val withdrawLimit = Gson().fromJson<WithDrawLimit>(
                        t, object : TypeToken<
                                WithDrawLimit>() {}.type)
                    var limit = ""
                    // The exact, case-sensitive literal "Unlimited" switches to the localized
                    // unlimited text; if the view or context is gone, an empty string is still
                    // delivered.
                    if (withdrawLimit.max_amount == "Unlimited") {
                        limit = getView()?.getContext()
                                ?.getString(R.string.key_personal_kyc_unlimited) ?: ""
                    } else {
                        // For example, current_amount 200, max_amount 1000 and asset BTC give
                        // "200/1000 BTC".
                        limit = ("${withdrawLimit.current_amount}/${withdrawLimit.max_amount} "
                                + withdrawLimit.asset)
                    }
                    getView()?.onKYCWithLimit(limit)
                }

                // No onComplete override is needed here because this request never shows the
                // loading indicator.
                override fun onFailed(msg: String) {
                    getView()?.onFailure(msg)
                }
            })
            .build()
            .executeIt()
    }

    /**
     * 白名单是否开启，type 为 3 表示白名单
     */
    fun requestWhiteListConfig() = HttpProxy
            .createBuilder()
            .setUrl(Constants.URL_SECURITY)
            .setMthod(HttpMethod.GET)
            .setMap(null)
            .setCallback(object : ApiCallback{
                override fun onNext(t: String) {
                    // The response is expected to be a JSON array of objects that each carry an
                    // integer "type".
                    val dataArr = JSONArray(t)
                    var isHaveWhiteList = false

                    // The scan stops at the first entry whose type is 3; for types [1, 3, 2] it
                    // ends at the second entry with true.
                    for(index in 0 until dataArr.length()){
                       if(dataArr.optJSONObject(index).getInt("type") == 3){
                           isHaveWhiteList = true
                           break
                       }
                    }

                    // An empty array leaves the flag false.
                    getView()?.whiteIsOpen(isHaveWhiteList)
                }

                // Unlike the other requests, a failure here is shown as a toast rather than passed
                // to onFailure.
                override fun onFailed(errorMessage: String) {
                    getView()?.showToastMsg(errorMessage)
                }
            }).build().executeIt()


    /**
     * 资产详情
     */
    fun requestDetail(name: String, showWithdrawTip:Boolean) {
        getView()?.showLoading(true)
        HttpProxy
            .createBuilder()
            .setUrl(Constants.URL_ASSET_DETAIL)
            .setMthod(HttpMethod.GET)
            .setMap(mutableMapOf("asset_code" to name))
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val data = Gson().fromJson<NewAssetData>(t, object : TypeToken<NewAssetData>() {}.type)
                    // showWithdrawTip is passed through unchanged, so the caller decides whether
                    // the view shows the tip.
                    getView()?.onDetail(data,showWithdrawTip)
                }

                override fun onFailed(msg: String) {
                    getView()?.onFailure(msg)
                }

                override fun onComplete() {
                    getView()?.showLoading(false)
                }
            })
            .build()
            .executeIt()
    }

    /***
     * 查询域名详情
     **/
    fun doMainCheck(etDomainContent: String) {
        getView()?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_DOMIAN_DETAIL)
            .setMthod(HttpMethod.GET)
            .setMap(mutableMapOf("domain" to etDomainContent))
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // The whole response body is mapped onto DomainCheck and handed to the view as
                    // is.
                    val domain = Gson().fromJson(t, DomainCheck::class.java)
                    getView()?.onDomainDetail(domain)
                }

                override fun onFailed(msg: String) {
                    getView()?.onFailure(msg)
                }

                override fun onComplete() {
                    getView()?.showLoading(false)
                }
            })
            .build()
            .executeIt()
    }

    /**
     * 地址list
     */
    fun requestAddress(currentNetworkData: NewAssetData.NewNetWorkData) {
        getView()?.showLoading(true)
        val map = HashMap<String, String>()
        // Only the first page is requested, at offset 0 with at most 100 entries, so any further
        // saved addresses are not returned.
        map["offset"] = "0"
        map["limit"] = "100"
        // The asset filter is the selected network's value, not a coin code.
        map["asset"] = currentNetworkData.value
        HttpProxy
            .createBuilder()
            .setUrl(Constants.URL_WITHDRAW_ADDRESS)
            .setMthod(HttpMethod.GET)
            .setMap(DataUtils.getDataConverter(map))
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val TypeObject: Type = object : TypeToken<AddressBean?>() {}.type
                    val bean: AddressBean = Gson().fromJson(t, TypeObject)
                    // Only the records list is forwarded; the rest of AddressBean is dropped.
                    view?.onAddressList(bean.records)
                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                override fun onComplete() {
                    super.onComplete()
                    getView()?.showLoading(false)
                }

            })
            .build()
            .executeIt()
    }

    /**
     * check address
     *
     * @return false when assetCode or address is empty
     */
    fun checkAddressInternal(
        assetCode: String,
        networkInfo: NewAssetData.NewNetWorkData,
        address: String,
        memo: String
    ): Boolean {
        // Both assetCode and address must be non-empty, although assetCode itself is never sent;
        // the request uses networkInfo.value as the asset.
        if (!TextUtils.isEmpty(assetCode) && !TextUtils.isEmpty(address)) {
            val params = LinkedHashMap<String, String>()
            params["address_to"] = address
            params["asset"] = networkInfo.value
            // An empty memo selects the plain Address type; otherwise the memo is sent and the
            // AddressMemo type is used.
            if (TextUtils.isEmpty(memo)) {
                params["address_type"] = UserAccountType.Address.requestType.toString()
            } else {
                params["memo"] = memo
                params["address_type"] = UserAccountType.AddressMemo.requestType.toString()
            }
            getView()?.showLoading(true)
            HttpProxy
                .createBuilder()
                .setUrl(Constants.URL_GETUID_ADRESS)
                .setMthod(HttpMethod.POST)
                .setMap(params)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        getView()?.onCheckInternal(
                            try {
                                JSONObject(t).optString("uid")
                            } catch (e: Exception) {
                                null
                            }
                        )
                    }

                    override fun onFailed(msg: String) {
                        // A failed request is also reported as a null uid rather than through
                        // onFailure.
                        getView()?.onCheckInternal(null)
                    }

                    override fun onComplete() {
                        getView()?.showLoading(false)
                    }
                })
                .build()
                .executeIt()
            // True only means the request was sent; the actual result arrives later through
            // onCheckInternal.
            return true
        } else {
            // On empty input no request is made, an error toast is shown and false is returned.
            getView()?.showFailToastMsg(getView()?.getContext()?.getString(R.string.error))
        }
        return false
    }

}
