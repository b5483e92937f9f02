/*
 * Maps a nullable limited_reason code onto a KycLimitState for subclasses to share.
 */
package com.dravera.ex.data.limit

open class BaseKYCLimit(
    val limited_reason: Int?
) {
    fun getKycLimitState(): KycLimitState? {
        // Null, 0 or any other unmatched code returns null.
        return when (limited_reason) {
            KycLimitState.UnderReview.typeValue -> KycLimitState.UnderReview
            KycLimitState.Unreviewed.typeValue -> KycLimitState.Unreviewed
            else -> null
        }
    }
}
