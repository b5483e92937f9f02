/*
 * View contract for the passport screen; it adds nothing to IdentitySubmitDocView.
 */
package com.dravera.ex.person.new_kyc.identity_submit_doc.passport

import com.dravera.ex.person.new_kyc.identity_submit_doc.base.IdentitySubmitDocView

interface ISubmitDocPersonPassportView : IdentitySubmitDocView
