/*
 * Builds a verification screen with email, phone and authenticator code fields, shows only the
 * methods a ValidateBean asks for, and enables the confirm button only when every shown field has
 * input. onCreate binds and styles the views, registers this activity as the input listener, then
 * calls the presenter's loadSecurityMethod. onSafeValidate toggles each field and its support
 * flag. Those flags are shared by the display methods, the availability checks and the getters
 * exposed through ISafeValidateNewView. Code requests go through the presenter, either directly or
 * after a slide dialog when needHumanVerify is set, and countdown callbacks update the matching
 * field's button.
 */
package com.dravera.ex.index.safevalidate.base.multiple

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.index.safevalidate.SecurityType
import com.dravera.ex.index.safevalidate.base.SafeValidateBaseActivity
import com.dravera.ex.tools.bean.ValidateBean
import com.dravera.ex.view.bic.FunInputView2
import com.dravera.ex.widget.dialog.BicSlideDialog
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.edittext.MeetInputType
import com.valdanix.meet.util.StringUtil
import kotlin.Pair

/**
 * Generic over view and presenter types so subclasses can bind their own. Implementing
 * OnInputChange lets every edit in the three fields reach onChange.
 */
@CreatePresenter(SafeValidateNewPresenter::class)
abstract class SafeValidateNewActivity<T : ISafeValidateNewView, P : SafeValidateNewPresenter<T>>
    : SafeValidateBaseActivity<T, P>(), MeetBaseInputView.OnInputChange, ISafeValidateNewView {
    private lateinit var xiEmail: FunInputView2
    private lateinit var xiPhone: FunInputView2
    private lateinit var xiGoogle: FunInputView2
    private lateinit var tvEmail: TextView
    private lateinit var tvPhone: TextView
    private lateinit var tvGoogle: TextView
    /**
     * While all three flags are false, each availability check returns true, so the onChange call
     * in onCreate passes true to changeBtnStatus.
     */
    private var supportEmail = false
    private var supportPhone = false
    private var supportGoogle = false
    /**
     * Read inside the click listeners at click time, not when they are installed, so a later
     * change applies to the next click.
     */
    public var needHumanVerify: Boolean = false

    override fun isMvpEnabled(): Boolean {
        return true
    }

    /**
     * An empty address clears supportEmail and hides the field and its label. Otherwise the label
     * shows the target address and the field's button starts a code request. It ends with onChange
     * because the support flag may have changed the button state.
     */
    private fun showMultipleEmailMethod(emailNumber: String) {
        if (TextUtils.isEmpty(emailNumber)) {
            supportEmail = false
            xiEmail.visibility = View.GONE
            tvEmail.visibility = View.GONE
        } else {
            supportEmail = true
            xiEmail.visibility = View.VISIBLE
            tvEmail.visibility = View.VISIBLE
            tvEmail.text = StringUtil.getInstance().plus(getString(R.string.key_personal_code_sent_to), emailNumber)
            xiEmail.setFunClickListener {
                if (needHumanVerify) {
                    // The dialog is built on the first click that needs human verification and
                    // reused afterwards. Its listener passes the verified type, human info and
                    // fingerprint on to the presenter.
                    if (bicEmailValidateDialog == null) {
                        bicEmailValidateDialog = BicSlideDialog(this, object : BicSlideDialog.VerifyListener {
                            override fun onVerifyCallBack(securityType: SecurityType, humanInfo: Pair<BicSlideDialog.VerifyType, String>, fingerPrint: String?) {
                                mvpPresenter.sendGetCodeRequest(securityType, humanInfo, fingerPrint)
                            }

                            override fun showToast(msg: String) {
                                showToastMsg(msg)
                            }

                            override fun getSlideDialogActivity(): SafeValidateNewActivity<T, P> {
                                return this@SafeValidateNewActivity
                            }

                            override fun showLoading(show: Boolean) {
                                this@SafeValidateNewActivity.showLoading(show)
                            }
                        }, getSmsTypeScene())
                    }
                    bicEmailValidateDialog?.showSlidDialog(emailNumber, SecurityType.EMAIL)
                } else {
                    // Without human verification, the request goes out with null human info and a
                    // null fingerprint.
                    mvpPresenter.sendGetCodeRequest(SecurityType.EMAIL, null, null)
                }
            }
        }
        onChange("")
    }

    /**
     * Mirrors showMultipleEmailMethod for the phone number, using its own dialog and
     * SecurityType.PHONE.
     */
    private fun showMultiplePhoneMethod(phoneNumber: String) {
        if (TextUtils.isEmpty(phoneNumber)) {
            supportPhone = false
            xiPhone.visibility = View.GONE
            tvPhone.visibility = View.GONE
        } else {
            supportPhone = true
            xiPhone.visibility = View.VISIBLE
            tvPhone.visibility = View.VISIBLE
            tvPhone.text = StringUtil.getInstance().plus(getString(R.string.key_personal_code_sent_to), phoneNumber)
            xiPhone.setFunClickListener {
                if (needHumanVerify) {
                    if (bicPhoneValidateDialog == null) {
                        bicPhoneValidateDialog = BicSlideDialog(this, object : BicSlideDialog.VerifyListener {
                            override fun onVerifyCallBack(securityType: SecurityType, humanInfo: Pair<BicSlideDialog.VerifyType, String>, fingerPrint: String?) {
                                mvpPresenter.sendGetCodeRequest(securityType, humanInfo, fingerPrint)
                            }

                            override fun showToast(msg: String) {
                                showToastMsg(msg)
                            }

                            override fun getSlideDialogActivity(): SafeValidateNewActivity<T, P> {
                                return this@SafeValidateNewActivity
                            }

                            override fun showLoading(show: Boolean) {
                                this@SafeValidateNewActivity.showLoading(show)
                            }
                        }, getSmsTypeScene())
                    }
                    bicPhoneValidateDialog?.showSlidDialog(phoneNumber, SecurityType.PHONE)
                } else {
                    mvpPresenter.sendGetCodeRequest(SecurityType.PHONE, null, null)
                }
            }
        }
        onChange("")
    }

    /**
     * The authenticator row has no target text. Its button fills the field with the result of
     * StringUtil.paster(this), which also fires the input-change check like typing does.
     */
    private fun showMultipleGoogleMethod(isShow: Boolean) {
        supportGoogle = isShow
        if (isShow) {
            tvGoogle.visibility = View.VISIBLE
            xiGoogle.visibility = View.VISIBLE
            xiGoogle.setFunClickListener {
                xiGoogle.setEditTextContent(StringUtil.getInstance().paster(this).toString())
            }
        } else {
            tvGoogle.visibility = View.GONE
            xiGoogle.visibility = View.GONE
        }
        onChange("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        xiEmail = findViewById(R.id.xi_email)
        xiPhone = findViewById(R.id.xi_phone)
        xiGoogle = findViewById(R.id.xi_google)
        tvEmail = findViewById(R.id.tv_email_flag)
        tvPhone = findViewById(R.id.tv_phone_flag)
        tvGoogle = findViewById(R.id.tv_google_flag)

        // All three fields, including email, take IntegerNumber input.
        xiPhone.setInputType(MeetInputType.IntegerNumber)
        xiEmail.setInputType(MeetInputType.IntegerNumber)
        xiGoogle.setInputType(MeetInputType.IntegerNumber)


        // Chinese hints need no space between the tag and the rest of the text
        val placeStr = if (App.getApp().languageType.currentIsZH()) "" else " "
        // For a non-Chinese locale the tag plus a trailing space is the format argument, so the
        // tag and the rest of the hint stay separated.
        val phoneFlag = getString(R.string.placeholder_verification_code, getString(R.string.phone_tag) + placeStr)
        xiPhone.setHint(phoneFlag)

        val mailFlag = getString(R.string.placeholder_verification_code, getString(R.string.email_tag) + placeStr)
        xiEmail.setHint(mailFlag)

        val googleFlag = getString(R.string.placeholder_verification_code, getString(R.string.google_tag) + placeStr)
        xiGoogle.setHint(googleFlag)


        xiPhone.setOnInputChangeListener(this)
        xiEmail.setOnInputChangeListener(this)
        xiGoogle.setOnInputChangeListener(this)
        // Sets the initial button state before any method is known.
        onChange("")

        val isLight = App.getApp().getIsLight()
        var tvColor = ContextCompat.getColor(this, if (isLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color)
        tvPhone.setTextColor(tvColor)
        tvEmail.setTextColor(tvColor)
        tvGoogle.setTextColor(tvColor)

        xiEmail.setTheme(App.getApp().getIsLight())
        xiPhone.setTheme(App.getApp().getIsLight())
        xiGoogle.setTheme(App.getApp().getIsLight())

        // Called last so every view is bound and listening before the method results arrive.
        mvpPresenter.loadSecurityMethod();
    }

    override fun getEmail(): String {
        return xiEmail.getContent()
    }

    override fun getSupportEmail(): Boolean {
        return supportEmail
    }

    override fun getPhone(): String {
        return xiPhone.getContent()
    }

    override fun getSupportPhone(): Boolean {
        return supportPhone
    }

    override fun getGoogle(): String {
        return xiGoogle.getContent()
    }

    override fun getSupportGoogle(): Boolean {
        return supportGoogle
    }

    override fun getContainerView(): Int {
        return R.layout.activity_safe_validate_multilple
    }

    /**
     * Any type other than EMAIL selects the phone field. For example, EMAIL with 42 shows "42s" on
     * the email field's button.
     */
    override fun countDownInterval(type: SecurityType, seconds: Long) {
        val view = if (type == SecurityType.EMAIL) xiEmail else xiPhone
        view.setFunContent(seconds.toString() + "s")
    }

    /**
     * Re-enables the button and restores its get-code label once the countdown ends.
     */
    override fun countDownFinish(type: SecurityType) {
        val view = if (type == SecurityType.EMAIL) xiEmail else xiPhone
        view.setFunState(true)
        view.setFunContent(getString(R.string.key_login_get_code))
    }

    /**
     * Disables the button so no second request can start while the countdown runs.
     */
    override fun countStart(type: SecurityType) {
        val view = if (type == SecurityType.EMAIL) xiEmail else xiPhone
        view.setFunState(false)
    }

    /**
     * Both stay null until the first click that needs human verification on that field.
     */
    private var bicEmailValidateDialog: BicSlideDialog? = null
    private var bicPhoneValidateDialog: BicSlideDialog? = null

    fun addTopView(view: View) {
        findViewById<FrameLayout>(R.id.fl_container).addView(view)
    }

    /**
     * The content argument is ignored, and all fields are checked again. For example, with email
     * and phone supported and only email filled, the phone check fails and changeBtnStatus gets
     * false.
     */
    override fun onChange(content: String) {
        val checkEmailInputAvailable = checkEmailInputAvailable() && checkPhoneInputAvailable() && checkGoogleInputAvailable()
        changeBtnStatus(checkEmailInputAvailable)
    }

    /**
     * An unsupported method counts as satisfied, so hidden fields never block the button.
     */
    private fun checkEmailInputAvailable(): Boolean {
        return if (supportEmail) {
            xiEmail.getContent().isNotEmpty()
        } else {
            true
        }
    }

    private fun checkPhoneInputAvailable(): Boolean {
        return if (supportPhone) {
            xiPhone.getContent().isNotEmpty()
        } else {
            true
        }
    }

    private fun checkGoogleInputAvailable(): Boolean {
        return if (supportGoogle) {
            xiGoogle.getContent().isNotEmpty()
        } else {
            true
        }
    }

    override fun onConfirmButClick() {
        mvpPresenter.sendVerifyMultipleCodeRequest()
    }

    /**
     * If userInfo is null, a toast is shown and no field changes. Each method is shown only when
     * its flag is set and is never explicitly hidden here.
     */
    override fun onSafeValidate(validateBean: ValidateBean) {
        val userInfoDTO = (application as App).userInfo
        if (userInfoDTO == null) {
            showToastMsg(getString(R.string.error))
            return
        }
        if (validateBean.isEmail) {
            val email = userInfoDTO.email
            // A blank stored email hides the email row even though the bean asked for it.
            showMultipleEmailMethod(email)
        }
        if (validateBean.isPhone) {
            val phone = userInfoDTO.phone
            showMultiplePhoneMethod(phone)
        }
        // Only a true isTwoStep calls showMultipleGoogleMethod, so false leaves supportGoogle as
        // it was.
        if (validateBean.isTwoStep) {
            showMultipleGoogleMethod(true)
        }
    }
}
