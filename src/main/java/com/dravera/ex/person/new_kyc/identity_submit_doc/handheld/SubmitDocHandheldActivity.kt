/*
 * Collects a photo of the user holding their ID with a handwritten note, in one of two modes
 * chosen by how the screen is opened. The full open() passes identity details and the earlier
 * front and back document URLs, and onGoClick combines them with the new photo URL into a map for
 * submitAllInfo. The short open() only sets HANDHELD_UPGRADE; validation is then skipped and just
 * the photo goes to the presenter's upgradePerson. Both paths end in onAllSubmitSuccess, which
 * returns RESULT_OK with a true flag under HANDHELD_SUBMIT_RESULT.
 */
package com.dravera.ex.person.new_kyc.identity_submit_doc.handheld

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.person.new_kyc.identity_submit_doc.base.IdentitySubmitDocActivity
import com.dravera.ex.tools.bean.CountryBean
import com.ice.work.lib.base.CreatePresenter

/**
 * 手持身份信息的Activity
 */
@CreatePresenter(SubmitDocHandheldPresenter::class)
class SubmitDocHandheldActivity :
        IdentitySubmitDocActivity<ISubmitDocHandheldView, SubmitDocHandheldPresenter>(),
        ISubmitDocHandheldView {

    /**
     * Extra keys shared by the two open() overloads, onCreate and the result Intent.
     */
    companion object {
        const val HANDHELD_PIC01_URL = "handheld_pic01_url"  //存储是手持的Pic01Url的KEY
        const val HANDHELD_PIC02_URL = "handheld_pic02_url"  //存储是手持的Pic02Url的KEY
        const val HANDHELD_IS_PASSPORT = "handheld_is_passport"  //存储是否是护照的KEY
        const val HANDHELD_NUMBER = "handheld_number"        //身份证号码的KEY
        const val HANDHELD_LASTNAME = "handheld_lastname"    //姓的KEY
        const val HANDHELD_FIRSTNAME = "handheld_firstname"  //名的KEY
        const val HANDHELD_COUNTRY = "handheld_country"      //国家信息的KEY

        const val HANDHELD_SUBMIT_RESULT = "handheld_submit_result"  //存储最后 提交了KYC 的Key
        const val HANDHELD_UPGRADE = "handheld_upgrade"  //是 升级吗？

        /**
         * Full mode: an ID card needs both URLs, while a passport needs only pic01Url, as isValid
         * checks.
         */
        fun open(activity: BaseActivity<*, *>, pic01Url: String, pic02Url: String, isPassport: Boolean, country: CountryBean,
                 firstName: String, lastName: String, number: String, requestCode: Int) {
            activity.goToActivity(
                    Intent(activity, SubmitDocHandheldActivity::class.java).apply {
                        putExtra(HANDHELD_COUNTRY, country)            //国家信息
                        putExtra(HANDHELD_FIRSTNAME, firstName)        //名
                        putExtra(HANDHELD_LASTNAME, lastName)          //姓
                        putExtra(HANDHELD_NUMBER, number)              //身份证号码
                        putExtra(HANDHELD_PIC01_URL, pic01Url)         //证件 正面 URL
                        putExtra(HANDHELD_PIC02_URL, pic02Url)         //证件 反面 URL
                        putExtra(HANDHELD_IS_PASSPORT, isPassport)     //是否是护照
                    },
                    requestCode
            )
        }


        /**
         * Upgrade mode sets no identity extras, so every identity field keeps its default and only
         * the new photo is sent.
         */
        fun open(activity: BaseActivity<*, *>, requestCode: Int) {
            activity.goToActivity(
                    Intent(activity, SubmitDocHandheldActivity::class.java).apply {
                        putExtra(HANDHELD_UPGRADE, true)
                    },
                    requestCode
            )
        }
    }

    private var selfCurrentPic01Url: String = ""        //证件 正面 URL
    private var selfCurrentPic02Url: String = ""        //证件 反面 URL
    private var selfCurrentIsPassport: Boolean = false     //是否 选择了 护照
    private var selfCurrentCountry: CountryBean? = null    //国家信息
    private var selfCurrentNumberName: String = ""
    private var selfCurrentFirstName: String = ""
    private var selfCurrentLastName: String = ""

    /**
     * This is true only when the screen is opened through the two-argument open(), and it switches
     * both validation and submission.
     */
    private var selfCurrentUpgrade: Boolean = false

    override fun uploadItemTip(): MutableList<String> {
        return mutableListOf(
                getString(R.string.key_personal_kyc_handheld_photo_write_a_note)
                        + "\n"
                        + getString(R.string.key_personal_kyc_handheld_photo_hold_id_and_note)
        )
    }

    override fun getUploadType(): UpLoadType {
        return UpLoadType.PersonHand
    }

    override fun getNoteList(): MutableList<String> {
        // The first note is formatted with the logged-in user's id, or with the error text when no
        // user info is loaded.
        return mutableListOf(
                getString(R.string.key_personal_kyc_your_id_number, App.getApp().userInfo?.id ?: getString(R.string.error)),
                getString(R.string.key_personal_kyc_write_legibly_information),
                getString(R.string.key_personal_kyc_hold_both_in_hand)
        )
    }

    override fun getSubTitleStr(): String {
        return getString(R.string.key_personal_kyc_handheld_photo)
    }

    override fun getSubmitBtnStr(): String {
        return getString(R.string.key_personal_submit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This defaults to false when the extra is absent, which means the ID-card path.
        selfCurrentIsPassport = intent.getBooleanExtra(HANDHELD_IS_PASSPORT, selfCurrentIsPassport)
        selfCurrentPic01Url = intent.getStringExtra(HANDHELD_PIC01_URL) ?: ""
        selfCurrentPic02Url = intent.getStringExtra(HANDHELD_PIC02_URL) ?: ""
        selfCurrentNumberName = intent.getStringExtra(HANDHELD_NUMBER) ?: ""
        selfCurrentUpgrade = intent.getBooleanExtra(HANDHELD_UPGRADE, false)
        selfCurrentFirstName = intent.getStringExtra(HANDHELD_FIRSTNAME) ?: ""
        selfCurrentLastName = intent.getStringExtra(HANDHELD_LASTNAME) ?: ""

        (intent.getSerializableExtra(HANDHELD_COUNTRY))?.let {
            if (it is CountryBean) {
                selfCurrentCountry = it
            }
        }
        // isValid has already shown the error toast, so a full-mode launch with missing data
        // closes the screen.
        if (!isValid()) {
            finishIt()
        }
    }

    private fun isValid(): Boolean {
        // In upgrade mode this check always passes. Otherwise the names, number, country and front
        // URL are required, and the back URL is required only for a non-passport. For example, a
        // passport with an empty pic02Url passes, while an ID card with an empty pic02Url fails.
        val error = if(selfCurrentUpgrade)false else (TextUtils.isEmpty(selfCurrentFirstName)
                || TextUtils.isEmpty(selfCurrentLastName)
                || TextUtils.isEmpty(selfCurrentNumberName)
                || selfCurrentCountry == null
                || TextUtils.isEmpty(selfCurrentPic01Url)
                || (TextUtils.isEmpty(selfCurrentPic02Url) && !selfCurrentIsPassport))
        if (error) {
            showFailToastMsg(getString(R.string.error))
        }
        return !error
    }

    override fun onGoClick(pic01Url: String, pic02Url: String) {
        // The new handheld photo URL is required in both modes; pic02Url is not used.
        if (TextUtils.isEmpty(pic01Url) || !isValid()) {
            showFailToastMsg(getString(R.string.error))
            return
        }
        // An upgrade sends only the photo and returns before the full map is built.
        if (selfCurrentUpgrade) {
            mvpPresenter.upgradePerson(pic01Url)
            return
        }
        //开始组装提交服务器需要的数据
        val params = mutableMapOf<String, String>()
        // This is the photo uploaded on this screen; the document images come from the previous
        // step's extras.
        params["handheld_img"] = pic01Url

        // A passport sends its single image as passport_img, and an ID card sends front_img and
        // back_img from the two stored URLs.
        if (selfCurrentIsPassport) {           //选择了护照的情况
            params["personal_type"] = "passport"
            params["passport_img"] = selfCurrentPic01Url
        } else {
            params["personal_type"] = "id"
            params["front_img"] = selfCurrentPic01Url
            params["back_img"] = selfCurrentPic02Url
        }
        params["number"] = selfCurrentNumberName
        params["last_name"] = selfCurrentLastName
        params["first_name"] = selfCurrentFirstName
        // This line runs only outside upgrade mode, where isValid has required a country, so the
        // !! does not throw.
        params["country_id"] = selfCurrentCountry!!.ID.toString()

        //提交所有信息
        mvpPresenter.submitAllInfo(params)
    }

    /**
     * A successful upgrade reuses the same result path as a full submission, so the caller handles
     * both the same way.
     */
    override fun onSubmitUpgradeInfoSuccess() {
        onAllSubmitSuccess()
    }

    override fun onAllSubmitSuccess() {
        setResult(
                Activity.RESULT_OK,
                Intent().apply {
                    putExtra(HANDHELD_SUBMIT_RESULT, true)
                })
        finishIt()
    }

}
