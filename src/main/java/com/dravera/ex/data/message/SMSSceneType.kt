/*
 * Lists the scenes a verification code can be requested for. Each scene carries the string kept in
 * sceneValue, which, unlike the analytics enums, is a public property.
 */
package com.dravera.ex.data.message

enum class SMSSceneType(val sceneValue:String) {
    Register("register"),
    /**
     * This is the only value that starts with a capital letter, so string matches against it must
     * keep that case.
     */
    Login("Login"),
    AddAddress("add_address"),
    BindEmail("bind_email"),
    BindPhone("bind_phone"),
    BindGoogle("bind_google"),
    CloseEmail("close_email"),
    ClosePhone("close_phone"),
    CloseGoogle("close_google"),
    DeleteGoogle("delete_google"),
    ForgetPassword("forget_password"),
    FundPassword("fund_password"),
    WithDraw("with_draw"),
    DisableAccount("disable_account"),
    DeleteAccount("delete_account"),
    CloseWithDrawWhiteList("close_withdraw_whitelist"),
    CloseNewAddressLock("close_new_address_lock"),
    Other("other")
}
