/*
 * Spot trade settings screen: gives the base settings activity its localized title and a new
 * SpotSettingsFragment as its preference content.
 */
package com.dravera.ex.deal

import com.dravera.ex.R
import com.dravera.ex.base.BaseTradeSettingsActivity
import com.dravera.ex.deal.settings.SpotSettingsFragment

class SpotTradeSettingsActivity : BaseTradeSettingsActivity() {

    override fun getPageTitle(): String {
        return getString(R.string.key_spot_setting_kline_spot_settings)
    }

    override fun getPreferenceFragment(): SpotSettingsFragment {
        return SpotSettingsFragment()
    }

}
