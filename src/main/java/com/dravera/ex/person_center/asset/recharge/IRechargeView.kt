/*
 * Callbacks the recharge presenter calls with fetched asset details and a returned deposit
 * address.
 */
package com.dravera.ex.person_center.asset.recharge

import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.ice.work.lib.base.IViewBase

interface IRechargeView : IViewBase {
    fun onDetail(assetDetail: NewAssetData)
    fun onAddress(address: String)
}
