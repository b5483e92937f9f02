/*
 * View contract for the handheld screen, adding a callback for a finished upgrade submission.
 */
package com.dravera.ex.person.new_kyc.identity_submit_doc.handheld

import com.dravera.ex.person.new_kyc.identity_submit_doc.base.IdentitySubmitDocView

interface ISubmitDocHandheldView : IdentitySubmitDocView {
    fun onSubmitUpgradeInfoSuccess()
}
