/*
 * Fetches the account's security verification settings with a GET request that has no parameters,
 * and turns them into a ValidateBean for the view. The reply is read as a JSON array whose entries
 * each carry a type code, and each known code switches on one required channel. Parse errors and
 * request failures go to the view as toasts.
 */
package com.dravera.ex.person.security.fund

import android.text.TextUtils

import com.dravera.ex.tools.bean.ValidateBean
import com.dravera.ex.tools.utils.Constants
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

import org.json.JSONArray
import org.json.JSONException

/**
 *资金密码设置或者修改
 * FundPasswordPresenter
 */
class FundPasswordPresenter : BasePresenter<IFundPasswordView>() {
    /***
     * 加载配置信息
     */
    fun loadSecuritySet() {
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_SECURITY)
            .setMthod(HttpMethod.GET)
            .setMap(null)
            .setCallback(object : ApiCallback {
                override fun onNext(data: String) {
                    // An empty body returns with no callback at all, so the view's mBean stays
                    // null and submits keep showing the loading toast.
                    if (TextUtils.isEmpty(data)) return
                    try {
                        val jsonArray = JSONArray(data)
                        val len = jsonArray.length()
                        var isPhone = false
                        var isEmail = false
                        var isTwoStep = false
                        // Codes map as 0 for phone, 1 for two-step and 2 for email. Other codes
                        // are ignored, and repeats change nothing. For example,
                        // [{type:0},{type:2}] gives ValidateBean(true, true, false).
                        for (i in 0 until len) {
                            val jsonObject = jsonArray.optJSONObject(i)
                            when (jsonObject.optInt("type")) {
                                0 -> isPhone = true
                                1 -> isTwoStep = true
                                2 -> isEmail = true
                            }
                        }
                        // Arguments go in the order phone, email, two-step. If the view is null,
                        // the result is dropped.
                        view?.onSecurityData(ValidateBean(isPhone, isEmail, isTwoStep))
                    } catch (e: JSONException) {
                        view?.showToastMsg(e.message)
                    }
                }

                override fun onFailed(msg: String) {
                    view?.showToastMsg(msg)
                }
            })
            .build()
            .executeIt()
    }
}
