/*
 * Shows the signed-in user's KYC levels (0, 1 and 2) and lets them start personal or business
 * verification from the level 1 and level 2 buttons. onCreate binds the views, stops if there is
 * no user info, asks the presenter for the identity status, applies the light or dark theme and
 * fills the level 0 and level 2 limits from the Hawk-stored config. The presenter's answer comes
 * back through onIdentityStatus, which stores the data, picks personal or business mode and runs
 * refreshUI to set button texts, colours and level 2 visibility. The title's right image can flip
 * the mode only when refreshUI allowed it. When a child screen reports a successful submission,
 * this screen returns RESULT_OK with a reviewing status and closes.
 */
package com.dravera.ex.person.new_kyc.identity_list

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.person.new_kyc.IdentityStatus
import com.dravera.ex.person.new_kyc.IdentityVerificationData
import com.dravera.ex.person.new_kyc.KycConfig
import com.dravera.ex.person.new_kyc.identity_submit_business.NewIdentityBusinessActivity
import com.dravera.ex.person.new_kyc.identity_submit_doc.handheld.SubmitDocHandheldActivity
import com.dravera.ex.person.new_kyc.identity_submit_info.NewIdentityPersonActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.view.bic.BicTitle
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil

import java.util.Locale

/**
 * Names the presenter class for this screen; mvpPresenter is used with a safe call in onCreate.
 */
