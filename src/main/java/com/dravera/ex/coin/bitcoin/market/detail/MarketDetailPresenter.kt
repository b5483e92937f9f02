/*
 * Presenter for the market detail view, adding nothing to BasePresenter.
 */
package com.dravera.ex.coin.bitcoin.market.detail

import com.ice.work.lib.base.BasePresenter

class MarketDetailPresenter : BasePresenter<IMarketDetailView>()
