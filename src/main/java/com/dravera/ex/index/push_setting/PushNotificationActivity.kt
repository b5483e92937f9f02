/*
 * Shows a push settings screen with a banner for when the system blocks this app's notifications,
 * three server-side switches (trading, system and market movement) and the push language. Each
 * onResume asks the presenter to fetch the settings, which come back through onSetting into the
 * flag fields and redraw the icons. A switch tap sends the negated flag, and the presenter
 * refetches after success so the icons follow the server. While system notifications are off, the
 * switches draw as disabled and ignore taps. Back and the left button both go through setResult,
 * which reports whether the push language changed.
 */
package com.dravera.ex.index.push_setting

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.person.settings.NotificationMultiLanguageActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.LanguageType
import com.ice.work.lib.base.CreatePresenter
import com.onesignal.OneSignal
import com.valdanix.meet.util.TextViewUtil

/***
 * 推送通知开关
 */

@CreatePresenter(PushNotificationPresenter::class)
class PushNotificationActivity:BaseActivity<IPushNotificationView,PushNotificationPresenter>() , IPushNotificationView {

    private var vPushParent: View? = null
    /**
     * Mirrors of the last server response. All start false, so a tap before the first load sends
     * true.
     */
    private var tradingPushIsEnable = false

    private var systemPushIsEnable = false

    private var marketPushIsEnable = false

    /**
     * Push language from the latest onSetting; null until the first response arrives.
     */
    private var pushLan: LanguageType? = null

    /**
     * Baseline language, taken only from the first response and compared in setResult.
     */
    private var originPushLan: LanguageType? = null


    private var tvPushEnableFlag: TextView? = null

    private var tvPushLanguage: TextView? = null

    private var tvPushLanguageFlag: TextView? = null

    private var tvPushTradingFlag: TextView? = null

    private var tvPushSystemFlag: TextView? = null

    private var tvPushMarketMovementFlag: TextView? = null

    private var ivPushSystem: ImageView? = null

    private var ivPushTrading: ImageView? = null

    private var ivPushEnable: ImageView? = null

    private var ivPushLanguage: ImageView? = null

    private var ivPushMarketMovement: ImageView? = null

    private var llPushStatus: View? = null


    override fun getContentLayout(): Int = R.layout.activity_push_notification

    companion object{

        /**
         * Intent extra key, set to true when the push language changed.
         */
        val PUSH_LANGUAGE_CHANGE = "push_language_change"
    }

