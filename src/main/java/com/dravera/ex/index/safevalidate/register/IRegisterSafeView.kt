/*
 * Contract the registration verification screen fulfils so its presenter can read the account,
 * country, password and referral values and report a finished registration.
 */
package com.dravera.ex.index.safevalidate.register

import com.dravera.ex.index.safevalidate.base.single.ISafeValidateSingleView
import com.dravera.ex.tools.bean.UserInfo

interface IRegisterSafeView : ISafeValidateSingleView {

    /*
    * 使用的用户名
    * */
    fun getUserName(): String


    fun getCountryId(): String

    fun getPwd(): String

    fun getReferalCode(): String

    /*
    * 注册成功
    * */
    fun onRegisterSuccess(userInfo: UserInfo)
}
