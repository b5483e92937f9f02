/*
 * Gson target for the identity status response; info holds the numeric status, remark, steps and
 * enterprise flag that MePresenter copies.
 */
package com.dravera.ex.person.new_kyc

data class IdentityData(
    val info: IdentityInfoData,
    val images: List<IdentityImageData>
) {

    data class IdentityInfoData(
        val status: Int,
        val remark: String,
        val step: Int,
        val user_identity_status: Int,
        val user_identity_step: Int,
        val is_business: Int
    )

    data class IdentityImageData(
        val type: Int
    )
}
