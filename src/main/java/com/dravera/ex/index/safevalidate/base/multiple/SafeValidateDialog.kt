/*
 * Provides a bottom confirmation dialog that collects up to three verification codes: phone, email
 * and Google authenticator. getConfirmCustomLayout inflates the inputs and registers the dialog as
 * their change listener, and show(phone, email, hasTwo) decides which sections appear and are
 * required. A phone or email "get code" click either opens a BicSlideDialog human check first or
 * calls the subclass send hook directly. Subclasses usually answer through sendUserSMS, which
 * posts the request and, on success, starts a 60-step countdown on that field's button. onChange
 * keeps the confirm button enabled only while every required field is filled, and getConfirmClick
 * passes the validated codes to submitClick.
 */
package com.dravera.ex.index.safevalidate.base.multiple

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.safevalidate.SecurityType
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.ZendeskUtil
import com.dravera.ex.view.bic.FunInputView2
import com.dravera.ex.widget.dialog.BicSlideDialog
import com.dravera.ex.widget.dialog.bottom.custom.CustomConfirmBottomDialog
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.biz.ICountCallback
import com.ice.work.lib.biz.RxCountDownUtil
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.ice.work.lib.utils.ValidateUtils
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.edittext.MeetInputType
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil
import io.reactivex.observers.DisposableObserver

/**
 * Subclasses must supply the SMS scene and the submit handling, and may override
 * getHumanVerifyName, otherRules, topOtherView and the two send-code hooks to change the flow.
 */
