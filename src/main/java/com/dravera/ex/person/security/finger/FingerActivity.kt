/*
 * Runs a fingerprint check and reports its outcome to the calling page through a result extra.
 * onCreate wires the views, asks FingerManager whether the device can verify, and either finishes
 * with a toast or starts verification at once. Tapping the fingerprint icon starts the check
 * again. Callbacks from the prompt count down the allowed failures in leftTime. The success,
 * failure and cancel paths all end in onVailBack.
 */
package com.dravera.ex.person.security.finger

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CancellationSignal
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.person.security.SecurityCenterActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.view.bic.BicTitle
import com.dravera.finger.FingerManager
import com.dravera.finger.interfaces.IFingerCallback
import com.ice.work.lib.base.BasePresenter

/**
 * Description: 指纹信息处理类; 不调用接口，仅处理指纹校验逻辑
 */
class FingerActivity :
    BaseActivity<FingerActivity, BasePresenter<FingerActivity>>() {

    private var bicTitle: BicTitle? = null
    private var llFingerprint: LinearLayout? = null
    private var tvOtherAccount: TextView? = null  // 其他方式登录
    /**
     * Failures allowed before giving up. With 2, the first failure shows 2 left and the second
     * shows 1 left; the third cancels the prompt and returns FAILED. It is never reset, so
     * restarting from the icon does not restore attempts.
     */
    private var leftTime = 2
    /**
     * Read from the fingerprint_another extra, with a default of true; it only decides whether the
     * other-way link is shown.
     */
    private var currentValidatePage = true

    /**
     * Both the title-bar back action and the other-way link report CANCEL, not a failure.
     */
    override fun leftClick() = onVailBack(SecurityCenterActivity.RESULT_DATA_FINGERPRINT_CANCEL)

    override fun getContentLayout() = R.layout.activity_fingerprint_validate_new  // 指纹校验

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bicTitle = findViewById(R.id.bic_title)
        llFingerprint = findViewById(R.id.ll_fingerprint)
        tvOtherAccount = findViewById<TextView>(R.id.tv_other)
        resetStatusViewHeight()
        currentValidatePage =
            intent.getBooleanExtra("fingerprint_another", true) // 显示密码登录
        tvOtherAccount?.visibility = if (currentValidatePage) View.VISIBLE else View.GONE
        tvOtherAccount?.setOnClickListener { leftClick() }
        // Lets the user restart the prompt, for example after dismissing it, since onCancel keeps
        // the page open.
        findViewById<View>(R.id.iv_zhiwen)?.setOnClickListener { startVerify() }

        BgColorUtil.setViewBgColor(
            App.getContext(),
            llFingerprint,
            App.getApp().isLight
        )

        // 设备支持指纹模块
        when (FingerManager.checkSupport(this)) {
            // Unsupported or not-enrolled devices finish directly rather than through onVailBack,
            // so no fingerprint result extra is set on these paths.
            FingerManager.SupportResult.DEVICE_UNSUPPORTED -> {
                // 设备不支持指纹模块
                showToastMsg(getString(R.string.key_personal_fingerprint_mobile_not_support))
                finishIt()
            }
            FingerManager.SupportResult.SUPPORT_WITHOUT_DATA -> {
                // 需要在设备上录入指纹信息
                showToastMsg(getString(R.string.key_personal_set_fingerprint))
                finishIt()
            }
            FingerManager.SupportResult.SUPPORT -> {
                // 正常执行
                executorNormal()
            }
            else -> {
                // Any other support result is treated as unusable as well.
                showToastMsg(getString(R.string.key_personal_add_at_least_one_fingerprint))
                finishIt()
            }
        }
    }



    private fun executorNormal() {
        // 直接开始认证
        startVerify()
    }

    private fun startVerify() {
        FingerManager
            .build()
            .setApplication(application)
            .setTitle(getString(R.string.key_personal_biometric_authentication)) // 标题
            .setDes(getString(R.string.key_login_tips_pls_verify_fingerprint)) // 副标题
            .setNegativeText(getString(R.string.key_common_cancel)) //    指纹的几种状态的回调结果，使用前，最好看一下 FingerCallback
            .setFingerCallback(object : IFingerCallback {
                override fun onError(error: String) {
                    showFailToastMsg(error)
                }

                override fun onHelp(help: String) {
                    showFailToastMsg(help)
                }

                // A cancel from the prompt sets no result and leaves the page open, so the icon
                // can start verification again.
                override fun onCancel() {}
                override fun onSucceed() {
                    onVailBack(SecurityCenterActivity.RESULT_DATA_FINGERPRINT_SUCCESS)
                }

                // The signal is cancelled only on the last allowed failure, so the prompt keeps
                // listening while attempts remain.
                override fun onFailed(cancellationSignal: CancellationSignal) {
                    if (leftTime <= 0) {
                        cancellationSignal.cancel()
                        showFailToastMsg(getString(R.string.key_login_fingerprint_does_not_match))
                        onVailBack(SecurityCenterActivity.RESULT_DATA_FINGERPRINT_FAILED)
                    } else {
                        showFailToastMsg(
                            getString(
                                R.string.key_login_fingerprint_some_attempts_remaining,
                                leftTime.toString()
                            )
                        )
                        leftTime--
                    }
                }

                // A change in the enrolled biometrics counts as a failure, not as a retry.
                override fun onChange() {
                    showFailToastMsg(getString(R.string.key_login_phone_biometric_changed))
                    onVailBack(SecurityCenterActivity.RESULT_DATA_FINGERPRINT_FAILED)
                }
            })
            .create()
            .startListener(this)
    }

    /**
     * Routed to leftClick so the system back key returns CANCEL, the same as the title-bar back
     * action.
     */
    override fun onBackPressed() {
        leftClick()
    }

    /**
     * Always uses RESULT_OK and puts the outcome (SUCCESS, FAILED or CANCEL) in the
     * RESULT_DATA_FINGERPRINT_KEY extra, so the caller must read that extra to tell them apart.
     */
    private fun onVailBack(result: Int) {
        val intent = Intent()
        intent.putExtra(SecurityCenterActivity.RESULT_DATA_FINGERPRINT_KEY, result)
        setResult(Activity.RESULT_OK, intent)
        finishIt()
    }

    override fun isMvpEnabled(): Boolean = false
}
