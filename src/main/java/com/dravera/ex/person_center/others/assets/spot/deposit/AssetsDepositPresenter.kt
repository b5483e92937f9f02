/*
 * Gives the shared spot asset presenter its ordering step: lists with more than one entry are
 * sorted in place by asset code, in String's case-sensitive natural order.
 */
package com.dravera.ex.person_center.others.assets.spot.deposit

import com.dravera.ex.person_center.others.assets.spot.AssetsSpotBasePresenter
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData

class AssetsDepositPresenter : AssetsSpotBasePresenter<IAssetsDepositView>() {
    override fun sort(newAssetData: MutableList<NewAssetData>) {
        // 按币种代码排序
        if (newAssetData.size > 1) {
            newAssetData.sortBy { it.asset_code }
        }
    }

}
