/*
 * Lists analytics events, each bound to the name string that Firebase receives.
 */
package com.dravera.ex.data.message

enum class FireBaseAnalyticsEvent(private val nameStr:String) {

    SPOT_KLINE_VIEW("spot_kline_view"),
    FUTURES_KLINE_VIEW("futures_kline_view"),
    SCREEN_VIEW("activity_view"),
    REQUEST_ILLEGAL("request_illegal"),

    SEND_SMS("send_sms"),

    HOME_ERROR("home_error");

    /**
     * Read-only view of the private constructor string.
     */
    val eventName get() = nameStr

}
