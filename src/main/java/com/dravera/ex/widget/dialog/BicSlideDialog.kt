/*
 * Shows a dialog that hosts a web page running a slide check, then reports the chosen security
 * type to the listener with either a server token or an id from the page. showSlidDialog stores
 * the security type and fetches a ja3 value. That value is posted with the user name and uid to an
 * SMS check. A non-empty response token goes straight to the listener and the dialog never
 * appears; otherwise needShowSlidDialog loads the captcha page and shows the dialog. The page
 * answers through the JavaScript bridge, which dismisses the dialog, logs an analytics event and
 * passes the id on. currentSecurityType is set before the flow starts and cleared on dismiss.
 */
package com.dravera.ex.widget.dialog

import android.content.Context
import android.content.pm.ApplicationInfo
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseDialog
import com.dravera.ex.data.message.FireBaseAnalyticsEvent
import com.dravera.ex.data.message.FireBaseAnalyticsParams
import com.dravera.ex.data.message.FireBaseReport
import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.safevalidate.SecurityType
import com.dravera.ex.tools.utils.Constants
import com.google.firebase.analytics.FirebaseAnalytics
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.ice.work.lib.utils.LogUtil
import com.just.agentweb.AbsAgentWebSettings
import com.just.agentweb.AgentWeb
import com.just.agentweb.IAgentWebSettings
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

import org.json.JSONObject

/**
 * Takes the listener, which supplies the host activity for the web view and receives results,
 * loading state and toasts, plus the SMS scene that is reported to analytics.
 */
