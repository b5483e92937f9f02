/*
 * Builds the register requests for the single verification flow. dealSendCodeRequestParams fills
 * the send-code call made to sendUrl. distributionVerify, given the entered code, posts the full
 * registration form and parses the reply into a UserInfo. Every form value is read from the view
 * getters, so the view must be attached when either hook runs. A parsed user is stored locally and
 * its token is set as the access string before onRegisterSuccess, while code errors are routed to
 * onCodeError.
 */
package com.dravera.ex.index.safevalidate.register

import com.dravera.ex.index.safevalidate.SecurityType
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog
import com.dravera.ex.index.safevalidate.base.single.SafeValidateSinglePresenter
import com.dravera.ex.tools.bean.UserInfo
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.ice.work.lib.BaseConstants
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class RegisterSafePresenter : SafeValidateSinglePresenter<IRegisterSafeView>() {


    override fun distributionVerify(
        map: HashMap<String, String>,
        currentLocalMethod: SecurityType,
        code: String
    ) {
        // view!! here assumes an attached view, and password and password_confirmation both take
        // getPwd, so they always match.
        view!!.showLoading(true)
        map["username"] = view!!.getUserName()
        map["password_confirmation"] = view!!.getPwd()
        map["password"] = view!!.getPwd()
        map["code"] = code
        map["platform"] = "android"
        map["country_id"] = view!!.getCountryId()
        map["recommend_code"] = view!!.getReferalCode()
        // using_vpn is added only when the view returns a context; otherwise the key is left out
        // of the form.
        view?.let { mView ->
            mView.getContext()?.let { context ->
                map["using_vpn"] = if (isVpnConnected(context)) "1" else "0"
            }
        }
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_REGISTER)
            .setCallback(object : ApiCallback {
                override fun onNext(data: String) {
                    if (isViewAttached()) {
                        val user = Gson().fromJson(data, UserInfo::class.java)
                        // A null parse result, which Gson gives for empty input, is reported as a
                        // failure instead of logging in.
                        if (user == null) {
                            view!!.onFailure("DATA NULL")
                        } else {
                            UserInfo.putLocalUser(user)
                            BaseConstants.setAccessStr(user.token)
                            view!!.onRegisterSuccess(user)
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    if (isViewAttached()) {
                        view!!.onFailure(msg)
                    }
                }

                // Errors that isCodeError accepts are consumed here after onCodeError, and all
                // others fall through to the default handling.
                override fun onFailedDeal(code: Int, msg: String): Boolean {
                    return if (isCodeError(code)) {
                        view?.onCodeError(msg)
                        true
                    } else {
                        super.onFailedDeal(code, msg)
                    }
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            })
            .setMap(map)
            .setMthod(HttpMethod.POST)
            .build()
            .executeIt()
    }

    override fun sendUrl(): String {
        return Constants.URL_CODE
    }

    override fun dealSendCodeRequestParams(type: SecurityType, params: MutableMap<String, String>) {
        params["validate_method"] = "1"//1-注册
        view?.let {
            params["username"] = it.getUserName()
            // country_id is sent only for SecurityType.PHONE, while username is always taken from
            // the view.
            if (type == SecurityType.PHONE) {
                params["country_id"] = it.getCountryId()
            }
        }
        params["source"] = "1"
    }

    override fun getUseType(): SafeValidateDialog.UseType {
        return SafeValidateDialog.UseType.regist
    }

    override fun autoAddCode(): Boolean {
        return false
    }

}
