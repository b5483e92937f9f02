/*
 * View contract for the spot page, adding nothing beyond IViewBase.
 */
package com.dravera.ex.coin.bitcoin.market.base_child.spot

import com.ice.work.lib.base.IViewBase

interface ISpotMarketView : IViewBase {

}
