/*
 * Connects the login screen and its presenter: the presenter reads the typed account and password
 * through the getters and, once the server accepts the password, calls onLoginValidateDialog to
 * start verification.
 */
package com.dravera.ex.index.login

import com.dravera.ex.base.select_country.ISelectView

/**
 * View side of the login screen: the typed account and password, and the step that follows a
 * password the server accepted (its temporary token and the verifications the account has open).
 */
interface ILoginView : ISelectView {
    fun getUserName(): String
    fun getPwd(): String

    /**
     * userSecurities is the server's JSON list of open verifications ({ID, type}: 0 email,
     * 1 phone, 2 Google); email and phone are the masked addresses the codes go to.
     */
    fun onLoginValidateDialog(
        token: String,
        tokenExpire: Long,
        isEmail: Boolean,
        userSecurities: String,
        email: String,
        phone: String
    )
}
