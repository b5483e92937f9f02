/*
 * An empty presenter that binds the futures wallet view to BasePresenter.
 */
package com.dravera.ex.person_center.others.wallet.futures

import com.ice.work.lib.base.BasePresenter

class NewFuturesWalletPresenter : BasePresenter<INewFuturesWalletView>() {
}
