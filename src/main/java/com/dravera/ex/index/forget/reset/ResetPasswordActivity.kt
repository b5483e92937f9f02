/*
 * Screen where a user coming from the forgot-password flow enters and confirms a new password. It
 * receives the account details as Intent extras and keeps the submit button styled by whether both
 * fields are filled. A submit click goes to ResetPasswordPresenter for validation. A valid
 * password opens a ForgetVerificationDialog that carries those account details. Once verification
 * succeeds, the screen returns RESULT_OK with the extra "reset" set to true and closes.
 */
package com.dravera.ex.index.forget.reset

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.index.forget.ForgetActivity
import com.dravera.ex.index.safevalidate.dialog.ForgetVerificationDialog
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.view.bic.PasswordInputView
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

/***
 * 描述:通过验证码重置密码
 */
@CreatePresenter(ResetPasswordPresenter::class)
class ResetPasswordActivity : BaseActivity<IResetPasswordView, ResetPasswordPresenter>(),
  IResetPasswordView, MeetBaseInputView.OnInputChange, ForgetVerificationDialog.ForgetVerificationListener {

  companion object {
    const val USER_NAME = "userName"
    const val IS_EMAIL = "isEmail"
    const val PHONE = "Phone"
    const val COUNTRY_ID = "countryId"
    const val EMAIL = "Email"
    const val HAS_TWO = "hasTwo"
    const val TEMP_TOKEN = "tempToken"

    /**
     * Puts every argument into extras under the companion keys and starts this screen with
     * requestCode, so the caller gets the reset outcome as an activity result.
     */
    fun openSelf(
      activity: ForgetActivity,
      userName: String,
      isEmail: Boolean,
      phone: String,
      countryId: Int,
      email: String,
      hasTwo: Boolean,
      token: String,
      requestCode: Int
    ) {
      val intent = Intent(activity, ResetPasswordActivity::class.java)
      intent.putExtra(USER_NAME, userName)
      intent.putExtra(IS_EMAIL, isEmail)
      intent.putExtra(PHONE, phone)
      intent.putExtra(COUNTRY_ID, countryId)
      intent.putExtra(EMAIL, email)
      intent.putExtra(HAS_TWO, hasTwo)
      intent.putExtra(TEMP_TOKEN, token)
      activity.goToActivity(intent, requestCode)
    }
  }

  private var bicTitle: BicTitle? = null
  private var tvTip: TextView? = null
  private var xiPwd: PasswordInputView? = null
  private var xiPwdAgain: PasswordInputView? = null
  private var llResetPasswordParent:LinearLayout? = null
  private var tvSubmit: TextView? = null
  private var userName: String? = null
  private var isEmail: Boolean? = null
  /**
   * -1 marks that no country id came in the Intent.
   */
  private var countryId = -1
  private var phoneStr: String? = null
  private var emailStr: String? = null
  private var hasTwo = false
  /**
   * Stays empty when no token was passed, so the dialog always receives a non-null string.
   */
  private var tempToken = ""
  private var forgetVerificationDialog: ForgetVerificationDialog? = null

  override fun getSlideDialogActivity(): ResetPasswordActivity {
    return this
  }

  override fun isMvpEnabled(): Boolean {
    return true
  }

  override fun getContentLayout(): Int = R.layout.activity_resetpassword

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    resetStatusViewHeight()
    userName = intent.getStringExtra(USER_NAME)
    isEmail = intent.getBooleanExtra(IS_EMAIL, false)
    phoneStr = intent.getStringExtra(PHONE)
    countryId = intent.getIntExtra(COUNTRY_ID, -1)
    emailStr = intent.getStringExtra(EMAIL)
    hasTwo = intent.getBooleanExtra(HAS_TWO, false)
    tempToken = intent.getStringExtra(TEMP_TOKEN) ?: ""
    // Without a user name the verification dialog cannot be shown, so the screen reports an error
    // and closes before any view is bound.
    if (userName == null) {
      showToastMsg(getString(R.string.error))
      finishIt()
      return
    }

    tvTip = findViewById(R.id.tv_tip)
    xiPwd = findViewById(R.id.et_password)
    xiPwdAgain = findViewById(R.id.et_confirm_password)
    llResetPasswordParent = findViewById(R.id.ll_reset_parent)
    bicTitle = findViewById(R.id.bic_title)

    xiPwd?.setOnInputChangeListener(this)
    xiPwdAgain?.setOnInputChangeListener(this)

    tvSubmit = findViewById(R.id.tv_submit)
    tvSubmit?.setOnClickListener {
      mvpPresenter?.submitClick()
    }

    val tvTip = tvTip
    if (tvTip != null) {
      // Puts "*" in front of the security message, and the flag paints that asterisk in btn_color.
      BlueTextUtil.getInstance().setTextViewColors(
        tvTip, mutableListOf(
          BlueTextFlag(
            "*",
            ContextCompat.getColor(this, com.ice.work.lib.R.color.btn_color), null
          )
        ),
        StringUtil.getInstance()
          .plus(*arrayOf("*", getString(R.string.key_personal_change_password_for_security_purposes)))
      )
    }

    // Runs the field-change handler once so the submit button starts in its empty-fields state.
    onChange("")

    reloadTheme()
  }

  private fun reloadTheme() {
    val isLight = App.getApp().isLight
    BgColorUtil.setViewBgColor(App.getContext(), llResetPasswordParent, isLight)
    // Re-applies the submit style here because that style depends on the theme as well as on the
    // inputs.
    updateConfirmUI()
    xiPwd?.setTheme(isLight)
    xiPwdAgain?.setTheme(isLight)
  }

  private fun updateConfirmUI() {
    // Passes true only when both fields hold text; for example, a filled password with an empty
    // confirmation styles the button as not ready.
    BgColorUtil.updateSubmitUI2(
      this,
      tvSubmit,
      getPwdInput().isNotEmpty() && getPwdAgainInput().isNotEmpty(),
      App.getApp().isLight
    )
  }

  override fun getPwdInput(): String = xiPwd?.getContent() ?: ""

  override fun getPwdAgainInput(): String = xiPwdAgain?.getContent() ?: ""

  override fun showLoading(isShow: Boolean) {
    super.showLoading(isShow)
  }

  override fun showToast(msg: String) {
    showToastMsg(msg)
  }

  override fun onCheckPasswordSuccess(pwdInput: String) {
    // Creating the dialog on first use keeps one instance across repeated submits.
    if (forgetVerificationDialog == null) {
      forgetVerificationDialog = ForgetVerificationDialog(this, this)
    }
    forgetVerificationDialog!!.show(
      userName!!,
      pwdInput,
      phoneStr ?: "",
      countryId,
      emailStr ?: "",
      hasTwo,
      tempToken
    )
  }

  override fun onFailure(msg: String) {
    showToastMsg(msg)
  }

  override fun onSuccess(obj: Any?, type: Int) {
    setResult(Activity.RESULT_OK, Intent().putExtra("reset", true))
    finishIt()
  }

  override fun onChange(content: String) {
    updateConfirmUI()
  }

  /**
   * Called by the dialog after verification; it is dismissed first so it does not outlive the
   * finishing screen.
   */
  override fun onVerifySuccess(userName: String) {
    if (forgetVerificationDialog?.isShowing == true) {
      forgetVerificationDialog!!.dismiss()
    }
    setResult(Activity.RESULT_OK, Intent().putExtra("reset", true))
    finishIt()
  }

  override fun onDestroy() {
    // Dismissing before super.onDestroy keeps a showing dialog from staying attached to a
    // destroyed window.
    forgetVerificationDialog?.run {
      if (isShowing){
        dismiss()
      }
    }
    super.onDestroy()
  }

}
