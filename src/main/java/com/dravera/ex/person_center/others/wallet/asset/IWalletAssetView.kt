/*
 * View contract for WalletAssetPresenter: a login check and a spot-assets-ready callback.
 */
package com.dravera.ex.person_center.others.wallet.asset

import com.ice.work.lib.base.IViewBase

interface IWalletAssetView : IViewBase {
    fun isLogin():Boolean
    fun onAllSpotSuccess()
}
