/*
 * Holds an account's identity verification state, built by MePresenter from the server response.
 * The raw step and enterprise ints stay private. They are exposed only through the derived level,
 * reviewStep and isBusiness properties, which are recomputed on every read.
 */
package com.dravera.ex.person.new_kyc

import androidx.annotation.StringRes
import com.dravera.ex.R
import java.io.Serializable

data class IdentityVerificationData(
    var status: IdentityStatus, // 普通账户状态
    val remark: String, // 审核失败的备注理由
    private val step: Int, // 操作审核依赖步骤
    private val user_identity_status: Int,  // 企业账户状态
    private val user_identity_step: Int,
    private val is_business: Int // 0普通验证  1企业验证
) : Serializable {

    val level: VerificationLevel
        get() {
            // Reads user_identity_step, not step: 0 gives UnVerified, 1 PrimaryVerified, 2
            // AdvancedVerified, and anything else ERROR.
            return if (user_identity_step == VerificationLevel.UnVerified.step) VerificationLevel.UnVerified
            else if (user_identity_step == VerificationLevel.PrimaryVerified.step) VerificationLevel.PrimaryVerified
            else if (user_identity_step == VerificationLevel.AdvancedVerified.step) VerificationLevel.AdvancedVerified
            else VerificationLevel.ERROR
        }

    val reviewStep: ReviewingStep
        get() {
            // A step of 1 gives Primary and 2 gives Advanced; any other value, including 0, gives
            // ERROR.
            return if (step == ReviewingStep.Primary.step) ReviewingStep.Primary
            else if (step == ReviewingStep.Advanced.step) ReviewingStep.Advanced
            else ReviewingStep.ERROR
        }

    val isBusiness: Boolean get() {
        // Only exactly 1 counts as business; 0 or any other value is false.
        return is_business == 1
    }

    enum class VerificationLevel(val step: Int, @StringRes val showLevelRes: Int) {
        UnVerified(0, R.string.key_personal_kyc_level_1_unverified),
        PrimaryVerified(1, R.string.key_personal_kyc_primary_verification),
        AdvancedVerified(2, R.string.key_personal_kyc_level_3_advanced_verification),
        /**
         * The getters never compare against 999; ERROR is reached only through their final else.
         */
        ERROR(999, R.string.error)
    }

    enum class ReviewingStep(val step: Int) {
        Primary(1), // 初级
        Advanced(2), // 高级
        ERROR(999)
    }
}
