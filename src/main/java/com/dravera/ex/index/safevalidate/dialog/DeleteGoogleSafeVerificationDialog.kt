/*
 * Collects the phone, email and Google codes needed to remove the Google authenticator binding,
 * then posts them to the fixed delete URL. Both send-code callbacks ask for codes under the
 * deleteGoogle use type, whatever was chosen earlier, so this dialog keeps no state between show
 * and submit. On submit, the codes that were entered are posted. The listener then gets
 * deleteSuccess on a reply or a toast on failure, and loading is turned off in onComplete.
 */
package com.dravera.ex.index.safevalidate.dialog

import android.content.Context
import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.safevalidate.SecurityType
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.DataUtils
import com.dravera.ex.widget.dialog.BicSlideDialog
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

/**
 * 删除谷歌验证弹窗
 */
class DeleteGoogleSafeVerificationDialog(context: Context, deleteListener: DeleteGoogleListener) : SafeValidateDialog(context, deleteListener) {

    /**
     * This holds the same listener that was passed to the base class, so code here can call
     * deleteSuccess on it.
     */
    val deleteListener: DeleteGoogleListener = deleteListener

    override fun getSmsTypeScene(): SMSSceneType {
        return SMSSceneType.DeleteGoogle
    }

    /**
     * The humanId argument is not used. Only the fingerprint is passed on with the email code
     * request.
     */
    override fun onEmailSendCode(humanId: Pair<BicSlideDialog.VerifyType, String>?, fingerPrint: String?) {
        sendUserSMS(SecurityType.EMAIL, UseType.deleteGoogle, fingerPrint)
    }

    override fun onPhoneSendCode(humanId: Pair<BicSlideDialog.VerifyType, String>?, fingerPrint: String?) {
        sendUserSMS(SecurityType.PHONE, UseType.deleteGoogle, fingerPrint)
    }

    /**
     * A code is sent only if the user entered it. For example, entering phone "111" and Google
     * "222" posts sms_code=111 and two_step_code=222, with no email_code.
     */
    override fun submitClick(verifyInput: Map<SecurityType, String>) {
        val param = HashMap<String, String>()
        val phoneCode = verifyInput[SecurityType.PHONE]
        val emailCode = verifyInput[SecurityType.EMAIL]
        val googleCode = verifyInput[SecurityType.GOOGLE]
        if (phoneCode != null) {
            param["sms_code"] = phoneCode
        }
        if (emailCode != null) {
            param["email_code"] = emailCode
        }
        if (googleCode != null) {
            param["two_step_code"] = googleCode
        }
        // Loading is shown before the request starts and is turned off in onComplete, not in
        // onNext or onFailed.
        deleteListener.showLoading(true)
        HttpProxy
                .createBuilder()
                .setUrl(Constants.URL_DELETE_TWO_BIND)
                .setMap(DataUtils.getDataConverter(param))
                .setMthod(HttpMethod.POST)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        deleteListener.deleteSuccess()
                    }

                    override fun onFailed(msg: String) {
                        deleteListener.showToast(msg)
                    }

                    override fun onComplete() {
                        deleteListener.showLoading(false)
                    }
                })
                .build()
                .executeIt()
    }

    /**
     * On top of the base listener, this adds a callback with no arguments that is called when the
     * server accepts the removal.
     */
    interface DeleteGoogleListener : SafeValidateListener {
        fun deleteSuccess()
    }
}
