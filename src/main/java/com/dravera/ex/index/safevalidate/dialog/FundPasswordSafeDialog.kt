/*
 * Runs verification for creating or changing a fund password. show() records the mode and the
 * password pair, then opens the shared dialog. Send-code taps go to the base sendUserSMS with a
 * use type picked from the mode. submitClick posts the passwords and the entered codes to the
 * create or update URL, and reports the mode to the listener on success.
 */
package com.dravera.ex.index.safevalidate.dialog

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.safevalidate.SecurityType
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.DataUtils
import com.dravera.ex.widget.dialog.BicSlideDialog
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class FundPasswordSafeDialog(
        val fundPasswordSafeContext: Context,
        val fundPasswordSafeListener: FundPasswordSafeListener
) : SafeValidateDialog(fundPasswordSafeContext, fundPasswordSafeListener) {


    /**
     * true means create and false means change; it picks both the submit URL and the SMS use type,
     * and onDialogDismiss does not reset it.
     */
    private var isAddFundPassword: Boolean = true


    private var password: String = ""
    private var confirmPassword: String = ""
    override fun onDialogDismiss() {
        super.onDialogDismiss()
        password = ""
        confirmPassword = ""
    }

    override fun submitClick(verifyInput: Map<SecurityType, String>) {
        // verifyInput must hold at least one entry; entries with empty strings pass here but are
        // left out of the request below.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword) || verifyInput.isEmpty()) {
            fundPasswordSafeListener.showToast(fundPasswordSafeContext.getString(R.string.error))
            return
        }
        val map = HashMap<String, String>()
        map["password"] = password
        // The two passwords are sent exactly as given; any comparison between them happens
        // elsewhere.
        map["password_confirmation"] = confirmPassword
        val emailCode = verifyInput[SecurityType.EMAIL]
        val yuPhone = verifyInput[SecurityType.PHONE]
        val googleAuthenticator = verifyInput[SecurityType.GOOGLE]

        if (null != emailCode && !TextUtils.isEmpty(emailCode)) {
            map["email_code"] = emailCode
        }
        if (null != yuPhone && !TextUtils.isEmpty(yuPhone)) {
            map["sms_code"] = yuPhone
        }
        if (null != googleAuthenticator && !TextUtils.isEmpty(googleAuthenticator)) {
            map["two_step_code"] = googleAuthenticator
        }


        fundPasswordSafeListener.showLoading(true)
        HttpProxy.createBuilder()
                .setMthod(HttpMethod.POST)
                .setUrl(
                        if (isAddFundPassword) Constants.URL_ASSET_PWD_CREATE else Constants.URL_ASSET_PWD_UPDATE
                )
                .setMap(DataUtils.getDataConverter(map))
                .setCallback(object : ApiCallback {
                    override fun onNext(responseData: String) {
                        // The mode is passed back so the caller can tell whether a password was
                        // created or updated.
                        this@FundPasswordSafeDialog.fundPasswordSafeListener.onSetSuccess(
                                isAddFundPassword
                        )
                    }

                    override fun onFailed(errorMessage: String) {
                        this@FundPasswordSafeDialog.fundPasswordSafeListener.showToast(
                                errorMessage
                        )
                    }

                    override fun onComplete() {

                        this@FundPasswordSafeDialog.fundPasswordSafeListener.showLoading(false)
                    }
                })
                .build()
                .executeIt()
    }

    override fun getSmsTypeScene(): SMSSceneType {
        return SMSSceneType.FundPassword
    }

    /**
     * humanId is ignored here; only the fingerprint reaches the send-code call.
     */
    override fun onEmailSendCode(
            humanId: Pair<BicSlideDialog.VerifyType, String>?,
            fingerPrint: String?
    ) {
        sendCode(SecurityType.EMAIL, fingerPrint)
    }

    override fun onPhoneSendCode(
            humanId: Pair<BicSlideDialog.VerifyType, String>?,
            fingerPrint: String?
    ) {
        sendCode(SecurityType.PHONE, fingerPrint)
    }

    fun show(
            set: Boolean, pwd: String, conPwd: String, phone: String, email: String, hasTwo: Boolean
    ) {
        // The mode and passwords are stored before super.show, because both sending codes and
        // submitting read them.
        this.isAddFundPassword = set
        this.password = pwd
        this.confirmPassword = conPwd
        super.show(phone, email, hasTwo)
    }

    /**
     * For example, change mode with PHONE calls sendUserSMS(PHONE, UseType.changeFundPwd,
     * fingerPrint).
     */
    fun sendCode(securityType: SecurityType, fingerPrint: String?) {
        sendUserSMS(
                securityType,
                if (isAddFundPassword) UseType.addFundPwd else UseType.changeFundPwd,
                fingerPrint
        )
    }

    /**
     * The listener receives the mode flag, not the password.
     */
    interface FundPasswordSafeListener : SafeValidateListener {
        fun onSetSuccess(set: Boolean)
    }
}