abstract class SafeValidateDialog(
    private val safeValidateContext: Context,
    private val safeValidateListener: SafeValidateListener
) : CustomConfirmBottomDialog(safeValidateContext, safeValidateListener),
    MeetBaseInputView.OnInputChange {
    /**
     * The "code sent to" labels above each input; their visibility always follows the matching
     * input in the showX methods.
     */
    private var tvPhoneFlag: TextView? = null
    private var tvEmailFlag: TextView? = null
    private var tvGoogleFlag: TextView? = null

    /**
     * Inputs that each have a side button: phone and email use it to request a code, Google uses
     * it to paste from the clipboard.
     */
    private var etPhone: FunInputView2? = null
    private var etEmail: FunInputView2? = null
    private var etGoogle: FunInputView2? = null
    private var flTopOther: FrameLayout? = null
    /**
     * Countdown observers are kept so they can be disposed on dismiss and release, which stops
     * ticks from writing into fields of a closed dialog.
     */
    private var emailDisposable: DisposableObserver<Long>? = null
    private var phoneDisposable: DisposableObserver<Long>? = null
    /**
     * Set by show through the showX methods; they decide which inputs onChange treats as required
     * and which codes getConfirmClick puts in the submit map.
     */
    private var supportPhone = false
    private var supportEmail = false
    private var supportGoogle = false
    /**
     * Created lazily on the first code click and reused for later clicks, so each keeps the
     * listener it was built with.
     */
    private var bicEmailValidateDialog: BicSlideDialog? = null
    private var bicPhoneValidateDialog: BicSlideDialog? = null
    /**
     * Stored by show and cleared on dismiss; they are not read here and are public for subclasses.
     */
    var currentPhone: String = ""
    var currentEmail: String = ""

    // Resets the verification state and input fields when the dialog is closed
    override fun onDialogDismiss() {
        // Clears all state so the next show starts clean: support flags off, countdowns stopped,
        // inputs emptied and the buttons reset to the enabled "get code" text whatever point the
        // countdown had reached.
        currentPhone = ""
        currentEmail = ""
        supportEmail = false
        supportPhone = false
        supportGoogle = false
        emailDisposable?.dispose()
        phoneDisposable?.dispose()
        etGoogle?.setEditTextContent("")
        etEmail?.let {
            it.setEditTextContent("")
            it.setFunState(true)
            it.setFunContent(context.getString(R.string.key_login_get_code))
        }
        etPhone?.let {
            it.setEditTextContent("")
            it.setFunState(true)
            it.setFunContent(context.getString(R.string.key_login_get_code))
        }
        bicPhoneValidateDialog?.let {
            if (it.isShowing) {
                it.disMiss()
            }
        }
        bicEmailValidateDialog?.let {
            if (it.isShowing) {
                it.disMiss()
            }
        }
    }

    override fun getTitleStr(): String {
        return context.getString(R.string.key_personal_verification)
    }

    interface SafeValidateListener : ShowToastListener {
        fun showLoading(isShow: Boolean)

        fun getSlideDialogActivity(): BaseActivity<*, *>
    }

    /**
     * Values sent as the "type" form field by sendUserSMS: "0" for phone, "1" for email.
     */
    object CodeType {
        val phone = "0"
        val email = "1"
    }

    /**
     * Each constant carries the wire value that sendUserSMS sends as "use_type"; only the string
     * is sent, so the constant names do not matter to the server.
     */
    enum class UseType(val useTypeStr: String) {
        regist("0"),//注册
        login("1"),
        forgetPwd("2"),//忘记密码
        bindGoogle("3"),
        bindPhone("4"),
        bindEmail("5"),
        addFundPwd("6"),
        Withdraw("7"),
        closePhoneVerification("8"),
        closeEmialVerification("9"),
        closeGoogleVerification("10"),
        changeFundPwd("11"),
        addressAdd("14"),  // 添加提币地址
        otcPayMethodAdd("17"), //OTC收款方式
        DeleteAndDisableAccount("20"), // 账户删除和禁用
        updatePhone("22"),
        updateEmail("23"),
        deleteGoogle("24"), // 注销Google
        closeWithdrawWhiteList("26"),
        CloseNewAddressLock("30"); // 新地址锁仓, 限制提币

        val typeStr: String
            get() = useTypeStr
    }

    /**
     * An empty address hides the email section and marks it not required; a non-empty one shows it
     * with a "code sent to <address>" label. onChange runs at the end because the set of required
     * fields has just changed.
     */
    private fun showEmail(emailNumber: String) {
        if (TextUtils.isEmpty(emailNumber)) {
            supportEmail = false
            etEmail?.visibility = View.GONE
            tvEmailFlag?.visibility = View.GONE
        } else {
            supportEmail = true
            etEmail?.visibility = View.VISIBLE
            tvEmailFlag?.visibility = View.VISIBLE
            tvEmailFlag?.text =
                StringUtil.getInstance().plus(
                    context.getString(R.string.key_personal_code_sent_to),
                    emailNumber
                )
            // The button only runs the human check when getHumanVerifyName returns a non-empty
            // name; the check's callback then leads to onEmailSendCode with the result.
            etEmail?.setFunClickListener {
                val humanVerifyName = getHumanVerifyName()
                if (!TextUtils.isEmpty(humanVerifyName)) {
                    if (bicEmailValidateDialog == null)
                        bicEmailValidateDialog = BicSlideDialog(context, object : BicSlideDialog.VerifyListener {
                            override fun getSlideDialogActivity(): BaseActivity<*, *> {
                                return safeValidateListener.getSlideDialogActivity()
                            }

                            override fun showToast(msg: String) {
                                safeValidateListener.showToast(msg)
                            }

                            override fun showLoading(show: Boolean) {
                                safeValidateListener.showLoading(show)
                            }

                            override fun onVerifyCallBack(
                                securityType: SecurityType,
                                humanInfo: Pair<BicSlideDialog.VerifyType, String>,
                                fingerprint: String?
                            ) {
                                // Forwards the slide check result and device fingerprint so the
                                // subclass can include them in its send request.
                                onEmailSendCode(humanInfo, fingerprint)
                            }
                        }, getSmsTypeScene())
                    bicEmailValidateDialog?.showSlidDialog(
                        humanVerifyName,
                        SecurityType.EMAIL
                    )
                } else {
                    // Without a human check the hook gets nulls, and sendUserSMS then leaves out
                    // the fingerprint field.
                    onEmailSendCode(null, null)
                }
            }
        }
        onChange("")
    }

    /**
     * Unlike phone and email, Google needs no target text, so a boolean alone turns the section on
     * or off.
     */
    private fun showGoogle(isShow: Boolean) {
        supportGoogle = isShow
        if (isShow) {
            tvGoogleFlag?.visibility = View.VISIBLE
            etGoogle?.visibility = View.VISIBLE
            etGoogle?.setFunClickListener {
                // Google codes come from an authenticator app, so the side button pastes the
                // clipboard text instead of requesting a code.
                etGoogle?.setEditTextContent(StringUtil.getInstance().paster(context).toString())
            }
        } else {
            tvGoogleFlag?.visibility = View.GONE
            etGoogle?.visibility = View.GONE
        }
        onChange("")
    }

    /**
     * Works the same way as showEmail, but for the phone section, and the human check result is
     * passed to onPhoneSendCode.
     */
    private fun showPhone(phoneNumber: String) {
        if (TextUtils.isEmpty(phoneNumber)) {
            supportPhone = false
            etPhone?.visibility = View.GONE
            tvPhoneFlag?.visibility = View.GONE
        } else {
            supportPhone = true
            etPhone?.visibility = View.VISIBLE
            tvPhoneFlag?.visibility = View.VISIBLE
            tvPhoneFlag?.text =
                StringUtil.getInstance().plus(
                    context.getString(R.string.key_personal_code_sent_to),
                    phoneNumber
                )
            etPhone?.setFunClickListener {
                val humanVerifyName = getHumanVerifyName()
                if (!TextUtils.isEmpty(humanVerifyName)) {
                    if (bicPhoneValidateDialog == null)
                        bicPhoneValidateDialog = BicSlideDialog(context, object : BicSlideDialog.VerifyListener {
                            override fun getSlideDialogActivity(): BaseActivity<*, *> {
                                return safeValidateListener.getSlideDialogActivity()
                            }

                            override fun showToast(msg: String) {
                                safeValidateListener.showToast(msg)
                            }

                            override fun showLoading(show: Boolean) {
                                safeValidateListener.showLoading(show)
                            }

                            override fun onVerifyCallBack(
                                securityType: SecurityType,
                                humanInfo: Pair<BicSlideDialog.VerifyType, String>,
                                fingerprint: String?
                            ) {
                                onPhoneSendCode(humanInfo, fingerprint)
                            }
                        }, getSmsTypeScene())
                    bicPhoneValidateDialog?.showSlidDialog(humanVerifyName, SecurityType.PHONE)
                } else {
                    onPhoneSendCode(null, null)
                }
            }
        }
        onChange("")
    }

    /**
     * The empty default skips the slide check; a subclass that returns a name inserts
     * BicSlideDialog before each code request.
     */
    open fun getHumanVerifyName(): String {
        return ""
    }

    /**
     * Applies the light or dark colours to the three inputs and to all three flag labels together.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        etEmail?.setTheme(isLight)
        etPhone?.setTheme(isLight)
        etGoogle?.setTheme(isLight)
        TextViewUtil.getInstance().setTextColor(
            safeValidateContext,
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark,
            tvEmailFlag,
            tvPhoneFlag,
            tvGoogleFlag
        )
    }

    /**
     * A hidden field counts as satisfied, so it never blocks confirm. Elvis binds tighter than
     * ">", so a null field is read as length 0 and counts as empty.
     */
    private fun checkEmailInputAvailable(): Boolean {
        return if (supportEmail) {
            etEmail?.getContent()?.length ?: 0 > 0
        } else {
            true
        }
    }

    private fun checkPhoneInputAvailable(): Boolean {
        return if (supportPhone) {
            etPhone?.getContent()?.length ?: 0 > 0
        } else {
            true
        }
    }

    private fun checkGoogleInputAvailable(): Boolean {
        return if (supportGoogle) {
            etGoogle?.getContent()?.length ?: 0 > 0
        } else {
            true
        }
    }

    /**
     * The content argument is ignored; every call works out the state again from all fields.
     * Example: phone and Google are required, phone holds "123456" and Google is empty, so the
     * result is false and confirm stays disabled.
     */
    override fun onChange(content: String) {
        setConfirmConfirmEnable(
            checkEmailInputAvailable() && checkPhoneInputAvailable() && checkGoogleInputAvailable() && otherRules()
        )
    }

    /**
     * The dialog is shown before the sections are configured; each showX works on views assigned
     * in getConfirmCustomLayout, and while those are still null the null-safe calls do nothing.
     */
    fun show(phone: String, email: String, hasTwo: Boolean) {
        show()
        currentPhone = phone
        currentEmail = email
        showGoogle(hasTwo)
        showEmail(email)
        showPhone(phone)
    }

    /**
     * Extra condition for subclasses, ANDed into the confirm-enabled check; the default adds no
     * restriction.
     */
    open fun otherRules(): Boolean {
        return true
    }

    /**
     * Starts a 60-step countdown on the button of one field. EMAIL targets the email input, and
     * any other type, GOOGLE included, targets the phone input.
     */
    fun loadInterval(type: SecurityType) {
        val observer: DisposableObserver<Long> =
            RxCountDownUtil.coundDown(60, object : ICountCallback {
                override fun onStart() {
                    if (type == SecurityType.EMAIL) {
                        // Turns the button off so no second request can be sent while the
                        // countdown runs.
                        etEmail?.setFunState(false)
                    } else {
                        etPhone?.setFunState(false)
                    }
                }

                override fun onNext(aLong: Long) {
                    if (type == SecurityType.EMAIL) {
                        // The button shows the remaining count followed by the seconds suffix, for
                        // example "42" plus the suffix string.
                        etEmail?.setFunContent(aLong.toString() + context.getString(R.string.key_personal_s))
                    } else {
                        etPhone?.setFunContent(aLong.toString() + context.getString(R.string.key_personal_s))
                    }
                }

                // Turns the button back on with the "get code" text so the user can request a new
                // code.
                override fun onCompleted() {
                    if (type == SecurityType.EMAIL) {
                        etEmail?.setFunState(true)
                        etEmail?.setFunContent(context.getString(R.string.key_login_get_code))
                    } else {
                        etPhone?.setFunState(true)
                        etPhone?.setFunContent(context.getString(R.string.key_login_get_code))
                    }
                }
            })
        // The observer is stored per field so that dismiss and release can stop it.
        if (type == SecurityType.EMAIL) {
            emailDisposable = observer
        } else {
            phoneDisposable = observer

        }
    }

    /**
     * Passed to each BicSlideDialog when it is created, so it takes effect from the first click
     * onward.
     */
    abstract fun getSmsTypeScene(): SMSSceneType

    /**
     * Called after the optional human check; humanId and fingerPrint are null when no check ran.
     */
    open fun onEmailSendCode(humanId: Pair<BicSlideDialog.VerifyType, String>?, fingerPrint: String?) {}

    open fun onPhoneSendCode(humanId: Pair<BicSlideDialog.VerifyType, String>?, fingerPrint: String?) {}

    fun showLoading(isShow: Boolean) {
        safeValidateListener.showLoading(isShow)
    }

    fun showToast(toastMsg: String) {
        safeValidateListener.showToast(toastMsg)
    }

    /**
     * Posts a code request as a form map. Example: PHONE, login and a null fingerprint give
     * {use_type="1", type="0"}. The countdown starts only in onNext, so a failed request leaves
     * the button usable. onComplete hides the loading state that was shown before the call.
     */
    fun sendUserSMS(securityType: SecurityType, useType: UseType, fingerPrint: String?) {
        val urlMap: MutableMap<String, String> = HashMap()
        urlMap["use_type"] = useType.typeStr
        // The fingerprint is only sent when non-empty, which keeps the key out of requests made
        // without a slide check.
        if (!TextUtils.isEmpty(fingerPrint)) {
            urlMap["fingerprint"] = fingerPrint!!
        }
        urlMap["type"] = if (securityType == SecurityType.PHONE) {
            CodeType.phone
        } else {
            CodeType.email
        }
        safeValidateListener.showLoading(true)
        HttpProxy.createBuilder()
            .setMthod(HttpMethod.POST)
            .setUrl(Constants.URL_LOGIN_CODE)
            .setCallback(object : ApiCallback {
                override fun onNext(s: String) {
                    loadInterval(securityType)
                }

                override fun onFailed(msg: String) {
                    safeValidateListener.showToast(msg)
                }

                override fun onComplete() {
                    safeValidateListener.showLoading(false)
                }
            }).setMap(urlMap).build().executeIt()
    }

    /**
     * Receives only the codes of the supported fields, keyed by type, in phone, email, Google
     * order.
     */
    abstract fun submitClick(verifyInput: Map<SecurityType, String>)

    /**
     * Drops the input references and stops both countdowns. Any later calls into this class that
     * go through these fields then do nothing, because every access is null-safe.
     */
    override fun release() {
        super.release()
        etPhone = null
        etEmail = null
        etGoogle = null
        if (emailDisposable != null) {
            emailDisposable?.dispose()
            emailDisposable = null
        }
        if (phoneDisposable != null) {
            phoneDisposable?.dispose()
            phoneDisposable = null
        }
        // Closes a slide dialog that is still open and clears it, so a new show builds a fresh
        // one.
        bicPhoneValidateDialog?.let {
            if (it.isShowing) {
                it.disMiss()
            }
            bicPhoneValidateDialog = null
        }
        bicEmailValidateDialog?.let {
            if (it.isShowing) {
                it.disMiss()
            }
            bicEmailValidateDialog = null
        }

    }

    /**
     * Builds the footer tip; only the part matching the second string is coloured and clickable,
     * and it opens the Zendesk help page.
     */
    override fun getConfirmBottomLayoutView(): View {
        val tvTips = MeetTextView(safeValidateContext).apply {
            setTextColor(ContextCompat.getColor(safeValidateContext, R.color.new_gray))
            val content = safeValidateContext.getString(R.string.key_login_cannot_receive)
            val keyTips2 = safeValidateContext.getString(R.string.key_login_cannot_receive_2)
            val flags: MutableList<BlueTextFlag> = ArrayList()
            flags.add(BlueTextFlag(keyTips2, ContextCompat.getColor(safeValidateContext,
                com.ice.work.lib.R.color.btn_color), object : BlueTextUtil.OnBlueTextClickListener {
                override fun onClick() {
                    ZendeskUtil.openZendeskPage(safeValidateContext)
                }
            }))
            BlueTextUtil.getInstance().setTextViewColors(this, flags, content)
        }
        return tvTips
    }

    override fun getConfirmClick() {
        // A linked map keeps insertion order, so submitClick sees the codes in the order they are
        // checked here.
        val codeMap: MutableMap<SecurityType, String> = linkedMapOf()
        val codePhone = etPhone?.getContent() ?: ""
        if (supportPhone) {
            // Fields are checked in phone, email, Google order. The first code that fails the
            // length rule shows a toast and stops the submit, so later fields are not checked.
            if (!ValidateUtils.isCodeLengthVali(codePhone)) {
                safeValidateListener.showToast(safeValidateContext.getString(R.string.key_common_login_verification_code))
                return
            } else codeMap[SecurityType.PHONE] = codePhone
        }
        val codeEmail = etEmail?.getContent() ?: ""
        if (supportEmail) {
            if (!ValidateUtils.isCodeLengthVali(codeEmail)) {
                safeValidateListener.showToast(safeValidateContext.getString(R.string.key_common_login_verification_code))
                return
            } else codeMap[SecurityType.EMAIL] = codeEmail
        }
        val codeGoogle = etGoogle?.getContent() ?: ""
        if (supportGoogle) {
            if (!ValidateUtils.isCodeLengthVali(codeGoogle)) {
                safeValidateListener.showToast(safeValidateContext.getString(R.string.key_common_login_verification_code))
                return
            } else codeMap[SecurityType.GOOGLE] = codeGoogle
        }
        // When no section is supported there is nothing to verify, so the submit is refused with
        // an error toast instead of sending an empty map.
        if (codeMap.isEmpty()) {
            safeValidateListener.showToast(safeValidateContext.getString(R.string.verification_error))
            return
        }
        submitClick(codeMap)
    }

    /**
     * Optional view placed in the top frame of the layout; the default null leaves that frame
     * empty.
     */
    open fun topOtherView(): View? {
        return null
    }

    /**
     * Looks up every view once and stores it for the show, theme and submit methods. At this point
     * no section is supported, so the final onChange leaves the confirm button state to otherRules
     * alone.
     */
    override fun getConfirmCustomLayout(): View {
        val inflate = LayoutInflater.from(safeValidateContext)
            .inflate(R.layout.dialog_login_safe, null)
        flTopOther = inflate.findViewById(R.id.fl_safe_top_other)
        tvPhoneFlag = inflate.findViewById(R.id.tv_phone_flag)
        tvEmailFlag = inflate.findViewById(R.id.tv_email_flag)
        tvGoogleFlag = inflate.findViewById(R.id.tv_google_flag)
        etPhone = inflate.findViewById(R.id.xi_phone)
        etEmail = inflate.findViewById(R.id.xi_email)
        etGoogle = inflate.findViewById(R.id.xi_google)
        // All three codes take whole numbers only.
        etPhone?.setInputType(MeetInputType.IntegerNumber)
        etEmail?.setInputType(MeetInputType.IntegerNumber)
        etGoogle?.setInputType(MeetInputType.IntegerNumber)

        // The dialog itself listens to each input, so every edit reruns the confirm-enabled check.
        etPhone?.setOnInputChangeListener(this)
        etEmail?.setOnInputChangeListener(this)
        etGoogle?.setOnInputChangeListener(this)
        val other = topOtherView()
        if (other != null) {
            flTopOther?.addView(other)
        }
        onChange("")
        return inflate
    }

    override fun getConfirmStr(): String {
        return safeValidateContext.getString(R.string.key_personal_submit)
    }
}
