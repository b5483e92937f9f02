/*
 * Lists the two KYC limit states, keyed by the codes BaseKYCLimit matches.
 */
package com.dravera.ex.data.limit

// 1 是未提交(点击去实名认证)，2是审核中(点击去实名认证)
enum class KycLimitState(val typeValue: Int) {
    Unreviewed(1),
    UnderReview(2)
}
