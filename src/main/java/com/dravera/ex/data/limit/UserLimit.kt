/*
 * Groups the nullable internal withdrawal, deposit and withdrawal limit records and answers login
 * and KYC limit queries from them.
 */
package com.dravera.ex.data.limit

class UserLimit(
    val internal_withdraw_status: InternalWithdrawLimit?,
    val recharge_status: RechargeLimit?,
    val withdraw_status: WithdrawLimit?
) {

    // true为需要登录限制
    fun getLoginLimit(): Boolean {
        // Only the first non-null record is checked, in the order internal withdrawal, withdrawal,
        // deposit; for example, an internal record with reason 2 returns false even when
        // withdraw_status has 1.
        if (internal_withdraw_status != null) {
            return internal_withdraw_status.limited_reason == 1
        } else if (withdraw_status != null) {
            return withdraw_status.limited_reason == 1
        } else if (recharge_status != null) {
            return recharge_status.limited_reason == 1
        }
        return false
    }

    // null是无需限制, 1是未提交(点击去实名认证)，2是审核中(点击去实名认证)
    fun checkKycLimit(type: LimitType): KycLimitState? {
        // Each LimitType reads only its own record, and a null record yields null.
        return when (type) {
            LimitType.Deposit -> {
                recharge_status?.getKycLimitState()
            }
            LimitType.Withdrawal -> {
                withdraw_status?.getKycLimitState()
            }
            LimitType.InternalWithdrawal -> {
                internal_withdraw_status?.getKycLimitState()
            }
        }
    }
}
