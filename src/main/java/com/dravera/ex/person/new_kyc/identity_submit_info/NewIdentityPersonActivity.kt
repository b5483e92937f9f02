/*
 * Collects a person's identity details (document type, issuing country, first name, last name and
 * ID number) and then opens the matching document-upload screen. The country arrives from the
 * inherited selection flow through onCurrentCountryChange, and the type comes from a bottom picker
 * that sets currentIdType. Every input change and every country change goes through onChange,
 * which restyles the submit button from isValid. onSubmit checks the fields again and opens the
 * ID-card or passport screen with its own request code. onActivityResult then reads that screen's
 * boolean extra and, when it is true, returns RESULT_OK with IDENTITY_SUBMIT_STATUS to the opener.
 */
package com.dravera.ex.person.new_kyc.identity_submit_info

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.select_country.SelectCountryActivity
import com.dravera.ex.person.new_kyc.identity_submit_doc.passport.SubmitDocPersonPassportActivity
import com.dravera.ex.person.new_kyc.identity_submit_doc.person_id.SubmitDocPersonIDActivity
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.tools.bean.CountryBean
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.LanguageType
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.widget.dialog.bottom.unify.select.ChangeTypeSelectBottomDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil
import java.util.Locale

@CreatePresenter(NewIdentityPersonPresenter::class)
class NewIdentityPersonActivity : SelectCountryActivity<INewIdentityPersonView, NewIdentityPersonPresenter>(), INewIdentityPersonView, MeetBaseInputView.OnInputChange {

    companion object {
        /**
         * Intent extra key for the advanced flag, which onCreate reads and onSubmit forwards to
         * both document screens.
         */
        const val IDENTITY_ADVANCED = "advanced"
        /**
         * Result extra key, set to true only in setResult.
         */
        const val IDENTITY_SUBMIT_STATUS="submit_status"

        /**
         * Starts the screen for a result with the caller's requestCode; the advanced flag is
         * stored under IDENTITY_ADVANCED.
         */
        fun open(activity: BaseActivity<*, *>, advanced:Boolean, requestCode: Int) {
            activity.goToActivity(Intent(activity, NewIdentityPersonActivity::class.java).apply {
                putExtra(IDENTITY_ADVANCED, advanced)
            }, requestCode)
        }
    }

    /**
     * These label views are only recoloured, by reloadTheme.
     */
    private var tvTypeFlag: TextView? = null
    private var tvCountryFlag: TextView? = null
    private var tvLastNameFlag: TextView? = null
    private var tvFirstNameFlag: TextView? = null
    private var tvNumberFlag: TextView? = null
    private var ivCountryFlag: ImageView? = null
    private var tvCountryName: TextView? = null
    private var llIdentityParent:LinearLayout?=null
    private var etLastName: MeetBaseInputView? = null
    private var etFirstName: MeetBaseInputView? = null
    private var etIdNumber: MeetBaseInputView? = null
    private var bicTitle: BicTitle? = null
    private var tvIdType:TextView?=null
    private var llIdType:LinearLayout?=null

    private var llSelectCountry:LinearLayout?=null
    private var tvSubmit:TextView?=null
    private var tvTutorial:TextView?=null

    /**
     * Picker over idType; the index of the chosen row becomes currentIdType.
     */
    private var selectFilterPopup: ChangeTypeSelectBottomDialog<String>?=null
    /**
     * Order matters: index 0 is the ID card and index 1 is the passport, which matches the two
     * branches in onSubmit.
     */
    private val idType= mutableListOf<String>()

    /**
     * Assigned only in onCurrentCountryChange; while it is null, isValid stays false and onSubmit
     * shows the error toast.
     */
    private var identityCountryBean:CountryBean?=null
    /**
     * -1 means no type has been picked yet, and both isValid and onSubmit reject it.
     */
    private var currentIdType:Int=-1
    private var advancedIdentity = false
    /**
     * The two request codes tell the document screens apart in onActivityResult.
     */
    private val REQUEST_CODE_ID=234
    private val REQUEST_CODE_PASSPORT=235



