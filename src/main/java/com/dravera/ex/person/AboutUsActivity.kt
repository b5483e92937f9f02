/*
 * Shows the About screen: the app version text, links to web pages, a manual update check and a
 * cache cleanup. onCreate binds the views, draws the version line, starts a silent version check
 * through AboutUsPresenter, applies the theme and measures the cache, and only then wires the
 * click handlers. The presenter answers through versionInfo, which records in currentHasNewVersion
 * whether a newer version exists and redraws the version text, so the two methods share that flag.
 * The cache size is measured again after each clean, so the figure on screen matches what is left.
 */
package com.dravera.ex.person

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.data.NewHome
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.FileCacheUtils
import com.dravera.ex.tools.utils.LanguageType
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.widget.dialog.bic.UpgradeDialog
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.BaseTools
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

import java.io.File

@CreatePresenter(AboutUsPresenter::class)
class AboutUsActivity : BaseActivity<IAboutUsView, AboutUsPresenter>(), IAboutUsView {

    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_about_bic
    }

    private var bicTitle: BicTitle? = null
    private var llUpgrade: LinearLayout? = null
    private var tvNewVersion: TextView? = null
    private var llAboutParent: LinearLayout? = null

    /**
     * UI
     */
    private var tvCache: TextView? = null
    private var llCleanCache: LinearLayout? = null
    private var tvDraveraFlag: TextView? = null
    private var tvPrivacyFlag: TextView? = null
    private var tvServiceFlag: TextView? = null
    private var tvUpdateFlag: TextView? = null
    private var tvCleanFlag: TextView? = null

    private var llAboutDravera: LinearLayout? = null
    private var llPrivacyPolicy: LinearLayout? = null
    private var llTeamService: LinearLayout? = null
    private var llCheckUpdate: LinearLayout? = null

    private var tvVersion: TextView? = null
    private var bicDialog: UpgradeDialog? = null
    /**
     * Set only by versionInfo and read by updateVersionInfo; it stays false until the first
     * version check answers.
     */
    private var currentHasNewVersion = false
    private var cleanCacheDialog: BicDialog? = null

    /**
     * Counts taps on the version text for the lifetime of the activity and is never reset, so the
     * taps need not be consecutive.
     */
    private var secretClick: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tvVersion = findViewById(R.id.tv_version)
        llUpgrade = findViewById(R.id.ll_upgrade)
        tvNewVersion = findViewById(R.id.tv_new_version)
        bicTitle = findViewById(R.id.bic_title)
        llAboutParent = findViewById(R.id.ll_about_parent)

        tvDraveraFlag = findViewById(R.id.tv_dravera_flag)
        tvPrivacyFlag = findViewById(R.id.tv_privacy_flag)
        tvServiceFlag = findViewById(R.id.tv_service_flag)
        tvUpdateFlag = findViewById(R.id.tv_update_flag)
        tvCache = findViewById(R.id.tv_cache_value)
        tvCleanFlag = findViewById(R.id.tv_clear_flag)

        llAboutDravera = findViewById(R.id.ll_about_dravera)
        llPrivacyPolicy = findViewById(R.id.ll_privacy_policy)
        llTeamService = findViewById(R.id.ll_terms_service)
        llCheckUpdate = findViewById(R.id.ll_check_update)
        llCleanCache = findViewById(R.id.ll_cache)


        // The views must be bound above before these helpers run, since each one writes to those
        // fields and would do nothing while they are null.
        resetStatusViewHeight()
        updateVersionInfo()
        // Passing false keeps this check quiet: there is no loading indicator, dialog or "latest
        // version" toast, and only the upgrade row visibility and the version suffix change.
        mvpPresenter?.requestLatestVersion(false)
        loadTheme()
        calculateCache()

        llAboutDravera?.setOnClickListener {
            WebActivity.startOpen(this@AboutUsActivity, Constants.WEBURL_ABOUT_US)
        }
        llPrivacyPolicy?.setOnClickListener {
            WebActivity.startOpen(
                this@AboutUsActivity,
                LanguageType.getZendeskLanguageUrl(
                    LanguageType.FunType.PrivacyPolicy,
                    Constants.H5_PRIVACY_POLICY
                )
            )
        }
        llTeamService?.setOnClickListener {
            WebActivity.startOpen(
                this@AboutUsActivity,
                LanguageType.getZendeskLanguageUrl(
                    LanguageType.FunType.TermsOfService,
                    Constants.H5_TERMS_SERVICE
                )
            )
        }
        // Passing true makes the result visible: an upgrade dialog when a newer version exists,
        // otherwise a toast saying the app is up to date.
        llCheckUpdate?.setOnClickListener {
            mvpPresenter?.requestLatestVersion(true)
        }
        // every tenth tap on the version uploads the device info log
        tvVersion?.setOnClickListener {
            secretClick++
            if (secretClick % 10 == 0) {
                mvpPresenter?.doPass(this)
            }
        }
        llCleanCache?.setOnClickListener { cleanCache() }
    }

    /**
     * Joins the env name, "V", the version name and, when currentHasNewVersion is set, the
     * key_personal_version string in parentheses; for version name 2.1.0 with no newer version,
     * the text ends in V2.1.0.
     */
    private fun updateVersionInfo() {
        val versionName = BaseTools.getAppVersionName(this)
        tvVersion?.text = StringUtil.getInstance().plus(
            Constants.getCurrentEnv().envName,
            "V",
            versionName,
            if (currentHasNewVersion)
                StringUtil.getInstance().plus(
                    "(", this.getString(R.string.key_personal_version), ")"
                )
            else ""
        )
    }


    override fun pushLogSuccess() {
        showFailToastMsg(getString(R.string.error) + "1")
    }

    override fun pushLogFailed() {
        showFailToastMsg(getString(R.string.error) + "2")
    }

    /**
     * hasNewVersion returns null when no upgrade applies, and otherwise a Triple that feeds the
     * dialog. showLoading is the flag passed to requestLatestVersion, so the dialog and the toast
     * appear only on user-started checks, while the row visibility and the version text always
     * follow the result.
     */
    override fun versionInfo(showLoading: Boolean, upgradeData: NewHome.UpgradeData) {
        var upgradeParams = upgradeData.hasNewVersion(this)
        if (upgradeParams != null) {
            currentHasNewVersion = true
            if (showLoading)
                showUpgradeDialog(upgradeParams)
            llUpgrade?.visibility = View.VISIBLE
        } else {
            currentHasNewVersion = false
            llUpgrade?.visibility = View.GONE
            if (showLoading) showToastMsg(
                getString(R.string.key_personal_already_the_latest_version)
            )
        }
        updateVersionInfo()
    }

    private fun showUpgradeDialog(upgradeParams: Triple<String, Boolean, String>) {
        if (bicDialog == null) bicDialog = UpgradeDialog(this)
        // The dialog is created once and reused; the Triple's third element is passed before its
        // second in the show call.
        bicDialog?.show(upgradeParams.first, upgradeParams.third, upgradeParams.second);
    }

    /**
     * The confirm dialog is built on first use and then kept, so its listener is attached only
     * once.
     */
    private fun cleanCache() {
        if (cleanCacheDialog == null) {
            cleanCacheDialog = BicDialog(this).apply {
                setDialogTitle(getString(R.string.key_personal_clear_cache))
                setDialogContent(getString(R.string.key_personal_are_you_sure_you))
                setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
                setOperationStr(getString(R.string.key_common_cancel), getString(R.string.key_common_continue))
                setDialogIconRes(R.mipmap.icon_dialog_clean_cache);
                setListener(object : BaseBicDialog.BicDialogListener {
                    override fun onDialogConfirm(extra: Any?) {
                        showLoading(true)
                        // Deletion runs on a new background thread so the file I/O stays off the
                        // UI thread; every view update, including dismissing the dialog, goes back
                        // through runOnUiThread.
                        Thread(
                            Runnable {
                                val result = FileCacheUtils.deleteFolderFile(
                                    getCurrentCacheDir()
                                )
                                runOnUiThread {
                                    cleanCacheDialog?.disMiss()
                                    showLoading(false)
                                    if (result) showSuccessToastMsg(
                                        getString(R.string.key_common_success)
                                    )
                                    else showFailToastMsg(
                                        getString(R.string.key_common_failed)
                                    )
                                    // Refreshes the size label whether the deletion succeeded or
                                    // failed.
                                    calculateCache()
                                }
                            }
                        ).start()
                    }

                    override fun onDialogCancel() {
                        cleanCacheDialog?.disMiss()
                    }
                })
            }
        }
        cleanCacheDialog?.show()
    }

    /**
     * Collects up to two directories. The external cache is skipped when getExternalCacheDir
     * returns null, as it can when shared storage is unavailable, and the internal cacheDir
     * follows it.
     */
    private fun getCurrentCacheDir(): Array<File> {
        val dirs = ArrayList<File>()
        getExternalCacheDir()?.also { dirs.add(it) }
        cacheDir?.also { dirs.add(it) }
        return dirs.toTypedArray()
    }

    private fun calculateCache() {
        // Any exception while sizing the directories shows a formatted zero instead of leaving the
        // old value in place.
        tvCache?.text = try {
            FileCacheUtils.getFileSize(
                getCurrentCacheDir()
            )
        } catch (e: Exception) {
            FileCacheUtils.getFormatSize(0.0)
        }
    }


    /**
     * 刷新主题
     */
    private fun loadTheme() {
        // One text color is chosen from the theme flag and applied to six labels; tvCache is not
        // among them and keeps its layout color.
        var isLight = App.getApp().isLight
        BgColorUtil.setViewBgColor(this, llAboutParent, isLight!!)
        val titleColor = ContextCompat.getColor(
            this,
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        TextViewUtil.getInstance()
            .setTextColor2(titleColor, tvDraveraFlag, tvPrivacyFlag, tvNewVersion, tvServiceFlag,
                tvUpdateFlag, tvCleanFlag)

    }

    /**
     * Dismissing both dialogs here stops them from outliving the activity window.
     */
    override fun onDestroy() {
        super.onDestroy()
        bicDialog?.disMiss()
        cleanCacheDialog?.disMiss()
    }
}
