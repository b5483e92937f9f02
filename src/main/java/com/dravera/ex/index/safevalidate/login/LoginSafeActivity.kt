/*
 * Hosts the single-page login security check. openSelf stores the temporary token in the intent
 * and hands the rest to openSingle along with a request code; onCreate reads the token back, and
 * the presenter sends it with each request. When verification succeeds the response string is
 * returned to the caller under SAFE_DATE with RESULT_OK.
 */
package com.dravera.ex.index.safevalidate.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.dravera.ex.base.BaseActivity
import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.safevalidate.base.single.SafeValidateSingleActivity
import com.dravera.ex.tools.bean.ValidateBean
import com.ice.work.lib.base.CreatePresenter

/**
 * 登录安全验证页面
 * 单页面多选验证类
 */
@CreatePresenter(LoginSafePresenter::class)
class LoginSafeActivity :
    SafeValidateSingleActivity<ILoginSafeView, LoginSafePresenter>(), ILoginSafeView {

    companion object {
        /*跳转所需要的key-本质是反参*/
        const val SAFE_DATE = "safe_date"

        /*临时token，登录返回会存在用于二次提交使用*/
        const val TEMP_TOKEN = "temp_token"

        fun openSelf(
            activity: BaseActivity<*, *>,
            tempToken: String,
            isEmail: Boolean,
            validateDate: ValidateBean,
            phone: String?,
            email: String?,
            inputUserName: String,
            requestCode: Int
        ) {
            // The token is written here, on the intent that openSingle receives, so onCreate can
            // read it back under TEMP_TOKEN.
            val intent = Intent(activity, LoginSafeActivity::class.java)
            intent.putExtra(TEMP_TOKEN, tempToken)
            openSingle(
                activity,
                intent,
                isEmail,
                validateDate,
                phone,
                email,
                inputUserName,
                requestCode
            )
        }


    }

    /*临时token值*/
    private var localTempToken = ""

    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        needHumanVerify = true
        // A missing extra becomes an empty string, which LoginSafePresenter treats as an error and
        // refuses to send.
        localTempToken = intent.getStringExtra(TEMP_TOKEN) ?: ""
    }

    override fun getTempToken(): String {
        return localTempToken
    }

    override fun onLoginSuccess(t: String) {
        //登录返回的信息
        val intent = Intent()
        intent.putExtra(SAFE_DATE, t)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun getSmsTypeScene(): SMSSceneType {
        return SMSSceneType.Login
    }
}
