/*
 * Presenter for the spot page; it adds no behaviour of its own.
 */
package com.dravera.ex.coin.bitcoin.market.base_child.spot

import com.ice.work.lib.base.BasePresenter

class SpotMarketPresenter : BasePresenter<ISpotMarketView>() {

}
