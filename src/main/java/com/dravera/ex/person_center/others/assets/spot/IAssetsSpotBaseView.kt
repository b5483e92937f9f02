/*
 * Callback through which the presenter delivers the loaded, sorted spot assets to the screen.
 */
package com.dravera.ex.person_center.others.assets.spot

import com.dravera.ex.person_center.others.assets.IAssetsBaseView
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData

interface IAssetsSpotBaseView : IAssetsBaseView {

    fun onAssetRequestSuccess(originList: List<NewAssetData>)

}
