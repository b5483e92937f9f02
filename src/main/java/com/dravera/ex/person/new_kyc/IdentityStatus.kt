/*
 * Maps the server's numeric identity status to an enum carrying a display string resource.
 */
package com.dravera.ex.person.new_kyc

import androidx.annotation.StringRes
import com.dravera.ex.R

enum class IdentityStatus(
    val value: Int,
    @StringRes val statusRes: Int
) {
    /**
     * Normal and Submit share the unverified label, so both look the same on screen.
     */
    Normal(0, R.string.key_personal_unverified),
    Submit(1, R.string.key_personal_unverified),
    Success(2, R.string.key_personal_verified),
    Refuse(3, R.string.key_common_failed),
    ReviewIng(4, R.string.key_personal_under_review);

    companion object {
        /**
         * Compares each constant's value in turn. For example, 3 returns Refuse, while -1 or 5
         * fall through to Normal.
         */
        fun getStatusById(selfValue: Int): IdentityStatus {
            return if (selfValue == Normal.value) Normal
            else if (selfValue == Submit.value) Submit
            else if (selfValue == Success.value) Success
            else if (selfValue == Refuse.value) Refuse
            else if (selfValue == ReviewIng.value) ReviewIng
            else Normal
        }
    }
}
