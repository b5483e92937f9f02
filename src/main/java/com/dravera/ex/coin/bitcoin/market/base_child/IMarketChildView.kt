/*
 * Marker view contract for market child screens that adds nothing to IViewBase.
 */
package com.dravera.ex.coin.bitcoin.market.base_child

import com.ice.work.lib.base.IViewBase

interface IMarketChildView : IViewBase {

}
