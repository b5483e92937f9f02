/*
 * Names the three operations that UserLimit.checkKycLimit can check a limit for.
 */
package com.dravera.ex.data.limit

// 限制类型
enum class LimitType {
    Deposit,
    Withdrawal,
    InternalWithdrawal
}
