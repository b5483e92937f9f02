package com.dravera.ex.index.safevalidate.base.multiple

import com.dravera.ex.index.safevalidate.base.ISafeValidateBaseVIew
import com.dravera.ex.tools.bean.ValidateBean

//安全验证
interface ISafeValidateNewView : ISafeValidateBaseVIew {

    // security validation method
    fun onSafeValidate(validateBean: ValidateBean)

    /**
     * Each flag makes the matching code mandatory in sendVerifyMultipleCodeRequest; a code whose
     * flag is false is never sent.
     */
    fun getSupportGoogle(): Boolean
    fun getSupportEmail(): Boolean
    fun getSupportPhone(): Boolean

    //Phone verification code
    fun getPhone(): String

    //Email verification code
    fun getEmail(): String

    //Google verification code
    fun getGoogle(): String

    /**
     * Set user name
     */
    fun onVerifySuccess(userName: String)
}
