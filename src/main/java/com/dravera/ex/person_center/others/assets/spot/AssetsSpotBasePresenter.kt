/*
 * Loads every spot asset off the main thread, lets subclasses order the list, then hides loading
 * and hands it to the view on the UI thread.
 */
package com.dravera.ex.person_center.others.assets.spot

import com.dravera.ex.person_center.others.assets.AssetsBasePresenter
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.utils.IntroMap
import com.dravera.ex.tools.utils.ThreadUtils

abstract class AssetsSpotBasePresenter<V : IAssetsSpotBaseView> : AssetsBasePresenter<V>() {
    fun loadSpot() {
        view?.showLoading(true)
        ThreadUtils.runOnIoThread {
            val allAssets: MutableList<NewAssetData> = IntroMap.getSpotAllAssets().toMutableList()
            // sort returns nothing, so implementations must reorder the list in place.
            sort(allAssets)
            ThreadUtils.runOnUIThread {
                view?.showLoading(false)
                view?.onAssetRequestSuccess(allAssets)
            }
        }
    }

    abstract fun sort(newAssetData: MutableList<NewAssetData>)
}
