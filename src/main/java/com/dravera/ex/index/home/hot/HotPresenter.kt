/*
 * Selects coins flagged HOT for the home hot list.
 */
package com.dravera.ex.index.home.hot

import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.index.home.BaseHomeSpotPresenter
import com.dravera.ex.index.home.SpotBlackType
import com.dravera.ex.tools.bean.HomeCoin

class HotPresenter : BaseHomeSpotPresenter<IHotView>() {
    override fun querySpotCoins(): List<HomeCoin> {
        // The list_black entries are matched as whole comma-separated tokens, so only an exact Hot
        // type excludes a coin.
        val selection = "instr(',' || coin_market.list_black || ',', ',${SpotBlackType.Hot.type},') = 0"
        // Ordered by flag_order ascending.
        return SpotCoinManager.getInstance().querySpotAllList("","coin_market.flag = 'HOT' AND $selection","coin_market.flag_order ASC")
    }
}
