/*
 * Sets up coin selection for futures: a favorites tab and a USDT-M tab, each backed by a
 * SelectFuturesCoinFragment that shares one item listener. A click saves the coin's symbol in Hawk
 * under "futures_new_local" and then passes the item to onItemCoinSelect. Favorite changes go to
 * onCoinChangeFavorite. The chosen tab position is saved in Hawk and restored when the picker
 * opens again.
 */
package com.dravera.ex.widget.dialog.bottom.select

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.deal.select.base.SelectCoinFragment
import com.dravera.ex.deal.select.futures.SelectFuturesCoinFragment
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.widget.newtab.NewTabData
import com.orhanobut.hawk.Hawk

class FuturesSelectCoinDelegate(val futuresSelectDelegateListener:SelectCoinDelegate.BaseSelectDelegateListener<FuturesDataWrapper>):SelectCoinDelegate<FuturesDataWrapper>(futuresSelectDelegateListener){
    override fun getFragmentList(): MutableList<SelectCoinFragment<*,*,*>> {
        val listContent=object :SelectCoinFragment.SelectCoinBaseListener<FuturesDataWrapper>{
            override fun onItemClick(data: FuturesDataWrapper) {
                // Saved before selection is forwarded, so the stored symbol updates even if
                // selection handling closes the dialog.
                Hawk.put("futures_new_local",data.coin.symbol)
                onItemCoinSelect(data)
            }

            override fun dialogIsShow(): Boolean {
                // The fragments treat the dialog as shown only while the host page is resumed.
                return futuresSelectDelegateListener.pageIsResumed()
            }

            override fun onChangeFavorite(t: FuturesDataWrapper) {
                onCoinChangeFavorite(t)
            }

        }
        // Fragment order must match getTabType: favorites first, then USDT-M. The fragments' query
        // types are -1 for favorites and 0 for all contracts, the other way round from the tab values.
        return mutableListOf(SelectFuturesCoinFragment.create(-1,true,listContent),SelectFuturesCoinFragment.create(0,true,listContent))
    }

    override fun getTabType(context: Context): MutableList<NewTabData> {
        return mutableListOf(NewTabData(context.getString(R.string.key_market_favorites),false,0),NewTabData("USDT-M",false,-1))
    }

    override fun onItemPageSelect(pos: Int) {
        // Stores the list position, not the tab value: favorites is 0 and USDT-M is 1.
        Hawk.put("futures_select_coin_tab_index",pos)
    }

    override fun getDefaultSelectPos(): Int {
        // Falls back to 1 when nothing is saved, so the first opening shows the USDT-M tab.
        return Hawk.get("futures_select_coin_tab_index",1)
    }
}
