/*
 * Fetches the user's identity verification status with a GET request and passes the parsed result
 * to the attached view. The response body is parsed by Gson into IdentityData. Its info block is
 * then repackaged as an IdentityVerificationData and delivered through onIdentityStatus. A failed
 * request passes its message to onFailure instead. Both callbacks skip delivery when no view is
 * attached.
 */
package com.dravera.ex.person.new_kyc.identity_list

import com.dravera.ex.person.new_kyc.IdentityData
import com.dravera.ex.person.new_kyc.IdentityStatus
import com.dravera.ex.person.new_kyc.IdentityVerificationData
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class IdentityVerificationDetailPresenter :
    BasePresenter<IIdentityVerificationDetailView?>() {
    /**
     * Builds and fires the request in one chain; the result reaches callers only through the view
     * callbacks, never as a return value.
     */
    fun requestIdentityStatus() {
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_GET_IDENTITY_STATUS)
            .setMthod(HttpMethod.GET)
            .setCallback(object : ApiCallback {
                override fun onFailed(msg: String) {
                    if (view != null) view!!.onFailure(msg)
                }

                override fun onNext(body: String?) {
                    // The whole body is read as one IdentityData object, whose info field supplies
                    // every value passed on below.
                    val identityData: IdentityData = Gson().fromJson(
                        body,
                        object : TypeToken<IdentityData?>() {}.type
                    )
                    // Maps the numeric status id to an IdentityStatus; an unknown id gives Normal.
                    val status: IdentityStatus =
                        IdentityStatus.Companion.getStatusById(identityData.info.status)
                    if (view != null) {
                        // The remark and the step come from info, and step is unwrapped with !!,
                        // so the response must carry a step for the view to receive anything.
                        view!!.onIdentityStatus(
                            IdentityVerificationData(
                                status,
                                identityData.info!!.remark,
                                identityData.info!!.step!!,
                                identityData.info.user_identity_status,
                                identityData.info.user_identity_step,
                                identityData.info.is_business
                            )
                        )
                    }
                }
            })
            .build()
            .executeIt()

    }
}