    /**
     * Whether the system lets this app post notifications; below API 26 it is always treated as
     * allowed.
     */
    private fun notificationIsEnable():Boolean{
        val notificationManager: NotificationManager = getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var isOpened = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isOpened = notificationManager.areNotificationsEnabled()
        }
        return isOpened
    }

    override fun onResume() {
        super.onResume()
        // Refetch on every resume so that changes made elsewhere, such as in the language picker,
        // show up here.
        getMvpPresenter()?.getPushStatus()
        llPushStatus?.visibility = if(notificationIsEnable()) View.GONE else View.VISIBLE
        // Redraws the switches at once with the values already held, because the permission may
        // have changed while the user was away.
        updateNotificationUI()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

         this.vPushParent = findViewById(R.id.push_parent)

        this.llPushStatus = findViewById(R.id.ll_push_enable)
        this.ivPushEnable = findViewById(R.id.iv_push_enable)
        this.tvPushEnableFlag = findViewById(R.id.tv_push_enable_flag)

        this.tvPushLanguageFlag = findViewById(R.id.tv_push_language_flag)
        this.tvPushLanguage = findViewById(R.id.tv_push_language)
        this.ivPushLanguage = findViewById(R.id.iv_push_language)

        this.tvPushTradingFlag = findViewById(R.id.tv_push_trading_flag)
        this.ivPushTrading = findViewById(R.id.iv_push_trading)

        this.tvPushSystemFlag = findViewById(R.id.tv_push_system_flag)
        this.ivPushSystem = findViewById(R.id.iv_push_system)

        this.tvPushMarketMovementFlag = findViewById(R.id.tv_push_market_flag)
        this.ivPushMarketMovement = findViewById(R.id.iv_push_market)

        resetStatusViewHeight()
        reloadTheme()
        updateNotificationLanguageUI()

        llPushStatus?.setOnClickListener {
            // The per-app notification settings action is only used from API 26 on; older devices
            // just get an error toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent()
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                startActivity(intent)
            }else{
                showFailToastMsg(getString(R.string.error))
            }

        }

        ivPushTrading?.setOnClickListener {
            if(!notificationIsEnable()){
                return@setOnClickListener
            }
            // Sends the opposite of the last known state. The local flag only changes when the
            // refetch that follows a successful update arrives.
            getMvpPresenter()?.setPushStatus("trading_notifications",!tradingPushIsEnable)
        }

        findViewById<View>(R.id.ll_push_language)?.setOnClickListener {
            // Falls back to LanguageType.En when the settings have not loaded yet.
            NotificationMultiLanguageActivity.open(this@PushNotificationActivity,pushLan?:LanguageType.En)
        }

        ivPushSystem?.setOnClickListener {
            if(!notificationIsEnable()){
                return@setOnClickListener
            }
            getMvpPresenter()?.setPushStatus("system_notifications",!systemPushIsEnable)
        }

        ivPushMarketMovement?.setOnClickListener {
            if(!notificationIsEnable()){
                return@setOnClickListener
            }
            // Same toggle as above, but on success the listener also sets the OneSignal tag
            // marketMovement to the string true or false.
            getMvpPresenter()?.setPushStatus("market_movement_alerts",!marketPushIsEnable, object :
                PushNotificationPresenter.OnPushStatusChangeListener {
                override fun onChanges(enable:Boolean) {
                    OneSignal.sendTag("marketMovement",enable.toString())
                }
            })

        }
    }


    private fun reloadTheme(){
        val isLight = App.getApp().isLight
        val tvTxtColor = if (isLight) ContextCompat.getColor(this,R.color.bic_text_color_light) else  ContextCompat.getColor(
            this,R.color.bic_text_color_dark)
        TextViewUtil.getInstance().setTextColor2(tvTxtColor,
            this.tvPushEnableFlag,
            this.tvPushLanguageFlag,
            this.tvPushTradingFlag,
            this.tvPushSystemFlag,
            this.tvPushMarketMovementFlag
        )
        val arrow = if(isLight) R.mipmap.icon_arrow_right03_light else R.mipmap.icon_arrow_right03_light

        ivPushEnable?.setImageResource(arrow)
        ivPushLanguage?.setImageResource(arrow)
        BgColorUtil.setViewBgColor(this, this.vPushParent, isLight)
    }

    private fun updateNotificationUI(){
        ivPushTrading?.setImageResource(getSwitchRes(tradingPushIsEnable))
        ivPushSystem?.setImageResource(getSwitchRes(systemPushIsEnable))
        ivPushMarketMovement?.setImageResource(getSwitchRes(marketPushIsEnable))

    }

    private fun updateNotificationLanguageUI(){
        val lanRes = pushLan?.lanRes
        // Shows empty text while pushLan is still null.
        tvPushLanguage?.text = if (lanRes != null) getString(lanRes) else ""
    }


    /**
     * With notifications allowed, open gives icon_switch_on and closed gives the theme's off icon.
     * With them blocked, the theme's disabled icon is used whatever open is; for example,
     * open=true in the dark theme gives icon_switch_off_disable_dark.
     */
    private fun getSwitchRes(open:Boolean):Int{
        var res = R.mipmap.icon_switch_on
        if(notificationIsEnable()){
            res = if(open)R.mipmap.icon_switch_on else if(App.getApp().isLight) R.mipmap.icon_switch_off_light else R.mipmap.icon_switch_off_dark
        }else{
            res = if(App.getApp().isLight) R.mipmap.icon_switch_off_disable_light else R.mipmap.icon_switch_off_disable_dark
        }
        return res
    }

    /**
     * Presenter callback after each successful fetch: it stores the three flags, updates pushLan
     * and redraws both the switches and the language text.
     */
    override fun onSetting(data: PushSettingData) {
        tradingPushIsEnable =  data.trading_notifications
        systemPushIsEnable = data.system_notifications
        marketPushIsEnable = data.market_movement_alerts
        val pushLan = data.getPushLanguage()
        // pushLan is null only before the first response, so the baseline is set once and later
        // refetches leave it alone.
        if(this.pushLan == null){
            this.originPushLan = pushLan
        }
        this.pushLan =  pushLan
        updateNotificationUI()
        updateNotificationLanguageUI()

    }

    /**
     * Sets RESULT_OK with PUSH_LANGUAGE_CHANGE=true only when both languages are known and differ,
     * for example En first and another value now. Otherwise no result is set. finishIt runs in
     * every case.
     */
    fun setResult(){
        originPushLan?.also { originPushLan->
            pushLan?.also { pushLan->
                val change = originPushLan!=pushLan
                if(change){
                    setResult(Activity.RESULT_OK, Intent().putExtra(PUSH_LANGUAGE_CHANGE,change))
                }
            }
        }
        finishIt()

    }

    /**
     * Does not call super; leaving goes through setResult, which ends in finishIt.
     */
    override fun onBackPressed() {
        setResult()
    }

    override fun leftClick() {
        setResult()
    }

    override fun isMvpEnabled(): Boolean = true
}
