/*
 * Lets the register presenter read the form (account, password, referral code, account type, terms
 * consent) and report whether the account is already registered.
 */
package com.dravera.ex.index.login

import com.dravera.ex.base.select_country.ISelectView
import com.dravera.ex.index.safevalidate.SecurityType

/**
 * View side of the register screen (index/register/RegisterActivity).
 */
interface IRegisterView : ISelectView {
    fun getUserName(): String
    fun getPwd(): String
    fun getReferalCode(): String
    fun getSecurityType(): SecurityType
    fun getAgreeTerms(): Boolean

    /** The account is free: go on to the verification step. */
    fun accountUnRegister()

    /** The account exists already. */
    fun accountHasRegister()
}
