/*
 * Deposit limit record with a nullable numeric value; passes 0 as limited_reason.
 */
package com.dravera.ex.data.limit

data class RechargeLimit(
    val rechargeOther: Double?,
) : BaseKYCLimit(0)
