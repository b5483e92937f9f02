/*
 * Callback for spot coin lists; BaseHomeSpotFragment receives it off the UI thread.
 */
package com.dravera.ex.index.home

import com.dravera.ex.index.home.base.IBaseHomeView
import com.dravera.ex.tools.bean.HomeCoin

interface IBaseHomeSpotView : IBaseHomeView {
    fun onSpotCoinLoadSuccess(coins: List<HomeCoin>)
}
