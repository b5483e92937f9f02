/*
 * Asks for the phone, email or Google codes needed to switch off one security method, then posts
 * them to a URL that the caller chooses. This class's show stores the use type and URL before
 * opening the base dialog. The send-code callbacks use that use type to request codes, and they
 * only show an error toast while it is unset. On submit, the codes that were entered are posted,
 * and success is reported with the use type captured at that moment. Dismissing clears only the
 * use type; the URL stays until the next show.
 */
package com.dravera.ex.index.safevalidate.dialog

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.safevalidate.SecurityType
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog
import com.dravera.ex.tools.utils.DataUtils
import com.dravera.ex.widget.dialog.BicSlideDialog
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

/**
 * 关闭安全验证弹窗
 */
class CloseSafeVerificationDialog(context: Context, selfType: Int, closeListener: CloseListener) : SafeValidateDialog(context, closeListener) {

    /**
     * This holds the same listener that was passed to the base class, so code here can call
     * onCloseSuccess on it.
     */
    val closeListener: CloseListener = closeListener
    private var useType: UseType? = null
    /**
     * This sets the SMS scene: 1 is phone, 2 is email and 3 is Google. For example, a selfType of
     * 2 gives CloseEmail, and any other number gives Other.
     */
    private val selfType: Int = selfType
    private var url: String? = null

    override fun getSmsTypeScene(): SMSSceneType {
        return when (selfType) {
            1 -> SMSSceneType.ClosePhone // 关闭手机
            2 -> SMSSceneType.CloseEmail // 关闭邮箱
            3 -> SMSSceneType.CloseGoogle // 关闭谷歌
            else -> SMSSceneType.Other
        }
    }

    override fun onDialogDismiss() {
        super.onDialogDismiss()
        useType = null
    }

    /**
     * The use type is null until this class's show has run, and null again after a dismiss. In
     * that case no code is requested and only an error toast appears.
     */
    override fun onPhoneSendCode(humanId: Pair<BicSlideDialog.VerifyType, String>?, fingerPrint: String?) {
        if (useType == null) {
            closeListener.showToast(context.getString(R.string.error))
            return
        }
        sendUserSMS(SecurityType.PHONE, useType!!, fingerPrint)
    }

    override fun onEmailSendCode(humanId: Pair<BicSlideDialog.VerifyType, String>?, fingerPrint: String?) {
        if (useType == null) {
            closeListener.showToast(context.getString(R.string.error))
            return
        }
        sendUserSMS(SecurityType.EMAIL, useType!!, fingerPrint)
    }

    /**
     * A code is sent only if the user entered it. For example, input holding just GOOGLE "123456"
     * posts only two_step_code=123456.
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
        closeListener.showLoading(true)
        // A local copy is taken because onDialogDismiss sets the field to null.
        val submitUseType = useType
        HttpProxy
                .createBuilder()
                .setUrl(url)
                .setMap(DataUtils.getDataConverter(param))
                .setMthod(HttpMethod.POST)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        // Uses the useType captured at submit, so a dismiss before the reply
                        // arrives does not affect it.
                        closeListener.onCloseSuccess(submitUseType!!)
                    }

                    override fun onFailed(msg: String) {
                        closeListener.showToast(msg)
                    }

                    // Loading is cleared here rather than in onNext or onFailed, so both outcomes
                    // share one place to reset it.
                    override fun onComplete() {
                        closeListener.showLoading(false)
                    }
                })
                .build()
                .executeIt()
    }

    /**
     * Both fields are stored before super.show, so the send and submit callbacks can read them.
     */
    fun show(type: UseType, requestUrl: String, phone: String, email: String, google: Boolean) {
        this.useType = type
        this.url = requestUrl
        super.show(phone, email, google)
    }

    /**
     * On top of the base listener, this adds a callback that receives the use type of the method
     * that was switched off.
     */
    interface CloseListener : SafeValidateListener {
        fun onCloseSuccess(useType: UseType)
    }
}
