/*
 * View contract for login verification: supplies the temporary login token and receives the login
 * response.
 */
package com.dravera.ex.index.safevalidate.login

import com.dravera.ex.index.safevalidate.base.single.ISafeValidateSingleView

interface ILoginSafeView : ISafeValidateSingleView {
    /*临时token值*/
    fun getTempToken(): String

    fun onLoginSuccess(t: String)
}
