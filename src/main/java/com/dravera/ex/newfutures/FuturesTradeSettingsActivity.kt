/*
 * Fills the shared trade settings screen with the futures page title and a FuturesSettingsFragment
 * as its preference page.
 */
package com.dravera.ex.newfutures

import com.dravera.ex.R
import com.dravera.ex.base.BaseTradeSettingsActivity
import com.dravera.ex.newfutures.settings.FuturesSettingsFragment

/**
 * The futures trade settings ("more" > Preferences): the futures preferences and the trade layout.
 */
class FuturesTradeSettingsActivity : BaseTradeSettingsActivity() {

    override fun getPageTitle(): String {
        return getString(R.string.key_spot_setting_more_futures_settings)
    }

    override fun getPreferenceFragment(): FuturesSettingsFragment {
        // Returns a new fragment on every call rather than a cached one.
        return FuturesSettingsFragment()
    }
}
