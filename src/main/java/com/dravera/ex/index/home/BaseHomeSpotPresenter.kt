/*
 * Presenter base whose querySpotCoin calls the subclass's querySpotCoins on the caller's thread
 * and hands the result to the attached view.
 */
package com.dravera.ex.index.home

import com.dravera.ex.index.home.base.BaseHomePresenter
import com.dravera.ex.tools.bean.HomeCoin

abstract class BaseHomeSpotPresenter<V : IBaseHomeSpotView> : BaseHomePresenter<V>() {

    fun querySpotCoin() {
        view?.onSpotCoinLoadSuccess(querySpotCoins())
    }

    abstract fun querySpotCoins(): List<HomeCoin>

    /**
     * Does nothing by default. Subclasses override it for extra queries that run after the coin
     * query.
     */
    open fun queryOther() = Unit
}
