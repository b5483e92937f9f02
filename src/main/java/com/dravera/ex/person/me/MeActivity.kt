/*
 * Runs the personal account page: a logged-in or logged-out header, a KYC status entry with its
 * cards, shortcuts to settings, a theme toggle and logout. User data comes from App.userInfo at
 * creation and later from EventBus USERINFO_DATA messages. Those refresh the header and then ask
 * the presenter for identity status, which returns through onIdentityStatus and decides which KYC
 * card shows. All taps go through one onClick, and a tap that needs login is stored and replayed
 * once login returns. Child screens report back to onActivityResult, which chains the KYC screens
 * and collects the flags that leftClick hands to the caller in the result Intent.
 */
package com.dravera.ex.person.me

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.base.BaseTradePreferenceFragment
import com.dravera.ex.data.NewHome
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.index.kline.BaseKChartActivity
import com.dravera.ex.index.register.RegisterActivity
import com.dravera.ex.person.AboutUsActivity
import com.dravera.ex.person.new_kyc.IdentityStatus
import com.dravera.ex.person.new_kyc.IdentityVerificationData
import com.dravera.ex.person.new_kyc.KycConfig
import com.dravera.ex.person.new_kyc.identity_detail.AuthenticationShowActivity
import com.dravera.ex.person.new_kyc.identity_list.IdentityVerificationDetailActivity
import com.dravera.ex.person.new_kyc.identity_submit_doc.handheld.SubmitDocHandheldActivity
import com.dravera.ex.person.security.SecurityCenterActivity
import com.dravera.ex.person.settings.NewMultiLanguageActivity
import com.dravera.ex.person.settings.SettingActivity
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.tools.bean.UserInfo
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.DataUtils
import com.dravera.ex.tools.utils.ZendeskUtil
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.widget.dialog.bottom.custom.share.AppShareDialog
import com.dravera.ex.widget.dialog.bottom.custom.share.BaseShareBottomDialog
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.BaseTools
import com.ice.work.lib.utils.ScreenUtil
import com.ice.work.lib.utils.ViewUtil
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的
 */
@CreatePresenter(MePresenter::class)
class MeActivity : BaseActivity<IMeView, MePresenter>(), View.OnClickListener, IMeView {

    private var rlUnLogin: RelativeLayout? = null
    private var bicDialog: BicDialog? = null
    private var rlMeParent: LinearLayout? = null
    /**
     * Mirrors whether onLoginChaned last received a user: true for a non-null UserInfo, false for
     * null.
     */
    private var isLoginNow = false
    private var tvheader: TextView? = null
    private var bicTitle: BicTitle? = null
    private var vNewVersion: View? = null
    private var coLogin: ConstraintLayout? = null
    private var llReferral: LinearLayout? = null
    private var llSecurity: LinearLayout? = null
    private var tvAccount: TextView? = null
    private var tvUid: TextView? = null
    private var tvLogin: TextView? = null
    private var tvSignup: TextView? = null
    private var tvTip01: TextView? = null
    private var tvReferralFlag: TextView? = null
    private var tvSecurityFlag: TextView? = null
    private var tvSettingsFlag: TextView? = null
    private var tvLanguageFlag: TextView? = null
    private var tvSupportFlag: TextView? = null
    private var tvAboutFlag: TextView? = null
    private var tvExit: TextView? = null
    private var tvCurrentVersion: TextView? = null
    /**
     * Latest user, taken from App at creation and from USERINFO_DATA messages later; null means
     * logged out, and onIdentityStatus reads isWithdraw_unlimited from it.
     */
    private var userInfo: UserInfo? = null
    private var ivReferral: ImageView? = null
    private var ivSecurity: ImageView? = null
    private var ivOther: ImageView? = null
    private var ivLanguage: ImageView? = null
    private var ivSupport: ImageView? = null
    private var ivAbout: ImageView? = null
    /**
     * Id of a view tapped while logged out that needs login; -1 means nothing is waiting, and it
     * goes back to -1 after the replay in onActivityResult.
     */
    private var mLoginRejumpId = -1
    private var clKycVerified: ConstraintLayout? = null

    // 证件认证
    private var tvKycStatus: TextView? = null
    private var llToKYC: LinearLayout? = null
    private var clKycUnverified: ConstraintLayout? = null
    private var tvKycUnVerifyTip1: TextView? = null
    private var tvKycUnverifiedVerify: TextView? = null
    private var tvKycVerifiedTip1: TextView? = null
    private var tvKycVerifiedTip2: TextView? = null
    private var ivShare: ImageView? = null
    private var tvShareFlag: TextView? = null
    private var tvLanguage: TextView? = null
    private var appShareDialog: AppShareDialog? = null
    /**
     * User id used by the copy button; onLoginChaned sets it to an empty string on logout, so
     * copying then shows the error toast instead.
     */
    private var currentUserId = ""

