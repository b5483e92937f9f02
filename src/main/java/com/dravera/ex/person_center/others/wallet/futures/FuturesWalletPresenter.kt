/*
 * Presenter typed to IFuturesWalletView that adds no members of its own, so all its behaviour
 * comes from BasePresenter.
 */
package com.dravera.ex.person_center.others.wallet.futures

import com.ice.work.lib.base.BasePresenter

class FuturesWalletPresenter : BasePresenter<IFuturesWalletView>()
