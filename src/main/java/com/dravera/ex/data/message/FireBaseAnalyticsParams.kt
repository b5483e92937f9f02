/*
 * Lists parameter keys for analytics events; FireBaseReport turns each one into a Bundle key.
 */
package com.dravera.ex.data.message

enum class FireBaseAnalyticsParams(private val nameStr:String) {
    ACTIVITY_NAME("activity_name"),
    COIN_NAME("coin_name"),
    SCENE_ID("scene_id"),
    REQUEST_ILLEGAL_CODE("illegal_code"),
    REQUEST_ILLEGAL_URL("illegal_url"),
    SMS_PHONE("sms_phone"),
    SMS_EMAIL("event_email"),
    SMS_GOOGLE("event_google"),
    HOME_ERROR_TYPE("home_type");

    /**
     * Getter returning the stored string, which is used as the Bundle key.
     */
    val keyName get() = nameStr
}