    // 是否跳转去交易
    private var goTrade = false

    // kyc认证信息
    private var identiyVerificationData: IdentityVerificationData? = null

    override fun isMvpEnabled() = true

    override fun getContentLayout(): Int {
        return R.layout.activity_me
    }

    /**
     * The findViewById calls must come before reLoadTheme and initData, because both only touch
     * views through these nullable fields, and a field that is still null is skipped silently.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bicTitle = findViewById(R.id.bic_title)
        tvSignup = findViewById(R.id.tv_signup)
        tvLogin = findViewById(R.id.tv_login)
        tvKycVerifiedTip2 = findViewById(R.id.tv_kyc_verified_tip2)
        tvKycVerifiedTip1 = findViewById(R.id.tv_kyc_verified_tip1)
        tvKycUnverifiedVerify = findViewById(R.id.tv_kyc_unverified_verify_now)
        tvTip01 = findViewById(R.id.tv_tip01)
        ivReferral = findViewById(R.id.iv_referral)
        tvReferralFlag = findViewById(R.id.tv_referral_flag)
        ivSecurity = findViewById(R.id.iv_security)
        tvSecurityFlag = findViewById(R.id.tv_security_flag)
        ivOther = findViewById(R.id.iv_other)
        tvSettingsFlag = findViewById(R.id.tv_settings_flag)
        ivLanguage = findViewById(R.id.iv_language)
        tvLanguageFlag = findViewById(R.id.tv_language_flag)
        ivSupport = findViewById(R.id.iv_support)
        tvSupportFlag = findViewById(R.id.tv_support_flag)
        ivAbout = findViewById(R.id.iv_about)
        tvAboutFlag = findViewById(R.id.tv_about_flag)
        tvheader = findViewById(R.id.tv_header)
        ivShare = findViewById(R.id.iv_share)
        tvShareFlag = findViewById(R.id.tv_share_flag)
        rlMeParent = findViewById(R.id.rl_me_parent)
        clKycVerified = findViewById(R.id.cl_kyc_verified)
        tvKycUnVerifyTip1 = findViewById(R.id.tv_kyc_unverified_tip1)
        clKycUnverified = findViewById(R.id.cl_kyc_unverified)

        rlUnLogin = findViewById(R.id.rl_un_login)
        llToKYC = findViewById(R.id.ll_kyc)
        coLogin = findViewById(R.id.co_login)
        tvAccount = findViewById(R.id.tv_account)
        tvUid = findViewById(R.id.tv_uid)
        tvKycStatus = findViewById(R.id.tv_kyc_status)
        llReferral = findViewById(R.id.ll_set_referral)
        llSecurity = findViewById(R.id.ll_set_security)
        vNewVersion = findViewById(R.id.v_new_version)
        tvCurrentVersion = findViewById(R.id.tv_current_version)
        tvExit = findViewById(R.id.tv_exit)
        tvLanguage = findViewById(R.id.tv_language)
        // Pairs with the unregister call in onDestroy; without it onReceiveEventMessage never
        // receives user data.
        EventBus.getDefault().register(this)
        resetStatusViewHeight()
        // The starting user comes from App; when it is null, initData draws the logged-out layout.
        userInfo = (application as App).userInfo
        // The label is "V" followed by the version name, so version name 1.4.0 is shown as V1.4.0.
        tvCurrentVersion?.text = StringUtil.getInstance().plus("V", BaseTools.getAppVersionName(getContext()))
        // Colors and icons are set from App.isLight before initData fills in any content.
        reLoadTheme()
        initData()
        ShapeUtil.getInstance()
            .setFillViewHalfRadio(this, tvheader, R.color.bic_04_color)
        // The answer comes back through onNewVersion.
        mvpPresenter?.getAppUpgradeInfo()
        // Every clickable view below uses this activity as its listener, so all taps go through
        // onClick.
        tvLogin?.setOnClickListener(this)
        tvSignup?.setOnClickListener(this)
        tvExit?.setOnClickListener(this)
        findViewById<View>(R.id.ll_set_language)?.setOnClickListener(this)
        findViewById<View>(R.id.ll_set_other)?.setOnClickListener(this)
        findViewById<View>(R.id.iv_copy)?.setOnClickListener(this)
        llReferral?.setOnClickListener(this)
        llSecurity?.setOnClickListener(this)
        findViewById<View>(R.id.ll_about)?.setOnClickListener(this)
        findViewById<View>(R.id.ll_set_support)?.setOnClickListener(this)
        llToKYC?.setOnClickListener(this)
        findViewById<View>(R.id.ll_share)?.setOnClickListener(this)
        findViewById<View>(R.id.iv_kyc_verified_close)?.setOnClickListener(this)
        tvKycUnverifiedVerify?.setOnClickListener(this)
    }

    /**
     * While logged in, each resume asks for fresh user data. The USERINFO_DATA reply reaches
     * onReceiveEventMessage, which redraws the header and reloads the KYC status.
     */
    override fun onResume() {
        super.onResume()
        if (!isLogin) return
        EventBus.getDefault().post(BicMessage(MessageType.REQUEST_USERINFO_DATA, null))
    }

