/*
 * Maps the Maker and Taker trade roles to string resources, which are resolved to display text
 * through a supplied Context.
 */
package com.dravera.ex.deal.record

import android.content.Context

import com.dravera.ex.R

enum class Role(val showText: Int) {
    Maker(R.string.key_futures_history_trade_history_maker),
    Taker(R.string.key_futures_history_trade_history_taker);

    fun getShowStr(mContext: Context): String = mContext.getString(showText)
}
