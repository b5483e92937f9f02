/*
 * A delegate for a price-alert picker that mixes spot and futures markets. It is typed on
 * IMarketData, so either kind of item can reach onItemCoinSelect and onCoinChangeFavorite. It has
 * two tabs, spot then futures, backed by SelectSpotCoinFragment and SelectFuturesCoinFragment,
 * both created with 0 and false. The first tab shown follows the listener's currentTypeIsFutures.
 * Unlike the futures delegate, it writes nothing to Hawk.
 */
package com.dravera.ex.widget.dialog.bottom.select

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.deal.select.SelectSpotCoinFragment
import com.dravera.ex.deal.select.base.SelectCoinFragment
import com.dravera.ex.deal.select.futures.SelectFuturesCoinFragment
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.widget.newtab.NewTabData

class PriceAlertSelectCoinDelegate(val priceAlertSelectDelegateListener: PriceAlertSelectDelegateListener):SelectCoinDelegate<IMarketData>(priceAlertSelectDelegateListener){
    override fun getTabType(context: Context): MutableList<NewTabData> {
        return mutableListOf(NewTabData(context.getString(R.string.key_market_spot),false,0),NewTabData(context.getString(R.string.key_futures_futures),false,-1))
    }

    override fun getDefaultSelectPos(): Int {
        // For example, a futures alert gives 1 and opens the futures tab; otherwise the spot tab
        // at 0 opens.
        return if (priceAlertSelectDelegateListener.currentTypeIsFutures()){
            1
        }else{
            0
        }
    }

    override fun getFragmentList(): MutableList<SelectCoinFragment<*, *, *>> {
        // Two listeners are needed because each fragment is typed on its own item class; both
        // forward to the same delegate methods.
        val listenerSpot=object :SelectCoinFragment.SelectCoinBaseListener<HomeCoin>{
            override fun onItemClick(data: HomeCoin) {
                onItemCoinSelect(data)
            }

            override fun dialogIsShow(): Boolean {
                return priceAlertSelectDelegateListener.pageIsResumed()
            }

            override fun onChangeFavorite(t: HomeCoin) {
                onCoinChangeFavorite(t)
            }

        }
        val listenerFutures=object :SelectCoinFragment.SelectCoinBaseListener<FuturesDataWrapper>{
            override fun onItemClick(data: FuturesDataWrapper) {
                onItemCoinSelect(data)
            }

            override fun dialogIsShow(): Boolean {
                return priceAlertSelectDelegateListener.pageIsResumed()
            }

            override fun onChangeFavorite(t: FuturesDataWrapper) {
                onCoinChangeFavorite(t)
            }

        }
        // The order must match getTabType, with spot at 0 and futures at 1, because
        // getDefaultSelectPos relies on these positions.
        return mutableListOf(SelectSpotCoinFragment.create(0,false,listenerSpot),SelectFuturesCoinFragment.create(0,false,listenerFutures))
    }

    interface PriceAlertSelectDelegateListener: SelectCoinDelegate.BaseSelectDelegateListener<IMarketData>{
        /**
         * Decides only which tab is selected first.
         */
        fun currentTypeIsFutures():Boolean
    }
}
