/*
 * Shows the result screen of an identity verification step, for success, refusal or pending
 * review. A caller uses open to pack a status, tip text, title and button label into intent
 * extras, and onCreate reads them back into the fields. It then applies light or dark colours and
 * fills the views. The views are looked up first because reloadTheme and loadUI write to them. The
 * button only acts for the three final statuses, where it sets RESULT_OK and closes.
 */
package com.dravera.ex.person.new_kyc.identity_detail

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.person.new_kyc.IdentityStatus
import com.dravera.ex.person.new_kyc.identity_list.IdentityVerificationDetailPresenter
import com.dravera.ex.tools.utils.BgColorUtil
import com.ice.work.lib.base.CreatePresenter

/**
 * 结果展示页-成功/失败/审核中
 */
@CreatePresenter(IdentityVerificationDetailPresenter::class)
class AuthenticationShowActivity : BaseActivity<IAuthenticationShowView, AuthenticationShowPresenter>() {
    private var mTvGo: TextView? = null
    private var mTvTitle: TextView? = null
    private var llShowParent: LinearLayout? = null
    private var ivStatus: ImageView? = null
    private var tvTipContent: TextView? = null

    /**
     * Stays null when the extra is missing or is not an IdentityStatus; then loadUI never runs and
     * the button click does nothing.
     */
    var identityStatus: IdentityStatus? = null
    /**
     * These three strings default to empty. loadUI swaps an empty tip or title for R.string.error,
     * but the button label is shown as given, even when empty.
     */
    var tipContentStr: String = ""
    var tipTitleStr: String = ""
    var btnTextStr: String = ""

    override fun getContentLayout(): Int {
        return R.layout.activity_authentication_show
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mTvGo = findViewById(R.id.tv_go)
        llShowParent = findViewById(R.id.ll_show_parent)
        mTvTitle = findViewById(R.id.tv_status)
        ivStatus = findViewById(R.id.iv_status)
        tvTipContent = findViewById(R.id.tv_tip)
        resetStatusViewHeight()

        // Returning RESULT_OK lets the screen that called open with a requestCode react when the
        // user confirms a ReviewIng, Success or Refuse result.
        mTvGo?.setOnClickListener {
            identityStatus?.let {
                when(it) {
                    IdentityStatus.ReviewIng,IdentityStatus.Success,IdentityStatus.Refuse -> {
                        setResult(RESULT_OK)
                        finishIt()
                    }
                    else -> {}
                }
            }
        }

        // The extra is type-checked before it is assigned, so a value of the wrong type leaves
        // identityStatus null.
        var v = intent.getSerializableExtra(EXTRA_STATUS)
        if (v != null && v is IdentityStatus) {
            identityStatus = v
        }
        val tip = intent.getStringExtra(EXTRA_TIP)
        if(tip != null) {
            tipContentStr = tip
        }
        val tipTitle = intent.getStringExtra(EXTRA_TIP_TITLE)
        if(tipTitle != null) {
            tipTitleStr = tipTitle
        }
        val btnText = intent.getStringExtra(EXTRA_BTN_CONTENT)
        if(btnText != null) {
            btnTextStr = btnText
        }
        mTvGo?.text = btnTextStr
        reloadTheme()

        identityStatus?.let {
            loadUI(it, tipContentStr, tipTitleStr)
        }
    }

    private fun loadUI(identityStatus: IdentityStatus, tipContent: String, tipTitle: String) {
        // For example, an empty tip and a non-empty title show the error string in the tip view
        // and the given title in the title view.
        tvTipContent?.text = if(TextUtils.isEmpty(tipContent)) getString(R.string.error) else tipContent
        mTvTitle?.text = if(TextUtils.isEmpty(tipTitle)) getString(R.string.error) else tipTitle
        // The choice is binary: only Refuse shows the failed icon, and every other status shows
        // the success icon.
        ivStatus?.setImageResource(if(identityStatus == IdentityStatus.Refuse )
            R.mipmap.icon_kyc_status_failed
        else R.mipmap.icon_kyc_status_successfully)
    }

    private fun reloadTheme() {
        // The !! throws a NullPointerException if the app has no light or dark setting yet.
        val isLight = App.getApp().getIsLight()!!
        mTvTitle?.setTextColor(ContextCompat.getColor(App.getContext(),
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )) // 标题文字颜色

        BgColorUtil.updateSubmitUI(App.getContext(), mTvGo, true)
        BgColorUtil.setViewBgColor(App.getContext(), llShowParent, isLight)
    }

    companion object INSTANCE {
        const val EXTRA_STATUS = "extra_status"
        const val EXTRA_TIP = "extra_tip"
        const val EXTRA_TIP_TITLE = "extra_tip_title"
        const val EXTRA_BTN_CONTENT = "extra_btn_content"

        /**
         * The extra keys must match the ones onCreate reads, and requestCode is passed through to
         * goToActivity.
         */
        fun open(activity: BaseActivity<*, *>, status: IdentityStatus, tipContent: String, tipTitle: String, btnText: String, requestCode: Int ) {
            val intent = Intent(activity, AuthenticationShowActivity::class.java)
            intent.putExtra(EXTRA_STATUS, status)
            intent.putExtra(EXTRA_TIP, tipContent)
            intent.putExtra(EXTRA_TIP_TITLE, tipTitle)
            intent.putExtra(EXTRA_BTN_CONTENT, btnText)
            activity.goToActivity(intent, requestCode)
        }
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }
}
