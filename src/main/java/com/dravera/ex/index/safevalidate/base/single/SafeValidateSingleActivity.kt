/*
 * An abstract screen where the user enters one verification code. onCreate reads a ValidateBean
 * and the email and phone strings from the intent. It builds an ordered map of the available
 * methods (GOOGLE, EMAIL, PHONE) with their tip texts, picks a default method and, for email or
 * phone, requests a code at once. The send button goes through a slide human check (unless
 * needHumanVerify is false) before mvpPresenter.sendGetCodeRequest. Typing six characters submits
 * through mvpPresenter.startVerification. The presenter drives the button and error views back
 * through countStart, countDownInterval, countDownFinish and onCodeError, all keyed to the shared
 * currentLocalMethod.
 */
package com.dravera.ex.index.safevalidate.base.single

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.index.safevalidate.SecurityType
import com.dravera.ex.index.safevalidate.base.SafeValidateBaseActivity
import com.dravera.ex.tools.bean.ValidateBean
import com.dravera.ex.widget.code.CodeEditText
import com.dravera.ex.widget.dialog.BicSlideDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.click.ChangeVerifyBottomDialog
import com.ice.work.lib.utils.ValidateUtils
import com.valdanix.meet.MeetTextType
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Subclasses supply the concrete view and presenter types; this class owns the method selection,
 * the code input and the send-button states.
 */
