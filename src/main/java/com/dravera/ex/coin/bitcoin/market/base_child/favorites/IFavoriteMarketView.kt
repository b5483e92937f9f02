/*
 * View contract that receives the boolean returned by the local favorite pin.
 */
package com.dravera.ex.coin.bitcoin.market.base_child.favorites

import com.ice.work.lib.base.IViewBase

interface IFavoriteMarketView : IViewBase {

    fun onTopResult(result: Boolean)

}
