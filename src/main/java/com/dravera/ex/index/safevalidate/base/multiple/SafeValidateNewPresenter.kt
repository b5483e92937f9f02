package com.dravera.ex.index.safevalidate.base.multiple

import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.index.safevalidate.SecurityType
import com.dravera.ex.index.safevalidate.base.SafeValidateBasePresenter
import com.dravera.ex.tools.bean.ValidateBean
import com.dravera.ex.tools.utils.Constants
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.ice.work.lib.utils.ValidateUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 基础Presenter，提供子类获取安全验证信息
 */
abstract class SafeValidateNewPresenter<T : ISafeValidateNewView> : SafeValidateBasePresenter<T>() {

    //Verification input
    fun sendVerifyMultipleCodeRequest() {

        // Does nothing when no view is attached, so no request is sent.
        val mIView = view as ISafeValidateNewView?

        mIView?.let {
            // Holds only the methods the view supports; an empty map means none is enabled.
            val verifyInput = LinkedHashMap<SecurityType, String>()
            val mobileCode: String = it.getPhone()
            // Checks run phone, email, then Google, and the first code of bad length shows a toast
            // and stops before any request.
            if (it.getSupportPhone()) {
                //Verify input, verification code length
                if (!ValidateUtils.isCodeLengthVali(mobileCode)) {
                    it.showToastMsg(it.context.getString(R.string.key_common_login_verification_code))
                    return
                }
                verifyInput[SecurityType.PHONE]=mobileCode
            }

            val emailCode = it.getEmail()
            if (it.getSupportEmail()) {
                if (!ValidateUtils.isCodeLengthVali(emailCode)) {
                    it.showToastMsg(it.context.getString(R.string.key_common_login_verification_code))
                    return
                }
                verifyInput[SecurityType.EMAIL]=emailCode
            }

            val googleCode = it.getGoogle()
            if (it.getSupportGoogle()) {
                if (!ValidateUtils.isCodeLengthVali(googleCode)) {
                    it.showToastMsg(it.context.getString(R.string.key_common_login_verification_code))
                    return
                }
                verifyInput[SecurityType.GOOGLE]=googleCode
            }

            // With all three flags false there is nothing to verify, so a generic error is shown
            // instead of sending an empty request.
            if (verifyInput.isEmpty()) {
                it.showToastMsg(it.context.getString(R.string.verification_error))
                return
            }
            sendRequest(verifyInput)
        }

    }

    /**
     * All three keys are always present; an unsupported method is sent as an empty string, not
     * omitted.
     */
    private fun sendRequest(verifyInput: Map<SecurityType, String>) {
       val map = HashMap<String, String>()
       map["sms_verifycode"] =  verifyInput[SecurityType.PHONE]?:""
       map["email_verifycode"] =  verifyInput[SecurityType.EMAIL]?:""
       map["google_verifycode"] =  verifyInput[SecurityType.GOOGLE]?:""
       distributionVerify(map)
   }

    /**
     * throw the verification info-map to network requests
     */
    abstract fun distributionVerify(map: MutableMap<String,String>)




    //Get all the safety validation settings that the user has set
    fun loadSecurityMethod() {
        val mIView = view as ISafeValidateNewView?
        mIView?.showLoading(true)
        // The request carries no parameters; the response is expected to be a JSON array of the
        // methods the user has set up.
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_SECURITY)
            .setMthod(HttpMethod.GET)
            .setMap(null)
            .setCallback(object : ApiCallback {
                override fun onNext(response: String) {
                    // An empty body returns without calling onSafeValidate, so the view gets no
                    // method flags; loading is still cleared in onComplete.
                    if (TextUtils.isEmpty(response)) {
                        return
                    }
                    var isSupportPhone = false
                    var isSupportEmail = false
                    var isSupportGoogle = false
                    try {
                        val jsonArray = JSONArray(response)
                        val len = jsonArray.length()
                        for (i in 0 until  len) {
                            // Type 0 is email, 1 phone, 2 Google (as UserInfo reads them); others are ignored, and
                            // repeated types just set the same flag again.
                            val jsonObject: JSONObject = jsonArray.optJSONObject(i)
                            when (jsonObject.optInt("type")) {
                                0 -> isSupportEmail = true
                                1 -> isSupportPhone = true
                                2 -> isSupportGoogle = true
                            }
                        }


                        (view as ISafeValidateNewView?)?.onSafeValidate(ValidateBean(isSupportPhone, isSupportEmail, isSupportGoogle))
                    } catch (e: JSONException) {
                        // A malformed body is only logged, so the view again receives no
                        // ValidateBean.
                        e.printStackTrace()
                    }
                }

                override fun onFailed(msg: String) {
                    (view as ISafeValidateNewView?)?.onFailure(msg)

                }

                override fun onComplete() {
                    (view as ISafeValidateNewView?)?.showLoading(false)

                }
            }).build().executeIt()

    }
}
