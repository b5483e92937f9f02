/*
 * Presenter for the passport screen; it supplies only the personal create URL used for submitting
 * the form.
 */
package com.dravera.ex.person.new_kyc.identity_submit_doc.passport

import com.dravera.ex.person.new_kyc.identity_submit_doc.base.IdentitySubmitDocPresenter
import com.dravera.ex.tools.utils.Constants

class SubmitDocPersonPassportPresenter : IdentitySubmitDocPresenter<ISubmitDocPersonPassportView>() {
  override fun getAllSubmitUrl() = Constants.URL_IDENTITY_CREATE_PERSONAL
}
