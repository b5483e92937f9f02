/*
 * Marker view contract for the market detail screen, adding nothing to IViewBase.
 */
package com.dravera.ex.coin.bitcoin.market.detail

import com.ice.work.lib.base.IViewBase

interface IMarketDetailView : IViewBase {
}
