/*
 * Shows the details of a pending scan-to-login request, namely IP address, location and device,
 * and lets the user confirm or cancel it. The request arrives as a serializable ScanLoginData
 * extra, and without one onCreate closes the screen. Confirm and cancel each POST the request's
 * token to their own endpoint through HttpProxy, with a loading indicator shown until the call
 * completes. Back, the toolbar's left button and the cancel text all go through requestCancel, so
 * leaving the screen reports a cancel to the server.
 */
package com.dravera.ex.index

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.data.ScanLoginData
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.ScreenUtil
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.base.IViewBase
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.valdanix.meet.util.ShapeUtil

@CreatePresenter(BasePresenter::class)
class ScanLoginActivity : BaseActivity<IViewBase, BasePresenter<IViewBase>>(), IViewBase {

    private var clParent: ConstraintLayout? = null
    private var clLoginInfo: ConstraintLayout? = null
    private var tvLoginTip01: TextView? = null
    private var tvLoginTip02: TextView? = null
    private var tvDeviceFlag: TextView? = null
    private var tvLocationFlag: TextView? = null
    private var tvIpFlag: TextView? = null
    private var tvIp: TextView? = null
    private var tvLocation: TextView? = null
    private var tvDevice: TextView? = null
    private var tvLogin: TextView? = null
    private var tvCancel: TextView? = null
    /**
     * Set only from the launch extra; requestConfirm and requestCancel do nothing while it is
     * null.
     */
    private var currentLoginData: ScanLoginData? = null


    companion object {
        const val SCAN_LOGIN_DATA_EXTRA: String = "scanLoginData"

        /**
         * Starts the screen from a fragment, passing the scan data as a serializable extra.
         */
        fun open(fragment: BaseFragment<*, *>, scanData: ScanLoginData) {
            fragment.goToActivity(
                Intent(
                    fragment.requireContext(),
                    ScanLoginActivity::class.java,
                ).apply {
                    putExtra(SCAN_LOGIN_DATA_EXTRA, scanData)
                },
            )
        }
    }

    /**
     * The toolbar's left button cancels on the server instead of just closing.
     */
    override fun leftClick() {
        requestCancel()
    }

    /**
     * super is not called, so back does not finish at once; the screen closes when the cancel
     * request completes.
     */
    override fun onBackPressed() {
        requestCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tvLoginTip01 = findViewById(R.id.tv_login_tip)
        tvLoginTip02 = findViewById(R.id.tv_login_tip02)
        tvIpFlag = findViewById(R.id.tv_ip_flag)
        tvLocationFlag = findViewById(R.id.tv_location_flag)
        tvDeviceFlag = findViewById(R.id.tv_device_flag)

        clParent = findViewById(R.id.cl_scan_login)
        clLoginInfo = findViewById(R.id.cl_login_info)
        tvIp = findViewById(R.id.tv_ip)
        tvLocation = findViewById(R.id.tv_location)
        tvDevice = findViewById(R.id.tv_device)
        tvLogin = findViewById(R.id.tv_login)

        tvCancel = findViewById<TextView>(R.id.tv_cancel)?.apply {
            setOnClickListener {
                requestCancel()
            }
        }
        tvLogin?.setOnClickListener {
            requestConfirm()
        }
        resetStatusViewHeight()

        // An extra that is missing or is not a ScanLoginData closes the screen before the views
        // are filled or themed.
        intent.getSerializableExtra(SCAN_LOGIN_DATA_EXTRA)?.let {
            if (it is ScanLoginData) {
                currentLoginData = it
                tvIp?.text = it.ip
                tvLocation?.text = it.location
                tvDevice?.text = it.device
                reloadTheme()
            } else {
                finish()
            }
        } ?: finish()

    }

    private fun reloadTheme() {
        // isLight must be set on App before this screen opens, because !! throws otherwise; it
        // picks between light and dark colors for the background, info card and text.
        val isLight = App.app.isLight!!
        BgColorUtil.instance.setViewBgColor(App.context, clParent, isLight)
        BgColorUtil.instance.updateSubmitUI(App.context, tvLogin, true)
        // Rounds the info card with an 8 dp radius converted to pixels and fills it with the
        // theme's input color.
        ShapeUtil.instance.setFillViewRadio(
            App.context,
            clLoginInfo,
            if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark,
            ScreenUtil.dpToPx(App.context, 8f),
        )

        // Secondary labels and the cancel text take the grey tip color, while the main tip and the
        // IP, location and device values take the main text color.
        val colorTip = ContextCompat.getColor(
            App.context,
            if (isLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color,
        )
        val colorText = ContextCompat.getColor(
            App.context,
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark,
        )
        tvCancel?.setTextColor(colorTip)
        tvLoginTip01?.setTextColor(colorText)
        tvLoginTip02?.setTextColor(colorTip)
        tvIpFlag?.setTextColor(colorTip)
        tvLocationFlag?.setTextColor(colorTip)
        tvDeviceFlag?.setTextColor(colorTip)
        tvIp?.setTextColor(colorText)
        tvLocation?.setTextColor(colorText)
        tvDevice?.setTextColor(colorText)

    }

    override fun getContentLayout(): Int {
        return R.layout.activity_scan_login
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    /**
     * Finishes only on a successful reply; a failure shows the message and keeps the screen open
     * so the user can retry, and onComplete clears the loading indicator.
     */
    private fun requestConfirm() {
        currentLoginData?.let {
            val map = mutableMapOf<String, String>().apply {
                put("token", it.token)
            }
            showLoading(true)
            HttpProxy.createBuilder()
                .setMthod(HttpMethod.POST)
                .setUrl(Constants.URL_SCAN_LOGIN_CONFIRM)
                .setMap(map)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        finish()
                    }

                    override fun onFailed(msg: String) {
                        showFailToastMsg(msg)
                    }

                    override fun onComplete() {
                        showLoading(false)
                    }
                })
                .build()
                .executeIt()
        }
    }

    /**
     * Unlike requestConfirm, the screen is closed from onComplete rather than onNext, so closing
     * is not tied to a successful reply.
     */
    private fun requestCancel() {
        currentLoginData?.let {
            val map = mutableMapOf<String, String>().apply {
                put("token", it.token)
            }
            showLoading(true)
            HttpProxy.createBuilder()
                .setMthod(HttpMethod.POST)
                .setUrl(Constants.URL_SCAN_LOGIN_CANCEL)
                .setMap(map)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                    }

                    override fun onFailed(msg: String) {
                        showFailToastMsg(msg)
                    }

                    override fun onComplete() {
                        showLoading(false)
                        finish()
                    }
                })
                .build()
                .executeIt()
        }
    }
}
