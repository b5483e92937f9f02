/*
 * Loads data for the add-address screen over HttpProxy and passes each parsed result to
 * IAddAddressView. loadSecuritySet reports which verification methods are set up,
 * sendDetailRequest fetches an asset's detail, and requestExists asks whether an address is
 * already saved. The last two show loading before the request and hide it in onComplete. The calls
 * are independent, and each one answers through its own view callback.
 */
package com.dravera.ex.person_center.asset.address.add

import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.bean.ValidateBean
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import org.json.JSONArray
import org.json.JSONException

class AddressPresenter : BasePresenter<IAddAddressView>() {

    fun loadSecuritySet() {
        HttpProxy.createBuilder().setUrl(Constants.URL_SECURITY).setMthod(HttpMethod.GET).setMap(null)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        // An empty body returns silently, so the view gets neither data nor an
                        // error.
                        if (TextUtils.isEmpty(t)) return
                        try {
                            val jsonArray = JSONArray(t)
                            val length = jsonArray.length()
                            var phoneSet = false
                            var googleSet = false
                            var emailSet = false
                            // Each entry's "type" marks which verification method is set up
                            for (i in 0 until length) {
                                val jsonObject = jsonArray.optJSONObject(i)
                                val type = jsonObject.optInt("type")
                                // Type 0 sets phone, 1 sets email and 2 sets google, and other
                                // types are ignored. ValidateBean takes them in the order phone,
                                // google, email, so types 0 and 2 give ValidateBean(true, true,
                                // false).
                                when (type) {
                                    0 -> phoneSet = true
                                    1 -> emailSet = true
                                    2 -> googleSet = true
                                }
                            }
                            view?.onSecurityLoaded(ValidateBean(phoneSet, googleSet, emailSet))
                        } catch (e: JSONException) {
                            // Malformed JSON shows the generic error toast instead of a result.
                            view?.showFailToastMsg(view!!.context.getString(R.string.error))
                            e.printStackTrace()
                        }
                    }

                    // A failed request shows a toast with the message from the callback.
                    override fun onFailed(msg: String) {
                        view?.showFailToastMsg(msg)
                    }
                }).build().executeIt()
    }

    fun sendDetailRequest(assetCode: String) {
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.URL_ASSET_DETAIL).setMthod(HttpMethod.GET).setMap(mutableMapOf("asset_code" to assetCode))
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        // Gson parses the body directly into one NewAssetData.
                        val assetData = Gson().fromJson<NewAssetData>(t, object : TypeToken<NewAssetData>() {}.type)
                        view?.onDetail(assetData!!)
                    }

                    override fun onFailed(msg: String) {
                        view?.onFailure(msg)
                    }

                    override fun onComplete() {
                        view?.showLoading(false)
                    }
                }).build().executeIt()
    }

    /**
     * Asks whether this address is already saved for the network's value. The memo is sent only
     * for memo assets, and only when it is not empty.
     */
    fun requestExists(addressStr: String, isMemoAsset: Boolean, memoAddressStr: String, netWorkData: NewAssetData.NewNetWorkData) {
        val map = mutableMapOf<String, String>()
        view?.showLoading(true)
        map["n_address"] = addressStr
        if (isMemoAsset) {
            if (!TextUtils.isEmpty(memoAddressStr)) {
                map["memo"] = memoAddressStr
            }
        }
        map["asset"] = netWorkData.value
        HttpProxy.createBuilder().setUrl(Constants.URL_LIE_WITHDRAW_ADDRESS).setMthod(HttpMethod.POST).setMap(map)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        // Gson reads the body as a JSON boolean. A null result skips the callback,
                        // but onComplete still hides loading.
                        val exists: Boolean? = Gson().fromJson(t, Boolean::class.java)
                        exists?.let { view?.currentAddressExists(it) }
                    }

                    override fun onFailed(msg: String) {
                        view?.showFailToastMsg(msg)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        view?.showLoading(false)
                    }
                }).build().executeIt()
    }


}
