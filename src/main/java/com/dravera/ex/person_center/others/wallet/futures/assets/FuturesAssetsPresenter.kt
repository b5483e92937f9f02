/*
 * Presenter for the futures assets screen, adding nothing to BasePresenter.
 */
package com.dravera.ex.person_center.others.wallet.futures.assets

import com.ice.work.lib.base.BasePresenter

class FuturesAssetsPresenter : BasePresenter<IFuturesAssetsView>() {
}