@CreatePresenter(IdentityVerificationDetailPresenter::class)
class IdentityVerificationDetailActivity :
    BaseActivity<IIdentityVerificationDetailView, IdentityVerificationDetailPresenter>(),
    IIdentityVerificationDetailView {
    /**
     * View references are filled by findViewById in onCreate and stay nullable, so every use below
     * goes through a safe call.
     */
    private var vStatusMain: View? = null
    private var llParent: LinearLayout? = null
    private var tvCurrentLevel: TextView? = null
    private var clLv0Parent: ConstraintLayout? = null
    private var tvLv0Title: TextView? = null
    private var tvLv0WithdrawLimit: TextView? = null
    private var clLv1Parent: ConstraintLayout? = null
    private var tvLv1Title: TextView? = null
    private var tvLv1Requirements: TextView? = null
    private var tvLv1WithdrawLimit: TextView? = null
    private var tvLv1Go: TextView? = null
    private var clLv2Parent: ConstraintLayout? = null
    private var tvLv2Title: TextView? = null
    private var tvLv2Requirements: TextView? = null
    private var tvLv2WithdrawLimit: TextView? = null
    private var tvLv2Go: TextView? = null
    private var bicIdentityTitle: BicTitle? = null
    private var tvNickName: TextView? = null
    private var tvUserName: TextView? = null
    private var clTop: ConstraintLayout? = null
    override fun getContentLayout(): Int {
        return R.layout.activity_identity_verification
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vStatusMain = findViewById(R.id.v_status2)
        tvLv0Title = findViewById(R.id.tv_lv0_title)
        tvLv1Title = findViewById(R.id.tv_lv1_title)
        tvUserName = findViewById(R.id.tv_user_name)
        tvNickName = findViewById(R.id.tv_nick_name)
        tvLv2Title = findViewById(R.id.tv_lv2_title)
        tvLv0WithdrawLimit = findViewById(R.id.tv_lv0_withdrawal_limits)
        tvLv1WithdrawLimit = findViewById(R.id.tv_lv1_withdrawal_limits)
        tvLv2WithdrawLimit = findViewById(R.id.tv_lv2_withdrawal_limits)
        tvLv1Requirements = findViewById(R.id.tv_lv1_requirements)
        tvLv2Requirements = findViewById(R.id.tv_lv2_requirements)
        tvCurrentLevel = findViewById(R.id.tv_current_level)
        bicIdentityTitle = findViewById(R.id.bic_title)
        llParent = findViewById(R.id.ll_identity_parent)
        clTop = findViewById(R.id.v_top)
        clLv0Parent = findViewById(R.id.cl_lv0_parent)
        clLv1Parent = findViewById(R.id.cl_lv1_parent)
        clLv2Parent = findViewById(R.id.cl_lv2_parent)
        tvLv1Go = findViewById(R.id.tv_lv1_go)
        tvLv2Go = findViewById(R.id.tv_lv2_go)

        //处理全面屏样式
        resetStatusViewHeight()

        //设置用户信息
        val userInfo = App.getApp().userInfo
        // With no user info, the screen shows an error and closes; the early return also skips the
        // status request and the click listeners below.
        if (userInfo == null) {
            showFailToastMsg(getString(R.string.error))
            finishIt()
            return
        }
        tvUserName?.text = userInfo.bindOriginNum
        // The avatar letter is the first character of bindNum, uppercased with the default locale,
        // e.g. "alex" gives "A"; a null or empty bindNum falls back to "B".
        if (!TextUtils.isEmpty(userInfo.bindNum)) {
            val firstS = userInfo.bindNum.substring(0, 1)
            tvNickName?.text = firstS.uppercase(Locale.getDefault())
        } else {
            tvNickName?.text = "B"
        }

        // The reply arrives in onIdentityStatus, and only then does refreshUI run, so until it
        // arrives the buttons keep their layout texts.
        mvpPresenter?.requestIdentityStatus()

        //设置样式
        reloadTheme()

        // Level 0 and level 2 limits do not depend on the mode, so they are set once here; the
        // level 1 limit is set in refreshUI because it changes with the mode. If no config is
        // stored, the layout text stays.
        val kycConfig = Hawk.get<KycConfig>("kyc_config")
        if (null != kycConfig) {
            tvLv0WithdrawLimit?.text = kycConfig.getRangeOfLevel(this, 0)
            tvLv2WithdrawLimit?.text = kycConfig.getRangeOfLevel(this, 2)
        }

        // The target follows the current mode, which may have been flipped with the title image;
        // the request codes decide how onActivityResult reads the returned intent.
        tvLv1Go?.setOnClickListener {
            //去处理认证
            if (isPersonVerification) {
                NewIdentityPersonActivity.open(
                    this,
                    false,
                    REQUEST_CODE_PERSON_PRIMARY_VERIFICATION
                )
            } else {
                NewIdentityBusinessActivity.open(this, REQUEST_CODE_BUSINESS_VERIFICATION)
            }

        }

        // Needs the loaded status data; without it an error toast shows. Only personal mode opens
        // anything; in business mode a tap does nothing.
        tvLv2Go?.setOnClickListener {
            if (identityVerificationData == null) {
                showFailToastMsg(R.string.error)
                return@setOnClickListener
            }

            if (isPersonVerification) {
                // Normal opens the person form with the advanced flag set, Success opens the
                // handheld document step, and Refuse picks between the two by level; any other
                // status, such as reviewing, does nothing.
                when (identityVerificationData!!.status) {
                    IdentityStatus.Normal -> {
                        NewIdentityPersonActivity.open(
                            this,
                            true,
                            REQUEST_CODE_PERSON_ADVANCE_VERIFICATION
                        )
                    }
                    IdentityStatus.Success -> {
                        SubmitDocHandheldActivity.open(this, REQUEST_CODE_PERSON_UPGRADE_VERIFICATION)
                    }
                    IdentityStatus.Refuse -> {
                        when (identityVerificationData!!.level) {
                            IdentityVerificationData.VerificationLevel.UnVerified -> {
                                NewIdentityPersonActivity.open(
                                    this,
                                    true,
                                    REQUEST_CODE_PERSON_ADVANCE_VERIFICATION
                                )
                            }
                            IdentityVerificationData.VerificationLevel.PrimaryVerified -> {
                                SubmitDocHandheldActivity.open(this, REQUEST_CODE_PERSON_UPGRADE_VERIFICATION)
                            }
                            else -> {}
                        }
                    }
                    else -> {}
                }
            }
        }

    }

    /**
     * Set only in onIdentityStatus; refreshUI and the level 2 button do nothing useful while it is
     * null.
     */
    private var identityVerificationData: IdentityVerificationData? = null
    /**
     * Decides both whether the title shows the switch image and whether rightImageClick may flip
     * the mode.
     */
    private var rightBtnEnable = false
    /**
     * Derives the level 1 and level 2 button texts, their enabled colours and level 2 visibility
     * from status, level and review step. Example: status Normal in personal mode gives "complete
     * now" on both buttons, both enabled, level 2 shown and switching allowed. Refuse with
     * UnVerified in business mode gives "complete now" on level 1 only, level 2 hidden and
     * disabled, switching allowed.
     */
    private fun refreshUI() {

        if (identityVerificationData == null) {
            return
        }

        // Reset on every run, so switching is allowed only by the Normal branch and the Refuse
        // plus UnVerified branch.
        rightBtnEnable = false

        var lv1Enable = false
        var lv2Enable = false
        var lv2Show = false

        // Any branch that does not assign a text leaves the error string on that button.
        var lv1ButtonText: Int = R.string.error
        var lv2ButtonText: Int = R.string.error

        val status = identityVerificationData!!.status
        val level = identityVerificationData!!.level
        val isCurrentBusiness = identityVerificationData!!.isBusiness

        // Normal means nothing has been submitted yet, so both levels are open in personal mode,
        // while business mode offers level 1 only.
        if (status == IdentityStatus.Normal) {
            rightBtnEnable = true
            if (isPersonVerification) {
                //一级状态未提交.提交一级资料
                //展示二级认证
                lv1ButtonText = R.string.key_common_complete_now
                lv2ButtonText = R.string.key_common_complete_now
                lv1Enable = true
                lv2Enable = true
                lv2Show = true
            } else {
                //一级状态未提交.提交一级资料
                //隐藏二级认证
                lv1ButtonText = R.string.key_common_complete_now
                lv2Show = false
                lv1Enable = true
            }
        } else if (status == IdentityStatus.ReviewIng) {
            // No branch under reviewing sets an enable flag, so both buttons are drawn in the
            // disabled style while a review is pending.
            when (level) {
                IdentityVerificationData.VerificationLevel.UnVerified -> {
                    when (identityVerificationData!!.reviewStep) {
                        IdentityVerificationData.ReviewingStep.Primary -> {
                            //一级审核
                            if (isPersonVerification) {
                                lv1ButtonText = R.string.key_personal_under_review
                                lv2ButtonText = R.string.key_common_complete_now
                                lv2Show = true
                            }
                        }
                        IdentityVerificationData.ReviewingStep.Advanced -> {
                            // isCurrentBusiness comes from the server data, while
                            // isPersonVerification is the mode on screen; they are checked
                            // separately here.
                            if (isCurrentBusiness) {
                                if (!isPersonVerification) {
                                    lv1ButtonText = R.string.key_personal_under_review
                                }
                            } else {
                                //二级审核-
                                if (isPersonVerification) {
                                    lv1ButtonText = R.string.key_common_complete_now
                                    lv2ButtonText = R.string.key_personal_under_review
                                    lv2Show = true
                                } else {
                                    //机构二级审核
                                    lv1ButtonText = R.string.key_personal_under_review
                                }
                            }

                        }
                        else -> {}
                    }
                }
                // Level 1 is done and level 2 is in review: personal mode shows both states,
                // business mode keeps only the level 1 card.
                IdentityVerificationData.VerificationLevel.PrimaryVerified -> {
                    when (identityVerificationData!!.reviewStep) {
                        IdentityVerificationData.ReviewingStep.Advanced -> {
                            if (isPersonVerification) {
                                //一级已认证
                                //二级提交审核
                                lv1ButtonText = R.string.key_personal_verified
                                lv2ButtonText = R.string.key_personal_under_review
                                lv2Show = true
                                lv2Enable = false
                            } else {
                                //二级机构审核-不可点击.展示一级信息
                                lv1ButtonText = R.string.key_personal_under_review
                                lv2Show = false
                            }
                        }
                        else -> {}
                    }
                }
                else -> {}
            }
        } else if (status == IdentityStatus.Refuse) {
            // A refusal before level 1 reopens the forms; lv2Enable follows lv2Show, so in
            // business mode level 2 stays hidden and disabled.
            when (level) {
                IdentityVerificationData.VerificationLevel.UnVerified -> {
                    if (isPersonVerification) {
                        lv1ButtonText = R.string.key_common_complete_now
                        lv2ButtonText = R.string.key_common_complete_now
                        lv2Show = true
                    } else {
                        lv1ButtonText = R.string.key_common_complete_now
                        lv2Show = false
                    }
                    lv1Enable = true
                    lv2Enable = lv2Show
                    rightBtnEnable = true
                }
                // Level 1 passed but the level 2 submission was refused, so in personal mode only
                // the level 2 button is enabled again.
                IdentityVerificationData.VerificationLevel.PrimaryVerified -> {
                    //二级资料
                    if (isPersonVerification) {
                        lv1ButtonText = R.string.key_personal_verified
                        lv2ButtonText = R.string.key_common_complete_now
                        lv2Enable = true
                        lv2Show = true
                    } else {
                        lv2Show = false
                    }
                }
                else -> {
                }
            }
        } else if (status == IdentityStatus.Success) {
            // PrimaryVerified offers the level 2 step in personal mode; AdvancedVerified marks
            // every shown level as verified and enables nothing.
            when (level) {
                IdentityVerificationData.VerificationLevel.PrimaryVerified -> {
                    //展示二级认证页.
                    if (isPersonVerification) {
                        lv1ButtonText = R.string.key_personal_verified
                        lv2ButtonText = R.string.key_common_complete_now
                        lv1Enable = false
                        lv2Enable = true
                        lv2Show = true
                    } else {
                        lv2Show = false
                    }
                }
                IdentityVerificationData.VerificationLevel.AdvancedVerified -> {
                    //一级提交审核不可点击-展示二级信息
                    if (isPersonVerification) {
                        lv1ButtonText = R.string.key_personal_verified
                        lv2ButtonText = R.string.key_personal_verified
                        lv2Show = true
                    } else {
                        lv1ButtonText = R.string.key_personal_verified
                        lv2Show = false
                    }
                }
                else -> {
                }
            }
        }

        // The image shows the other mode: the business icon while personal mode is on screen, and
        // the personal icon otherwise.
        if (rightBtnEnable) {
            bicIdentityTitle?.setTitleRightImg(if (isPersonVerification) R.mipmap.icon_kyc_business else R.mipmap.icon_kyc_personal)
        } else {
            bicIdentityTitle?.setTitleRightImg(null)
        }

        bicIdentityTitle?.setTitle(
            getString(if (isPersonVerification) R.string.key_personal_kyc_personal_verification else R.string.key_personal_kyc_institutional_verification))
        // Texts are resolved only after all branches, so each run overwrites both buttons.
        tvLv1Go?.text = getString(lv1ButtonText)
        tvLv2Go?.text = getString(lv2ButtonText)

        //LEVEL2 是否展示
        clLv2Parent?.visibility = if (lv2Show) View.VISIBLE else View.GONE

        //设置按钮状态颜色
        BgColorUtil.updateSubmitUI(App.getContext(), tvLv1Go, lv1Enable)
        // The enabled flags only change colour through BgColorUtil; the click listeners in
        // onCreate do not read them.
        BgColorUtil.updateSubmitUI(App.getContext(), tvLv2Go, lv2Enable)

        //设置提示
        tvLv1Title?.text =
            getString(if (lv2Show) R.string.key_personal_kyc_primary_verification else R.string.key_personal_kyc_institutional_level_2_advanced_verification)

        // lv2Show stands for personal mode here: when level 2 is hidden, the level 1 card shows
        // the institutional title and the business licence requirement.
        tvLv1Requirements?.text =
            getString(if (lv2Show) R.string.key_personal_kyc_id_card_passport else R.string.key_personal_kyc_institutional_business_license)

        // In business mode the level 1 card shows the level 2 limit range, since business
        // verification maps to level 2 in the config.
        val kycConfig = Hawk.get<KycConfig>("kyc_config")
        if (null != kycConfig) {
            tvLv1WithdrawLimit?.text =
                kycConfig.getRangeOfLevel(App.getContext(), if (isPersonVerification) 1 else 2)
        }
    }

    /**
     * Reads isLight once; it is called only from onCreate, so a theme change shows only after the
     * screen is created again.
     */
    private fun reloadTheme() {
        val isLight = App.getApp().isLight
        val bg = if (isLight) R.color.bic_gary_bg_color else R.color.bic_bg_color_dark
        val whiteColor =
            ContextCompat.getColor(this, if (isLight) R.color.bic_white_color else R.color.bic_white_input_bg_color_dark)
        llParent?.setBackgroundColor(ContextCompat.getColor(context, bg))

        //信息块
        val subBg = ShapeUtil.getInstance()
            .getFillViewRadio2(this, whiteColor, ScreenUtil.dpToPx(this, 8f).toFloat())
        clLv0Parent?.background = subBg
        clLv1Parent?.background = subBg
        clLv2Parent?.background = subBg

        //顶部状态栏
        vStatusMain?.setBackgroundColor(whiteColor)
        //底部导航
        setNavigationBarColor(if (isLight) R.color.bic_white_color else R.color.bic_white_input_bg_color_dark)
        // The title bar, the top block and the status strip share one colour so the top of the
        // screen reads as one surface.
        bicIdentityTitle?.setBackgroundColor(whiteColor)
        clTop?.setBackgroundColor(whiteColor)

        // The current-level label gets its own grey tone, apart from the text colour applied to
        // the other labels below.
        tvCurrentLevel?.setTextColor(
            ContextCompat.getColor(
                this, if (isLight) {
                    R.color.bic_deep_grey_color
                } else {
                    R.color.bic_light_grey_color
                }
            )
        )


        // One text colour goes to every label listed; the go buttons are left out because
        // BgColorUtil colours them in refreshUI.
        TextViewUtil.getInstance().setTextColor2(
            ContextCompat.getColor(
                this, if (isLight) {
                    R.color.bic_text_color_light
                } else {
                    R.color.bic_text_color_dark
                }
            ),
            tvLv2Requirements,
            tvLv1Requirements,
            tvLv2WithdrawLimit,
            tvLv1WithdrawLimit,
            tvLv0WithdrawLimit,
            tvLv2Title, tvLv1Title, tvLv0Title, tvUserName
        )
    }

    /**
     * Every branch needs RESULT_OK, a non-null intent and a true flag; a cancel or a false flag
     * leaves this screen open without reloading the status.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_PERSON_PRIMARY_VERIFICATION, REQUEST_CODE_PERSON_ADVANCE_VERIFICATION -> {
                //个人认证返回
                if (resultCode == RESULT_OK && null != data && data.getBooleanExtra("submit_status", false)){
                    setOnSubmitResult()
                }
            }
            REQUEST_CODE_BUSINESS_VERIFICATION -> {
                //机构认证返回
                if (resultCode == RESULT_OK && null != data && data.getBooleanExtra("submit_status", false)) {
                    setOnSubmitResult()
                }
            }
            // The handheld step reports through "handheld_submit_result", not through the
            // "submit_status" key the form screens use.
            REQUEST_CODE_PERSON_UPGRADE_VERIFICATION -> {
                //个人认证返回
                if (resultCode == RESULT_OK && null != data && data.getBooleanExtra("handheld_submit_result", false)) {
                    setOnSubmitResult()
                }
            }
            else -> {

            }
        }
    }

    /**
     * Tells the caller that a submission is now in review by putting IdentityStatus.ReviewIng
     * under EXTRA_VERIFICATION_SUBMIT_STATUS, then closes this screen.
     */
    private fun setOnSubmitResult() {
        val intent = Intent()
        val currentSubmit = IdentityStatus.ReviewIng
        intent.putExtra(EXTRA_VERIFICATION_SUBMIT_STATUS, currentSubmit)
        setResult(RESULT_OK, intent)
        finishIt()
    }

    /**
     * Personal mode is the default until the first status arrives; onIdentityStatus then sets it
     * from isBusiness.
     */
    private var isPersonVerification: Boolean = true

    /**
     * Four distinct codes let onActivityResult tell the form screens from the handheld step, since
     * each reports success under a different key.
     */
    private val REQUEST_CODE_PERSON_PRIMARY_VERIFICATION = 3424
    private val REQUEST_CODE_PERSON_ADVANCE_VERIFICATION = 3425
    private val REQUEST_CODE_PERSON_UPGRADE_VERIFICATION = 3426
    private val REQUEST_CODE_BUSINESS_VERIFICATION = 3427
    /**
     * Each new status resets the mode from isBusiness, undoing any earlier switch. Business
     * accounts at AdvancedVerified get the institutional level 2 label in place of the level's own
     * text.
     */
    override fun onIdentityStatus(data: IdentityVerificationData) {
        identityVerificationData = data
        isPersonVerification = !data.isBusiness

        if (data.level == IdentityVerificationData.VerificationLevel.AdvancedVerified && !isPersonVerification) {
            tvCurrentLevel?.text = getString(R.string.key_personal_kyc_institutional_level_2_advanced_verification)
        } else {
            tvCurrentLevel?.text = getString(data.level.showLevelRes)
        }
        refreshUI()

    }

    /**
     * Switching happens only when the last refreshUI allowed it; the redraw then uses the same
     * status data with the other mode.
     */
    override fun rightImageClick() {
        super.rightImageClick()
        if (rightBtnEnable) {
            isPersonVerification = !isPersonVerification
            refreshUI()
        }
    }

    /**
     * open starts this screen through goToActivity with the caller's request code; on success the
     * caller gets RESULT_OK and the status under EXTRA_VERIFICATION_SUBMIT_STATUS.
     */
    companion object INSTANCE {
        const val EXTRA_VERIFICATION_SUBMIT_STATUS = "verification_submit_status"

        fun open(activity: BaseActivity<*, *>, requestCode: Int) {
            activity.goToActivity(
                Intent(activity, IdentityVerificationDetailActivity::class.java),
                requestCode
            )
        }
    }


}
