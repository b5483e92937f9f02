/*
 * Picks the home-page gainers: only coins priced above their open, ordered by percent change,
 * largest first.
 */
package com.dravera.ex.index.home.gainers

import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.index.home.BaseHomeSpotPresenter
import com.dravera.ex.index.home.SpotBlackType
import com.dravera.ex.tools.bean.HomeCoin

class GainersPresenter : BaseHomeSpotPresenter<IGainersView>() {
    override fun querySpotCoins(): List<HomeCoin> {
        // Padding both sides with commas makes a type t match only a whole ",t," entry in
        // list_black, so coins blacklisted for Gainers are dropped.
        val selection = "instr(',' || coin_market.list_black || ',', ',${SpotBlackType.Gainers.type},') = 0"
        // For example, open 4 and last 5 rank as 25. Open 0 with last above 0 ranks as 100, and
        // both at 0 rank as 0, which avoids dividing by zero.
        return SpotCoinManager.getInstance().querySpotAllList("","last-open > 0 AND $selection"," CASE WHEN coin_market.open = 0 AND coin_market.last = 0 THEN 0 WHEN coin_market.open = 0 AND coin_market.last > 0 THEN 100 else (coin_market.last - coin_market.open)*100/coin_market.open END DESC",
            20)
    }

}
