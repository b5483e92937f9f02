/*
 * View contract for the futures page, adding nothing beyond IViewBase.
 */
package com.dravera.ex.coin.bitcoin.market.base_child.futures

import com.ice.work.lib.base.IViewBase

interface IFuturesMarketView : IViewBase {

}