open class BicSlideDialog(
    context: Context,
    val listener: VerifyListener,
    val scene: SMSSceneType,
) : BaseDialog(context, R.layout.layout_dialog_bic_validate) {

    /**
     * Set by showSlidDialog before any request and cleared in onDialogDismiss; both result paths
     * read it, so it must be set before a result arrives.
     */
    var currentSecurityType: SecurityType? = null

    /**
     * Holds the prepared web container; it stays null if the dialog has no web parent view, and
     * then needShowSlidDialog loads nothing.
     */
    private var mAgentWeb: AgentWeb.PreAgentWeb? = null

    interface VerifyListener {
        fun getSlideDialogActivity(): BaseActivity<*, *>
        /**
         * humanInfo pairs the kind of proof with its value; fingerPrint is ja3 joined to the app
         * fingerprint on the token path and null on the page path.
         */
        fun onVerifyCallBack(
            securityType: SecurityType,
            humanInfo: Pair<VerifyType, String>,
            fingerPrint: String?,
        )

        fun showLoading(show: Boolean)
        fun showToast(msg: String)
    }

    /**
     * type is the label for each kind of proof: token for the SMS check result, human_id for the
     * slide page result.
     */
    enum class VerifyType(val type: String) {
        Request("token"), Dialog("human_id")
    }

    init {
        // The background color follows the app theme; needShowSlidDialog repeats the same choice
        // for the web view background.
        val isDark = !App.getApp().isLight
        val shapeDrawable =
            ShapeUtil.getInstance().getFillViewRadio(
                App.getContext(),
                if (isDark) R.color.bic_white_input_bg_color_dark else R.color.bic_bg_color_light,
                ScreenUtil.dip2px(App.getContext(), 6f)
            )
        // If the drawable can't be built or the parent view is missing, the layout's own
        // background stays.
        shapeDrawable?.let {
            contentView?.findViewById<View>(R.id.ll_slide_parent)
                ?.background = it
        }

        val webChromeClient = object : WebChromeClient() {}
        // Bridge object that the captcha page's scripts call.
        val aliVerifyInterface = AliVerifyInterface(object : VerifyInterfaceListener {
            override fun onVerifyCallBack(humanId: String) {
                // Results are ignored unless the dialog is showing.
                if (isShowing) {
                    if (currentSecurityType != null) {
                        disMiss()
                        val eventMap = mutableMapOf<FireBaseAnalyticsParams, Any>()
                        // One analytics parameter, the security type's reportType mapped to the
                        // scene value, logged under SEND_SMS.
                        eventMap[currentSecurityType!!.reportType] = scene.sceneValue
                        FireBaseReport.dataReport(
                            FirebaseAnalytics.getInstance(context),
                            FireBaseAnalyticsEvent.SEND_SMS,
                            eventMap
                        )
                        listener.onVerifyCallBack(
                            currentSecurityType!!,
                            Pair(VerifyType.Dialog, humanId),
                            null
                        )
                    } else {
                        // Showing with no security type, for example when needShowSlidDialog was
                        // called without showSlidDialog, only produces an error toast.
                        listener.showToast(context.getString(R.string.error))
                    }
                }
            }

            // The page's close call only dismisses; the listener is not told.
            override fun onClose() {
                disMiss()
            }
        })


        // This is the RelativeLayout that hosts the web view; without it no web container is
        // built.
        val webView = contentView?.findViewById<RelativeLayout>(R.id.rl_web_parent)
        webView?.apply {
            // The web view is tied to the listener's activity and exposes the bridge to page
            // scripts as testInterface. It takes its configuration from getSettings and shows
            // latyou_web_error_page when the main frame fails.
            mAgentWeb = AgentWeb.with(listener.getSlideDialogActivity())
                .setAgentWebParent(
                    this,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                ).useDefaultIndicator()
                .setAgentWebWebSettings(getSettings())
                .addJavascriptInterface("testInterface", aliVerifyInterface)
                .setWebChromeClient(webChromeClient)
                .setMainFrameErrorView(R.layout.latyou_web_error_page, -1).createAgentWeb()
                .ready()
        }

    }

    /**
     * Fixed 343dp width, converted using the screen density.
     */
    override fun dialogWidth(density: Float): Int {
        return ScreenUtil.dip2px(density, 343f)
    }

    /**
     * Clearing the type here means a later flow must pass a new one through showSlidDialog.
     */
    override fun onDialogDismiss() {
        super.onDialogDismiss()
        currentSecurityType = null
    }

    /**
     * Loading is switched on here and every failure path switches it off, shows the slide page and
     * toasts. Only a token success leaves loading on for the listener to handle.
     */
    private fun sendJa3Request(userName: String) {
        listener.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_OTHER_TLS)
            .setMthod(HttpMethod.GET)
            .setCallback(object : ApiCallback {
                override fun onFailed(msg: String) {
                    needShowSlidDialog()
                    listener.showToast(msg)
                    listener.showLoading(false)
                }

                override fun onNext(response: String?) {
                    // A null body is treated like a failure.
                    if (response == null) {
                        needShowSlidDialog()
                        listener.showLoading(false)
                        listener.showToast(getString(R.string.error))
                        return
                    }
                    try {
                        val jsonObject = JSONObject(response)
                        // optString gives an empty string when ja3 is absent, which lands in the
                        // empty branch below.
                        val ja3 = jsonObject.optString("ja3")
                        if (TextUtils.isEmpty(ja3)) {
                            needShowSlidDialog()
                            listener.showLoading(false)
                            listener.showToast(getString(R.string.error))
                        } else {
                            // A non-empty ja3 goes on to the SMS check, which may return a token
                            // that skips the slide page.
                            submitSmsCheck(userName, ja3,
                                object : CheckListener {
                                    override fun onNext(token: String?, message: String) {
                                        // No token means a human check is needed, so the slide
                                        // page is shown. An empty message, from a failure or error
                                        // 301000, shows no toast.
                                        if (TextUtils.isEmpty(token)) {
                                            listener.showLoading(false)
                                            needShowSlidDialog()
                                            if (!TextUtils.isEmpty(message)) {
                                                listener.showToast(message)
                                            }
                                        } else {
                                            // Same fingerprint as posted in submitSmsCheck: ja3, a
                                            // dash, then the app fingerprint, so abc and xyz give
                                            // abc-xyz.
                                            listener.onVerifyCallBack(
                                                currentSecurityType!!,
                                                Pair(VerifyType.Request, token!!),
                                                ja3 + "-" + App.getApp().fingerPrinter
                                            )
                                        }
                                    }
                                })
                        }
                    } catch (e: Exception) {
                        // Malformed JSON also falls back to the slide page.
                        needShowSlidDialog()
                        listener.showLoading(false)
                        listener.showToast(getString(R.string.error))
                    }
                }
            }).build().executeIt()
    }

    /**
     * Builds the JSON body; uid is added only when the user info has an id, converted to Long.
     */
    private fun submitSmsCheck(userName: String, ja3: String, checkListener: CheckListener) {
        val map = mutableMapOf<String, Any>()
        map["user_name"] = userName
        App.getApp().userInfo?.id?.let {
            map["uid"] = it.toLong()
        }
        map["fingerprint"] = ja3 + "-" + App.getApp().fingerPrinter
        map["platform"] = "android"
        HttpProxy.createBuilder().setMthod(HttpMethod.POST).setUrl(Constants.URL_SMS_CHECK)
            .setJsonRequest(true).setJsonRequest(true).setMapObject(map)
            .setCallback(object : ApiCallback {
                // The raw response body is used as the token; any non-empty body counts as
                // success.
                override fun onNext(response: String) {
                    if (TextUtils.isEmpty(response)) {
                        checkListener.onNext(null, getString(R.string.error))
                    } else {
                        checkListener.onNext(response, "")
                    }
                }

                // Passes an empty message, so the caller shows the slide page without a toast of
                // its own.
                override fun onFailed(msg: String) {
                    checkListener.onNext(null, "")

                }

                // Error 301000 is consumed here by asking for the slide page and returning true;
                // other codes go to the default handling.
                override fun onFailedDeal(errorCode: Int, message: String?): Boolean {
                    return if (errorCode == 301000) {
                        //显示验证码
                        checkListener.onNext(null, "")
                        true
                    } else {
                        super.onFailedDeal(errorCode, message)
                    }
                }

            }).build().executeIt()
    }


    /**
     * 展示阿里滑动验证码dialog
     */

    fun needShowSlidDialog() {
        // The URL gains theme, language and a timestamp, e.g.
        // ?theme=dark&lang=<language>&t=<millis>, so every load has a distinct address.
        var url = Constants.WEBURL_CAPTCHA
        val isDark = !App.getApp().isLight
        url += "?theme=" + if (isDark) "dark" else "light"
        url += "&lang=" + App.getApp().languageType.languageValue
        url += "&t=" + System.currentTimeMillis()
        // go yields null when no web container exists; then the background step is skipped but the
        // dialog still shows.
        val go = mAgentWeb?.go(url)
        var ti = go?.webCreator?.webParentLayout
        // With three children, the first is checked for being the WebView and gets the same theme
        // color as the dialog.
        if (ti?.childCount == 3) {
            ti.getChildAt(0)?.let {
                if (it is WebView) {
                    it.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            if (isDark) R.color.bic_white_input_bg_color_dark else R.color.bic_bg_color_light,
                        )
                    )
                }
            }
        }
        LogUtil.d(BicSlideDialog::class.java, "showSlidDialog,loadUrl:" + url)
        // Calls the base show directly, bypassing any override of show in a subclass.
        super.show()
    }

    /**
     * Entry point: store the type, then start the ja3 request; the dialog appears only if no token
     * comes back.
     */
    fun showSlidDialog(userName: String, type: SecurityType) {
        currentSecurityType = type
        sendJa3Request(userName)
    }

    /**
     * Open so subclasses can supply other settings; bindAgentWebSupport also stores the bound
     * AgentWeb in mAgentWeb.
     */
    open fun getSettings(): IAgentWebSettings<*> {
        return object : AbsAgentWebSettings() {
            override fun bindAgentWebSupport(agentWeb: AgentWeb) {
                mAgentWeb = agentWeb
            }

            override fun toSetting(webView: WebView): IAgentWebSettings<WebSettings> {
                var settings = super.toSetting(webView)
                settings.webSettings.apply {
                    useWideViewPort = true
                    // Appends an app tag to the existing user agent.
                    userAgentString = userAgentString + " Dravera/android"
                    layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                    setJavaScriptCanOpenWindowsAutomatically(true)
                    setSupportZoom(true)
                    javaScriptEnabled = true
                    setBuiltInZoomControls(true)
                    displayZoomControls = false
                    // No cache, so each captcha load is fetched from the network.
                    cacheMode = WebSettings.LOAD_NO_CACHE
                    loadWithOverviewMode = true
                    allowContentAccess = true
                    allowFileAccess = true
                    domStorageEnabled = true
                    mediaPlaybackRequiresUserGesture = true
                    // Remote debugging of page content is on only when the app is built
                    // debuggable.
                    WebView.setWebContentsDebuggingEnabled(
                        (webView.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
                    )
                }
                return settings
            }
        }
    }


    /**
     * Page script calls these as testInterface.getSlideData and testInterface.close; they run on
     * the WebView's bridge thread, not the main thread.
     */
    class AliVerifyInterface(val listener: VerifyInterfaceListener) {
        @JavascriptInterface
        fun getSlideData(humanId: String) {
            LogUtil.d(BicSlideDialog::class.java, "getSlideData,humanId:" + humanId)
            listener.onVerifyCallBack(humanId)
        }

        @JavascriptInterface
        fun close() {
            LogUtil.d(BicSlideDialog::class.java, "close")
            listener.onClose()
        }
    }

    interface VerifyInterfaceListener {
        fun onVerifyCallBack(humanId: String)
        fun onClose()
    }

    /**
     * Carries the SMS check result: a token on success, or null with a message to toast, where an
     * empty message means no toast.
     */
    interface CheckListener {
        fun onNext(token: String?, message: String)
    }
}
