/*
 * Fetches the user's invite details with a GET request and passes the invite code plus the first
 * returned link to the attached IReferralCodeView. The response is parsed as a JSON object, and
 * HTTP-layer failures go to the view's onFailure.
 */
package com.dravera.ex.person_center.others.share

import android.text.TextUtils

import com.dravera.ex.tools.utils.Constants
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ReferralCodePresenter : BasePresenter<IReferralCodeView>() {

    fun getReferralInfo() {
        val builder = HttpProxy.createBuilder()
            .setUrl(Constants.URL_INVITE_DETAIL)
            .setMthod(HttpMethod.GET)
            .setMap(null)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    if (!TextUtils.isEmpty(t)) {
                        try {
                            val jsonObject = JSONObject(t)
                            val links: JSONArray? = jsonObject.optJSONArray("links")
                            val inviteCode = jsonObject.optString("invite_code")
                            // Only the first entry of links is used, so
                            // {"invite_code":"AB12","links":["u1","u2"]} gives the view
                            // ("AB12","u1"). An absent or empty links array leaves the view
                            // untouched. A missing invite_code becomes an empty string through
                            // optString.
                            if (links != null && links.length() > 0) {
                                val pickedLink = links.getString(0)
                                view?.referralInfo(inviteCode, pickedLink)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

            })
        builder.build().executeIt()
    }
}
