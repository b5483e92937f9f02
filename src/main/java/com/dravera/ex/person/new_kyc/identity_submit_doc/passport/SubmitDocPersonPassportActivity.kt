/*
 * Collects a passport front-page photo for a person identity check, using the first name, last
 * name, number and country handed in by the caller. open packs these details into intent extras,
 * and onCreate reads them back, closing the screen at once if any is empty or missing. On submit,
 * onGoClick goes one of two ways. In advanced mode it forwards the photo URLs and details to
 * SubmitDocHandheldActivity for a further step. Otherwise it posts a form map through the
 * presenter. When the handheld step reports success, onActivityResult calls onAllSubmitSuccess,
 * which returns RESULT_OK with PERSON_PASSPORT_SUBMIT_RESULT set to true.
 */
package com.dravera.ex.person.new_kyc.identity_submit_doc.passport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.person.new_kyc.identity_submit_doc.base.IdentitySubmitDocActivity
import com.dravera.ex.person.new_kyc.identity_submit_doc.handheld.SubmitDocHandheldActivity
import com.dravera.ex.tools.bean.CountryBean
import com.ice.work.lib.base.CreatePresenter

/**
 * mvpPresenter, used in onGoClick, is typed as this presenter class, which supplies the submit
 * URL.
 */
@CreatePresenter(SubmitDocPersonPassportPresenter::class)
class SubmitDocPersonPassportActivity : IdentitySubmitDocActivity<ISubmitDocPersonPassportView, SubmitDocPersonPassportPresenter>(),
    ISubmitDocPersonPassportView {
  /**
   * Extra keys shared by open, onCreate and the result intent; if a key is changed on only one
   * side, onCreate reads empty values and closes the screen.
   */
  companion object {
    const val PERSON_PASSPORT_ADVANCED = "person_passport_advanced"
    const val PERSON_PASSPORT_COUNTRY = "person_passport_country"
    const val PERSON_PASSPORT_FIRSTNAME = "person_passport_firstname"
    const val PERSON_PASSPORT_LASTNAME = "person_passport_lastname"
    const val PERSON_PASSPORT_NUMBER = "person_passport_number"
    const val PERSON_PASSPORT_SUBMIT_RESULT = "person_passport_submit_result"

    /**
     * Starts this screen for a result under requestCode; empty names or number make the new screen
     * close itself in onCreate.
     */
    fun open(activity: BaseActivity<*, *>, country: CountryBean, firstName: String, lastName: String, number: String, advanced: Boolean, requestCode: Int) {
      with(Intent(activity, SubmitDocPersonPassportActivity::class.java)) {
        putExtra(PERSON_PASSPORT_ADVANCED, advanced)
        putExtra(PERSON_PASSPORT_COUNTRY, country)
        putExtra(PERSON_PASSPORT_FIRSTNAME, firstName)
        putExtra(PERSON_PASSPORT_LASTNAME, lastName)
        putExtra(PERSON_PASSPORT_NUMBER, number)
        activity.goToActivity(this, requestCode)
      }
    }
  }

  /**
   * Filled from intent extras in onCreate; the empty and null defaults are exactly what isValid
   * rejects.
   */
  private var selfAdvanced = false
  private var selfCurrentCountry: CountryBean? = null
  private var selfCurrentFirstName: String = ""
  private var selfCurrentLastName: String = ""
  private var selfCurrentNumberName: String = ""

  /**
   * A single upload slot, the front page, so onGoClick requires only pic01Url.
   */
  override fun uploadItemTip() = mutableListOf(getString(R.string.key_personal_kyc_upload_front_page_passport))

  override fun getUploadType() = UpLoadType.PersonPassport

  override fun getSubTitleStr(): String = getString(R.string.key_personal_upload_your_passport)

  /**
   * Reads Next in advanced mode because the handheld screen follows, and Submit otherwise.
   */
  override fun getSubmitBtnStr(): String = getString(if (selfAdvanced) R.string.key_common_next else R.string.key_personal_submit)

  /**
   * pic02Url is not checked here; it is forwarded to the handheld step but left out of the direct
   * post.
   */
  override fun onGoClick(pic01Url: String, pic02Url: String) {
    if (TextUtils.isEmpty(pic01Url) || !isValid()) {
      showFailToastMsg(getString(R.string.error))
      return
    }

    if (selfAdvanced) {
      // The !! on country holds because isValid just confirmed it is non-null; the boolean
      // argument is true here and false on the ID screen.
      SubmitDocHandheldActivity.open(this, pic01Url, pic02Url, true, selfCurrentCountry!!, selfCurrentFirstName, selfCurrentLastName, selfCurrentNumberName, REQUEST_CODE_POST_HANDHELD)
    } else {
      // Direct path form; for example, a country whose ID is 12 is sent as country_id "12".
      val postData = mutableMapOf<String, String>()
      postData["passport_img"] = pic01Url
      postData["personal_type"] = "passport"
      postData["number"] = selfCurrentNumberName
      postData["last_name"] = selfCurrentLastName
      postData["first_name"] = selfCurrentFirstName
      postData["country_id"] = "${selfCurrentCountry!!.ID}"
      mvpPresenter.submitAllInfo(postData)
    }
  }

  override fun getNoteList(): MutableList<String> = mutableListOf(getString(R.string.key_personal_make_sure_your_passport_number_clear))

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // A missing advanced extra keeps the default false.
    selfAdvanced = intent.getBooleanExtra(PERSON_PASSPORT_ADVANCED, selfAdvanced)
    selfCurrentFirstName = intent.getStringExtra(PERSON_PASSPORT_FIRSTNAME) ?: ""
    selfCurrentLastName = intent.getStringExtra(PERSON_PASSPORT_LASTNAME) ?: ""
    selfCurrentNumberName = intent.getStringExtra(PERSON_PASSPORT_NUMBER) ?: ""
    (intent.getSerializableExtra(PERSON_PASSPORT_COUNTRY) as? CountryBean)?.let {
      selfCurrentCountry = it
    }

    // isValid has already shown the error toast, so the screen just closes.
    if (!isValid()) {
      finishIt()
    }
  }

  /**
   * Returns true only when both names, the number and the country are present; when it fails, it
   * also shows the error toast.
   */
  private fun isValid(): Boolean {
    val inValid = TextUtils.isEmpty(selfCurrentFirstName) || TextUtils.isEmpty(selfCurrentLastName) || TextUtils.isEmpty(selfCurrentNumberName) || selfCurrentCountry == null
    if (inValid) {
      showFailToastMsg(getString(R.string.error))
    }
    return !inValid
  }

  /**
   * Compared with requestCode in onActivityResult to pick out the handheld screen's reply.
   */
  private val REQUEST_CODE_POST_HANDHELD = 2342
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // Only RESULT_OK with data whose HANDHELD_SUBMIT_RESULT is true counts; a cancel or a false
    // flag leaves this screen open for another try.
    if (requestCode == REQUEST_CODE_POST_HANDHELD && resultCode == Activity.RESULT_OK && data != null) {
      if (data.getBooleanExtra(SubmitDocHandheldActivity.HANDHELD_SUBMIT_RESULT, false)) {
        onAllSubmitSuccess()
      }
    }
  }

  /**
   * Reports success to the caller of open and closes the screen; it is also reached from the
   * handheld result above.
   */
  override fun onAllSubmitSuccess() {
    with(Intent()) {
      putExtra(PERSON_PASSPORT_SUBMIT_RESULT, true)
      setResult(Activity.RESULT_OK, this)
      finishIt()
    }
  }
}
