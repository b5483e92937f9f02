/*
 * Presenter for the spot settings view, adding nothing to BasePresenter.
 */
package com.dravera.ex.deal.settings

import com.ice.work.lib.base.BasePresenter

class SpotSettingsPresenter : BasePresenter<ISpotSettingsView>()
