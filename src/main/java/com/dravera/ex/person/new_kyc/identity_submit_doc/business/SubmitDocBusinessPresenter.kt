/*
 * Supplies the business-create endpoint to the shared submit-doc presenter, which performs the
 * submitAllInfo request.
 */
package com.dravera.ex.person.new_kyc.identity_submit_doc.business

import com.dravera.ex.person.new_kyc.identity_submit_doc.base.IdentitySubmitDocPresenter
import com.dravera.ex.tools.utils.Constants

class SubmitDocBusinessPresenter : IdentitySubmitDocPresenter<ISubmitDocBusinessView>() {
    override fun getAllSubmitUrl(): String {
        return Constants.URL_IDENTITY_CREATE_BUSINESS
    }
}
