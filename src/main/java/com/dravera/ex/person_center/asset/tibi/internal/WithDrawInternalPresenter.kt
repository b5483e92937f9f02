/*
 * Runs the internal-withdrawal screen. Each request method builds an HTTP call through HttpProxy
 * and sends the parsed result to the matching IWithDrawInternalView callback; failures go to
 * onFailure. A method that shows the loading indicator hides it again in onComplete, while
 * requestWithdrawLimit never shows it. Each callback reads the nullable view property, so a
 * callback does nothing when view is null. Country selection comes from SelectCountryPresenter,
 * which this class adapts through isShow.
 */
package com.dravera.ex.person_center.asset.tibi.internal

import com.dravera.ex.R
import com.dravera.ex.base.select_country.SelectCountryPresenter
import com.dravera.ex.person_center.asset.tibi.WithDrawLimit
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.bean.CountryBean
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.valdanix.meet.util.StringUtil
import org.json.JSONObject

class WithDrawInternalPresenter : SelectCountryPresenter<IWithDrawInternalView>() {
    /**
     * Asks the server to verify a withdrawal of amount in the asset's coin. The amount is
     * formatted with the asset's precision through preStatics before it is sent.
     */
    fun requestVerifyWithdraw(currentAsset: NewAssetData, amount: Double) {
        view?.showLoading(true)
        val params = mutableMapOf<String, String>()
        params["amount"] = StringUtil.getInstance().preStatics(amount, currentAsset.precision)
        params["coin"] = currentAsset.asset_code

        HttpProxy.createBuilder().setUrl(Constants.URL_IDENTITY_VERIFY_WITHDRAW)
            .setMthod(HttpMethod.POST)
            .setMap(params)
            .setCallback(object : ApiCallback {
                // The response body is ignored, because the callback only signals that the call
                // succeeded.
                override fun onNext(t: String) {
                    view?.onWithDrawLimitVerifySuccess()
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
     * Gets the user's KYC withdrawal limit and turns it into display text.
     */
    fun requestWithdrawLimit() {
        HttpProxy.createBuilder().setUrl(Constants.URL_IDENTITY_LIMIT).setMthod(HttpMethod.GET)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val limit = Gson().fromJson<WithDrawLimit>(
                        t,
                        object : TypeToken<WithDrawLimit>() {}.type
                    )
                    // A max_amount of exactly "Unlimited" shows the localized unlimited label. Any
                    // other value gives current/max asset, for example 200/1000 USDT. If the view
                    // or its context is null, the elvis operator falls back to an empty string.
                    val limitStr = if (limit.max_amount == "Unlimited") {
                        view?.context?.getString(R.string.key_personal_kyc_unlimited)
                    } else {
                        "${limit.current_amount}/${limit.max_amount} ${limit.asset}"
                    } ?: ""

                    view?.onKYCWithLimit(limitStr)
                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }
            }).build().executeIt()
    }

    /**
     * Loads the details of the asset whose code is name.
     */
    fun requestDetail(name: String) {
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.URL_ASSET_DETAIL).setMthod(HttpMethod.GET)
            .setMap(mutableMapOf<String, String>().apply {
                this.put("asset_code", name)
            })
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val details =
                        Gson().fromJson<NewAssetData>(
                            t,
                            object : TypeToken<NewAssetData>() {}.type
                        )
                    // The !! throws if Gson returns null, as it does for an empty body.
                    view?.onDetail(details!!)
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
     * Resolves a recipient entered as a uid, phone, email or address into a user id. The
     * address_type parameter carries the enum's requestType code.
     */
    fun requestUserAccount(
        userAccountStr: String,
        countryBean: CountryBean?,
        requestType: UserAccountType
    ) {

        val hashMap = mutableMapOf<String, String>()
        hashMap.put("address_to", userAccountStr)
        hashMap.put("address_type", requestType.requestType.toString())
        // A phone lookup needs a country id. With no country it shows an error toast and returns
        // before any request is made or the loading indicator appears.
        if (requestType == UserAccountType.Phone) {
            if (countryBean == null) {
                view?.showFailToastMsg(view!!.context.getString(R.string.error))
                return
            }
            hashMap.put("country_id", countryBean.ID.toString())
        }
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.URL_GETUID_ADRESS).setMthod(HttpMethod.POST)
            .setMap(hashMap)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.let {
                        // A missing uid key gives an empty string from optString, and only a body
                        // that is not a JSON object keeps this placeholder.
                        var uid = "ERROR"
                        try {
                            uid = JSONObject(t).optString("uid")
                        } catch (e: Exception) {
                            // unparsable response keeps the "ERROR" placeholder
                        }
                        it.onUserDetail(uid)
                    }
                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                // account lookup errors are reported to the view and marked as handled
                override fun onFailedDeal(code: Int, msg: String): Boolean {
                    // Only codes 10082 and 10085 go to onAccountError. Any other code returns
                    // false and is not handled here.
                    return if (code == 10082 || code == 10085) {
                        view?.onAccountError(msg)
                        true
                    } else {
                        false
                    }
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }

    /**
     * Passes the country's is_show value back to the base presenter unchanged.
     */
    override fun isShow(countryBean: CountryBean): Int {
        return countryBean.is_show
    }
}
