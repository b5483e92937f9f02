/*
 * Three ways a TP/SL value can be entered: a trigger price in the quote coin, a PnL amount or an
 * ROE percent. Each gives its own label, hint and decimal places, and a null NewFuturesData falls
 * back to "USDT" for the quote.
 */
package com.dravera.ex.newfutures.tp_sl

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.newfutures.NewFuturesData

enum class TpSlType(val show: Int) {
    Coin(R.string.error), PNL(R.string.key_futures_pnl_pnl), ROE(R.string.key_futures_roe);

    /**
     * Coin shows the quote name rather than its show resource; PNL and ROE show their string
     * resource.
     */
    fun getShowLab(context: Context, futuresData: NewFuturesData?): String {
        return when (this) {
            Coin -> futuresData?.quote() ?: "USDT"
            PNL -> context.getString(show)
            ROE -> context.getString(show)
        }
    }

    fun getHintLab(coin: NewFuturesData?): String {
        return when (this) {
            Coin -> coin?.quote() ?: "USDT"
            PNL -> coin?.quote() ?: "USDT"
            ROE -> "%"
        }
    }

    /**
     * With focus, the longer placeholder string is formatted with the unit; without focus, a short
     * label or unit is returned.
     */
    fun getInputHint(context: Context, coin: NewFuturesData?, inputHasFocus: Boolean): String {
        return if (inputHasFocus) {
            when (this) {
                Coin -> context.getString(
                    R.string.key_futures_trigger_paceholder,
                    coin?.quote() ?: "USDT"
                )
                PNL -> context.getString(
                    R.string.key_futures_pnl_paceholder,
                    coin?.quote() ?: "USDT"
                )
                ROE -> context.getString(R.string.key_futures_roe_paceholder, "%")
            }
        } else {
            when (this) {
                Coin -> context.getString(R.string.key_futures_trigger_price)
                PNL -> coin?.quote() ?: "USDT"
                ROE -> "%"
            }
        }
    }

    /**
     * Coin uses the pair's price scale, or 4 when the data is null; PNL is fixed at 4 decimals and
     * ROE at 2.
     */
    fun getInputPrecision(futuresData: NewFuturesData?): Int {
        return when (this) {
            Coin -> futuresData?.priceScale() ?: 4
            PNL -> 4
            ROE -> 2
        }
    }
}
