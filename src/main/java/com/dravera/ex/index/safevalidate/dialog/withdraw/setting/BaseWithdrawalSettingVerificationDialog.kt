/*
 * Drives a verification dialog for adding, changing or deleting withdrawal addresses, where each
 * subclass supplies only the endpoint, SMS scene and code type. Send-code taps for phone or email
 * go to sendUserSMS with the subclass's codeType(), and the submit tap becomes one POST of
 * whichever codes were entered. On success the dialog closes and the raw response string goes to
 * the listener's onVerificationSuccess; on failure a toast is shown and the dialog stays open.
 */
package com.dravera.ex.index.safevalidate.dialog.withdraw.setting

import android.content.Context
import android.text.TextUtils

import com.dravera.ex.R
import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.safevalidate.SecurityType
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog
import com.dravera.ex.widget.dialog.BicSlideDialog
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

import java.util.HashMap

/**
 * 提现地址
 * 添加
 * 修改
 * 删除
 *
 *
 * 十分类似
 */
abstract class BaseWithdrawalSettingVerificationDialog(
    private val baseVerificationContext: Context,
    val baseWithdrawalSettingListener: BaseVerificationListener,
) : SafeValidateDialog(
    baseVerificationContext,
    baseWithdrawalSettingListener,
) {

    /**
     * Adds a success callback to the base listener; it receives the unparsed response body from
     * submit.
     */
    interface BaseVerificationListener : SafeValidateListener {
        fun onVerificationSuccess(messageData: Any?)
    }

    abstract fun requestUrl(): String

    abstract fun sceneType(): SMSSceneType

    abstract fun codeType(): UseType

    /**
     * Hook run on the code map before sending: a subclass may add fields to the map, and any
     * non-empty return value cancels the request with a generic error toast.
     */
    open fun otherVerificationParams(map: MutableMap<String, String>): String {
        return ""
    }

    override fun onPhoneSendCode(
        humanId: Pair<BicSlideDialog.VerifyType, String>?,
        fingerPrint: String?
    ) {
        sendUserSMS(
            SecurityType.PHONE,
            codeType(),
            fingerPrint
        )
    }

    override fun onEmailSendCode(
        humanId: Pair<BicSlideDialog.VerifyType, String>?,
        fingerPrint: String?
    ) {
        sendUserSMS(
            SecurityType.EMAIL,
            codeType(),
            fingerPrint
        )
    }

    override fun submitClick(verifyInput: Map<SecurityType, String>) {
        submit(
            verifyInput[SecurityType.PHONE],
            verifyInput[SecurityType.EMAIL],
            verifyInput[SecurityType.GOOGLE]
        )
    }

    override fun getSmsTypeScene(): SMSSceneType {
        return sceneType()
    }

    private fun submit(
        smsCode: String?,
        emailCode: String?,
        twoCode: String?,
    ) {
        // Only non-blank codes are sent, e.g. phone "123456", email null and Google "" give a map
        // holding just sms_code.
        val map: MutableMap<String, String> = HashMap()
        if (emailCode != null && !TextUtils.isEmpty(emailCode)) {
            map["email_code"] = emailCode
        }
        if (smsCode != null && !TextUtils.isEmpty(smsCode)) {
            map["sms_code"] = smsCode
        }
        if (twoCode != null && !TextUtils.isEmpty(twoCode)) {
            map["two_step_code"] = twoCode
        }
        if (!TextUtils.isEmpty(otherVerificationParams(map))) {
            baseWithdrawalSettingListener
                .showToast(baseVerificationContext.getString(R.string.error))
            return
        }
        // Loading is switched off in onComplete, after either onNext or onFailed.
        showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(requestUrl())
            .setMthod(HttpMethod.POST)
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    dismiss()
                    baseWithdrawalSettingListener.onVerificationSuccess(t)
                }

                override fun onFailed(errorMessage: String) {
                    showToast(errorMessage)
                }

                override fun onComplete() {
                    super.onComplete()
                    showLoading(false)
                }
            })
            .build()
            .executeIt()
    }
}
