/*
 * Runs the extra verification step before an account is deleted or disabled. It adds the view's
 * reason to the verification form and POSTs it to the URL each subclass supplies. It shows loading
 * before the request, hides it in onComplete, and reports success or failure to the view.
 */
package com.dravera.ex.index.safevalidate.account_delete_disable

import com.dravera.ex.R
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateNewPresenter
import com.dravera.ex.tools.utils.Constants
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

abstract class DeleteDisableAccountSafePresenter: SafeValidateNewPresenter<IBaseAccountDeleteDisableSafeView>() {

    override fun getUseType(): SafeValidateDialog.UseType = SafeValidateDialog.UseType.DeleteAndDisableAccount

    abstract fun requestUrl(): String

    override fun distributionVerify(map: MutableMap<String, String>) {
        // Throws if the view is detached at this point; the reason can be an empty string when the
        // activity got none.
        map["disable_reason"] = getView()!!.getReason()
        getView()?.showLoading(true)
        HttpProxy.createBuilder()
                .setUrl(requestUrl())
                .setMthod(HttpMethod.POST)
                .setMap(map)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        // Success requires a body of "true", ignoring case; any other text, such
                        // as "1", is reported as the generic error.
                        if(t.toBoolean()) {
                            // An empty user name is passed, because this flow only needs the
                            // success signal.
                            getView()?.onVerifySuccess("")
                        } else getView()?.onFailure(getView()!!.getContext().getString(R.string.error))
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

    override fun sendUrl(): String = Constants.URL_LOGIN_CODE

    override fun sendCodeRequestNeedAddType(): Boolean = true
}
