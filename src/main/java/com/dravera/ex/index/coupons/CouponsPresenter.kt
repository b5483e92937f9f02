/*
 * Drives the coupon list by giving the base list presenter its endpoint, GET method, Gson parse
 * type, paging parameter names and extra filters. It also runs two standalone requests: one loads
 * the type and status filter options, and the other claims a coupon. Both report failures through
 * onFailure only while the view is attached, and both call onRequestComplete when they finish.
 */
package com.dravera.ex.index.coupons

import android.text.TextUtils
import com.dravera.ex.base.list.BaseFuturesListData
import com.dravera.ex.base.list.FuturesBaseListPresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.ice.work.lib.utils.TimeZoneUtil
import java.lang.reflect.Type

class CouponsPresenter : FuturesBaseListPresenter<CouponData, ICouponsView>() {

    override fun getRequestUrl(): String {

        return Constants.URL_FUTURES_BONUS_LIST
    }

    override fun getRequestMethod(): HttpMethod {

        return HttpMethod.GET
    }

    override fun parseType(): Type {

        // The anonymous TypeToken subclass keeps the generic argument, so Gson can parse the list
        // items as CouponData.
        return object : TypeToken<BaseFuturesListData<CouponData>>(){}.type
    }

    override fun offsetParamsName(): String {

        return "offset"
    }

    override fun limitParamsName(): String {

        return "limit"
    }

    override fun getOtherParams(): MutableMap<String, String> {

        val otherParams = super.getOtherParams().toMutableMap()
        // This is null when no view is attached or the view has no selection; then only time_zone
        // is added.
        val typeAndStatus = view?.getTypeAndStatus()
        if (typeAndStatus != null) {

            // The type and status filters are each sent only when their shown value is non-empty,
            // so an empty selection leaves that filter out.
            val couponType = typeAndStatus.first.getShowValue()
            if (!TextUtils.isEmpty(couponType)) {

                otherParams.put("activity_type", couponType)
            }

            val couponStatus = typeAndStatus.second.getShowValue()
            if (!TextUtils.isEmpty(couponStatus)) {

                otherParams.put("status", couponStatus)
            }
        }

        // time_zone is always set and replaces any value the base parameters had.
        otherParams["time_zone"] = TimeZoneUtil.timeZoneOffset
        return otherParams
    }

    fun requestType() {

        HttpProxy.createBuilder()
            .setMthod(HttpMethod.GET)
            .setUrl(Constants.URL_FUTURES_BONUS_TYPE_LIST)
            .setMap(null)
            .setCallback(object : ApiCallback {

                override fun onNext(t: String) {

                    // The whole response body is parsed into CouponTypeData, and the type list and
                    // status list are passed to the view together.
                    val retData = Gson().fromJson(t, CouponTypeData::class.java)
                    view?.also {

                        it.bonusTypeBack(
                            retData.activity_types,
                            retData.status_dict
                        )
                    }
                }

                override fun onFailed(msg: String) {

                    if (isViewAttached()) {

                        view!!.onFailure(msg)
                    }
                }

                override fun onComplete() {

                    view?.onRequestComplete()
                }
            })
            .build()
            .executeIt()
    }

    fun requestClaim(couponData: CouponData) {

        // Loading is shown before the request starts and hidden in onComplete.
        view?.showLoading(true)
        val params = HashMap<String, Any>()
        params["activity_type"] = couponData.activity_type
        val ticketId = couponData.ticket_id
        if (ticketId != null) {

            // ticket_id is sent as an Int and is left out of the body when it is null.
            params["ticket_id"] = ticketId.toInt()
        }
        HttpProxy.createBuilder()
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setUrl(Constants.URL_FUTURES_BONUS_CLAIM)
            .setObjectParams(params)
            .setCallback(object : ApiCallback {

                override fun onNext(t: String) {

                    // The response body is ignored; onClaimSuccessful takes no data.
                    view?.onClaimSuccessful()
                }

                override fun onFailed(msg: String) {

                    if (isViewAttached()) {

                        view!!.onFailure(msg)
                    }
                }

                override fun onComplete() {

                    view?.showLoading(false)
                    view?.onRequestComplete()
                }
            })
            .build()
            .executeIt()
    }
}
