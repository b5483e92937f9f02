/*
 * Presenter for the market fragment, with no logic beyond its base class.
 */
package com.dravera.ex.coin.bitcoin.market

import com.ice.work.lib.base.BasePresenter

class MarketPresenter2 : BasePresenter<IMarketView2>() {
}
