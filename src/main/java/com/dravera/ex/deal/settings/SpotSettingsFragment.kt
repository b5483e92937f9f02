/*
 * Spot trade settings screen built on BaseTradePreferenceFragment. It only supplies its layout,
 * and the annotation names the presenter.
 */
package com.dravera.ex.deal.settings

import com.dravera.ex.R
import com.dravera.ex.base.BaseTradePreferenceFragment
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(SpotSettingsPresenter::class)
class SpotSettingsFragment : BaseTradePreferenceFragment<ISpotSettingsView, SpotSettingsPresenter>() {

    override fun getContentId(): Int {
        return R.layout.activity_spot_setting
    }
}
