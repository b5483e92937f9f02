/*
 * Shows a three-step checklist that must be completed before a withdrawal can go on, and returns
 * control to the caller once it is. On each resume it posts a REQUEST_USERINFO_DATA message over
 * EventBus and redraws at once from the cached App.app.userInfo. When a USERINFO_DATA reply
 * arrives, onReceiveUser runs checkStatus again on the UI thread. The buttons for unfinished steps
 * open setup screens. When isStepSet, isStepOpen and isSetWithdrawPwd all hold, the third button
 * finishes with RESULT_OK and extras the caller reads, so the screen has to be started through
 * open with a request code.
 */
package com.dravera.ex.person_center.others.wallet.risk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.person.security.bind.detail.BindDetailActivity
import com.dravera.ex.person.security.bind.google.GoogleKeyGuidActivity
import com.dravera.ex.person.security.fund.FundPasswordActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.view.bic.BicTitle
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The presenter is created from this annotation; it declares no members, so all of this screen's
 * behaviour lives in the activity.
 */
@CreatePresenter(WithdrawRiskWarningPresenter::class)
class WithdrawRiskWarningActivity : BaseActivity<IWithdrawRiskView, WithdrawRiskWarningPresenter>() {


    /**
     * Step titles; reloadTheme gives them the text colour for the current theme.
     */
    private var tvStep1: TextView? = null
    private var tvStep2: TextView? = null
    private var tvStep3: TextView? = null

    /**
     * Looked up in onCreate but not used anywhere else in this class.
     */
    private var tiTitle: BicTitle? = null

    /**
     * Connector bars between the steps: vLine1 is highlighted once step one is complete, and
     * vLine2 once all steps are.
     */
    private var vLine1: View? = null
    private var vLine2: View? = null
    /**
     * Step labels; onCreate fills them once with the numbers 1 to 3.
     */
    private var tvStepFlag1: TextView? = null
    private var tvStepFlag2: TextView? = null
    private var tvStepFlag3: TextView? = null

    /**
     * Step action buttons; checkStatus sets their text, background, text colour and, for the third
     * one, visibility.
     */
    private var tvStepBtn1: TextView? = null
    private var tvStepBtn2: TextView? = null
    private var tvStepBtn3: TextView? = null

    /**
     * Step icons, switched between the pending and done images by checkStatus.
     */
    private var ivStep1: ImageView? = null
    private var ivStep2: ImageView? = null
    private var ivStep3: ImageView? = null
    override fun getContentLayout(): Int {
        return R.layout.activity_withdraw_risk_warning
    }

