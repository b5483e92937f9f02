/*
 * Declares what a buy-earn view must provide: the entered amount, plus callbacks receiving tier
 * rates, subscription result, product details and coin asset detail.
 */
package com.dravera.ex.index.earn.buy

import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.ice.work.lib.base.IViewBase

interface IBuyEarnView : IViewBase {
    val inputNum: Double
    fun onEarnAllRate(rateList: List<EarnAllRate>)
    fun onSubscribeSuccess(data: BuySuccessData)
    fun onDetail(earningsData: EarningsData)
    fun onCoinDetail(assetDetail: NewAssetData)
}
