/*
 * Presenter for the overview fragment, adding nothing beyond BasePresenter.
 */
package com.dravera.ex.person_center.others.wallet.overview

import com.ice.work.lib.base.BasePresenter

class WalletOverViewPresenter : BasePresenter<IWalletOverView>()
