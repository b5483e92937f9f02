/*
 * Runs the forgot-password verification step: show() stores the username, new password, country id
 * and token, and then opens the shared verification dialog for phone, email and Google codes.
 * Send-code taps from the base dialog go to sendCodeRequest. It posts the username, use type,
 * captcha fields and any human-check result to URL_CODE, and starts the code countdown on success.
 * submitClick posts the stored account data and the entered codes to the reset-password URL, and
 * passes the username to the listener on success. show() must run first, because both requests
 * read the fields it sets.
 */
package com.dravera.ex.index.safevalidate.dialog

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.safevalidate.SecurityType
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.widget.dialog.BicSlideDialog
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class ForgetVerificationDialog(
        context: Context, val forgetVerificationDialog: ForgetVerificationListener
) : SafeValidateDialog(context, forgetVerificationDialog) {
    var currentUserName: String = ""
    var password: String = ""
    /**
     * -1 means no country was given, and sendCodeRequest refuses phone codes while it stays -1.
     */
    var currentCountryId: Int = -1
    private var tempToken: String = ""
    /**
     * Clears the username, password and country id, but tempToken keeps its value until the next
     * show().
     */
    override fun onDialogDismiss() {
        super.onDialogDismiss()
        currentUserName = ""
        password = ""
        currentCountryId = -1
    }

    override fun onPhoneSendCode(
            humanId: Pair<BicSlideDialog.VerifyType, String>?,
            fingerPrint: String?
    ) {
        // currentPhone comes from the base dialog's show(); when it is empty, only an error toast
        // appears and no request is sent.
        if (this.currentPhone.isEmpty()) {
            forgetVerificationDialog.showToast(context.getString(R.string.error))
            return
        }
        // The phone number is sent as the username, and isEmail false makes the request also need
        // a country id.
        sendCodeRequest(this.currentPhone, false, fingerPrint, humanId)
    }

    override fun onEmailSendCode(
            humanId: Pair<BicSlideDialog.VerifyType, String>?,
            fingerPrint: String?
    ) {
        if (this.currentEmail.isEmpty()) {
            forgetVerificationDialog.showToast(context.getString(R.string.error))
            return
        }
        sendCodeRequest(this.currentEmail, true, fingerPrint, humanId)
    }

    override fun submitClick(verifyInput: Map<SecurityType, String>) {
        // Without a username the server request is skipped entirely.
        if (TextUtils.isEmpty(currentUserName)) {
            this.forgetVerificationDialog.showToast(context.getString(R.string.error))
            return
        }
        val map = HashMap<String, String>()
        map["username"] = this.currentUserName
        map["password"] = this.password
        // The same new password fills both fields, so the server's confirmation check always
        // matches.
        map["password_confirmation"] = this.password

        // Only codes the user actually typed are sent; for example, email and Google entered but
        // no SMS gives email_code and two_step_code with no sms_code.
        val emailCode = verifyInput[SecurityType.EMAIL]
        if (!TextUtils.isEmpty(emailCode)) {
            map["email_code"] = emailCode!!
        }
        val googleAuthenticator = verifyInput[SecurityType.GOOGLE]
        if (!TextUtils.isEmpty(googleAuthenticator)) {
            map["two_step_code"] = googleAuthenticator!!
        }
        val yuPhone = verifyInput[SecurityType.PHONE]
        if (!TextUtils.isEmpty(yuPhone)) {
            map["sms_code"] = yuPhone!!
        }
        // The token is sent only when show() received a non-empty one.
        if (!TextUtils.isEmpty(tempToken)) {
            map["token"] = tempToken
        }

        // Loading is raised on the listener and lowered in onComplete, so it is cleared after
        // success and after failure.
        this.forgetVerificationDialog.showLoading(true)
        HttpProxy.createBuilder()
                .setMthod(HttpMethod.POST)
                .setUrl(Constants.URL_GET_FORGET_SUBMIT_RESETPASSWORD)
                .setCallback(object : ApiCallback {
                    override fun onNext(responseData: String) {
                        // The username from show() goes back so the caller knows which account was
                        // reset.
                        forgetVerificationDialog.onVerifySuccess(currentUserName)
                    }

                    override fun onFailed(errorMessage: String) {
                        this@ForgetVerificationDialog.forgetVerificationDialog.showToast(
                                errorMessage
                        )
                    }

                    override fun onComplete() {
                        this@ForgetVerificationDialog.forgetVerificationDialog.showLoading(false)
                    }
                })
                .setMap(map)
                .build()
                .executeIt()
    }

    override fun getSmsTypeScene(): SMSSceneType {
        return SMSSceneType.ForgetPassword
    }

    override fun getHumanVerifyName(): String {
        return currentUserName
    }

    /**
     * userName holds the phone or email itself; isEmail picks both the country-id rule and which
     * countdown starts on success.
     */
    private fun sendCodeRequest(
            userName: String,
            isEmail: Boolean,
            fingerPrint: String?,
            humanId: Pair<BicSlideDialog.VerifyType, String>?
    ) {
        val params = HashMap<String, String>()
        params["username"] = userName
        params["use_type"] =
                UseType.forgetPwd.typeStr
        // Fixed values for the image captcha fields
        params["id"] = "888888"
        params["img_code"] = "888888"
        if (null != humanId) {
            // The verify type's key string becomes the parameter name, so each human-check kind is
            // sent under its own field.
            params[humanId.first.type] = humanId.second
        }
        if (!TextUtils.isEmpty(fingerPrint)) {
            params["fingerprint"] = fingerPrint!!
        }
        if (!isEmail) {
            // This check runs after the params are built but before loading is shown, so an early
            // return leaves no spinner behind.
            if (currentCountryId == -1) {
                forgetVerificationDialog.showToast(context.getString(R.string.error))
                return
            }
            params["country_id"] = currentCountryId.toString()
        }
        params["source"] = "1"
        // This uses the dialog's own showLoading, unlike submitClick, which goes through the
        // listener.
        showLoading(true)
        HttpProxy.createBuilder()
                .setMthod(HttpMethod.POST)
                .setUrl(Constants.URL_CODE)
                .setCallback(object : ApiCallback {
                    override fun onNext(responseData: String) {
                        // The countdown is started only for the channel that was actually sent to.
                        loadInterval(if (isEmail) SecurityType.EMAIL else SecurityType.PHONE)
                    }

                    override fun onFailed(errorMessage: String) {
                        this@ForgetVerificationDialog.forgetVerificationDialog.showToast(
                                errorMessage
                        )
                    }

                    override fun onComplete() {
                        showLoading(false)
                    }
                })
                .setMap(params)
                .build()
                .executeIt()
    }

    fun show(
            userName: String, passwordStr: String, phone: String, countryId: Int, email: String,
            hasTwo: Boolean, token: String
    ) {
        // The fields are set before super.show so that callbacks fired from the dialog already see
        // them.
        this.currentUserName = userName
        this.currentCountryId = countryId
        this.tempToken = token
        password = passwordStr
        super.show(phone, email, hasTwo)
    }

    interface ForgetVerificationListener : SafeValidateListener {
        fun onVerifySuccess(userName: String)
    }
}
