/*
 * Internal withdrawal limit record whose constructor passes 0 as limited_reason to the base.
 */
package com.dravera.ex.data.limit

data class InternalWithdrawLimit(
    val internalWithdrawOther: String?
) : BaseKYCLimit(0)
