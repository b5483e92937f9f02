/*
 * Security verification dialog for binding a new email or updating an existing one. show() stores
 * the new address, its code and the update flag before the base dialog opens. submitClick combines
 * those with the entered phone, Google and original-email codes and posts to the bind or update
 * URL. onDialogDismiss clears the stored values so the next show starts clean. The send-code
 * handlers choose the use type from the same update flag.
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
import com.ice.work.lib.utils.ValidateUtils

//Binding emails requires security verification
class BindEmailSafeDialog(context: Context, val bindEmailSafeDialog: BindEmailSafeListener) : SafeValidateDialog(context, bindEmailSafeDialog) {
    private var isUpDate = false
    private var inputEmailAddress = ""
    private var inputEmailCode = ""


    fun show(update: Boolean, inputEmail: String, inputCode: String, phone: String, email: String, hasTwo: Boolean) {
        this.isUpDate = update
        this.inputEmailAddress = inputEmail
        this.inputEmailCode = inputCode
        super.show(phone, email, hasTwo)
    }


    interface BindEmailSafeListener : SafeValidateListener {
        fun onBinEmailSuccess(email: String)
    }

    override fun onDialogDismiss() {
        super.onDialogDismiss()
        inputEmailAddress = ""
        inputEmailCode = ""
        isUpDate = false
    }

    override fun submitClick(verifyInput: Map<SecurityType, String>) {
        val map =  HashMap<String, String>()
        map["email"] = inputEmailAddress

        //is update email
        map[if (isUpDate) "code" else "email_code"] = inputEmailCode

        val phoneCode = verifyInput[SecurityType.PHONE]
        val googleCode = verifyInput[SecurityType.GOOGLE]
        // Missing or empty phone and Google codes are left out of the request.
        if (phoneCode != null && !TextUtils.isEmpty(phoneCode)) {
            map["sms_code"] = phoneCode
        }
        if (googleCode != null && !TextUtils.isEmpty(googleCode)) {
            map["two_step_code"] =  googleCode
        }

        // Only update mode adds the original email's code. In bind mode, email_code keeps the new
        // address's code set above.
        if (isUpDate) {
            // The original address verification code
            verifyInput[SecurityType.EMAIL]?.let {
                if (!TextUtils.isEmpty(it)) {
                    map["email_code"] = it
                }
            }
        }
        bindEmailSafeDialog.showLoading(true)
        HttpProxy.createBuilder()
            .setMthod(HttpMethod.POST)
            .setUrl(if (isUpDate) Constants.URL_UPDATE_EMAIL else Constants.URL_BIND_EMAIL)
            .setMap(DataUtils.getDataConverter(map))
            .setCallback(object : ApiCallback {
                override fun onNext(response: String) {
                    // Success passes the stored address, run through ValidateUtils.getCardStr, to
                    // the listener and then shows a success toast.
                    bindEmailSafeDialog.onBinEmailSuccess(ValidateUtils.getCardStr(inputEmailAddress))
                    bindEmailSafeDialog.showToast(context.getString(R.string.oper_success))
                }

                override fun onFailed(msg: String) {
                    // An empty failure message shows no toast.
                    if (!TextUtils.isEmpty(msg)) {
                        bindEmailSafeDialog.showToast(msg)
                    }
                }

                override fun onComplete() {
                    bindEmailSafeDialog.showLoading(false)
                }
            }).build().executeIt()
    }






    override fun getSmsTypeScene(): SMSSceneType {
        return SMSSceneType.BindEmail
    }

    /**
     * humanId is not used; only the fingerprint is passed on.
     */
    override fun onEmailSendCode(humanId: Pair<BicSlideDialog.VerifyType,String>?, fingerPrint: String?) {
        sendCode(SecurityType.EMAIL, fingerPrint)
    }

    override fun onPhoneSendCode(humanId: Pair<BicSlideDialog.VerifyType,String>?, fingerPrint: String?) {
        sendCode(SecurityType.PHONE, fingerPrint)
    }

    /**
     * The use type depends on isUpDate, so show() must set the mode before any code is sent.
     */
    private fun sendCode(sendType: SecurityType, fingerPrint: String?) {
        sendUserSMS(sendType, if (isUpDate) SafeValidateDialog.UseType.updateEmail else SafeValidateDialog.UseType.bindEmail, fingerPrint)
    }
}
