/*
 * Adds to the shared spot-asset view the callback that receives one asset's fetched detail.
 */
package com.dravera.ex.person_center.others.assets.spot.withdraw

import com.dravera.ex.person_center.others.assets.spot.IAssetsSpotBaseView
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData

interface IAssetsWithdrawView : IAssetsSpotBaseView {

    /**
     * 获取单个资产详情
     */
    fun onAssetDetail(assetDetail: NewAssetData)

}
