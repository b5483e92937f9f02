/*
 * EditFavoritePresenter calls all three callbacks from inside its thread pool tasks, so they
 * arrive off the main thread; the futures list comes with ihd coins already removed.
 */
package com.dravera.ex.coin.bitcoin.editfavorite

import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.tools.bean.HomeCoin
import com.ice.work.lib.base.IViewBase

interface IEditFavoriteView : IViewBase {
    fun onDeleteSuccess(result: Boolean)
    fun onQueryList(
        allFavoriteList: MutableList<IMarketData>,
        spotList: List<HomeCoin>,
        toMutableList: MutableList<FuturesDataWrapper>
    )
    fun onSaveSuccess(result: Boolean)
}
