/*
 * Security verification dialog for binding Google authentication. submitClick maps each non-empty
 * entered code to its request key and posts it to the two-step bind URL. Success calls
 * onBindGoogleSuccess, and failure shows the server message as a toast. Both send-code handlers
 * request codes with the bindGoogle use type.
 */
package com.dravera.ex.index.safevalidate.dialog

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.safevalidate.SecurityType
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.DataUtils
import com.dravera.ex.widget.dialog.BicSlideDialog
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

//Binding google association requires security verification
class BindGoogleSafeDialog(context: Context, val bindGoogleSafeDialog: BindGoogleSafeListener) : SafeValidateDialog(context, bindGoogleSafeDialog) {

    interface BindGoogleSafeListener : SafeValidateListener {
        fun onBindGoogleSuccess()
    }

    override fun submitClick(verifyInput: Map<SecurityType, String>) {
        // Loading is shown before the map is built and hidden only in onComplete.
        bindGoogleSafeDialog.showLoading(true)

        val map =  HashMap<String, String>()
        // Missing or empty codes are skipped. Example: Google "654321" plus an empty SMS code
        // sends only two_step_code=654321.
        verifyInput[SecurityType.GOOGLE]?.let {
            if (!TextUtils.isEmpty(it)) {
                map["two_step_code"] = it
            }
        }

        verifyInput[SecurityType.PHONE]?.let {
            if (!TextUtils.isEmpty(it)) {
                map["sms_code"] = it
            }
        }
        verifyInput[SecurityType.EMAIL]?.let {
            if (!TextUtils.isEmpty(it)) {
                map["email_code"] = it
            }
        }

        HttpProxy.createBuilder().setMthod(HttpMethod.POST).setUrl(Constants.URL_TWO_BIND).setMap(DataUtils.getDataConverter(map)).setCallback(object : ApiCallback {
            override fun onNext(response: String) {
                bindGoogleSafeDialog.onBindGoogleSuccess()
            }

            override fun onFailed(msg: String) {
                bindGoogleSafeDialog.showToast(msg)
            }

            override fun onComplete() {
                bindGoogleSafeDialog.showLoading(false)
            }
        }).build().executeIt()
    }

    override fun getSmsTypeScene(): SMSSceneType {
        return SMSSceneType.BindGoogle
    }

    /**
     * humanId is ignored; email and phone codes differ only in the SecurityType passed.
     */
    override fun onEmailSendCode(humanId: Pair<BicSlideDialog.VerifyType,String>?, fingerPrint: String?) {
        sendUserSMS(SecurityType.EMAIL, SafeValidateDialog.UseType.bindGoogle, fingerPrint)
    }

    override fun onPhoneSendCode(humanId: Pair<BicSlideDialog.VerifyType,String>?, fingerPrint: String?) {
        sendUserSMS(SecurityType.PHONE, SafeValidateDialog.UseType.bindGoogle, fingerPrint)
    }
}
