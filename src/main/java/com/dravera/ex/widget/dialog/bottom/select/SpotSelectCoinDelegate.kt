/*
 * Spot-market version of the delegate: the tabs are Favorites, All, then one per entry in the list
 * stored in Hawk under "deal_tab_new", and getFragmentList builds one SelectSpotCoinFragment per
 * tab. The tab last viewed is saved to Hawk on each page change and read back as the default,
 * which is 1 when nothing has been saved yet. A clicked coin's symbol is saved under "spot_local"
 * before the base onItemCoinSelect dismisses the dialog and forwards the coin.
 */
package com.dravera.ex.widget.dialog.bottom.select

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.data.NewHome
import com.dravera.ex.deal.select.SelectSpotCoinFragment
import com.dravera.ex.deal.select.base.SelectCoinFragment
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.widget.newtab.NewTabData
import com.orhanobut.hawk.Hawk

class SpotSelectCoinDelegate(val spotSelectDelegateListener: BaseSelectDelegateListener<HomeCoin>) :
    SelectCoinDelegate<HomeCoin>(spotSelectDelegateListener) {

    override fun getTabType(context: Context): MutableList<NewTabData> {
        val tabData = mutableListOf<NewTabData>()
        // The third argument is 0 here and -1 for the All tab; stored tabs use their ID.
        tabData.add(
            NewTabData(
                context.getString(R.string.key_market_favorites),
                false,
                0
            )
        )
        tabData.add(
            NewTabData(
                context.getString(R.string.key_common_all),
                false,
                -1
            )
        )
        val hawkDatas = Hawk.get<List<NewHome.ItemSymbolClass>>("deal_tab_new")
        hawkDatas.forEach {
            tabData.add(
                NewTabData(
                    it.shorthand,
                    false,
                    it.ID
                )
            )
        }
        return tabData
    }

    override fun getFragmentList(): List<SelectCoinFragment<*, *, *>> {
        val listener = object : SelectCoinFragment.SelectCoinBaseListener<HomeCoin> {
            // Pages ask for this through dialogIsShow, and the answer is the dialog's resumed
            // state.
            override fun dialogIsShow(): Boolean {
                return spotSelectDelegateListener.pageIsResumed()
            }

            override fun onItemClick(data: HomeCoin) {
                // Saved before onItemCoinSelect dismisses the dialog and forwards the coin.
                Hawk.put("spot_local", data.symbol)
                this@SpotSelectCoinDelegate.onItemCoinSelect(data)
            }

            override fun onChangeFavorite(t: HomeCoin) {
                this@SpotSelectCoinDelegate.onCoinChangeFavorite(t)
            }

        }
        val fragmentList = mutableListOf<SelectCoinFragment<*, *, *>>()
        fragmentList.add(SelectSpotCoinFragment.create(-1, true, listener))
        fragmentList.add(SelectSpotCoinFragment.create(0, true, listener))
        // The stored list is read again here; tab and page counts match only if it does not change
        // between the two calls.
        val hawkDatas = Hawk.get<List<NewHome.ItemSymbolClass>>("deal_tab_new")
        hawkDatas.forEach {
            fragmentList.add(SelectSpotCoinFragment.create(it.ID, true, listener))
        }
        return fragmentList
    }

    override fun onItemPageSelect(pos: Int) {
        // Stores the page position so the next open of the sheet starts on the same tab.
        Hawk.put("spot_select_coin_tab_index", pos)
    }

    override fun getDefaultSelectPos(): Int {
        // Falls back to 1 when nothing is stored; a stored value outside the tab range is then
        // handled by the base class fallback.
        return Hawk.get<Int>("spot_select_coin_tab_index", 1)
    }

}
