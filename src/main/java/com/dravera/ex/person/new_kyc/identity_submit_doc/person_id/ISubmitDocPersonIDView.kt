/*
 * View contract for the ID screen; it adds nothing to IdentitySubmitDocView.
 */
package com.dravera.ex.person.new_kyc.identity_submit_doc.person_id

import com.dravera.ex.person.new_kyc.identity_submit_doc.base.IdentitySubmitDocView

interface ISubmitDocPersonIDView : IdentitySubmitDocView
