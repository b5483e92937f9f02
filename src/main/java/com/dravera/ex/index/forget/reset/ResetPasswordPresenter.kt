/*
 * Validates the two new-password inputs and, when they pass, asks the view to continue with that
 * password.
 */
package com.dravera.ex.index.forget.reset

import android.text.TextUtils

import com.dravera.ex.R
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.utils.ValidateUtils

/***
 * 描述:通过验证码重置密码
 */
class ResetPasswordPresenter : BasePresenter<IResetPasswordView>() {

  /**
   * Checks run in order: new password empty, confirmation empty, mismatch, then format. The first
   * failure shows its toast and stops; for example, "abc1" and "abc2" stop at the mismatch.
   * Nothing happens when no view is attached.
   */
  fun submitClick() {
    getView()?.run {
      val pwd1 = getPwdInput()
      val pwd2 = getPwdAgainInput()
      if (TextUtils.isEmpty(pwd1)) {
        showToastMsg(context.getString(R.string.new_password_cannot_empty))
        return
      }
      if (TextUtils.isEmpty(pwd2)) {
        showToastMsg(context.getString(R.string.confirm_new_password_cannot_empty))
        return
      }
      if (pwd1 != pwd2) {
        showToastMsg(context.getString(R.string.key_login_inconsistent_password))
        return
      }
      if (!ValidateUtils.validatePwd(pwd1)) {
        showToastMsg(context.getString(R.string.key_common_enter_128_password_number))
        return
      }
      onCheckPasswordSuccess(pwd1)
    }
  }
}