    override fun getContentLayout(): Int {
        return R.layout.activity_new_identity_person
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra keeps the default of false.
        advancedIdentity = intent.getBooleanExtra(IDENTITY_ADVANCED, advancedIdentity)
        ivCountryFlag = findViewById(R.id.iv_national_flag)
        bicTitle = findViewById(R.id.bic_title)
        tvCountryName = findViewById(R.id.tv_country_name)
        llIdentityParent=findViewById(R.id.ll_identity_parent)
        etIdNumber = findViewById(R.id.et_id)
        etLastName = findViewById(R.id.et_last_name)
        etFirstName = findViewById(R.id.et_first_name)
        tvIdType = findViewById(R.id.tv_id_type)
        tvTypeFlag=findViewById(R.id.tv_type_flag)
        tvCountryFlag=findViewById(R.id.tv_country_flag)
        tvLastNameFlag=findViewById(R.id.tv_last_name_flag)
        tvFirstNameFlag=findViewById(R.id.tv_first_name_flag)
        tvNumberFlag=findViewById(R.id.tv_number_flag)
        llIdType = findViewById(R.id.ll_id_type)
        llSelectCountry=findViewById(R.id.ll_select_country)
        tvSubmit=findViewById(R.id.tv_submit)
        tvTutorial=findViewById(R.id.tv_tutorial)
        tvSubmit?.setOnClickListener { onSubmit() }
        llSelectCountry?.setOnClickListener { toSelectActivity() }
        // The lambda reads selectFilterPopup when clicked, after the assignment further down has
        // run.
        llIdType?.setOnClickListener { selectFilterPopup?.show() }
        // Typing in any of the three inputs calls onChange, which refreshes the submit button.
        etIdNumber?.setOnInputChangeListener(this)
        etLastName?.setOnInputChangeListener(this)
        etFirstName?.setOnInputChangeListener(this)

        // Added in this order so that list positions 0 and 1 line up with the when branches in
        // onSubmit.
        idType.add(getString(R.string.key_personal_id_card))
        idType.add(getString(R.string.key_personal_passport))

        selectFilterPopup= ChangeTypeSelectBottomDialog(this,object :ChangeTypeSelectBottomDialog.ChangeTypeSelectListener<String>{
            override fun itemShowStr(data: String): String {
                return data
            }

            override fun onSelectDialogChange(isShow: Boolean) {
                super.onSelectDialogChange(isShow)
            }

            // Stores the chosen index and switches the label from the hint colour set by
            // reloadTheme to the title colour. It then clears all three inputs, so text typed for
            // one document type is not carried over to the other.
            override fun onItemSelected(data: String, pos: Int) {
                currentIdType=pos
                tvIdType?.setTextColor(ContextCompat.getColor(App.getContext(),if(App.getApp().getIsLight()) R.color.bic_text_color_light else R.color.bic_text_color_dark))
                tvIdType?.text=idType[currentIdType]
                etLastName?.setEditTextContent("")
                etFirstName?.setEditTextContent("")
                etIdNumber?.setEditTextContent("")
            }
        }).apply {
            addAllList(idType)
        }

        // Builds the help line; only the tutorial phrase inside it is tinted and clickable, and it
        // opens the KYC tutorial page in WebActivity.
        val vString=getString(R.string.key_personal_needs_help)
        val vKeyCheckTutorial=getString(R.string.key_personal_needs_help_check_tutorial)
        val keyTutorialPrice=BlueTextFlag(vKeyCheckTutorial,ContextCompat.getColor(this, R.color.bic_color),object :
            BlueTextUtil.OnBlueTextClickListener {
            override fun onClick() {
                WebActivity.startOpen(this@NewIdentityPersonActivity, LanguageType.getZendeskLanguageUrl(
                    LanguageType.FunType.KYCTutorial,Constants.H5_KYC_TUTORIAL))
            }
        })
        BlueTextUtil.getInstance().setTextViewColors(tvTutorial, mutableListOf(keyTutorialPrice), vString)


        // Runs after every view is bound, because it touches most of them.
        reloadTheme()

        requestAll()
    }

    /**
     * Stores the chosen country and loads its flag image named by the lower-cased country code
     * (for example, "US" becomes "us.png"), cropped to a circle. It shows the Chinese name when
     * the app language is Chinese and the English name otherwise, followed by the area code in
     * parentheses.
     */
    override fun onCurrentCountryChange(currentCountry: CountryBean) {
        currentCountry.let { country->
            this.identityCountryBean=country
            ivCountryFlag?.let {
                Glide.with(this@NewIdentityPersonActivity)
                    .load("https://assets.example/flags_png/${country.code.lowercase(Locale.getDefault())}.png").apply(
                        RequestOptions.circleCropTransform()).into(it)

            }
            tvCountryName?.text = StringUtil.getInstance().plus(
                    if (App.getApp().languageType.currentIsZH()) country.name_cn else country.name_en,
                    StringUtil.getInstance().addParenthesis(country.area_code)
                )
            // The empty string is ignored; this call only re-runs isValid, so choosing a country
            // can enable the button.
            onChange("")
        }

    }

