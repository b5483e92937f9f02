/*
 * Runs the funding-password step of a withdrawal verification dialog and passes its results back
 * to a BaseNormalWithdrawalListener. The constructor wraps that listener in a
 * BaseVerificationListener that forwards loading, toast and activity calls unchanged and turns the
 * success payload into a withdrawal id. show stores the amount and precision before opening the
 * dialog. otherVerificationParams then adds the amount and password to the request map, and
 * onDialogDismiss clears them again. Subclasses supply requestUrl and their own parameters, and
 * their otherVerificationParams overrides end by calling this one.
 */
package com.dravera.ex.index.safevalidate.dialog.withdraw

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog
import com.dravera.ex.index.safevalidate.dialog.withdraw.setting.BaseWithdrawalSettingVerificationDialog
import com.dravera.ex.view.bic.PasswordInputView
import com.valdanix.meet.util.StringUtil
import org.json.JSONObject

abstract class BaseWithdrawVerificationDialog(
    private val withdrawVerificationContext: Context,
    val list: BaseNormalWithdrawalListener
) :
    BaseWithdrawalSettingVerificationDialog(
        withdrawVerificationContext,
        object : BaseVerificationListener {
            override fun onVerificationSuccess(messageData: Any?) {
                // The id comes from a JSON string payload through optLong, so a missing "id" key
                // gives 0. A payload that is not a String, or is malformed JSON, gives null.
                list.withdrawSuccess(
                    if (messageData is String) {
                        try {
                            val jsonObject = JSONObject(messageData)
                            jsonObject.optLong("id")
                        } catch (e: Exception) {
                            null
                        }
                    } else {
                        null
                    }
                )
            }

            override fun showLoading(isShow: Boolean) {
                list.showLoading(isShow)
            }

            override fun showToast(msg: String) {
                list.showToast(msg)
            }

            override fun getSlideDialogActivity(): BaseActivity<*, *> {
                return list.getSlideDialogActivity()
            }

        }
    ) {
    // Stays at 0.0 until show stores an amount, and goes back to 0.0 on dismiss, so
    // otherVerificationParams refuses to build a request without a fresh show.
    private var submitAmount: Double = 0.0

    /**
     * 精度
     */
    private var submitPrecision: Int = 2

    /**
     * 密码
     */
    private var pwdInputView: PasswordInputView? = null

    private var tvVerificationPwdFlag: TextView? = null

    override fun codeType(): SafeValidateDialog.UseType {
        return SafeValidateDialog.UseType.Withdraw
    }

    override fun sceneType(): SMSSceneType {
        return SMSSceneType.WithDraw
    }

    override fun otherRules(): Boolean {
        // Kotlin binds the elvis before the comparison, so this reads (length ?: 0) > 0: a missing
        // view or an empty password both count as failing.
        return pwdInputView?.content?.length ?: 0 > 0
    }

    override fun otherVerificationParams(map: MutableMap<String, String>): String {
        // A failed check returns the error text instead of adding fields. The amount is checked
        // before the password is read.
        if (submitAmount <= 0) {
            return withdrawVerificationContext.getString(R.string.error)
        }
        // The amount is formatted through StringUtil with submitPrecision as the precision
        // argument.
        map["amount"] = StringUtil.getInstance()
            .formatDecimalToStringRemoveScientific(submitAmount, submitPrecision)
        val pwdContent = pwdInputView?.content ?: ""
        if (TextUtils.isEmpty(pwdContent)) {
            return withdrawVerificationContext.getString(R.string.error)
        }
        map["password"] = pwdContent
        // The base class adds its own fields last, after the amount and password.
        return super.otherVerificationParams(map)
    }

    // The layout is inflated without a parent. The dialog itself is registered as the input-change
    // listener for the password field.
    override fun topOtherView(): View = LayoutInflater.from(withdrawVerificationContext)
        .inflate(R.layout.dialog_withdraw_verification, null).apply {
            pwdInputView = findViewById(R.id.et_verification_funding_pwd)
            tvVerificationPwdFlag = findViewById(R.id.tv_fund_password_verification_flag)
            pwdInputView?.setOnInputChangeListener(this@BaseWithdrawVerificationDialog)
        }

    fun show(
        phone: String, email: String, hasTwo: Boolean,
        widthDrawAmount: Double, widthDrawCoinPrecision: Int,
    ) {
        // The amount and precision must be stored before the three-argument show, because the
        // request parameters read them.
        this.submitAmount = widthDrawAmount
        this.submitPrecision = widthDrawCoinPrecision
        show(phone, email, hasTwo)
    }

    override fun onDialogDismiss() {
        super.onDialogDismiss()
        // Resets to the defaults so a reused dialog cannot resend a stale amount, precision or
        // password.
        submitAmount = 0.0
        submitPrecision = 2
        pwdInputView?.setEditTextContent("")
    }

    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        pwdInputView?.setTheme(isLight)
        // The colour is resolved through the application context: deep grey for the light theme,
        // light grey otherwise.
        val hintTextColor =
            App.getContext().let {
                ContextCompat.getColor(
                    it,
                    if (isLight) R.color.bic_deep_grey_color
                    else R.color.bic_light_grey_color
                )
            }
        tvVerificationPwdFlag?.setTextColor(hintTextColor)
    }

    interface BaseNormalWithdrawalListener : SafeValidateDialog.SafeValidateListener {
        /**
         * Receives the id parsed from the success payload, or null when it could not be read.
         */
        fun withdrawSuccess(withdrawId: Long?)
    }

}