    /**
     * checkStatus runs right away with the cached user, so coming back from a setup screen redraws
     * immediately, then runs again when the requested fresh data arrives.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(BicMessage(MessageType.REQUEST_USERINFO_DATA, null))
        checkStatus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        resetStatusViewHeight()
        tiTitle = findViewById(R.id.bic_title)

        tvStepFlag1 = findViewById(R.id.tv_step_flag_01)
        tvStep1 = findViewById(R.id.tv_step_01)
        tvStepBtn1 = findViewById(R.id.tv_seep_btn_01)
        ivStep1 = findViewById(R.id.iv_step_01)

        tvStepFlag2 = findViewById(R.id.tv_step_flag_02)
        tvStep2 = findViewById(R.id.tv_step_02)
        tvStepBtn2 = findViewById(R.id.tv_seep_btn_02)
        ivStep2 = findViewById(R.id.iv_step_02)

        tvStepFlag3 = findViewById(R.id.tv_step_flag_03)
        tvStep3 = findViewById(R.id.tv_step_03)
        tvStepBtn3 = findViewById(R.id.tv_seep_btn_03)
        ivStep3 = findViewById(R.id.iv_step_03)

        vLine1 = findViewById(R.id.v_line_01)
        vLine2 = findViewById(R.id.v_line_02)

        // Must come after the findViewById calls, because it writes to the step views that were
        // just looked up.
        reloadTheme()

        tvStepFlag1?.text = getString(R.string.key_assets_step, "1")
        tvStepFlag2?.text = getString(R.string.key_assets_step, "2")
        tvStepFlag3?.text = getString(R.string.key_assets_step, "3")

        // Step one branches by state: if not set, it opens GoogleKeyGuidActivity; if set but not
        // open, it opens BindDetailActivity with type 3; if both are true, the click does nothing.
        tvStepBtn1?.setOnClickListener {
            val user = App.app.userInfo
            // With no user info the click only shows an error toast; the same guard is used in all
            // three buttons.
            if (user == null) {
                showFailToastMsg(getString(R.string.error))
                return@setOnClickListener
            }

            if (!user.isStepSet()) {
                goToActivity(Intent(this, GoogleKeyGuidActivity::class.java))
            } else if (!user.isStepOpen()) {
                goToActivity(
                    Intent(this, BindDetailActivity::class.java)
                        .putExtra("type", 3)
                )
            }
        }

        tvStepBtn2?.setOnClickListener {
            val user = App.app.userInfo
            if (user == null) {
                showFailToastMsg(getString(R.string.error))
                return@setOnClickListener
            }

            // When the withdraw password is already set, the click does nothing.
            if (!user.isSetWithdrawPwd()) {
                goToActivity(Intent(this, FundPasswordActivity::class.java))
            }
        }

        tvStepBtn3?.setOnClickListener {
            val user = App.app.userInfo
            if (user == null) {
                showFailToastMsg(getString(R.string.error))
                return@setOnClickListener
            }

            // checkStatus hides this button unless all three conditions hold, and the click checks
            // them again against the current userInfo before returning a result.
            if (user.isStepSet() && user.isStepOpen() && user.isSetWithdrawPwd()) {
                val i = Intent()
                // The asset extra is sent only when one was passed in, so a caller that gave no
                // asset gets only INTENT_EXTRA_WITHDRAW.
                if (currentSelectAsset.isNotEmpty()) {
                    i.putExtra(INTENT_EXTRA_RESULT_ASSET, currentSelectAsset)
                }
                i.putExtra(INTENT_EXTRA_WITHDRAW, true)
                setResult(Activity.RESULT_OK, i)
                finishIt()
            }


        }
        // Registered in onCreate, before the first onResume posts its request, so the reply to
        // that first request can be received.
        EventBus.getDefault().register(this)

        // If the extra is absent, currentSelectAsset keeps its empty default.
        intent.getStringExtra(INTENT_EXTRA_OPEN_ASSET)?.run {
            currentSelectAsset = this
        }


    }

    override fun onDestroy() {
        // Unregistering before super stops messages from reaching the activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()

    }

    /**
     * Chooses grey and main text colours from App.app.isLight, applies the text colour to the step
     * titles, and passes the flag to BgColorUtil for the ll_setting_parent background.
     */
    private fun reloadTheme() {
        val isLight = App.app.isLight

        val textGreyColor =
            ContextCompat.getColor(
                App.context,
                if (isLight!!) {
                    R.color.bic_deep_grey_color
                } else {
                    R.color.bic_light_grey_color
                }
            )

        val textColor = ContextCompat.getColor(
            App.context,
            if (isLight) {
                R.color.bic_text_color_light
            } else {
                R.color.bic_text_color_dark
            }
        )

        tvStep1?.setTextColor(textColor)
        tvStep2?.setTextColor(textColor)
        tvStep3?.setTextColor(textColor)


        BgColorUtil.setViewBgColor(
            this,
            findViewById(R.id.ll_setting_parent),
            isLight
        )




    }

