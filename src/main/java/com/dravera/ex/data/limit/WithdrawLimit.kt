/*
 * Withdrawal limit record with a nullable string value; passes 0 as limited_reason.
 */
package com.dravera.ex.data.limit

data class WithdrawLimit(
    val withdrawOther: String?,
) : BaseKYCLimit(0)
