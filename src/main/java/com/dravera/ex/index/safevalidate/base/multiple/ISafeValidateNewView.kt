package com.dravera.ex.index.safevalidate.base.multiple

import com.dravera.ex.index.safevalidate.base.ISafeValidateBaseVIew
import com.dravera.ex.tools.bean.ValidateBean

//安全验证
interface ISafeValidateNewView : ISafeValidateBaseVIew {

    // security validation method
    fun onSafeValidate(validateBean: ValidateBean?)

    /**
     * Each flag makes the matching code mandatory in sendVerifyMultipleCodeRequest; a code whose
     * flag is false is never sent.
     */
    val supportGoogle :Boolean
    val supportEmail  :Boolean
    val supportPhone  :Boolean

    //Phone verification code
    val phone : String

    //Email verification code
    val email : String

    //Google verification code
    val google :String

    /**
     * Set user name
     */
    fun onVerifySuccess(userName: String)
}
