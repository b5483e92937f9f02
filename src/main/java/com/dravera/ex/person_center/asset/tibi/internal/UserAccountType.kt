/*
 * Lists the kinds of recipient account a transfer can name. Each kind pairs an icon, a label
 * resource and a hint string resource with the integer code sent to the server. The enum goes into
 * a selection dialog through INormalMethodType, which reads the icon and label. The companion maps
 * a server code back to its constant.
 */
package com.dravera.ex.person_center.asset.tibi.internal

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.widget.dialog.bottom.custom.select.click.INormalMethodType

enum class UserAccountType
    (
    val icon: Int, val labRes: Int,
    val hintRes: Int,
    val requestType: Int
) :
    INormalMethodType {
    Uid(
        R.mipmap.icon_verify_user, R.string.key_assets_uid,
        R.string.key_assets_enter_uid,
        0
    ),
    Phone(
        R.mipmap.icon_verify_phone,
        R.string.key_personal_security_phone,
        R.string.key_assets_enter_phone_number, 1
    ),
    Email(
        R.mipmap.icon_verify_email,
        R.string.key_personal_security_email,
        R.string.key_assets_enter_email, 2
    ),
    Address(
        -1, R.string.key_assets_withdraw_withdraw_address,
        R.string.error, 3
    ),
    AddressMemo(
        -1, R.string.key_assets_withdraw_withdraw_address,
        R.string.error, 4
    );

    override fun getShowIconRes(): Int {
        return icon
    }

    override fun getShowTextRes(context: Context): String {
        return context.getString(labRes)
    }

    // Gets the hint resource as text. Address and AddressMemo both point at R.string.error.
    fun geHintTextRes(context: Context): String {
        return context.getString(hintRes)
    }

    companion object {
        /**
         * Checks codes 0 to 4 in declaration order and returns null for any other value. For
         * example, 2 gives Email and 7 gives null.
         */
        fun getTypeByRequestId(requestType: Int): UserAccountType? {
            return if (requestType == Uid.requestType) {
                Uid
            } else if (requestType == Phone.requestType) {
                Phone
            } else if (requestType == Email.requestType) {
                Email
            } else if (requestType == Address.requestType) {
                Address
            } else if (requestType == AddressMemo.requestType) {
                AddressMemo
            } else null
        }
    }
}