    /**
     * Draws the login state from the current userInfo and shows the name of the App's current
     * language.
     */
    private fun initData() {
        onLoginChaned(userInfo)
        tvLanguage?.text = getString(App.getApp().languageType.lanRes)
    }

    /**
     * Closes a visible exit dialog and releases the share dialog if one was built, then
     * unregisters from EventBus before the base class finishes destroying.
     */
    override fun onDestroy() {
        goTrade = false
        if (bicDialog != null && bicDialog!!.isShowing) {
            bicDialog!!.disMiss()
        }
        if (appShareDialog != null) {
            appShareDialog!!.release()
        }
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun rightImageClick() {
        // No stored value counts as dark (false), as at the start. The toggle is applied only
        // when Hawk reports the write succeeded, so the stored value and the UI stay in step.
        val lastTheme = Hawk.get("app_theme", false)
        if (Hawk.put("app_theme", !lastTheme)) {
            //保存成功
            val isLightTheme = !lastTheme
            // Broadcasts the new theme so other EventBus listeners can restyle; the payload is
            // true for light.
            EventBus.getDefault().post(BicMessage(MessageType.EVENT_CHANGE_THEME, isLightTheme))
            // The chart theme is stored as well, so K-line screens open in the matching theme.
            Hawk.put("kline_theme", if (isLightTheme) BaseKChartActivity.ThemeType.Light else BaseKChartActivity.ThemeType.Dark)
            App.getApp().setIsLight(isLightTheme)
            reLoadTheme()
            changeImerTheme(!lastTheme)
        }
    }

    /**
     * Presenter callback after exitLogin succeeds. It closes the confirm dialog and finishes
     * through leftClick, so the result Intent is still set, then calls App.logOutApi(false).
     */
    override fun onLogOut() {
        bicDialog?.disMiss()
        leftClick()
        App.getApp().logOutApi(false)
    }

    /**
     * Shows the new-version dot and fills it with downs_main as a half-radius shape.
     */
    override fun onNewVersion(upgradeData: NewHome.UpgradeData?) {
        if (upgradeData?.hasNewVersion(this) != null) {
            vNewVersion?.visibility = View.VISIBLE
            ShapeUtil.getInstance()
                .setFillViewHalfRadio(this, vNewVersion, com.ice.work.lib.R.color.downs_main)
        }
    }

    /**
     * kyc认证状态
     */
    override fun onIdentityStatus(verificationData: IdentityVerificationData) {
        // Stored so that later taps on the KYC entry and the close button act on the latest
        // status.
        identiyVerificationData = verificationData
        // All view changes here run inside runOnUiThread, the same way onLoginChaned does them, so
        // the method works from any calling thread.
        runOnUiThread {
            // All three KYC views are hidden first, so a change of status never leaves an old card
            // showing.
            clKycUnverified?.visibility = View.GONE
            clKycVerified?.visibility = View.GONE
            llToKYC?.visibility = View.GONE
            // 提现无限额的用户不显示kyc入口
            userInfo?.let {
                // Users with unlimited withdrawal get no KYC entry at all; returning here leaves
                // all three views hidden.
                if (it.isWithdraw_unlimited) {
                    return@runOnUiThread
                }
            }
            // From here on the entry is visible and its text is the label resource of the current
            // status.
            llToKYC?.visibility = View.VISIBLE
            // 更新kyc状态
            tvKycStatus?.text = getString(verificationData.status.statusRes)
            // The unverified card shows for status Normal, or for Refuse at level UnVerified. For
            // example, Refuse at PrimaryVerified shows only the entry and its status text.
            if (verificationData.status == IdentityStatus.Normal
                || (verificationData.status == IdentityStatus.Refuse && verificationData.level == IdentityVerificationData.VerificationLevel.UnVerified)
            ) {
                clKycUnverified?.visibility = View.VISIBLE
                ShapeUtil.getInstance().setFillViewHalfRadio(
                    this@MeActivity, tvKycUnverifiedVerify, if (App.getApp().isLight) R.color.bic_black_color else R.color.bic_white_color
                )
            }
            // The success card shows at most until it is closed. The per-level flags checked below
            // are written only by the iv_kyc_verified_close tap in onClick.
            if (verificationData.status == IdentityStatus.Success) {
                when (verificationData.level) {
                    // 初级认证成功
                    IdentityVerificationData.VerificationLevel.PrimaryVerified -> {
                        if (Hawk.get("kyc_verify_status_success_primary", false)) {
                            return@runOnUiThread
                        }
                        val tipTitle = getString(R.string.key_personal_kyc_primary_verification)
                        // Level 1 is passed so that showVerifiedUI looks up the withdrawal range
                        // for primary verification.
                        showVerifiedUI(tipTitle, 1)
                    }

                    IdentityVerificationData.VerificationLevel.AdvancedVerified -> {
                        if (Hawk.get("kyc_verify_status_success_advance", false)) {
                            return@runOnUiThread
                        }
                        // 高级认证成功
                        // 如果是机构显示不同的文案
                        val tipTitle = if (verificationData.isBusiness) getString(R.string.key_personal_kyc_institutional_level_2_advanced_verification) else getString(R.string.key_personal_kyc_level_3_advanced_verification)
                        // Level 2 picks the advanced range. The institutional title is chosen when
                        // isBusiness is true.
                        showVerifiedUI(tipTitle, 2)
                    }

                    else -> {
                    }
                }
            }
        }
    }

    /**
     * 显示认证成功图标
     */
    private fun showVerifiedUI(tipTitle: String, level: Int) {
        // Fills the success card. The limit line uses the range that KycConfig, read from Hawk,
        // gives for the level; if no config is stored, the range is an empty string inside the
        // formatted text.
        runOnUiThread {
            clKycVerified?.visibility = View.VISIBLE
            tvKycVerifiedTip1?.text = tipTitle
            val config: KycConfig? = Hawk.get("kyc_config")
            val range = config?.getRangeOfLevel(this@MeActivity, level) ?: ""
            tvKycVerifiedTip2?.text = getString(R.string.key_personal_kyc_withdrawal_limit_30_btc_24_h, range)
        }
    }

    override fun onFailure(msg: String) {
        showToast(msg, false)
    }

    /**
     * Restyles every themed view from App.isLight. textColor1 is the normal text color. textColor2
     * is the opposite color, used on buttons filled with the contrasting color: in light mode
     * tvLogin gets a bic_black_color fill with bic_text_color_dark text. It runs at creation and
     * after each theme toggle.
     */
    private fun reLoadTheme() {
        // 主题色
        val isLight = App.getApp().isLight
        bicTitle?.setTheme(isLight)
        bicTitle?.setTitleRightImg(if (App.getApp().isLight) R.mipmap.icon_switch_theme_light else R.mipmap.icon_switch_theme_dark)
        BgColorUtil.setViewBgColor(App.getContext(), rlMeParent, App.getApp().isLight)
        val textColor1 = ContextCompat.getColor(
            App.getContext(), if (App.getApp().isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        val textColor2 = ContextCompat.getColor(
            App.getContext(), if (App.getApp().isLight) R.color.bic_text_color_dark else R.color.bic_text_color_light
        )
        TextViewUtil.getInstance().setTextColor2(
            textColor1,
            tvKycUnVerifyTip1,
            tvAccount,
            tvTip01,
            tvReferralFlag,
            tvSecurityFlag,
            tvSettingsFlag,
            tvLanguageFlag,
            tvSupportFlag,
            tvAboutFlag,
            tvShareFlag,
            tvExit, tvKycVerifiedTip1
        )
        // Only a dialog that already exists is restyled, because bicDialog is created lazily in
        // showExitDialog.
        if (null != bicDialog) {
            bicDialog!!.reloadTheme(this, App.getApp().isLight)
        }

        ivReferral?.setImageResource(if (isLight) R.mipmap.icon_set_referral_light else R.mipmap.icon_set_referral_dark)
        ivSecurity?.setImageResource(if (isLight) R.mipmap.icon_set_security_light else R.mipmap.icon_set_security_dark)
        ivOther?.setImageResource(if (isLight) R.mipmap.icon_set_other_light else R.mipmap.icon_set_other_dark)
        ivLanguage?.setImageResource(if (isLight) R.mipmap.icon_set_language_light else R.mipmap.icon_set_language_dark)
        ivSupport?.setImageResource(if (isLight) R.mipmap.icon_set_support_light else R.mipmap.icon_set_support_dark)
        ivAbout?.setImageResource(if (isLight) R.mipmap.icon_set_about_light else R.mipmap.icon_set_about_dark)
        ivShare?.setImageResource(if (isLight) R.mipmap.icon_set_share_light else R.mipmap.icon_set_share_dark)
        //Set Fill Rect Bg
        ShapeUtil.getInstance().setFillViewHalfRadio(
            this, tvSignup, if (isLight) R.color.bic_btn_dis_enable_bg_color_dark else R.color.bic_btn_dis_enable_bg_color_light
        )
        ShapeUtil.getInstance().setFillViewHalfRadio(
            this, tvLogin, if (isLight) R.color.bic_black_color else R.color.bic_white_color
        )
        ShapeUtil.getInstance().setFillViewHalfRadio(
            this, tvExit, if (isLight) R.color.bic_btn_dis_enable_bg_color_dark else R.color.bic_btn_dis_enable_bg_color_light
        )
        TextViewUtil.getInstance().setTextColor2(textColor1, tvSignup)
        ShapeUtil.getInstance().setFillViewHalfRadio(
            this, tvKycUnverifiedVerify, if (isLight) R.color.bic_black_color else R.color.bic_white_color
        )
        TextViewUtil.getInstance().setTextColor2(textColor2, tvKycUnverifiedVerify, tvLogin)
        val inputBgColor = ContextCompat.getColor(this, if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark)
        // Both KYC cards get a 6dp corner radius, converted to pixels for this screen, on the
        // input background color.
        val radius = ScreenUtil.dip2px(this, 6f)
        ShapeUtil.getInstance().setFillViewRadio2(this, clKycUnverified, inputBgColor, radius)
        ShapeUtil.getInstance().setFillViewRadio2(this, clKycVerified, inputBgColor, radius)

        // The share dialog is also built lazily in onClick, so it is restyled only once it exists.
        appShareDialog?.reloadTheme(isLight)
    }

    /**
     * Stores the user at once, outside the UI block, so onIdentityStatus and onClick see it right
     * away, then updates the views on the UI thread.
     */
    override fun onLoginChaned(info: UserInfo?) {
        userInfo = info
        runOnUiThread {
            if (null == info) {
                rlUnLogin?.visibility = View.VISIBLE
                isLoginNow = false
                tvUid?.text = ""
                tvAccount?.text = ""
                currentUserId = ""
                // Logged out: both KYC cards and the login-only sections are hidden. llToKYC is
                // not in this list and keeps its current visibility.
                ViewUtil.setViewVisibility(View.GONE, llSecurity, llReferral, tvExit, clKycVerified, clKycUnverified, coLogin)
            } else {
                isLoginNow = true
                ViewUtil.setViewVisibility(View.VISIBLE, coLogin, llSecurity, llReferral, tvExit)
                rlUnLogin?.visibility = View.GONE
                tvUid?.text = StringUtil.getInstance().plus("UID:", info.id)
                tvAccount?.text = info.bindNum
                // Guards the substring call, which would throw on an empty string. For example, a
                // bindNum of "abc" puts "A" in the round header, and an empty bindNum leaves the
                // header text unchanged.
                if (!TextUtils.isEmpty(info.bindNum)) {
                    val s = info.bindNum.substring(0, 1)
                    tvheader?.text = s.uppercase(Locale.getDefault())
                }
                // This id is what the copy button copies.
                currentUserId = info.id
            }
        }
    }

    /**
     * BACKGROUND delivery runs off the main thread, so the UI work relies on the runOnUiThread
     * wrappers inside onLoginChaned and onIdentityStatus. Only a UserInfo payload is accepted; the
     * identity status request that follows is answered in onIdentityStatus.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveEventMessage(message: BicMessage) {
        when (message.messageType) {
            MessageType.USERINFO_DATA -> {
                val messageData = message.messageData
                if (messageData is UserInfo) {
                    onLoginChaned(messageData)
                    mvpPresenter.getIdentityStatus()
                }
            }

            else -> {}
        }
    }

    /**
     * 前往认证页
     */
    private fun toVerificationPage() {
        // The verification screen reports back under REQUEST_CODE_KYC_SUBMIT_STATUS.
        IdentityVerificationDetailActivity.open(this@MeActivity, REQUEST_CODE_KYC_SUBMIT_STATUS)
    }

    /**
     * 提交认证
     */
    private fun onKycInfoSubmit() {
        // The local copy is marked ReviewIng at once, so a tap on the KYC entry before the
        // refreshed status arrives already goes to the verification page, and the server status is
        // then requested again.
        identiyVerificationData?.status = IdentityStatus.ReviewIng
        mvpPresenter.getIdentityStatus()
        val status: IdentityStatus = IdentityStatus.ReviewIng
        // The body is two strings joined by a newline; the submitted page returns under
        // REQUEST_CODE_REVIEWING.
        val content = getString(R.string.key_personal_kyc_submitted_successfully_1) + "\n" + getString(R.string.key_personal_kyc_submitted_successfully_2)
        val title = getString(R.string.key_common_submitted_successfully)
        val buttonMsg = getString(R.string.key_personal_got_it)
        AuthenticationShowActivity.open(this@MeActivity, status, content, title, buttonMsg, REQUEST_CODE_REVIEWING)
    }

    /**
     * Drives the KYC chain. An OK result from the primary success page opens the handheld-document
     * step, whose submit result opens the submitted page. An OK result from the refusal page
     * reopens verification. An OK result from the advanced or institutional success page closes
     * this page with go_trade set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_REFUSE) {
            if (resultCode != RESULT_OK) return
            // 重新认证
            toVerificationPage()
        } else if (requestCode == REQUEST_CODE_REVIEWING) {

        } else if (requestCode == REQUEST_CODE_CHANGE_TRADE_PERCENT_MODE) {
            // 交易设置中，返回是否修改了百分比输入模式
            if (resultCode == RESULT_OK && data != null) {
                // Kept until leftClick, which passes it to the caller as PERCENT_MODE_CHANGE.
                changeTradePercentMode = data.getBooleanExtra(BaseTradePreferenceFragment.PERCENT_MODE_CHANGE, false)
            }
        } else if (requestCode == REQUEST_CODE_SUCCESS_ADVANCE || requestCode == REQUEST_CODE_SUCCESS_INSTITUTIONAL) {
            if (resultCode != RESULT_OK) return
            // 认证成功 ，去交易 高级个人，机构
            goTrade = true
            // leftClick adds RESULT_EXTRA_GO_TRADE to the result because goTrade is now true.
            leftClick()
        } else if (requestCode == REQUEST_CODE_SUCCESS_PRIMARY) {
            // 认证成功 ，高级认证 - 初级个人成功
            if (resultCode != RESULT_OK) return
            SubmitDocHandheldActivity.open(this, REQUEST_CODE_UPGRADE_ADVANCE)
        } else if (requestCode == REQUEST_CODE_UPGRADE_ADVANCE) {
            // 手持证件提交成功后弹出提交成功页
            if (resultCode != RESULT_OK) return
            data ?: return
            // Only an explicit true from the handheld step leads to the submitted page; a missing
            // extra counts as false.
            val submitResult = data.getBooleanExtra("handheld_submit_result", false)
            if (submitResult) {
                onKycInfoSubmit()
            }
        } else if (requestCode == REQUEST_CODE_KYC_SUBMIT_STATUS) {
            // 认证提交页点击认证按钮
            if (resultCode != RESULT_OK) return
            data ?: return
            // Only a ReviewIng IdentityStatus leads to the submitted page; any other serialized
            // value, or none, is ignored.
            val result = data.getSerializableExtra("verification_submit_status")
            if (result != null && result is IdentityStatus) {
                if (result == IdentityStatus.ReviewIng) {
                    // 提交成功弹窗
                    onKycInfoSubmit()
                }
            }
        } else if (requestCode == Constants.ACTIVITY_REQUEST) {
            // 登录返回后，继续执行登录前点击的操作
            userInfo = (application as App).userInfo
            // The stored tap is replayed only after a successful login, and the id is then cleared
            // so a later login does not repeat it.
            if (-1 != mLoginRejumpId && RESULT_OK == resultCode) {
                val viewById = findViewById<View>(mLoginRejumpId)
                if (null != viewById) {
                    // performClick goes back into onClick, which now reads a non-null App.userInfo
                    // and so passes the login gate.
                    viewById.performClick()
                }
                mLoginRejumpId = -1
            }
        }
    }

    /**
     * The dialog is built once and reused. Confirm calls the presenter's exitLogin, whose success
     * comes back through onLogOut; cancel only dismisses it.
     */
    private fun showExitDialog() {
        if (bicDialog == null) {
            bicDialog = BicDialog(this)
            (bicDialog as BicDialog).setDialogTitle(getString(R.string.profit_dialog_title))
            bicDialog?.setDialogContent(getString(R.string.key_personal_log_out_message))
            bicDialog?.setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
            bicDialog?.setListener(object : BaseBicDialog.BicDialogListener {
                override fun onDialogConfirm(content: Any?) {
                    mvpPresenter?.exitLogin()
                }

                override fun onDialogCancel() {
                    bicDialog?.disMiss()
                }
            })
            bicDialog?.setOperationStr(
                getString(R.string.key_common_cancel), getString(R.string.key_common_confirm)
            )
        }
        bicDialog?.show()
    }

    /**
     * Set from the settings result in onActivityResult and read by leftClick.
     */
    private var changeTradePercentMode = false

    /**
     * Always finishes with RESULT_OK. Each extra is added only when its flag is true, so a caller
     * that finds no extra gets false from a getBooleanExtra default.
     */
    override fun leftClick() {
        val intent = Intent()
        if (goTrade) {
            intent.putExtra(RESULT_EXTRA_GO_TRADE, true)
        }
        if (changeTradePercentMode) {
            intent.putExtra(BaseTradePreferenceFragment.PERCENT_MODE_CHANGE, true)
        }
        setResult(RESULT_OK, intent)
        super.leftClick()
    }

    /**
     * Back goes through leftClick so the caller still receives the result Intent.
     */
    override fun onBackPressed() {
        leftClick()
    }

    /**
     * Reads the user fresh from App instead of the userInfo field, so the login gate matches the
     * App's current state.
     */
    override fun onClick(v: View?) {
        v ?: return
        val userInfo = (application as App).userInfo
        // These views need a logged-in user. The tapped id is stored so it can be clicked again
        // once login returns with RESULT_OK (see ACTIVITY_REQUEST in onActivityResult). All other views
        // work while logged out.
        if (DataUtils.belongTo(v.id, R.id.tv_login, R.id.tv_exit, R.id.ll_set_referral, R.id.ll_set_security, R.id.ll_kyc) && null == userInfo) {
            mLoginRejumpId = v.id
            goLoginActivity()
            return
        }
        when (v.id) {
            R.id.tv_signup -> RegisterActivity.open(this, false, "")
            R.id.ll_set_language -> goToActivity(Intent(this@MeActivity, NewMultiLanguageActivity::class.java))
            // Opened with a request code so a change to the percent input mode comes back to
            // onActivityResult.
            R.id.ll_set_other -> goToActivity(Intent(this, SettingActivity::class.java), REQUEST_CODE_CHANGE_TRADE_PERCENT_MODE)
            R.id.iv_copy -> {
                // currentUserId is empty while logged out, so copying then shows the error toast
                // instead.
                if (!TextUtils.isEmpty(currentUserId)) {
                    StringUtil.getInstance().copy(this, currentUserId)
                    showToast(getString(R.string.key_personal_copied), false)
                } else {
                    showFailToastMsg(R.string.error)
                }
            }

            R.id.ll_set_referral -> WebActivity.startOpen(this, Constants.WEBURL_INVITATION)
            R.id.ll_set_security -> goToActivity(Intent(this@MeActivity, SecurityCenterActivity::class.java))
            R.id.ll_about -> goToActivity(Intent(this@MeActivity, AboutUsActivity::class.java))
            R.id.ll_share -> {     //邀请好友
                // Built on the first tap and reused afterwards; reLoadTheme restyles it and
                // onDestroy releases it.
                if (appShareDialog == null) {
                    appShareDialog = AppShareDialog(this, object : BaseShareBottomDialog.ShareBottomListener {
                        override fun showSuccessfulToast(success: String) {
                            showSuccessToastMsg(success)
                        }

                        override fun showToast(toastMsg: String) {
                            showFailToastMsg(toastMsg)
                        }
                    })
                }
                appShareDialog?.show()
            }

            R.id.ll_set_support -> ZendeskUtil.openZendeskPage(this)
            R.id.iv_kyc_verified_close -> {
                // Closing the success card stores the flag for its level, so onIdentityStatus will
                // not show the card again for that level. With no status data loaded, the tap does
                // nothing.
                identiyVerificationData?.let {
                    // 更新已经显示过认证成功弹窗
                    when (it.level) {
                        IdentityVerificationData.VerificationLevel.PrimaryVerified -> {
                            Hawk.put("kyc_verify_status_success_primary", true)
                        }

                        IdentityVerificationData.VerificationLevel.AdvancedVerified -> {
                            Hawk.put("kyc_verify_status_success_advance", true)
                        }

                        else -> {}
                    }
                    clKycVerified?.visibility = View.GONE
                }
            }

            R.id.tv_exit -> showExitDialog()
            R.id.tv_kyc_unverified_verify_now -> toVerificationPage()
            R.id.ll_kyc -> {
                // The data is null until the first identity status reply arrives.
                if (null == identiyVerificationData) {
                    showFailToastMsg(getString(R.string.error))
                    return
                }
                when (identiyVerificationData?.status) {
                    // 未认证
                    IdentityStatus.Normal -> toVerificationPage()

                    // 已认证
                    IdentityStatus.Success -> {
                        when (identiyVerificationData?.level) {
                            // 初级认证成功
                            IdentityVerificationData.VerificationLevel.PrimaryVerified -> {
                                // This key is separate from the card's close flags. It limits the
                                // primary success page to the first tap; later taps go to the
                                // verification page.
                                val firstShowVerifiedStatus = Hawk.get("kyc_verify_success_primary", false)
                                if (!firstShowVerifiedStatus) {
                                    val config: KycConfig? = Hawk.get("kyc_config")
                                    // The range for level 1, or an empty string when no KycConfig
                                    // is stored.
                                    val level = config?.getRangeOfLevel(this@MeActivity, 1) ?: ""
                                    val title = getString(R.string.key_personal_kyc_increase_level_by_advanced_verification, level)
                                    val desc = getString(R.string.key_personal_kyc_you_have_completed_primary_kyc)
                                    val btn = getString(R.string.key_common_complete_now)
                                    AuthenticationShowActivity.open(this@MeActivity, IdentityStatus.Success, title, desc, btn, REQUEST_CODE_SUCCESS_PRIMARY)
                                    // The flag is written as soon as the page opens, so backing
                                    // out of it still counts as shown.
                                    Hawk.put("kyc_verify_success_primary", true)
                                    return
                                }
                                toVerificationPage()
                            }

                            IdentityVerificationData.VerificationLevel.AdvancedVerified -> {
                                // 高级认证成功，如果是机构
                                if (identiyVerificationData?.isBusiness == true) {
                                    val level = Hawk.get("kyc_verify_success_institutional", false)
                                    if (!level) {
                                        val title = getString(R.string.key_personal_kyc_institutional_verification_successfully_start_adventure)
                                        val desc = getString(R.string.key_personal_kyc_institutional_verification_successfully)
                                        val btn = getString(R.string.key_home_search_go_to_trade)
                                        AuthenticationShowActivity.open(this@MeActivity, IdentityStatus.Success, title, desc, btn, REQUEST_CODE_SUCCESS_INSTITUTIONAL)
                                        Hawk.put("kyc_verify_success_institutional", true)
                                        return
                                    }
                                    toVerificationPage()
                                    return
                                }

                                //  高级个人认证成功
                                val firstShowVerifiedStatus = Hawk.get("kyc_verify_success_advance", false)
                                if (!firstShowVerifiedStatus) {
                                    val title = getString(R.string.key_personal_kyc_you_have_completed_all_id_verification)
                                    val desc = getString(R.string.key_personal_kyc_you_have_completed_advanced_kyc)
                                    val btn = getString(R.string.key_home_search_go_to_trade)
                                    AuthenticationShowActivity.open(this@MeActivity, IdentityStatus.Success, title, desc, btn, REQUEST_CODE_SUCCESS_ADVANCE)
                                    Hawk.put("kyc_verify_success_advance", true)
                                    return
                                }
                                toVerificationPage()
                            }

                            else -> toVerificationPage()
                        }
                    }

                    // 已提交
                    IdentityStatus.Submit -> {
                        // Status Submit only shows a toast and does not navigate.
                        showToastMsg("status：${getString(R.string.error)}")
                    }

                    // 已拒绝
                    IdentityStatus.Refuse -> {
                        // The refusal remark is passed in the second text slot, or an empty string
                        // when it is null. An OK result comes back under REQUEST_CODE_REFUSE and
                        // reopens verification.
                        val remark = identiyVerificationData?.remark
                        val content = getString(R.string.key_personal_verification_failed)
                        val buttonMsg = getString(R.string.key_personal_verify_again)
                        AuthenticationShowActivity.open(this@MeActivity, IdentityStatus.Refuse, remark ?: "", content, buttonMsg, REQUEST_CODE_REFUSE)
                    }

                    // 审核中
                    IdentityStatus.ReviewIng -> toVerificationPage()
                    // Cannot be reached here, because the null check above returns first.
                    null -> {}
                }
            }
        }
    }

    /**
     * The request codes are distinct, so onActivityResult can tell which child screen answered.
     * RESULT_EXTRA_GO_TRADE is public so callers can read the extra that leftClick sets.
     */
    companion object {
        const val RESULT_EXTRA_GO_TRADE = "go_trade"

        private const val REQUEST_CODE_REFUSE = 20011

        private const val REQUEST_CODE_REVIEWING = 20012

        private const val REQUEST_CODE_UPGRADE_ADVANCE = 20015

        private const val REQUEST_CODE_SUCCESS_ADVANCE = 20021

        private const val REQUEST_CODE_SUCCESS_PRIMARY = 20022

        private const val REQUEST_CODE_SUCCESS_INSTITUTIONAL = 20023

        private const val REQUEST_CODE_CHANGE_TRADE_PERCENT_MODE = 20024

        private const val REQUEST_CODE_KYC_SUBMIT_STATUS = 342413

        /**
         * Starts the page from an activity through goToActivity without a request code.
         */
        fun open(activity: BaseActivity<*, *>) {
            val intent = Intent(activity, MeActivity::class.java)
            activity.goToActivity(intent)
        }

        /**
         * 打开页面
         */
        fun open(fragment: BaseFragment<*, *>, requestCode: Int) {
            // The fragment version passes a request code, so the fragment receives the result
            // Intent built by leftClick.
            val intent = Intent(fragment.requireContext(), MeActivity::class.java)
            fragment.goToActivity(intent, requestCode)
        }

    }

}
