/*
 * Pairs each integer code with a title and description string resource. findType looks up an entry
 * by its code, and any code other than 0, 1 or 2 gives NONE, whose two strings are both the error
 * text.
 */
package com.dravera.ex.person_center.asset.address

import androidx.annotation.StringRes
import com.dravera.ex.R

enum class VerifyType(val requestParams: Int, @StringRes val titleRes: Int, @StringRes val desRes: Int) {
    NONE(0, R.string.error, R.string.error),
    Day30(1, R.string.key_assets_withdrawal_address_verify_30_days, R.string.key_assets_withdrawal_address_verify_expire),
    Forever(2, R.string.key_assets_withdrawal_permanent, R.string.key_assets_withdrawal_address_expire_no);

    companion object {
        fun findType(type: Int): VerifyType {
            return when (type) {
                NONE.requestParams -> NONE
                Day30.requestParams -> Day30
                Forever.requestParams -> Forever
                else -> NONE
            }
        }
    }
}
