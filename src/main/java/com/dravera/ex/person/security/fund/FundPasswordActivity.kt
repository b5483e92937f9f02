/*
 * Lets the user set a new fund password or change the current one, then hands the entries to a
 * safety-check dialog. onCreate reads the mode and result flags from the intent, themes the page,
 * and asks the presenter for the security settings. Those settings come back through
 * onSecurityData into mBean, and submits are refused until they arrive. The submit button checks
 * both inputs and calls showDialog, which makes sure the user profile has each required
 * verification channel before opening FundPasswordSafeDialog. onSetSuccess closes the page; in set
 * mode it also marks the local user as having a fund password.
 */
package com.dravera.ex.person.security.fund

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.index.safevalidate.dialog.FundPasswordSafeDialog
import com.dravera.ex.tools.bean.UserInfo
import com.dravera.ex.tools.bean.ValidateBean
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.view.bic.PasswordInputView
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.ValidateUtils
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.edittext.MeetInputType

/**
 * 资金密码页
 * FundPasswordActivity
 */
@CreatePresenter(FundPasswordPresenter::class)
class FundPasswordActivity :
    BaseActivity<IFundPasswordView, FundPasswordPresenter>(),
    IFundPasswordView,
    FundPasswordSafeDialog.FundPasswordSafeListener,
    MeetBaseInputView.OnInputChange,
    BaseBicDialog.BicDialogListener {
    private var title: BicTitle? = null
    private var etPassword: PasswordInputView? = null  // 设置或者修改密码
    private var etConfirmPassword: PasswordInputView? = null  // 确认密码
    private var tvGo: TextView? = null
    /**
     * Comes from the isSet extra, with a default of true. It picks the title and button text,
     * decides whether the change warning is shown, and decides whether onSetSuccess updates the
     * local user.
     */
    private var isSet = false // true 设置资金密码；flase 修改现有的资金密码
    /**
     * Comes from the isResultGo extra, with a default of false; only when it is true does a
     * success set RESULT_OK for the caller.
     */
    private var isResultGo = false // true 直接返回成功的结果
    private var bicDialog: BicDialog? = null
    /**
     * Stays null until the presenter delivers the security settings; both the submit handler and
     * showDialog check it.
     */
    private var mBean: ValidateBean? = null
    /**
     * Created on the first submit and reused afterwards; released in onDestroy.
     */
    private var fundPasswordSafeDialog: FundPasswordSafeDialog? = null
    private var tvFundPasswordFlag1: TextView? = null
    private var tvFundPasswordFlag2: TextView? = null
    private var llFundParent: LinearLayout? = null


    override fun showLoading(isShow: Boolean) {
        super.showLoading(isShow)
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_asset_pwd // 设置或者修改资金密码
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvFundPasswordFlag1 = findViewById(R.id.tv_new_password_flag01)
        tvFundPasswordFlag2 = findViewById(R.id.tv_new_password_flag02)
        llFundParent = findViewById(R.id.ll_fund_password_parent)
        etPassword = findViewById<PasswordInputView>(R.id.et_new)
        etConfirmPassword = findViewById<PasswordInputView>(R.id.et_confirm)
        tvGo = findViewById<TextView>(R.id.tv_go)
        title = findViewById<BicTitle>(R.id.bic_title)
        resetStatusViewHeight()
        isSet = intent.getBooleanExtra("isSet", true)
        isResultGo = intent.getBooleanExtra("isResultGo", false)
        // Theming runs before the onChange call below, so the neutral submit style it applies is
        // recomputed right away from the inputs.
        loadTheme()
        if (title != null) title!!.setTitle(
            if (isSet) getString(R.string.key_personal_set_fund_password) else getString(
                R.string.key_personal_change_fund_password
            )
        )
        tvGo?.text = if (isSet) getString(R.string.key_personal_submit) else getString(R.string.key_common_continue)
        etPassword?.setOnInputChangeListener(this)
        etConfirmPassword?.setOnInputChangeListener(this)
        // 请求接口配置信息
        mvpPresenter.loadSecuritySet()
        // The argument is ignored; this sets the initial submit style from the current contents of
        // both fields.
        onChange("")
        // Change mode first shows a warning that cannot be dismissed by back. Cancel closes the
        // page, while continue only dismisses the dialog.
        if (!isSet) {
            if (bicDialog == null) {
                bicDialog = BicDialog(this)
                bicDialog?.apply {
                    setListener(object : BaseBicDialog.BicDialogListener {
                        override fun onDialogCancel() {
                            bicDialog?.disMiss()
                            finishIt()
                        }

                        override fun onDialogConfirm(o: Any?) {
                            bicDialog?.disMiss()
                        }

                    })
                    setDialogIconRes(R.mipmap.icon_dialog_important)
                    setOperationStr(
                        getString(R.string.key_common_cancel),
                        getString(R.string.key_common_continue)
                    )
                    setDialogContent(getString(R.string.key_personal_change_fund_password_for_security_purposes))
                    setDialogTitle(getString(R.string.key_common_important))
                    setCancelable(false)
                }
            }
            bicDialog?.show()
        }
        // The checks run in order and stop at the first problem: settings loaded, new password
        // present, confirmation present, both equal, then the fund password rule. For example,
        // 123456 and 123457 stop at the mismatch toast before the rule is checked.
        tvGo?.setOnClickListener {
            if (mBean == null) {
                showToast(getString(R.string.loadding), false)
                return@setOnClickListener
            }
            val pwd = etPassword?.content
            val conPwd = etConfirmPassword?.content
            if (TextUtils.isEmpty(pwd)) {
                showToastMsg(getString(R.string.key_login_enter_new_password))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(conPwd)) {
                showToastMsg(getString(R.string.key_login_confirm_new_password))
                return@setOnClickListener
            }
            if (pwd != conPwd) {
                showToast(getString(R.string.key_login_inconsistent_password), false)
                return@setOnClickListener
            }
            if (!ValidateUtils.fundPwdRule(pwd)) {
                showToastMsg(getString(R.string.key_personal_fund_password_digit))
                return@setOnClickListener
            }
            // Both values passed the emptiness checks above, which treat null as empty, so the
            // non-null assertions hold here.
            showDialog(pwd!!, conPwd!!)
        }
        etPassword?.changePasswordInputType(MeetInputType.IntegerNumber)
        etConfirmPassword?.changePasswordInputType(MeetInputType.IntegerNumber)
    }

    /**
     * Dismisses any dialog still showing and drops its reference before the activity goes away.
     */
    override fun onDestroy() {
        if (fundPasswordSafeDialog != null) {
            if (fundPasswordSafeDialog!!.isShowing) fundPasswordSafeDialog!!.dismiss()
            fundPasswordSafeDialog = null
        }
        if (bicDialog != null) {
            if (bicDialog!!.isShowing) bicDialog!!.disMiss()
            bicDialog = null
        }
        super.onDestroy()
    }

    /**
     * 显示安全校验框
     *
     * @param pwd     确认或者密码
     * @param conPwd  确认密码
     */
    private fun showDialog(pwd: String, conPwd: String) {
        // The dialog is created even if a check below fails, and it is reused on later submits.
        if (fundPasswordSafeDialog == null) {
            fundPasswordSafeDialog = FundPasswordSafeDialog(this, this)
        }
        val userInfo = (application as App).userInfo
        if (userInfo == null) {
            showToastMsg(getString(R.string.error))
            return
        }
        if (mBean == null) {
            showToastMsg(getString(R.string.error))
            return
        }
        // Each channel the settings require must exist on the profile: phone and email must be
        // non-empty, and two-step must be set. Any gap shows a generic error toast and opens
        // nothing.
        if (mBean!!.isPhone && TextUtils.isEmpty(userInfo.phone)) {
            showToastMsg(getString(R.string.error))
            return
        }
        if (mBean!!.isEmail && TextUtils.isEmpty(userInfo.email)) {
            showToastMsg(getString(R.string.error))
            return
        }
        if (mBean!!.isTwoStep && !userInfo.isStepSet) {
            showToastMsg(getString(R.string.error))
            return
        }
        // Only the required channels are passed, and the others go as empty strings. For example,
        // with phone required alone the call is show(isSet, pwd, conPwd, phone, "", false).
        fundPasswordSafeDialog!!.show(
            isSet,
            pwd, conPwd, if (mBean!!.isPhone) userInfo.phone else "",
            if (mBean!!.isEmail) userInfo.email else "", mBean!!.isTwoStep
        )
    }

    /**
     * 加载需要的手机号码与邮箱信息
     *
     * @param validateBean 数据
     */
    override fun onSecurityData(validateBean: ValidateBean) {
        // Only stores the settings; nothing appears until the next submit.
        mBean = validateBean
    }

    /**
     * 设置或修改资金密码成功回调
     *
     * @param isSetting 资金密码
     */
    override fun onSetSuccess(isSetting: Boolean) {
        // The toast text follows the isSetting argument, while the local-user update below follows
        // this page's isSet field.
        showToast(
            if (isSetting) getString(R.string.key_common_successfully_set)
            else getString(R.string.key_common_changed_successfully),
            false
        )
        if (isSet) {
            val app = application as App
            val userInfo = app.userInfo
            if (userInfo != null) {
                // Marks the cached user as having a fund password and saves it locally through
                // putLocalUser.
                userInfo.withdraw_password_set = 1
                UserInfo.putLocalUser(userInfo)
            }
        }
        // Without isResultGo, the page finishes without setting a result here.
        if (isResultGo) {
            setResult(Activity.RESULT_OK)
        }
        finishIt()
    }

    /**
     * 提示信息
     *
     * @param msg 提示信息
     */
    override fun showToast(msg: String) = showToastMsg(msg)

    /**
     * 监听数据变化
     *
     * @param content 返回内容
     */
    override fun onChange(content: String) {
        // 监听密码是否都不为空，改变提交按钮颜色
        BgColorUtil.updateSubmitUI(
            this@FundPasswordActivity,
            tvGo,
            !TextUtils.isEmpty(etPassword?.content ?: "") && !TextUtils.isEmpty(
                etConfirmPassword?.content ?: ""
            )
        )
    }

    /**
     * 主题设置
     */
    private fun loadTheme() {
        // Reads the app-wide light flag once. Text colours, the inputs and the background all
        // follow it, so a theme change takes effect only if this runs again.
        val isLight = App.getApp().isLight
        BgColorUtil.setViewBgColor(this, llFundParent, isLight)
        @ColorInt val desColor = ContextCompat.getColor(
            this,
            if (isLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
        )
        tvFundPasswordFlag1?.setTextColor(desColor)
        tvFundPasswordFlag2?.setTextColor(desColor)
        etPassword?.setTheme(isLight)
        etConfirmPassword?.setTheme(isLight)
        // 提交背景默认深色背景
        BgColorUtil.updateSubmitUI(this, tvGo, false)
    }


    override fun getSlideDialogActivity(): FundPasswordActivity = this

    override fun isMvpEnabled(): Boolean = true
}
