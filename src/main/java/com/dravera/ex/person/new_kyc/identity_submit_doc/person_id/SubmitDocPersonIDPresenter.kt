/*
 * Uses the same URL as the passport presenter; the posted personal_type value is what tells the
 * two forms apart.
 */
package com.dravera.ex.person.new_kyc.identity_submit_doc.person_id

import com.dravera.ex.person.new_kyc.identity_submit_doc.base.IdentitySubmitDocPresenter
import com.dravera.ex.tools.utils.Constants

class SubmitDocPersonIDPresenter : IdentitySubmitDocPresenter<ISubmitDocPersonIDView>() {
  override fun getAllSubmitUrl() = Constants.URL_IDENTITY_CREATE_PERSONAL
}
