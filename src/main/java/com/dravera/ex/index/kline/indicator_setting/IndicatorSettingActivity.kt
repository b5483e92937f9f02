/*
 * A settings screen lists eight chart indicators: three main ones (MA, EMA, BOLL) and five sub
 * ones (VOL, MACD, KDJ, RSI, WR). Tapping a row opens that indicator's detail screen through
 * IndicatorDetailSettingActivity, with its own request code. When a detail screen reports a
 * change, onActivityResult turns that request code into a per-indicator flag. When the user leaves
 * by back press or the left title action, checkChange packs the set flags into a result intent for
 * the caller. The theme flag comes from the launching intent and decides every colour and icon
 * that setTheme applies.
 */
package com.dravera.ex.index.kline.indicator_setting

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
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.IndicatorDetailSettingActivity
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.main.MainBollIndicatorActivity
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.main.MainEmaIndicatorActivity
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.main.MainMaIndicatorActivity
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.sub.SubKdjIndicatorActivity
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.sub.SubMacdIndicatorActivity
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.sub.SubRsiIndicatorActivity
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.sub.SubVolIndicatorActivity
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.sub.SubWrIndicatorActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

class IndicatorSettingActivity :
    BaseActivity<IViewBase, BasePresenter<IViewBase>>(),
    View.OnClickListener {

    /**
     * Starts from the app-wide theme and is overwritten in onCreate by the launch extra, which
     * falls back to that same app value when absent.
     */
    private var kLineThemeIsLight = App.app.isLight
    /**
     * Each change flag is set to true only in onActivityResult and never reset, so one reported
     * change survives later unchanged visits to the same detail screen.
     */
    private var onMainMAChange = false
    private var onMainEMAChange = false
    private var onMainBollChange = false
    private var onSubVolChange = false
    private var onSubMACDChange = false
    private var onSubKDJChange = false
    private var onSubRSIChange = false
    private var onSubWRChange = false

    /**
     * onActivityResult maps a result back to its flag through these codes, so they must stay
     * distinct from each other.
     */
    private val requestCodeMainMa = 23412
    private val requestCodeMainEma = 23413
    private val requestCodeMainBoll = 23414
    private val requestCodeSubVol = 23415
    private val requestCodeSubMacd = 23416
    private val requestCodeSubKdj = 23417
    private val requestCodeSubRsi = 23418
    private val requestCodeSubWr = 23419

    override fun getContentLayout(): Int = R.layout.activity_indicator_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is read before super.onCreate, so setDefaultThemeIsLight already returns the passed
        // value if it is queried while the base class builds the screen.
        kLineThemeIsLight = intent.getBooleanExtra(EXTRA_KLINE_THEME_LIGHT, App.app.isLight)
        super.onCreate(savedInstanceState)
        resetStatusViewHeight()
        // All eight rows share this activity as their click listener, and onClick tells them apart
        // by view id. The safe call skips rows that are not in the layout.
        findViewById<View>(R.id.rl_main_ma)?.setOnClickListener(this)
        findViewById<View>(R.id.rl_main_ema)?.setOnClickListener(this)
        findViewById<View>(R.id.rl_main_boll)?.setOnClickListener(this)
        findViewById<View>(R.id.rl_sub_vol)?.setOnClickListener(this)
        findViewById<View>(R.id.rl_sub_macd)?.setOnClickListener(this)
        findViewById<View>(R.id.rl_sub_kdj)?.setOnClickListener(this)
        findViewById<View>(R.id.rl_sub_rsi)?.setOnClickListener(this)
        findViewById<View>(R.id.rl_sub_wr)?.setOnClickListener(this)
        setTheme()
        setDefaultThemeIsLight()
    }

    /**
     * With MVP disabled, the IViewBase and BasePresenter type arguments only satisfy the base
     * class signature.
     */
    override fun isMvpEnabled(): Boolean = false

    override fun setDefaultThemeIsLight(): Boolean = kLineThemeIsLight

    /**
     * Colours the screen for the current theme: the parent background, the titles and row labels
     * in one colour, the flag texts in another, the arrow icon on every row, and the split line.
     */
    private fun setTheme() {
        BgColorUtil.INSTANCE_2.setViewBgColor(
            this,
            findViewById(R.id.ll_indicator_parent),
            kLineThemeIsLight
        )
        // A light theme gives deep grey text and a dark theme gives light grey text, so the text
        // contrasts with the background that BgColorUtil sets above.
        val textColor = ContextCompat.getColor(
            this,
            if (kLineThemeIsLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
        )
        findViewById<TextView>(R.id.tv_setting_main_title)?.setTextColor(textColor)
        findViewById<TextView>(R.id.tv_setting_sub_title)?.setTextColor(textColor)
        findViewById<TextView>(R.id.tv_main_ma)?.setTextColor(textColor)
        findViewById<TextView>(R.id.tv_main_ema)?.setTextColor(textColor)
        findViewById<TextView>(R.id.tv_main_boll)?.setTextColor(textColor)
        findViewById<TextView>(R.id.tv_sub_vol)?.setTextColor(textColor)
        findViewById<TextView>(R.id.tv_sub_macd)?.setTextColor(textColor)
        findViewById<TextView>(R.id.tv_sub_kdj)?.setTextColor(textColor)
        findViewById<TextView>(R.id.tv_sub_rsi)?.setTextColor(textColor)
        findViewById<TextView>(R.id.tv_sub_wr)?.setTextColor(textColor)
        val flagTextColor = ContextCompat.getColor(
            this,
            if (kLineThemeIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        findViewById<TextView>(R.id.tv_main_ma_flag)?.setTextColor(flagTextColor)
        findViewById<TextView>(R.id.tv_main_ema_flag)?.setTextColor(flagTextColor)
        findViewById<TextView>(R.id.tv_main_boll_flag)?.setTextColor(flagTextColor)
        findViewById<TextView>(R.id.tv_sub_vol_flag)?.setTextColor(flagTextColor)
        findViewById<TextView>(R.id.tv_sub_macd_flag)?.setTextColor(flagTextColor)
        findViewById<TextView>(R.id.tv_sub_kdj_flag)?.setTextColor(flagTextColor)
        findViewById<TextView>(R.id.tv_sub_rsi_flag)?.setTextColor(flagTextColor)
        findViewById<TextView>(R.id.tv_sub_wr_flag)?.setTextColor(flagTextColor)
        // The same arrow drawable is shared by all eight rows. Only the light or dark variant
        // changes.
        val imgId =
            if (kLineThemeIsLight) R.mipmap.icon_arrow_right03_light else R.mipmap.icon_arrow_right03_dark
        findViewById<ImageView>(R.id.iv_main_ma)?.setImageResource(imgId)
        findViewById<ImageView>(R.id.iv_main_ema)?.setImageResource(imgId)
        findViewById<ImageView>(R.id.iv_main_boll)?.setImageResource(imgId)
        findViewById<ImageView>(R.id.iv_sub_vol)?.setImageResource(imgId)
        findViewById<ImageView>(R.id.iv_sub_macd)?.setImageResource(imgId)
        findViewById<ImageView>(R.id.iv_sub_kdj)?.setImageResource(imgId)
        findViewById<ImageView>(R.id.iv_sub_rsi)?.setImageResource(imgId)
        findViewById<ImageView>(R.id.iv_sub_wr)?.setImageResource(imgId)
        BgColorUtil.INSTANCE_2.setLineBgColor(findViewById(R.id.v_line_split), kLineThemeIsLight)
    }

    /**
     * A null view is ignored, and an id outside the eight rows falls through the when and does
     * nothing.
     */
    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            R.id.rl_main_ma -> startDetailSetting(MainMaIndicatorActivity::class.java,requestCodeMainMa)
            R.id.rl_main_ema -> startDetailSetting(MainEmaIndicatorActivity::class.java,requestCodeMainEma)
            R.id.rl_main_boll -> startDetailSetting(MainBollIndicatorActivity::class.java,requestCodeMainBoll)
            R.id.rl_sub_vol -> startDetailSetting(SubVolIndicatorActivity::class.java,requestCodeSubVol)
            R.id.rl_sub_macd -> startDetailSetting(SubMacdIndicatorActivity::class.java,requestCodeSubMacd)
            R.id.rl_sub_kdj -> startDetailSetting(SubKdjIndicatorActivity::class.java,requestCodeSubKdj)
            R.id.rl_sub_rsi -> startDetailSetting(SubRsiIndicatorActivity::class.java,requestCodeSubRsi)
            R.id.rl_sub_wr -> startDetailSetting(SubWrIndicatorActivity::class.java,requestCodeSubWr)
        }
    }

    /**
     * Passes the detail class, the current theme and the request code on. The detail screen's
     * result later returns to onActivityResult under that same code.
     */
    private fun startDetailSetting(clazz: Class<*>,requestCode:Int) {
        IndicatorDetailSettingActivity.open(
            this,
            clazz,
            kLineThemeIsLight,requestCode
        )
    }

    /**
     * Back is routed through checkChange instead of the default handling, so the change result is
     * set before leaving.
     */
    override fun onBackPressed() {
        checkChange()
    }

    /**
     * A result counts only when it is RESULT_OK, carries data, and has "indicator_detail_change"
     * set to true. For example, the MACD detail screen returning OK with true sets
     * onSubMACDChange. A false extra, a cancelled result or an unknown request code leaves every
     * flag as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode != Activity.RESULT_OK || data == null)return
        when(data.getBooleanExtra("indicator_detail_change",false)){
            true->{
                when(requestCode){
                    requestCodeMainMa->{
                        onMainMAChange = true
                    }
                    requestCodeMainEma->{
                        onMainEMAChange = true
                    }
                    requestCodeMainBoll->{
                        onMainBollChange = true
                    }
                    requestCodeSubVol->{
                        onSubVolChange = true
                    }
                    requestCodeSubMacd->{
                        onSubMACDChange = true
                    }
                    requestCodeSubKdj->{
                        onSubKDJChange = true
                    }
                    requestCodeSubRsi->{
                        onSubRSIChange = true
                    }
                    requestCodeSubWr->{
                        onSubWRChange = true
                    }
                }
            }
            false->{}
        }
    }
    
    /**
     * The left title action takes the same path as the back button, so both exits report changes
     * the same way.
     */
    override fun leftClick(){
        checkChange()
    }

    // Reports the changed indicators to the caller before closing
    private fun checkChange(){
        // When no flag is set, no result is set here, and the caller gets whatever result the
        // activity already holds.
        if(onSubWRChange || onSubRSIChange || onSubKDJChange || onSubMACDChange || onSubVolChange || onMainBollChange || onMainEMAChange || onMainMAChange){
            val intent =Intent()
            if(onMainMAChange){
                intent.putExtra(INDICATOR_CHANGE_MAIN_MA,true)
            }
            if(onMainEMAChange){
                intent.putExtra(INDICATOR_CHANGE_MAIN_EMA,true)
            }
            if(onMainBollChange){
                intent.putExtra(INDICATOR_CHANGE_MAIN_BOLL,true)
            }
            if(onSubVolChange){
                intent.putExtra(INDICATOR_CHANGE_SUB_VOL,true)
            }
            if(onSubMACDChange){
                intent.putExtra(INDICATOR_CHANGE_SUB_MACD,true)
            }
            if(onSubKDJChange){
                intent.putExtra(INDICATOR_CHANGE_SUB_KDJ,true)
            }
            if(onSubRSIChange){
                intent.putExtra(INDICATOR_CHANGE_SUB_RSI,true)
            }
            if(onSubWRChange){
                intent.putExtra(INDICATOR_CHANGE_SUB_WR,true)
            }
            // For example, if only MA and RSI changed, the intent carries INDICATOR_CHANGE_MAIN_MA
            // and INDICATOR_CHANGE_SUB_RSI as true and the other keys are absent. The caller
            // should therefore read each key with a false default.
            setResult(Activity.RESULT_OK,intent)
        }
        // This runs whether or not a result was set, and only after setResult, so the result is
        // already in place when the base left-click handling runs.
        super.leftClick()
    }

    companion object {
        /**
         * This is the intent extra key for the theme flag, written by openPage and read in
         * onCreate.
         */
        const val EXTRA_KLINE_THEME_LIGHT = "kline_theme_light"
        /**
         * Result extra keys, one per indicator, that checkChange writes as true only for the
         * indicators whose detail screen reported a change.
         */
        const val INDICATOR_CHANGE_MAIN_MA = "indicator_change_main_ma"
        const val INDICATOR_CHANGE_MAIN_EMA = "indicator_change_main_ema"
        const val INDICATOR_CHANGE_MAIN_BOLL = "indicator_change_main_boll"
        const val INDICATOR_CHANGE_SUB_VOL = "indicator_change_sub_vol"
        const val INDICATOR_CHANGE_SUB_MACD = "indicator_change_sub_macd"
        const val INDICATOR_CHANGE_SUB_KDJ = "indicator_change_sub_kdj"
        const val INDICATOR_CHANGE_SUB_RSI = "indicator_change_sub_rsi"
        const val INDICATOR_CHANGE_SUB_WR = "indicator_change_sub_wr"

        /**
         * The intent is built from the fragment's context and started through the fragment's
         * goToActivity with the caller's request code. That request code is the one the change
         * result from checkChange comes back under.
         */
        fun openPage(activity: BaseFragment<*, *>,klineThemeIsLight: Boolean,requestCode:Int) {
            val intent = Intent(activity.requireContext(), IndicatorSettingActivity::class.java)
            intent.putExtra(EXTRA_KLINE_THEME_LIGHT, klineThemeIsLight)
            activity.goToActivity(intent,requestCode)
        }

    }
}
