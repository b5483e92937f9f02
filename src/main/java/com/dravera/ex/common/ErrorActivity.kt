/*
 * Error screen reached from the splash screen, which returns a reload choice to it. open() starts
 * it for a result and passes a SplashActivity.HomeErrorType as a serializable extra. onCreate
 * colours the page for the light or dark theme and shows the network error text, followed by the
 * error code when there is one. Both the reload button and Back finish the activity with
 * RESULT_OK. The boolean under KEY_RELOAD is what tells them apart: true for reload, false for
 * Back.
 */
package com.dravera.ex.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.person_center.others.SplashActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

class ErrorActivity : BaseActivity<IViewBase, BasePresenter<IViewBase>>() {

    override fun isMvpEnabled(): Boolean {
        return true
    }

    companion object {
        const val EXTRA_ERROR_TYPE = "error_type"
        const val KEY_RELOAD = "reload"
        /**
         * The request code passed here is the one the splash screen gets back with the result that
         * carries KEY_RELOAD.
         */
        fun open(splashActivity: SplashActivity, type: SplashActivity.HomeErrorType, requestCode: Int) {
            val intent = Intent(splashActivity, ErrorActivity::class.java).apply {
                putExtra(EXTRA_ERROR_TYPE, type)
            }
            splashActivity.goToActivity(intent, requestCode)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_error
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reload finishes the activity with KEY_RELOAD set to true.
        findViewById<View>(R.id.ll_reload).setOnClickListener {
            returnActivity(true)
        }
        BgColorUtil.setViewBgColor(this,findViewById<View>(R.id.ll_error_parent),App.getApp().isLight)
        val textColor = ContextCompat.getColor(this,if (App.getApp().isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        // The cast is nullable, so a missing extra leaves errorType null instead of throwing.
        val errorType = intent.getSerializableExtra(EXTRA_ERROR_TYPE) as SplashActivity.HomeErrorType?
        val textView = findViewById<TextView>(R.id.tv_error_flag01)
        // With no error type or no code, codeStr is empty.
        val codeStr = errorType?.curErrorCode?.toString()?:""
        // The space is added only when a code follows. With code 500, the text is the network
        // error string, a space, then 500. With no code, it is the error string alone, with no
        // trailing space.
        textView?.text = StringUtil.getInstance().plus(getString(R.string.key_common_network_error), if (!TextUtils.isEmpty(codeStr)) " " else "", codeStr)
        TextViewUtil.getInstance().setTextColor2(textColor,
                textView,
                findViewById(R.id.tv_error_flag02))
    }

    /**
     * Back does not simply close the screen. It reports RESULT_OK with KEY_RELOAD set to false, so
     * the caller always receives a result.
     */
    override fun onBackPressed() {
        returnActivity(false)
    }

    /**
     * Both exits share RESULT_OK, so callers must read KEY_RELOAD to know whether to reload.
     */
    private fun returnActivity(needReload: Boolean) {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(KEY_RELOAD, needReload)
        })
        finish()
    }

}