    /**
     * In BACKGROUND mode the handler may run off the main thread, so the view update is posted
     * with runOnUiThread; every message type except USERINFO_DATA is ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveUser(msg: BicMessage?) {

        if (msg == null) {
            return
        }
        when (msg.messageType) {
            MessageType.USERINFO_DATA -> {
                runOnUiThread {
                    checkStatus()
                }

            }
            else -> {
            }
        }
    }


    /**
     * Redraws the whole checklist from App.app.userInfo, using colours chosen from isLight, so it
     * can safely be called again whenever the user data changes.
     */
    private fun checkStatus() {
        val isLight = App.app.isLight
        val textDisableView = ContextCompat.getColor(
            this,
            if (isLight!!) {
                R.color.bic_btn_dis_enable_bg_color_dark
            } else {
                R.color.bic_btn_dis_enable_bg_color_light
            }
        )

        val textAbleColor = ContextCompat.getColor(
            this,
            if (isLight) {
                R.color.bic_input_dis_able_text_color_light
            } else {
                R.color.bic_input_dis_able_text_color_dark
            }
        )

        val setBtnTextColor = ContextCompat.getColor(
            this,
            R.color.bic_white_color
        )

        // Without user info the screen shows an error toast and closes, because no step state can
        // be drawn.
        val user = App.app.userInfo
        if (user == null) {
            showToastMsg(getString(R.string.error))
            finishIt()
            return
        }

        // Step one has three states: not set shows the set-now label, set but not open shows the
        // open label, and set and open shows the completed label in the disabled colours. For
        // example, isStepSet true and isStepOpen false gives the open label on a bic_color
        // background.
        if (user.isStepSet()) {
            if (user.isStepOpen()) {
                ivStep1?.setImageResource(R.mipmap.icon_risk_setp_done)
                tvStepBtn1?.text = getString(R.string.key_assets_completed)
                ShapeUtil.getInstance()
                    .setFillViewHalfRadio2(this, tvStepBtn1, textDisableView)
                tvStepBtn1?.setTextColor(textAbleColor)
            } else {
                ivStep1?.setImageResource(R.mipmap.icon_risk_setp1)
                tvStepBtn1?.text = getString(R.string.key_common_open)
                ShapeUtil.getInstance()
                    .setFillViewHalfRadio(this, tvStepBtn1, R.color.bic_color)
                tvStepBtn1?.setTextColor(setBtnTextColor)


            }
        } else {
            ivStep1?.setImageResource(if (isLight) R.mipmap.icon_risk_un_setp1 else R.mipmap.icon_risk_un_setp1_dark)
            tvStepBtn1?.text = getString(R.string.key_assets_set_now)
            ShapeUtil.getInstance()
                .setFillViewHalfRadio(this, tvStepBtn1, R.color.bic_color)
            tvStepBtn1?.setTextColor(setBtnTextColor)
        }


        // Step two has two states, decided only by isSetWithdrawPwd.
        if (user.isSetWithdrawPwd()) {
            ivStep2?.setImageResource(R.mipmap.icon_risk_setp_done)
            tvStepBtn2?.text = getString(R.string.key_assets_completed)
            ShapeUtil.getInstance()
                .setFillViewHalfRadio2(this, tvStepBtn2, textDisableView)
            tvStepBtn2?.setTextColor(textAbleColor)
        } else {
            ivStep2?.setImageResource(if (isLight) R.mipmap.icon_risk_un_setp2 else R.mipmap.icon_risk_un_setp2_dark)
            tvStepBtn2?.text = getString(R.string.key_assets_set_now)
            ShapeUtil.getInstance()
                .setFillViewHalfRadio(this, tvStepBtn2, R.color.bic_color)
            tvStepBtn2?.setTextColor(setBtnTextColor)
        }

        // Hidden first and shown only when every step is complete; otherwise the button's text is
        // also cleared.
        tvStepBtn3?.visibility = View.GONE
        if (user.isStepSet() && user.isStepOpen() && user.isSetWithdrawPwd()) {
            ivStep3?.setImageResource(R.mipmap.icon_risk_setp3)
            tvStepBtn3?.text = getString(R.string.key_assets_withdraw_title)
            tvStepBtn3?.visibility = View.VISIBLE
            ShapeUtil.getInstance()
                .setFillViewHalfRadio(this, tvStepBtn3, R.color.bic_color)
            tvStepBtn3?.setTextColor(setBtnTextColor)

        } else {
            ivStep3?.setImageResource(if (isLight) R.mipmap.icon_risk_un_setp3 else R.mipmap.icon_risk_un_setp3_dark)
            tvStepBtn3?.text = ""
        }


        // Both connector bars use an 8dp corner radius converted to pixels; vLine1 takes the main
        // colour as soon as step one is fully done.
        if (user.isStepSet() && user.isStepOpen()) {
            ShapeUtil.getInstance().setFillViewRadio(
                this, vLine1,
                com.ice.work.lib.R.color.ups_main,
                ScreenUtil.dip2px(
                    this,
                    8.0f
                )
            )
        } else {
            ShapeUtil.getInstance().setFillViewRadio(
                this,
                vLine1,
                if (isLight) R.color.bic_btn_disable_bg_color_light else R.color.bic_btn_disable_bg_color_dark,
                ScreenUtil.dip2px(
                    this,
                    8.0f
                )
            )
        }

        // vLine2 takes the main colour only when all three conditions hold, which is the same
        // condition that shows the third button.
        if (user.isStepSet() && user.isStepOpen() && user.isSetWithdrawPwd()) {
            ShapeUtil.getInstance().setFillViewRadio(
                this, vLine2,
                com.ice.work.lib.R.color.ups_main,
                ScreenUtil.dip2px(
                    this,
                    8.0f
                )
            )
        } else {
            ShapeUtil.getInstance().setFillViewRadio(
                this, vLine2,
                if (isLight) R.color.bic_btn_disable_bg_color_light else R.color.bic_btn_disable_bg_color_dark,
                ScreenUtil.dip2px(
                    this,
                    8.0f
                )
            )
        }
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }


    companion object {
        /**
         * INTENT_EXTRA_OPEN_ASSET is the extra this screen reads; the other two keys are the
         * extras a caller reads from the result.
         */
        const val INTENT_EXTRA_OPEN_ASSET = "asset_open"
        const val INTENT_EXTRA_RESULT_ASSET = "asset_result"
        const val INTENT_EXTRA_WITHDRAW = "go_withdraw"
        /**
         * Both overloads put assetName under INTENT_EXTRA_OPEN_ASSET and start the screen with
         * requestCode, so the result comes back to the given fragment or activity.
         */
        fun open(fragment: BaseFragment<*, *>, assetName: String, requestCode: Int) {
            val i = Intent(fragment.requireContext(), WithdrawRiskWarningActivity::class.java)
            i.putExtra(INTENT_EXTRA_OPEN_ASSET, assetName)
            fragment.goToActivity(i, requestCode)

        }

        fun open(activity: BaseActivity<*, *>, assetName: String, requestCode: Int) {
            val i = Intent(activity, WithdrawRiskWarningActivity::class.java)
            i.putExtra(INTENT_EXTRA_OPEN_ASSET, assetName)
            activity.goToActivity(i, requestCode)

        }
    }

    /**
     * An empty value means no asset was passed in, and the result then carries no
     * INTENT_EXTRA_RESULT_ASSET extra.
     */
    private var currentSelectAsset: String = ""


}
