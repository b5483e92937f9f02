/*
 * Splits NEW-flagged coins by opening time. Opened coins feed the base spot list through
 * querySpotCoins. Coins not yet open go to the view's header list through queryOther.
 */
package com.dravera.ex.index.home.new_

import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.index.home.BaseHomeSpotPresenter
import com.dravera.ex.index.home.SpotBlackType
import com.dravera.ex.tools.bean.HomeCoin

class NewPresenter : BaseHomeSpotPresenter<INewView>() {
    override fun querySpotCoins(): List<HomeCoin> {
        // allow_at is multiplied by 1000 to compare it with the current time in milliseconds, so
        // allow_at is treated as seconds.
        val selection = "coin_market.allow_at * 1000 <= ${System.currentTimeMillis()}"
        // Coins blacklisted for the New type are dropped, matched as whole comma-separated
        // entries.
        val selectionBlack = "instr(',' || coin_market.list_black || ',', ',${SpotBlackType.New.type},') = 0"
        return SpotCoinManager.getInstance().querySpotAllList("","coin_market.flag = 'NEW' AND $selection AND $selectionBlack","coin_market.flag_order ASC")
    }

    override fun queryOther() {
        // The opposite time test to querySpotCoins, so each NEW coin lands in exactly one of the
        // two lists, soonest opening first.
        val selection = "coin_market.allow_at * 1000 > ${System.currentTimeMillis()}"
        val selectionBlack = "instr(',' || coin_market.list_black || ',', ',${SpotBlackType.New.type},') = 0"
        // Ordering by allow_at first puts the soonest opening first, with flag_order breaking
        // ties.
        val otherList = SpotCoinManager.getInstance().querySpotAllList("","coin_market.flag = 'NEW' AND $selection AND $selectionBlack","coin_market.allow_at ASC , coin_market.flag_order ASC")
        // With no view attached, the result is dropped.
        view?.onNewCoinList(otherList)
    }
}