abstract class SafeValidateSingleActivity<T : ISafeValidateSingleView, P : SafeValidateSinglePresenter<T>> :
    SafeValidateBaseActivity<T, P>(),
    ISafeValidateSingleView,
    View.OnClickListener {

    /**
     * Passed to the slide dialog on every send so the human check is tied to the entered name.
     */
    private var localUserInputUserName = ""

    /**
     * Empty unless the intent carried a value; an empty string disables that method in onCreate.
     */
    protected var localSafeSinglePhoneNumber = ""
    protected var localSafeSingleEmailNumber = ""
    /**
     * Preferred channel; it decides both the insertion order of email and phone and which of them
     * becomes the default. Defaults to true when the extra is absent.
     */
    protected var localSafeSingleIsEmail = true
    /**
     * Replaced by the intent's bean only if one of the right type was passed; its isEmail, isPhone
     * and isTwoStep flags gate which methods are offered.
     */
    private var localSafeSingleCandi = ValidateBean()
    /**
     * Insertion order is kept, so GOOGLE (when present) comes first, then email and phone in
     * preference order; the switch dialog lists the keys in this order. Values are the tip texts
     * shown under the title.
     */
    private val localMethodList: MutableMap<SecurityType, String> = LinkedHashMap()

    /**
     * A method counts as available when the map holds a non-null tip for it.
     */
    private fun hasMethod(method: SecurityType): Boolean {
        return localMethodList[method] != null
    }

    companion object {
        const val INPUT_USER_NAME = "input_user_name"
        const val SINGLE_CANDI_DATE = "single_candi_date"
        const val SINGLE_EMAIL_NUMBER = "single_email_number"
        const val SINGLE_PHONE_NUMBER = "single_phone_number"
        const val SINGLE_IS_EMAIL = "single_is_email"

        /**
         * A null phone or email is simply not put into the intent, so onCreate reads it back as an
         * empty string and does not offer that method.
         */
        fun openSingle(
            activity: BaseActivity<*, *>,
            intent: Intent,
            isEmail: Boolean,
            validateDate: ValidateBean,
            phone: String?,
            email: String?,
            inputUserName: String,
            requestCode: Int
        ) {
            intent.run {
                putExtra(SINGLE_CANDI_DATE, validateDate)
                phone?.let { putExtra(SINGLE_PHONE_NUMBER, phone) }
                email?.let { putExtra(SINGLE_EMAIL_NUMBER, email) }
                putExtra(SINGLE_IS_EMAIL, isEmail)
                putExtra(INPUT_USER_NAME, inputUserName)
            }
            activity.goToActivity(intent, requestCode)
        }
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun getContainerView(): Int {
        return R.layout.activity_safe_validate_single
    }

    override fun getSafeValidateTitle(): String {
        return ""
    }

    /**
     * The trimmed code typed so far, or an empty string before the input view is bound.
     */
    override val xiContent: String
        get() = etCode?.text?.toString()?.trim() ?: ""

    /**
     * Obtained on the first error and reused afterwards.
     */
    private var vibrator: Vibrator? = null
    private var tvCodeError: TextView? = null
    private var tvSend: TextView? = null
    private var etCode: CodeEditText? = null
    private var tvMethodTitle: TextView? = null
    private var tvMethodTip: TextView? = null
    private var tvPaste: TextView? = null
    /**
     * The method the input currently belongs to; null until changeToDefaultMethod finds one, and
     * then changed only through changeLocalMethod.
     */
    private var currentLocalMethod: SecurityType? = null
    /**
     * Only set when more than one method exists; reloadTheme tolerates it being null.
     */
    private var changeMethodView2: TextView? = null
    /**
     * Theme text colour used to highlight the seconds in the countdown label; set once in
     * onCreate.
     */
    private var textColor: Int? = null

    /**
     * Views must be bound before the intent is read, because changeLocalMethod and triggerSend
     * below write to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context: Context = this
        if (App.getApp().isLight) {
            textColor = ContextCompat.getColor(context, R.color.bic_text_color_light)
        } else {
            textColor = ContextCompat.getColor(context, R.color.bic_text_color_dark)
        }
        tvMethodTitle = findViewById(R.id.tv_method_title)
        tvMethodTip = findViewById(R.id.tv_method_tip)
        tvCodeError = findViewById(R.id.tv_error_code)
        tvSend = findViewById(R.id.tv_send)
        tvPaste = findViewById(R.id.tv_paste)
        etCode = findViewById(R.id.et_code)

        tvPaste?.setOnClickListener(this)
        tvSend?.setOnClickListener(this)

        etCode?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Any edit clears a shown error and restores the normal border.
                setCodeError(null)
                val code = etCode?.text?.toString()?.trim() ?: ""
                if (code.length > 0) {
                    changeBtnStatus(true)
                } else {
                    changeBtnStatus(false)
                }
                // Exactly six characters submits at once, so typing the last digit or pasting six
                // digits needs no button press. Clearing the field in changeLocalMethod also
                // passes through here and disables the button.
                if (code.length == 6) {
                    onConfirmButClick()
                }
            }
        })
        // A missing or differently typed extra keeps the default bean.
        val candiData = intent.getSerializableExtra(SINGLE_CANDI_DATE)
        if (candiData is ValidateBean) {
            localSafeSingleCandi = candiData
        }
        localSafeSingleEmailNumber = intent.getStringExtra(SINGLE_EMAIL_NUMBER) ?: ""
        localSafeSinglePhoneNumber = intent.getStringExtra(SINGLE_PHONE_NUMBER) ?: ""
        localSafeSingleIsEmail = intent.getBooleanExtra(SINGLE_IS_EMAIL, true)
        localUserInputUserName = intent.getStringExtra(INPUT_USER_NAME) ?: ""
        // A channel is offered only when the bean allows it and a contact string arrived. For
        // example, isEmail true with no email extra gives hasE false.
        val hasE = localSafeSingleCandi.isEmail && !TextUtils.isEmpty(localSafeSingleEmailNumber)
        val hasP = localSafeSingleCandi.isPhone && !TextUtils.isEmpty(localSafeSinglePhoneNumber)
        // Inserted first so it leads the method list and wins the default choice.
        if (localSafeSingleCandi.isTwoStep) {
            localMethodList[SecurityType.GOOGLE] =
                getString(R.string.key_login_open_google_verification_code)
        }
        // With both channels available, the preferred one is inserted first so it appears first in
        // the switch dialog.
        if (hasE && hasP) {
            if (localSafeSingleIsEmail) {
                addEmailMethod()
                addPhoneMethod()
            } else {
                addPhoneMethod()
                addEmailMethod()
            }
        } else {
            if (hasE) {
                addEmailMethod()
            }
            if (hasP) {
                addPhoneMethod()
            }
        }
        // Must run after the map is complete, because it counts the entries and snapshots the keys
        // for the dialog.
        checkMultiplyMethod()
        changeToDefaultMethod()
        // A code is requested automatically only when the default needs one, which means no GOOGLE
        // method exists.
        if (currentLocalMethod == SecurityType.EMAIL || currentLocalMethod == SecurityType.PHONE) {
            triggerSend()
        }
        // Runs last so the switch view created above also receives the theme colour.
        reloadTheme()
    }

    private fun addEmailMethod() {
        localMethodList[SecurityType.EMAIL] = getString(
            R.string.key_login_open_email_enter_verification,
            localSafeSingleEmailNumber
        )
    }

    private fun addPhoneMethod() {
        localMethodList[SecurityType.PHONE] = getString(
            R.string.key_login_open_phone_enter_verification,
            localSafeSinglePhoneNumber
        )
    }

    /**
     * Priority is GOOGLE, then the preferred channel, then whichever channel exists. Trace: with
     * localSafeSingleIsEmail true and only PHONE in the map, the EMAIL and PHONE-preferred
     * branches fail. The next null-method branch also fails because EMAIL is absent, so the final
     * branch selects PHONE. An empty map selects nothing and shows the missing-method toast.
     */
    private fun changeToDefaultMethod() {
        if (hasMethod(SecurityType.GOOGLE)) {
            changeLocalMethod(SecurityType.GOOGLE)
        } else if (hasMethod(SecurityType.EMAIL) && localSafeSingleIsEmail) {
            changeLocalMethod(SecurityType.EMAIL)
        } else if (hasMethod(SecurityType.PHONE) && !localSafeSingleIsEmail) {
            changeLocalMethod(SecurityType.PHONE)
        } else if (currentLocalMethod == null && hasMethod(SecurityType.EMAIL)) {
            changeLocalMethod(SecurityType.EMAIL)
        } else if (currentLocalMethod == null && hasMethod(SecurityType.PHONE)) {
            changeLocalMethod(SecurityType.PHONE)
        }
        if (currentLocalMethod == null) {
            showFailToastMsg(getString(R.string.missing_auth_method))
        }
    }

    /**
     * Adds a switch button to the footer only when there is a choice.
     */
    private fun checkMultiplyMethod() {
        if (localMethodList.size > 1) {
            val context: Context = this
            val view = MeetTextView(context)
            view.gravity = Gravity.CENTER
            view.text = getString(R.string.key_login_switch_verification)
            view.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtil.dip2px(
                    context,
                    46f
                )
            ).apply {
                val padding = ScreenUtil.dip2px(context, 16f)
                this.topMargin = ScreenUtil.dip2px(context, 14f)
                this.marginEnd = padding
                this.marginStart = padding
            }
            view.setFontTypeface(MeetTextType.Medium)
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            view.setOnClickListener {
                // The dialog is built on the first click with a copy of the keys and the method
                // current at that moment as its preview. Later clicks reuse the same instance.
                if (null == changeMethodDialog) {
                    changeMethodDialog = ChangeVerifyBottomDialog(this,
                        object : BaseCustomSelectBottomDialog.SelectListener<SecurityType> {
                            override fun onSelected(obj: SecurityType) {
                                changeLocalMethod(obj as SecurityType)
                            }

                            override fun showToast(msg: String) {
                                showFailToastMsg(msg)
                            }
                        }).apply {
                        addAllList(localMethodList.keys.toMutableList())
                    }
                    currentLocalMethod?.let {
                        changeMethodDialog?.changePreviewSelect(it)
                    }
                }
                changeMethodDialog?.show()
            }
            addViewToFoot(view)
            changeMethodView2 = view
        }
    }

    /**
     * Switching stops any running countdown and clears the input, which through the text watcher
     * also hides errors and disables the button. The tip comes from the map, so a method absent
     * from the map leaves the tip empty.
     */
    fun changeLocalMethod(method: SecurityType) {
        currentLocalMethod = method
        mvpPresenter?.cleanInterval()
        etCode?.setText("")
        etCode?.requestFocus()
        val msg: String?
        when (method) {
            SecurityType.EMAIL -> {
                msg = localMethodList[SecurityType.EMAIL]
            }

            SecurityType.PHONE -> {
                msg = localMethodList[SecurityType.PHONE]
            }

            SecurityType.GOOGLE -> {
                msg = localMethodList[SecurityType.GOOGLE]
            }
        }
        tvMethodTip?.text = msg
        tvMethodTitle?.text = method.showMethodCodeStr(this)
        // Only email and phone have a send button; for GOOGLE the code comes from the
        // authenticator, so the button is hidden and disabled.
        if (isSendCode()) {
            tvSend?.visibility = View.VISIBLE
            tvSend?.isEnabled = true
            tvSend?.text = getString(R.string.key_login_get_code)
            tvSend?.setTextColor(ContextCompat.getColor(this, R.color.bic_color))
        } else {
            tvSend?.visibility = View.GONE
            tvSend?.isEnabled = false
        }
        etCode?.let {
            it.requestFocus()
            showKeyboard(it)
        }
    }

    /**
     * Called on each countdown tick. The button stays greyed and disabled, and its final text
     * comes from setTextViewColors, with the seconds shown in textColor. For example, seconds = 42
     * colours the "42" inside the resend message.
     */
    override fun countDownInterval(type: SecurityType, seconds: Long) {
        val context: Context = this
        val msg = getString(R.string.key_login_phone_Resend, seconds.toString())
        tvSend?.setTextColor(
            ContextCompat.getColor(
                context,
                if (App.getApp().isLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color
            )
        )
        tvSend?.visibility = View.VISIBLE
        tvSend?.text = getString(R.string.error)
        tvSend?.isEnabled = false
        val blueTextFlags = java.util.ArrayList<BlueTextFlag>()
        textColor?.let {
            blueTextFlags.add(BlueTextFlag(seconds.toString(), it, null))
        }
        // If textColor was never set, the flag list is empty and the message is shown without
        // highlighting.
        BlueTextUtil.getInstance().setTextViewColors(tvSend, blueTextFlags, msg)
    }

    /**
     * True only for methods that need a code sent.
     */
    private fun isSendCode(): Boolean {
        return (currentLocalMethod != null) && (currentLocalMethod == SecurityType.EMAIL || currentLocalMethod == SecurityType.PHONE)
    }

    /**
     * When the countdown ends, the button is enabled again with the resend label, and its final
     * colour is bic_color.
     */
    override fun countDownFinish(type: SecurityType) {
        val context: Context = this
        tvSend?.setTextColor(
            ContextCompat.getColor(
                context,
                if (App.getApp().isLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color
            )
        )
        tvSend?.visibility = View.VISIBLE
        tvSend?.text = getString(R.string.key_login_resend)
        tvSend?.isEnabled = true
        tvSend?.setTextColor(ContextCompat.getColor(this, R.color.bic_color))
    }

    /**
     * Disables the button in the grey state as soon as a countdown begins, before the first tick
     * arrives.
     */
    override fun countStart(type: SecurityType) {
        val context: Context = this
        tvSend?.visibility = View.VISIBLE
        tvSend?.text = getString(R.string.error)
        tvSend?.isEnabled = false
        tvSend?.setTextColor(
            ContextCompat.getColor(
                context,
                if (App.getApp().isLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color
            )
        )
    }

    /**
     * Presenter-reported failures go through the same path as local clearing.
     */
    override fun onCodeError(msg: String) {
        setCodeError(msg)
    }

    /**
     * A null message hides the error row and restores the themed border. Any other value shows the
     * row, paints the border in the error colour and vibrates.
     */
    private fun setCodeError(msg: String?) {
        if (msg == null) {
            tvCodeError?.visibility = View.GONE
            etCode?.setDefaultBorderColor(
                ContextCompat.getColor(
                    this,
                    if (App.getApp().isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
                )
            )
        } else {
            tvCodeError?.visibility = View.VISIBLE
            etCode?.setDefaultBorderColor(ContextCompat.getColor(this, com.ice.work.lib.R.color.downs_main))
            startVibrator()
        }
    }

    /**
     * Vibrates for 100 ms. API 26 and above use VibrationEffect; older versions use the
     * millisecond overload.
     */
    private fun startVibrator() {
        if (vibrator == null) {
            vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        }
        vibrator?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it.vibrate(
                    VibrationEffect.createOneShot(
                        100,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else {
                it.vibrate(100)
            }
        }
    }

    /**
     * Reached from the six-character auto-submit or the confirm button. The code length is checked
     * first, then a method must be selected, before the presenter verifies.
     */
    override fun onConfirmButClick() {
        val code = etCode?.text?.toString()?.trim()
        if (!ValidateUtils.isCodeLengthVali(code)) {
            showFailToastMsg(getString(R.string.key_common_login_verification_code))
            return
        }
        if (currentLocalMethod == null) {
            showFailToastMsg(getString(R.string.missing_auth_method))
            return
        }
        mvpPresenter.startVerification(currentLocalMethod!!, code!!)
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.tv_send -> {
                    triggerSend()
                }

                // Keeps only the digits from the clipboard text. For example, "Code: 123-456"
                // becomes "123456", which is six characters and so submits through the text
                // watcher.
                R.id.tv_paste -> {
                    val paste = StringUtil.getInstance().paster(this).toString()
                    if (!TextUtils.isEmpty(paste)) {
                        val result = findNumbersAndConcatenate(paste)
                        if (!TextUtils.isEmpty(result)) {
                            etCode?.setText(result)
                        }
                    }
                }
            }
        }
    }

    /**
     * 是否需要在发送验证码前添加数字滑动人机验证，默认true
     */
    var needHumanVerify = true

    /**
     * Created on the first send and reused. Its listener routes the verified result, with the
     * human-check info and fingerprint, to the presenter.
     */
    private var aliValidateDialog: BicSlideDialog? = null
    private var changeMethodDialog: ChangeVerifyBottomDialog? = null

    /**
     * 触发发送验证码
     */
    private fun triggerSend() {
        // Sending only makes sense for email and phone; a GOOGLE or null method shows a toast and
        // stops here.
        if (currentLocalMethod == null || (currentLocalMethod != SecurityType.EMAIL && currentLocalMethod != SecurityType.PHONE)) {
            showFailToastMsg(getString(R.string.error))
            return
        }
        if (needHumanVerify) {
            if (null == aliValidateDialog) {
                aliValidateDialog = BicSlideDialog(
                    this,
                    // 发送验证码
                    object : BicSlideDialog.VerifyListener {
                        override fun onVerifyCallBack(
                            securityType: SecurityType,
                            humanInfo: Pair<BicSlideDialog.VerifyType, String>,
                            fingerPrint: String?
                        ) {
                            mvpPresenter.sendGetCodeRequest(securityType, humanInfo, fingerPrint)
                        }

                        override fun showToast(msg: String) {
                            showToastMsg(msg)
                        }

                        override fun getSlideDialogActivity(): SafeValidateSingleActivity<T, P> {
                            return this@SafeValidateSingleActivity
                        }

                        override fun showLoading(show: Boolean) {
                            this@SafeValidateSingleActivity.showLoading(show)
                        }
                    },
                    getSmsTypeScene()
                )
            }
            // The method is passed on every call, so the dialog follows changes made through the
            // switch dialog.
            aliValidateDialog?.showSlidDialog(localUserInputUserName, currentLocalMethod!!)
        } else {
            // Without the human check the presenter receives no verification info or fingerprint.
            mvpPresenter.sendGetCodeRequest(currentLocalMethod!!, null, null)
        }
    }

    /**
     * 查找字符串中的全部数字并拼接
     */
    private fun findNumbersAndConcatenate(text: String): String {
        // Joins every run of digits in order; text with no digits gives an empty string, so the
        // paste handler leaves the field unchanged.
        val numbers = mutableListOf<String>()
        val pattern = Pattern.compile("\\d+")
        val matcher: Matcher = pattern.matcher(text)
        while (matcher.find()) {
            numbers.add(matcher.group())
        }
        val concatenatedNumbers = StringBuilder()
        for (number in numbers) {
            concatenatedNumbers.append(number)
        }
        return concatenatedNumbers.toString()
    }

    /**
     * The input border and the code cell background share one colour. The local textColor
     * recomputes the theme colour here rather than reading the field.
     */
    private fun reloadTheme() {
        val isLight = App.getApp().isLight
        val bottomLineColor = ContextCompat.getColor(
            this,
            if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
        )
        val textColor = ContextCompat.getColor(
            this,
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        etCode?.setDefaultBorderColor(bottomLineColor)
        etCode?.setCodeTextColor(textColor)
        etCode?.setCodeBgColor(bottomLineColor)

        TextViewUtil.getInstance().setTextColor2(textColor, tvMethodTitle, tvPaste, changeMethodView2)
        ShapeUtil.getInstance().setFillViewRadio2(
            this,
            tvPaste,
            bottomLineColor,
            ScreenUtil.dip2px(this, 4f)
        )
    }
}
