/*
 * Presenter for the futures settings screen, with no logic of its own.
 */
package com.dravera.ex.newfutures.settings

import com.ice.work.lib.base.BasePresenter

class FuturesSettingsPresenter : BasePresenter<IFuturesSettingsView>() {
}
