/*
 * Lists the wallet pages, each with a label string resource and a page position from 0 to 5, and
 * maps a position back to its page.
 */
package com.dravera.ex.person_center.others.wallet

import com.dravera.ex.R

enum class WalletType(val labShowRes: Int, val pageIndex: Int) {
    OverView(pageIndex = 0, labShowRes = R.string.key_assets_overview),
    Spot(pageIndex = 1, labShowRes = R.string.key_market_spot),
    Futures(pageIndex = 2, labShowRes = R.string.key_futures_futures),
    Earn(pageIndex = 3, labShowRes = R.string.key_assets_earn_title),
    Funding(pageIndex = 4, labShowRes = R.string.key_assets_funding),
    CopyTrading(pageIndex = 5, labShowRes = R.string.key_futures_copy_trading_title);

    companion object {
        /**
         * Compares against each constant's pageIndex, so reordering the constants doesn't change
         * the mapping. Any index outside 0 to 5, such as 6 or -1, returns null.
         */
        fun getTypeByPageIndex(index: Int): WalletType? {
            return when (index) {
                OverView.pageIndex -> OverView
                Spot.pageIndex -> Spot
                Futures.pageIndex -> Futures
                Earn.pageIndex -> Earn
                Funding.pageIndex -> Funding
                CopyTrading.pageIndex -> CopyTrading
                else -> null
            }
        }
    }
}