    /**
     * Checks each field itself instead of relying on the button's look. Every failure shows the
     * same generic error toast and stops.
     */
    private fun onSubmit(){
        val firstName=etFirstName?.getContent()
        if(firstName.isNullOrEmpty()){
            showFailToastMsg(getString(R.string.error))
            return
        }
        val lastName=etLastName?.getContent()
        if(lastName.isNullOrEmpty()){
            showFailToastMsg(getString(R.string.error))
            return
        }
        val idNumber=etIdNumber?.getContent()
        if(idNumber.isNullOrEmpty()){
            showFailToastMsg(getString(R.string.error))
            return
        }
        if(identityCountryBean==null){
            showFailToastMsg(getString(R.string.error))
            return
        }
        // 0 opens the ID-card flow and 1 opens the passport flow, each with its own request code;
        // -1 falls through to the error toast.
        when(currentIdType){
            0->{
                // The !! is covered by the null check just above.
                SubmitDocPersonIDActivity.open(this,identityCountryBean!!,firstName,lastName,idNumber,advancedIdentity,REQUEST_CODE_ID)
            }
            1->{
                SubmitDocPersonPassportActivity.open(this,identityCountryBean!!,firstName,lastName,idNumber,advancedIdentity,REQUEST_CODE_PASSPORT)
            }
            else->{
                showFailToastMsg(getString(R.string.error))
            }
        }

    }


    /**
     * Applies light or dark colours. Labels and hint text swap grey shades between themes:
     * deep-grey labels with light-grey hints in light mode, and the reverse in dark mode.
     */
    private fun reloadTheme(){
        // The !! throws if getIsLight returns null.
        val isLight=App.getApp().getIsLight()!!
        val colorTitle=ContextCompat.getColor(App.getContext(),if(isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        tvCountryName?.setTextColor(colorTitle)

        val flagColor=ContextCompat.getColor(App.getContext(),if(isLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color)
        val textHintColor=ContextCompat.getColor(App.getContext(),if(isLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color)
        tvCountryFlag?.setTextColor(flagColor)
        tvTypeFlag?.setTextColor(flagColor)
        tvLastNameFlag?.setTextColor(flagColor)
        tvFirstNameFlag?.setTextColor(flagColor)
        tvNumberFlag?.setTextColor(flagColor)
        // The type text starts in the hint colour; onItemSelected later gives it the title colour.
        tvIdType?.setTextColor(textHintColor)



        etLastName?.setTheme(isLight)
        etFirstName?.setTheme(isLight)
        etIdNumber?.setTheme(isLight)

        val inputBgColor=if(isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
        // A 6dp corner radius, converted to pixels, shared by the two selector backgrounds.
        val inputRadio=ScreenUtil.dpToPx(App.getContext(),6f).toFloat()
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(),llIdType,inputBgColor,inputRadio)
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(),llSelectCountry,inputBgColor,inputRadio)

        // Submit starts in its invalid style; onChange updates it as fields fill in.
        BgColorUtil.updateSubmitUI(App.getContext(),tvSubmit,false)
        BgColorUtil.setViewBgColor(App.getContext(),llIdentityParent,isLight)
        BgColorUtil.setViewBgColor(App.getContext(),llIdentityParent,isLight)
        tvTutorial?.setTextColor(textHintColor)


    }

    /**
     * Shared by the three inputs and by country changes. It ignores content and restyles submit
     * from isValid.
     */
    override fun onChange(content: String) {
        BgColorUtil.updateSubmitUI(App.getContext(),tvSubmit,isValid())
    }

    /**
     * True only when a type is chosen, all three inputs are non-empty and a country is set; a null
     * input view counts as empty.
     */
    private fun isValid():Boolean{
        if(currentIdType==-1){
            return false
        }
        if((etLastName?.getContent()?: "").isEmpty()){
            return false
        }
        if((etFirstName?.getContent()?: "").isEmpty()){
            return false
        }
        if((etIdNumber?.getContent()?: "").isEmpty()){
            return false
        }
        if(identityCountryBean==null) return false
        return true
    }


    /**
     * Only RESULT_OK with a data Intent is handled. Each request code checks its own boolean
     * extra, and a missing extra counts as false, so the screen stays open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode== Activity.RESULT_OK&&data!=null){
            when(requestCode){
                REQUEST_CODE_ID->{
                    if(data.getBooleanExtra("person_id_submit_result",false)){
                        setResult()
                    }
                }

                REQUEST_CODE_PASSPORT->{
                    if(data.getBooleanExtra("person_passport_submit_result",false)){
                        setResult()
                    }
                }
            }
        }
    }

    /**
     * This overload reports success to the opener and then closes the screen.
     */
    private fun setResult(){
        setResult(Activity.RESULT_OK, Intent().putExtra(IDENTITY_SUBMIT_STATUS,true))
        finishIt()

    }



}
