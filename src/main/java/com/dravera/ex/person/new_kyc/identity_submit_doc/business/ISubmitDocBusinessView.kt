/*
 * Marks the business submit-doc screen; it adds nothing to the shared view contract.
 */
package com.dravera.ex.person.new_kyc.identity_submit_doc.business

import com.dravera.ex.person.new_kyc.identity_submit_doc.base.IdentitySubmitDocView

interface ISubmitDocBusinessView : IdentitySubmitDocView {}
