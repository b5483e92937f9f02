/*
 * Runs registration through the single-channel code verification screen. openSelf packs the
 * country, password and referral value into the intent and hands off to openSingle, passing the
 * email or the phone as the address to show. onCreate reads these values back into fields, and the
 * presenter pulls them through the view getters when it submits. On success the account and login
 * type are remembered, the user is logged in through the app, MainActivity is opened if it is
 * absent, and ActivityManager.finishAll(false) is called.
 */
package com.dravera.ex.index.safevalidate.register

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.MainActivity
import com.dravera.ex.index.safevalidate.base.single.SafeValidateSingleActivity
import com.dravera.ex.tools.bean.UserInfo
import com.dravera.ex.tools.bean.ValidateBean
import com.dravera.ex.tools.utils.ActivityManager
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk

@CreatePresenter(RegisterSafePresenter::class)
class RegisterSafeActivity : SafeValidateSingleActivity<IRegisterSafeView, RegisterSafePresenter>(), IRegisterSafeView {

    companion object {
        const val REGISTER_COUNTRY_ID = "register_country_id"
        const val REGISTER_PASSWORD = "register_password"
        const val REGISTER_REFRESHER = "register_refresher"


        fun openSelf(
            activity: BaseActivity<*, *>,
            isEmail: Boolean,
            validateDate: ValidateBean,
            phone: String?,
            email: String?,
            countryId: String,
            password: String,
            refresher: String,
            requestCode: Int,
        ) {
            val intent = Intent(activity, RegisterSafeActivity::class.java)
            intent.putExtra(REGISTER_COUNTRY_ID, countryId)
            intent.putExtra(REGISTER_PASSWORD, password)
            intent.putExtra(REGISTER_REFRESHER, refresher)
            // showTo picks the address of the channel being verified, and a null address becomes
            // an empty string before openSingle.
            val showTo = if (isEmail) {
                email
            } else {
                phone
            }
            SafeValidateSingleActivity.openSingle(activity, intent, isEmail, validateDate, phone, email, showTo ?: "", requestCode)
        }

    }


    /**
     * 当前场景
     * */
    override fun getSmsTypeScene(): SMSSceneType {
        return SMSSceneType.Register
    }

    override fun isMvpEnabled(): Boolean = true

    private var localCountryId = ""
    private var localRegisterPassword = ""
    private var localRegisterRefresher = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        localCountryId = intent.getStringExtra(REGISTER_COUNTRY_ID) ?: ""
        localRegisterPassword = intent.getStringExtra(REGISTER_PASSWORD) ?: ""
        localRegisterRefresher = intent.getStringExtra(REGISTER_REFRESHER) ?: ""
        // A missing or empty password shows an error and closes the screen, because getPwd fills
        // both password fields of the registration request.
        if (TextUtils.isEmpty(localRegisterPassword)) {
            showFailToastMsg(getString(R.string.error))
            finishIt()
        }
    }

    /**
     * The user name follows the channel the base class recorded: the email when verifying by
     * email, otherwise the phone number.
     */
    override fun getUserName(): String {
        return if (localSafeSingleIsEmail) {
            localSafeSingleEmailNumber
        } else {
            localSafeSinglePhoneNumber
        }
    }

    override fun getCountryId(): String {
        return localCountryId
    }

    override fun getPwd(): String {
        return localRegisterPassword
    }

    override fun getReferalCode(): String {
        return localRegisterRefresher
    }


    override fun onRegisterSuccess(userInfo: UserInfo) {
        // The remembered account and login type are saved before logInApi, so they hold the same
        // user name the registration used.
        Hawk.put("remember_login_account", getUserName())
        Hawk.put("remember_login_type", localSafeSingleIsEmail)
        App.getApp().logInApi(userInfo)
        // MainActivity is started only when ActivityManager does not list it, and finishAll(false)
        // runs in either case.
        if (!ActivityManager.has(MainActivity::class.java)) {
            goToActivity(
                Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
        ActivityManager.finishAll(false)
    }


}
