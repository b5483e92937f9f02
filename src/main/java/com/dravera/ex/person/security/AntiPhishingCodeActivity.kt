/*
 * Lets the user set an anti-phishing code. onCreate binds the views, applies the light or dark
 * theme, colors the tip text and prefills the input from the "anti_code" intent extra. Each edit
 * reaches onChange, which refreshes the confirm button from whether the field has content. Tapping
 * confirm runs onConfig: it checks the code with ValidateUtils, POSTs it, stores it on the
 * app-wide userInfo and finishes the screen. On failure it shows the server message and stays
 * open.
 */
package com.dravera.ex.person.security

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.DataUtils
import com.dravera.ex.view.bic.BicTitle
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.ice.work.lib.utils.ValidateUtils
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil
import java.util.HashMap

class AntiPhishingCodeActivity :
    BaseActivity<AntiPhishingCodeActivity, BasePresenter<AntiPhishingCodeActivity>>(),
    MeetBaseInputView.OnInputChange {
    /**
     * Views are nullable because they are looked up in onCreate, so every use goes through a safe
     * call.
     */
    private var etAntiPhishing: MeetBaseInputView? = null
    private var llantiParent: LinearLayout? = null
    private var tvConfirm: TextView? = null
    private var bicTitle: BicTitle? = null
    private var tvTitleFlag: TextView? = null
    private var tvTip: TextView? = null


    override fun getContentLayout(): Int {
        return R.layout.activity_anti_phishing_code
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        etAntiPhishing = findViewById(R.id.et_anti_phishing)
        llantiParent = findViewById(R.id.ll_anti_parent)
        tvConfirm = findViewById(R.id.tv_confirm)
        bicTitle = findViewById(R.id.bic_title)
        tvTitleFlag = findViewById(R.id.tv_title_flag)
        tvTip = findViewById(R.id.tv_tip)
        resetStatusViewHeight()
        // This is the code passed in by the caller. Null or empty means there is nothing to
        // prefill, and the else branch below handles that.
        val mContent = intent.getStringExtra("anti_code")
        // Runs before the input is filled, so the submit UI starts from its false state set inside
        // loadTheme.
        loadTheme()
        // Builds the tip as "*" followed by the usage-scenarios string, and colors only the "*"
        // with btn_color.
        BlueTextUtil.getInstance().setTextViewColors(
            tvTip,
            mutableListOf(
                BlueTextFlag(
                    "*",
                    ContextCompat.getColor(this, com.ice.work.lib.R.color.btn_color),
                    null
                )
            ),
            StringUtil.getInstance()
                .plus(*arrayOf("*", getString(R.string.key_personal_phishing_code_usage_scenarios_tip)))
        )
        // Registers this activity, so each edit is routed to onChange below.
        etAntiPhishing?.setOnInputChangeListener(this)
        if (!mContent.isNullOrEmpty()) {
            // Clear the prefilled code the first time the field gains focus
            etAntiPhishing?.setOnInputFocusChangeListener(object :
                MeetBaseInputView.OnInputFocusChange {
                override fun onChange(hasFocus: Boolean) {
                    if (hasFocus) {
                        etAntiPhishing?.setEditTextContent("")
                        // Removing the listener makes the clearing one-shot. Otherwise every later
                        // focus gain would wipe what the user typed.
                        etAntiPhishing?.setOnInputFocusChangeListener(null)
                    }
                }
            })
            // The focus listener is installed before the content is set, so the prefilled code
            // stays visible until the first focus.
            etAntiPhishing?.setEditTextContent(mContent)
        } else {
            // With no prefilled code, this runs once so the submit UI reflects the empty field.
            // The argument is ignored.
            onChange("")
        }

        tvConfirm?.setOnClickListener {
            onConfig()
        }
    }

    /**
     * The content argument is not used. The state is recomputed from getContent, so only a
     * non-empty field passes true.
     */
    override fun onChange(content: String) {
        BgColorUtil.updateSubmitUI(
            this,
            tvConfirm,
            !etAntiPhishing?.getContent().isNullOrEmpty()
        )
    }

    private fun onConfig() {
        // A missing input view yields an empty string, which goes through the same validation rule
        // as typed input.
        val phishingCode = etAntiPhishing?.getContent() ?: ""
        if (!ValidateUtils.antiPhishingCodeRule(phishingCode)) {
            showFailToastMsg(getString(R.string.key_common_anti_phishing_code_1))
        } else {
            val data = HashMap<String, String>()
            data["anti_phishing_code"] = phishingCode
            // Paired with showLoading(false) in onComplete, which runs after both onNext and
            // onFailed.
            showLoading(true)
            HttpProxy.createBuilder().setMthod(HttpMethod.POST)
                .setUrl(Constants.URL_ANTI_PHISHING_CODE)
                .setMap(DataUtils.getDataConverter(data))
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        // The response body is ignored. Success alone stores the submitted code on
                        // userInfo (skipped if userInfo is null) and closes the screen.
                        App.getApp().userInfo?.anti_phishing_code = phishingCode
                        finishIt()
                    }

                    override fun onFailed(msg: String) {
                        // An empty failure message shows no toast, leaving the user on the form.
                        if (!msg.isNullOrEmpty()) {
                            showToastMsg(msg)
                        }
                    }

                    override fun onComplete() {
                        showLoading(false)
                    }

                }).build().executeIt()
        }
    }

    private fun loadTheme() {
        // The !! throws if the app has no theme flag yet.
        val isLight = App.getApp().isLight!!
        BgColorUtil.setViewBgColor(this, llantiParent, isLight)
        // Deep grey text on the light theme, light grey on the dark theme. The same color is
        // reused for the title flag and the tip.
        val txColor = ContextCompat.getColor(
            this,
            if (isLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
        )
        tvTitleFlag?.setTextColor(txColor)
        etAntiPhishing?.setTheme(isLight)
        BgColorUtil.updateSubmitUI(this, tvConfirm, false)
        tvTip?.setTextColor(txColor)
    }


    /**
     * Returns false. This screen issues its request directly through HttpProxy instead of through
     * its presenter type.
     */
    override fun isMvpEnabled(): Boolean {
        return false
    }
}
