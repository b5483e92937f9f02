/*
 * Lists three verification channels, each paired with an analytics parameter, and maps each one to
 * localized labels for its code field and its channel name.
 */
package com.dravera.ex.index.safevalidate

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.data.message.FireBaseAnalyticsParams

enum class SecurityType(val reportType: FireBaseAnalyticsParams) {
    PHONE(FireBaseAnalyticsParams.SMS_PHONE),
    EMAIL(FireBaseAnalyticsParams.SMS_EMAIL),
    GOOGLE(FireBaseAnalyticsParams.SMS_GOOGLE);

    /**
     * The when covers every constant, so a new channel will not compile until both label mappings
     * handle it.
     */
    fun showMethodCodeStr(context: Context): String = context.getString(
        when (this) {
            PHONE -> R.string.key_login_phone_sms_code
            EMAIL -> R.string.key_login_email_verification_code
            GOOGLE -> R.string.key_personal_security_google_authentication_code
        }
    )

    fun showMethodTypeStr(context: Context): String = context.getString(
        when (this) {
            PHONE -> R.string.key_login_phone
            EMAIL -> R.string.key_login_email
            GOOGLE -> R.string.key_personal_google_authenticator_title
        }
    )
}
