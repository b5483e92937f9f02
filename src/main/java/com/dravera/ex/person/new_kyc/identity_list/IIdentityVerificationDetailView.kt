/*
 * A view contract whose single callback, onIdentityStatus, hands IdentityVerificationData to the
 * view.
 */
package com.dravera.ex.person.new_kyc.identity_list

import com.dravera.ex.person.new_kyc.IdentityVerificationData
import com.ice.work.lib.base.IViewBase

interface IIdentityVerificationDetailView : IViewBase {
    fun onIdentityStatus(data: IdentityVerificationData)
}
