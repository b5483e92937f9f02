/*
 * Carries out the network side of login verification: requesting a code and posting the entered
 * code to finish the login. Both requests carry the temporary token from the view as a Bearer
 * Authorization header, and both stop with an error toast when that token is empty. The final POST
 * adds platform and VPN fields, reports wrong-code errors through onCodeError, and passes the
 * response to onLoginSuccess.
 */
package com.dravera.ex.index.safevalidate.login

import android.text.TextUtils

import com.dravera.ex.R
import com.dravera.ex.index.safevalidate.SecurityType
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog
import com.dravera.ex.index.safevalidate.base.single.SafeValidateSinglePresenter
import com.dravera.ex.tools.utils.Constants
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.ice.work.lib.request.HttpRequest

import java.util.HashMap

class LoginSafePresenter : SafeValidateSinglePresenter<ILoginSafeView>() {

    override fun getUseType(): SafeValidateDialog.UseType {
        return SafeValidateDialog.UseType.login
    }

    override fun sendUrl(): String {
        return Constants.URL_LOGIN_CODE
    }

    override fun dealSendCodeRequest(requestBuilder: HttpRequest.Builder): HttpRequest.Builder? {
        val tempToken = view?.getTempToken()
        // With no token, null is returned in place of the builder and an error toast is shown.
        return if (TextUtils.isEmpty(tempToken)) {
            view?.showFailToastMsg(checkNotNull(view).context.getString(R.string.error))
            null
        } else {
            requestBuilder.putHeader("Authorization", "Bearer $tempToken")
        }
    }

    override fun sendCodeRequestNeedAddType(): Boolean {
        return true
    }

    override fun distributionVerify(
        map: HashMap<String, String>,
        currentLocalMethod: SecurityType,
        code: String
    ) {

        val tempToken = view?.getTempToken()

        if (TextUtils.isEmpty(tempToken)) {
            view?.showFailToastMsg(checkNotNull(view).context.getString(R.string.error))
            return
        }

        map["platform"] = "android"

        // using_vpn is "1" or "0"; when the view or its context is gone the field is left out.
        view?.context?.let { map["using_vpn"] = (if (isVpnConnected(it)) 1 else 0).toString() }

        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_SAFE_LOGIN_SASY)
            .setMthod(HttpMethod.POST)
            .putHeader("Authorization", "Bearer $tempToken")
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.onLoginSuccess(t)
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onFailedDeal(code: Int, msg: String): Boolean {
                    // Wrong-code responses are reported through onCodeError and marked handled by
                    // returning true; other codes fall back to the default handling.
                    return if (isCodeError(code)) {
                        view?.onCodeError(msg)
                        true
                    } else
                        super.onFailedDeal(code, msg)
                }

                // Hides the loader however the request ends.
                override fun onComplete() {
                    view?.showLoading(false)
                }
            })
            .build()
            .executeIt()
    }
}
