/*
 * Collects a business entity's registration details and a country, then forwards them to the
 * document-upload step. The details are the name, registration number, incorporation date,
 * registered address and nature. Text edits, date picks and country changes all go through
 * onChange, which re-runs isValid and restyles the submit button, so the button's look follows the
 * form. Submit checks isValid again, then opens SubmitDocBusinessActivity under
 * REQUEST_CODE_BUSINESS_SUBMIT. When that step reports success, this screen returns RESULT_OK with
 * IDENTITY_SUBMIT_STATUS set to true and finishes. Theme colors are applied once in onCreate, from
 * the app's light/dark flag.
 */
package com.dravera.ex.person.new_kyc.identity_submit_business

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.select_country.SelectCountryActivity
import com.dravera.ex.person.new_kyc.identity_submit_doc.business.SubmitDocBusinessActivity
import com.dravera.ex.tools.bean.CountryBean
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.widget.dialog.bottom.custom.PickDateBottomDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil

import java.util.Locale

/**
 * The activity acts as its own view for NewIdentityBusinessPresenter and listens to input changes
 * from each MeetBaseInputView.
 */
@CreatePresenter(NewIdentityBusinessPresenter::class)
class NewIdentityBusinessActivity :
    SelectCountryActivity<INewIdentityBusinessView, NewIdentityBusinessPresenter>(),
    INewIdentityBusinessView, MeetBaseInputView.OnInputChange {
    private var ivCountryFlag: ImageView? = null
    private var tvCountryName: TextView? = null
    private var llSelectCountry: LinearLayout? = null
    private var etName: MeetBaseInputView? = null
    private var etRegistrationNumber: MeetBaseInputView? = null
    private var etDate: LinearLayout? = null
    private var etRegistrationAddress: MeetBaseInputView? = null
    private var etNature: MeetBaseInputView? = null
    private var bicTitle: BicTitle? = null
    private var tvNameFlag: TextView? = null
    private var tvNumberFlag: TextView? = null
    private var tvDateFlag: TextView? = null
    private var tvRegistrationFlag: TextView? = null
    private var tvNatureFlag: TextView? = null
    private var tvTutorial: TextView? = null
    private var tvSubmit: TextView? = null
    private var llBusinessParent: LinearLayout? = null

    /**
     * Chosen country; it stays null until onCurrentCountryChange runs, and isValid rejects the
     * form while it is null, which is what lets the submit handler unwrap it.
     */
    private var identityCountryBean: CountryBean? = null
    override fun getContentLayout(): Int {
        return R.layout.activity_new_identity_business
    }

    /**
     * Every view is looked up before any listener or theme call, because those steps act only on
     * views that are non-null.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        llSelectCountry = findViewById<LinearLayout>(R.id.ll_select_country)
        llBusinessParent = findViewById<LinearLayout>(R.id.ll_business_parent)
        ivCountryFlag = findViewById<ImageView>(R.id.iv_national_flag)
        tvCountryName = findViewById<TextView>(R.id.tv_country_name)

        bicTitle = findViewById<BicTitle>(R.id.bic_title)
        tvNameFlag = findViewById<TextView>(R.id.tv_name_flag)
        tvNumberFlag = findViewById<TextView>(R.id.tv_number_flag)
        tvDateFlag = findViewById<TextView>(R.id.tv_date_falg)
        tvRegistrationFlag = findViewById<TextView>(R.id.tv_registration_flag)
        tvNatureFlag = findViewById<TextView>(R.id.tv_nature_flag)

        etDate = findViewById<LinearLayout>(R.id.ll_date)
        etName = findViewById<MeetBaseInputView>(R.id.et_name)
        etRegistrationNumber = findViewById<MeetBaseInputView>(R.id.et_register_number)
        tvDate = findViewById<TextView>(R.id.tv_incorporation_date)
        etRegistrationAddress = findViewById<MeetBaseInputView>(R.id.et_register_address)
        etNature = findViewById<MeetBaseInputView>(R.id.et_nature)
        tvSubmit = findViewById<TextView>(R.id.tv_submit)
        tvTutorial = findViewById<TextView>(R.id.tv_tutorial)
        // Each text field reports edits to onChange, keeping the submit button's look current.
        if (etName != null) etName!!.setOnInputChangeListener(this)
        if (etRegistrationNumber != null) etRegistrationNumber!!.setOnInputChangeListener(
            this
        )
        if (etRegistrationAddress != null) etRegistrationAddress!!.setOnInputChangeListener(
            this
        )
        if (etNature != null) etNature!!.setOnInputChangeListener(this)

        if (tvSubmit != null) tvSubmit!!.setOnClickListener(View.OnClickListener { view: View? ->
            if (!isValid()) {
                showFailToastMsg(getString(R.string.error))
                return@OnClickListener
            }
            val name: String = getEntityName()
            val registration: String = getRegistrationNumber()
            val registrationDate: String = getDate()
            val address: String = getRegistrationAddress()
            val nature: String = getNature()

            // The five values and the chosen country go to the document step, and its reply is
            // matched in onActivityResult by REQUEST_CODE_BUSINESS_SUBMIT.
            SubmitDocBusinessActivity.open(
                this@NewIdentityBusinessActivity,
                name,
                registration,
                registrationDate,
                address,
                nature,
                identityCountryBean!!,
                REQUEST_CODE_BUSINESS_SUBMIT
            )
        })
        if (llSelectCountry != null) llSelectCountry!!.setOnClickListener(View.OnClickListener { v: View? ->
            toSelectActivity()
        })

        if (etDate != null) etDate!!.setOnClickListener(View.OnClickListener { view: View? ->
            if (null == pickDate) {
                pickDate = PickDateBottomDialog(
                    this@NewIdentityBusinessActivity,
                    object : PickDateBottomDialog.PickDataListener {
                        public override fun showToast(msg: String) {
                            showFailToastMsg(msg)
                        }

                        // Stores the picked string as the value getDate returns and shows it. It
                        // then switches tvDate from the assist color set in reloadTheme to black
                        // in light theme or white in dark theme, and re-runs validation.
                        public override fun onPick(date: String) {
                            currentPickData = date
                            if (tvDate != null) tvDate!!.setText(date)
                            if (tvDate != null) {
                                val blackOrWhite: Int = if (App.getApp().isLight)
                                    R.color.bic_black_color
                                else R.color.bic_white_color
                                tvDate!!.setTextColor(
                                    ContextCompat.getColor(
                                        this@NewIdentityBusinessActivity,
                                        blackOrWhite
                                    )
                                )
                            }
                            onChange("")
                        }
                    })
            }
            if (null != pickDate) pickDate!!.show()
        })

        // The theme is applied after every view is found, since reloadTheme touches most of them.
        reloadTheme()
        requestAll()
    }

    /**
     * Picks colors from App.getApp().isLight. Flag labels get deep grey on light and light grey on
     * dark, while the tutorial and date text get the reverse pairing. The input views theme
     * themselves through setTheme.
     */
    private fun reloadTheme() {
        val isLight: Boolean = App.getApp().isLight
        // A 6dp value is passed to setFillViewRadio for the country row; the date row below gets
        // 8dp.
        val space: Int = ScreenUtil.dpToPx(App.getContext(), 6f)
        val numberBg: Int =
            if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark


        val textColor: Int = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        val flagColor: Int = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
        )
        val assist: Int = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color
        )

        BgColorUtil.setViewBgColor(App.getContext(), llBusinessParent, isLight)
        if (tvCountryName != null) tvCountryName!!.setTextColor(textColor)
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), llSelectCountry, numberBg, space)


        if (tvNameFlag != null) tvNameFlag!!.setTextColor(flagColor)
        if (tvNumberFlag != null) tvNumberFlag!!.setTextColor(flagColor)
        if (tvDateFlag != null) tvDateFlag!!.setTextColor(flagColor)
        if (tvRegistrationFlag != null) tvRegistrationFlag!!.setTextColor(flagColor)
        if (tvNatureFlag != null) tvNatureFlag!!.setTextColor(flagColor)
        if (tvTutorial != null) tvTutorial!!.setTextColor(assist)
        if (etName != null) etName!!.setTheme(isLight)
        if (etRegistrationNumber != null) etRegistrationNumber!!.setTheme(isLight)
        if (tvDate != null) tvDate!!.setTextColor(assist)
        if (etRegistrationAddress != null) etRegistrationAddress!!.setTheme(isLight)
        if (etNature != null) etNature!!.setTheme(isLight)
        if (etNature != null) etNature!!.setTheme(isLight)


        ShapeUtil.getInstance().setFillViewRadio(
            context, etDate,
            if (isLight) R.color.bic_input_bg_color_light
            else R.color.bic_input_bg_color_dark,
            com.ice.work.lib.utils.ScreenUtil.dip2px(context, 8f)
        )
        // Submit starts in its invalid look; onChange updates it as fields are filled.
        BgColorUtil.updateSubmitUI(App.getContext(), tvSubmit, false)
    }

    /**
     * The text getters return an empty string when a view or its content is missing, so isValid
     * treats that field as unfilled.
     */
    private fun getEntityName(): String {
        return etName?.content ?: ""
    }

    private fun getRegistrationNumber(): String {
        return etRegistrationNumber?.content ?: ""
    }

    /**
     * The picked date starts empty, so the form is invalid until a date is chosen.
     */
    var currentPickData: String? = ""
    private var tvDate: TextView? = null

    private var pickDate: PickDateBottomDialog? = null
    private fun getDate(): String {
        return currentPickData!!
    }

    private fun getRegistrationAddress(): String {
        return etRegistrationAddress?.content ?: ""
    }

    private fun getNature(): String {
        return etNature?.content ?: ""
    }

    override fun isMvpEnabled(): Boolean = true

    /**
     * All five values must be non-empty and a country chosen, and the first failing check returns
     * false. For example, with every field filled but no country picked, only the last check fails
     * and the method returns false.
     */
    private fun isValid(): Boolean {
        if (TextUtils.isEmpty(getEntityName())) return false
        if (TextUtils.isEmpty(getRegistrationNumber())) return false
        if (TextUtils.isEmpty(getDate())) return false
        if (TextUtils.isEmpty(getRegistrationAddress())) return false
        if (TextUtils.isEmpty(getNature())) return false
        if (null == identityCountryBean) return false
        return true
    }

    /**
     * The content argument is ignored: any change re-checks the whole form, which is why the
     * picker and country callbacks pass an empty string.
     */
    override fun onChange(content: String) {
        BgColorUtil.updateSubmitUI(App.getContext(), tvSubmit, isValid())
    }

    /**
     * Only an OK reply that carries data, matches the submit request code and has
     * business_submit_status set to true closes this screen; any other outcome leaves the form
     * open for another attempt.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && null != data) {
            if (requestCode == REQUEST_CODE_BUSINESS_SUBMIT) {
                if (data.getBooleanExtra("business_submit_status", false)) {
                    setResult()
                }
            }
        }
    }

    /**
     * Reports success to the opener through IDENTITY_SUBMIT_STATUS, then closes this screen.
     */
    private fun setResult() {
        val intent: Intent = Intent().putExtra(IDENTITY_SUBMIT_STATUS, true)
        setResult(RESULT_OK, intent)
        finishIt()
    }

    /**
     * Stores the country for validation and submission and loads its flag image, looked up by the
     * lowercased code and cropped to a circle. It then shows the Chinese or English name followed
     * by the area code in parentheses, and re-validates.
     */
    public override fun onCurrentCountryChange(currentCountry: CountryBean) {
        identityCountryBean = currentCountry
        if (null != ivCountryFlag) {
            Glide.with(this)
                .load("https://cdn.example/flags_png/" + currentCountry.code.lowercase(Locale.getDefault()) + ".png")
                .apply(RequestOptions.circleCropTransform())
                .into(ivCountryFlag!!)
        }
        if (null != tvCountryName) {
            tvCountryName!!.text = StringUtil.getInstance()
                .plus(
                    if (App.getApp().languageType.currentIsZH())
                        currentCountry.name_cn
                    else
                        currentCountry.name_en,
                    StringUtil.getInstance().addParenthesis(currentCountry.area_code)
                )
        }
        onChange("")
    }

    /**
     * Dismisses a date dialog that is still showing before the activity is destroyed.
     */
    protected override fun onDestroy() {
        if (null != pickDate && pickDate!!.isShowing) {
            pickDate!!.dismiss()
        }
        super.onDestroy()
    }

    /**
     * Request code used to start the document step and to recognise its reply in onActivityResult.
     */
    val REQUEST_CODE_BUSINESS_SUBMIT = 2832

    companion object {
        /**
         * Starts this screen through the caller's goToActivity with the given requestCode; on
         * success the returned intent carries IDENTITY_SUBMIT_STATUS.
         */
        fun open(activity: BaseActivity<*, *>, requestCode: Int) {
            val intent: Intent = Intent(activity, NewIdentityBusinessActivity::class.java)
            activity.goToActivity(intent, requestCode)
        }

        /**
         * Result extra key that setResult sets to true once the business submission has succeeded.
         */
        const val IDENTITY_SUBMIT_STATUS = "submit_status"
    }
}
