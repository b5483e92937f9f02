/*
 * Builds a two-tab trade settings screen from a preference fragment supplied by the subclass and a
 * layout-settings fragment. Both instances are kept when the tab list is built. Leaving the
 * screen, by the title's back action or by the system back key, asks each fragment to add its
 * change flags to a result intent, which is returned with RESULT_OK.
 */
package com.dravera.ex.base

import android.app.Activity
import android.content.Intent
import com.dravera.ex.R
import com.dravera.ex.index.TradeLayoutSettingsFragment
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

abstract class BaseTradeSettingsActivity : BaseViewPagerActivity<IViewBase, BasePresenter<IViewBase>>() {

    private var settingsFragment: BaseTradePreferenceFragment<*, *>? = null
    private var tradeLayoutSettingFragment: TradeLayoutSettingsFragment? = null

    override fun getContentInfoList(): List<FragmentTabData> {
        val result = mutableListOf<FragmentTabData>()
        val preferenceFragment = getPreferenceFragment()
        result.add(FragmentTabData(preferenceFragment, getString(R.string.key_spot_setting_kline_Preference)))
        val tradeLayoutSettingsFragment = TradeLayoutSettingsFragment()
        result.add(FragmentTabData(tradeLayoutSettingsFragment, getString(R.string.key_spot_setting_kline_layout)))

        // Saved here because this is where the instances are created; they stay null until the
        // base class loads the pages.
        settingsFragment = preferenceFragment
        tradeLayoutSettingFragment = tradeLayoutSettingsFragment
        return result
    }

    abstract fun getPreferenceFragment(): BaseTradePreferenceFragment<*, *>

    override fun setTopVisible(): Boolean {
        return true
    }

    override fun leftClick() {
        val intent = Intent()

        settingsFragment?.getBackIntentExtra(intent)
        tradeLayoutSettingFragment?.getBackIntentExtra(intent)

        // The result is always OK, even when neither fragment added a flag, so callers have to
        // check the extras.
        setResult(Activity.RESULT_OK, intent)
        super.leftClick()
    }

    override fun onBackPressed() {
        // Sends system back through leftClick so the result intent is set before the activity
        // finishes.
        leftClick()
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }
}
