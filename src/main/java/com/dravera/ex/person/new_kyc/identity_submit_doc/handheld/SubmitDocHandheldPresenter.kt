/*
 * Supplies the personal-create endpoint to the shared submit-doc presenter and adds upgradePerson,
 * which POSTs only the handheld photo URL to the upgrade endpoint. The loading indicator is shown
 * before the request and hidden in onComplete. A successful reply triggers the view's
 * onSubmitUpgradeInfoSuccess, and a failure shows the server's message as a toast.
 */
package com.dravera.ex.person.new_kyc.identity_submit_doc.handheld

import com.dravera.ex.person.new_kyc.identity_submit_doc.base.IdentitySubmitDocPresenter
import com.dravera.ex.tools.utils.Constants
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class SubmitDocHandheldPresenter : IdentitySubmitDocPresenter<ISubmitDocHandheldView>() {
    override fun getAllSubmitUrl(): String {
        return Constants.URL_IDENTITY_CREATE_PERSONAL
    }

    fun upgradePerson(handheldUrl: String) {
        val params = mutableMapOf<String, String>()
        params["handheld_img"] = handheldUrl
        // The view is nullable, so each call goes through ?. and is skipped when no screen is
        // attached.
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_IDENTITY_UPGRADE_PERSONAL)
            .setMthod(HttpMethod.POST)
            .setMap(params)
            .setCallback(object : ApiCallback {
                // The response body t is not read; any successful reply counts as done.
                override fun onNext(t: String) {
                    view?.onSubmitUpgradeInfoSuccess()
                }

                override fun onFailed(msg: String) {
                    // A failure after the screen is detached is ignored.
                    view?.showFailToastMsg(msg)
                }

                // super.onComplete() runs first, and then the loading indicator is hidden.
                override fun onComplete() {
                    super.onComplete()
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }
}
