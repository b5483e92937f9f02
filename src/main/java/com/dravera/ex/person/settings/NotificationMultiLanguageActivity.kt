/*
 * Lets the user pick the language of push notifications, which is kept apart from the interface
 * language. The starting language comes from the intent extra, and a tap sends the choice through
 * PushNotificationLanguagePresenter. When the server accepts it, OneSignal is given the matching
 * language and the screen closes. While system notifications are off for the app, a banner header
 * above the list offers a shortcut to the app's notification settings, and this banner is rebuilt
 * on every resume.
 */
package com.dravera.ex.person.settings

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.tools.utils.LanguageType
import com.ice.work.lib.base.CreatePresenter
import com.onesignal.OneSignal
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

@CreatePresenter(PushNotificationLanguagePresenter::class)
class NotificationMultiLanguageActivity :
    BaseLanguageActivity<IPushNotificationLanguageView, PushNotificationLanguagePresenter>(),
    IPushNotificationLanguageView {

    companion object {

        const val LANGUAGE_TYPE = "language_type"
        /**
         * Starts this screen with the currently set notification language under LANGUAGE_TYPE, so
         * it becomes the default selection.
         */
        fun open(activity: BaseActivity<*, *>, type: LanguageType) {
            val intent = Intent(activity,
                NotificationMultiLanguageActivity::class.java
            )
            intent.putExtra(LANGUAGE_TYPE, type)
            activity.goToActivity(intent)
        }
    }


    override fun getTitleText(): String {
        return getString(R.string.key_personal_notification_language)
    }


    private var defaultLanguage: LanguageType = LanguageType.En

    override fun getDefaultLanguage(): LanguageType {
        return defaultLanguage
    }


    /**
     * Returns ten languages, plus Ko after Ja when the user's isKoreanWhite flag is true.
     */
    override fun getAllLanguage(): List<LanguageType> {
        val list = mutableListOf<LanguageType>()
        list.add(LanguageType.En)
        list.add(LanguageType.De)
        list.add(LanguageType.Es)
        list.add(LanguageType.It)
        list.add(LanguageType.Ja)
        if (App.getApp().userInfo?.isKoreanWhite == true) {
            list.add(LanguageType.Ko)
        }
        list.add(LanguageType.Pt)
        list.add(LanguageType.Ru)
        list.add(LanguageType.Tr)
        list.add(LanguageType.Vi)
        list.add(LanguageType.Tw)

        return list
    }

    /**
     * Below Android O this returns true without asking NotificationManager, so the banner is never
     * added there.
     */
    private fun notificationIsEnable(): Boolean {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return notificationManager.areNotificationsEnabled()
        }
        return true
    }

    /**
     * Removes any existing header first. Because of this, calling the method from both onCreate
     * and onResume never stacks banners, and the banner disappears once notifications are turned
     * back on.
     */
    private  fun updateHeaderViewUI() {
        getListAdapter()?.removeHeaderView()
        if (!notificationIsEnable()) {
            val view = LayoutInflater.from(this).inflate(R.layout.layout_push_language_header, null)
            view.findViewById<TextView>(R.id.tv_enable_tip)?.let {
                val colorId = if (App.getApp().isLight) {
                    R.color.bic_light_grey_color
                } else {
                    R.color.bic_deep_grey_color
                }
                it.setTextColor(ContextCompat.getColor(this, colorId))
            }
            view.findViewById<TextView>(R.id.tv_enable)?.let {
                it.setOnClickListener {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val intent = Intent()
                        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                        startActivity(intent)
                    } else {
                        showFailToastMsg(getString(R.string.error))
                    }
                }
            }
            ShapeUtil.getInstance().setFillViewRadio(
                this, view, R.color.bic_02_color, ScreenUtil.dip2px(this, 6f)
            )

            getListAdapter()?.headerView = view


            // The 16dp side margins are applied only if the header already carries RecyclerView
            // layout params after being set on the adapter; otherwise it keeps its default layout.
            val margin = ScreenUtil.dip2px(this, 16f)
            if (view.layoutParams is RecyclerView.LayoutParams) {
                (view.layoutParams as RecyclerView.LayoutParams).setMargins(margin, 0, margin, 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so that getDefaultLanguage, which the base onCreate calls,
        // returns the passed language. A missing extra falls back to En.
        defaultLanguage = intent.getSerializableExtra(LANGUAGE_TYPE) as LanguageType? ?: LanguageType.En
        super.onCreate(savedInstanceState)
        updateHeaderViewUI()
    }

    override fun onResume() {
        super.onResume()
        updateHeaderViewUI()
    }

    override fun setLanguage(data: LanguageType) {
        mvpPresenter?.setPushNotification(data)
    }


    /**
     * OneSignal is updated only after the server has accepted the change, and then the screen
     * closes.
     */
    override fun onSettingSuccessful(data: LanguageType) {
        OneSignal.setLanguage(data.oneSignalLanguageType)
        showSuccessToastMsg(getString(R.string.key_common_success))
        finishIt()
    }
}
