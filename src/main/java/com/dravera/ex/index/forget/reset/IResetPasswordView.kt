/*
 * Lets the reset-password presenter read both password fields and hand back a validated password.
 */
package com.dravera.ex.index.forget.reset

import com.ice.work.lib.base.IViewBase

interface IResetPasswordView : IViewBase {
  fun getPwdInput(): String

  fun getPwdAgainInput(): String

  fun onCheckPasswordSuccess(pwdInput: String)

}
