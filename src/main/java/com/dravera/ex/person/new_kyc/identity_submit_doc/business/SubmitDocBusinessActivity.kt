/*
 * Collects a business-licence upload for KYC. open() packs six registration details into the
 * launching Intent, and onCreate copies them into fields and closes the screen when any is
 * missing. onGoClick then merges them with the uploaded picture URL into a parameter map for the
 * presenter's submitAllInfo. The overrides give the shared base screen one upload tip, one note,
 * the titles and the Business upload type. On success the screen returns RESULT_OK with a true
 * flag under RESULT_DATA_BUSINESS_SUBMIT.
 */
package com.dravera.ex.person.new_kyc.identity_submit_doc.business

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.person.new_kyc.identity_submit_doc.base.IdentitySubmitDocActivity
import com.dravera.ex.tools.bean.CountryBean
import com.ice.work.lib.base.CreatePresenter

/**
 * Business 提交资料的Activity
 */
@CreatePresenter(SubmitDocBusinessPresenter::class)
class SubmitDocBusinessActivity :
        IdentitySubmitDocActivity<ISubmitDocBusinessView, SubmitDocBusinessPresenter>(),
        ISubmitDocBusinessView {
    /**
     * Extra keys written by open() and read back in onCreate; both sides must use the same
     * constants, or the fields stay empty and the screen closes.
     */
    companion object {
        const val EXTRA_BUSINESS_NAME = "business_name"
        const val EXTRA_BUSINESS_NUMBER = "business_number"
        const val EXTRA_BUSINESS_DATE = "business_date"
        const val EXTRA_BUSINESS_ADDRESS = "business_address"
        const val EXTRA_BUSINESS_NATURE = "business_nature"
        const val EXTRA_BUSINESS_COUNTRY = "business_country"
        /**
         * Key of the boolean result extra set in onAllSubmitSuccess.
         */
        const val RESULT_DATA_BUSINESS_SUBMIT = "business_submit_status"

        /**
         * Starts the screen for a result with requestCode; country travels as an extra that
         * onCreate reads back with getSerializableExtra and type-checks.
         */
        fun open(activity: BaseActivity<*, *>, name: String, number: String, date: String, address: String, nature: String, country: CountryBean, requestCode: Int) {
            activity.goToActivity(
                    Intent(activity, SubmitDocBusinessActivity::class.java).apply {
                        putExtra(EXTRA_BUSINESS_NAME, name)
                        putExtra(EXTRA_BUSINESS_NUMBER, number)
                        putExtra(EXTRA_BUSINESS_DATE, date)
                        putExtra(EXTRA_BUSINESS_ADDRESS, address)
                        putExtra(EXTRA_BUSINESS_NATURE, nature)
                        putExtra(EXTRA_BUSINESS_COUNTRY, country)
                    },
                    requestCode
            )
        }
    }

    /**
     * These fields are filled once in onCreate; an empty string or a null country marks a missing
     * value that isValid rejects.
     */
    private var selfCurrentEntityName: String = ""              //实体名字
    private var selfCurrentRegistrationNumber: String = ""      //注册号码
    private var selfCurrentIncorporationDate: String = ""       //注册日期
    private var selfCurrentRegistrationAddress: String = ""     //注册地址
    private var selfCurrentBusinessNature: String = ""          //营业性质
    private var selfCurrentCountry: CountryBean? = null        //注册国家

    /**
     * Only one tip is returned, and only pic01Url is used when submitting.
     */
    override fun uploadItemTip(): MutableList<String> {
        return mutableListOf(getString(R.string.key_personal_click_to_upload))
    }

    override fun getUploadType(): UpLoadType {
        return UpLoadType.Business
    }

    override fun getNoteList(): List<String> {
        return mutableListOf(getString(R.string.key_personal_your_business_name))
    }

    override fun getSubTitleStr(): String {
        return getString(R.string.key_personal_upload_business_licence)
    }

    override fun getSubmitBtnStr(): String {
        return getString(R.string.key_personal_submit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string rather than null, so isValid treats it as
        // missing.
        selfCurrentEntityName = intent.getStringExtra(EXTRA_BUSINESS_NAME) ?: ""
        selfCurrentRegistrationNumber = intent.getStringExtra(EXTRA_BUSINESS_NUMBER) ?: ""
        selfCurrentIncorporationDate = intent.getStringExtra(EXTRA_BUSINESS_DATE) ?: ""
        selfCurrentRegistrationAddress = intent.getStringExtra(EXTRA_BUSINESS_ADDRESS) ?: ""
        selfCurrentBusinessNature = intent.getStringExtra(EXTRA_BUSINESS_NATURE) ?: ""
        (intent.getSerializableExtra(EXTRA_BUSINESS_COUNTRY))?.let {
            if (it is CountryBean) {
                selfCurrentCountry = it
            }
        }
        // isValid has already shown the error toast, so an incomplete launch just closes the
        // screen.
        if (!isValid()) {
            finishIt()
        }
    }

    private fun isValid(): Boolean {
        // Any empty text field or a missing country counts as an error; for example, a blank
        // address alone fails the whole check.
        val error = TextUtils.isEmpty(selfCurrentEntityName)
                || TextUtils.isEmpty(selfCurrentRegistrationNumber)
                || TextUtils.isEmpty(selfCurrentIncorporationDate)
                || TextUtils.isEmpty(selfCurrentRegistrationAddress)
                || TextUtils.isEmpty(selfCurrentBusinessNature)
                || selfCurrentCountry == null
        if (error) {
            showFailToastMsg(getString(R.string.error))
        }
        return !error
    }

    override fun onGoClick(pic01Url: String, pic02Url: String) {
        // The fields are checked again before sending; pic02Url is not used on this screen.
        if (TextUtils.isEmpty(pic01Url) || !isValid()) {
            showFailToastMsg(getString(R.string.error))
            return
        }

        // Keys are the server's form field names; the date goes out as business_create_at and the
        // nature as business_type.
        val params = mutableMapOf<String, String>()
        params["file"] = pic01Url
        params["business_address"] = selfCurrentRegistrationAddress
        params["business_name"] = selfCurrentEntityName
        params["business_number"] = selfCurrentRegistrationNumber
        params["business_create_at"] = selfCurrentIncorporationDate
        // The !! cannot throw here because isValid has just confirmed that the country is set.
        params["country_id"] = selfCurrentCountry!!.ID.toString()
        params["business_type"] = selfCurrentBusinessNature

        //提交所有信息
        mvpPresenter.submitAllInfo(params)
    }

    override fun onAllSubmitSuccess() {
        // The caller sees RESULT_OK together with the true flag under RESULT_DATA_BUSINESS_SUBMIT.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(RESULT_DATA_BUSINESS_SUBMIT, true)
        })
        finishIt()
    }

}
