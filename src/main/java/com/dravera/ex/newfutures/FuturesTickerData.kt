/*
 * Holds one contract's ticker and merges later tickers into the same instance, so code that keeps
 * a reference to it sees current prices without fetching again.
 */
package com.dravera.ex.newfutures

import java.io.Serializable

/**
 * One contract's ticker as ticker/list and push.tickers send it, and a row of tb_futures_ticker.
 * riseFallRate is a fraction (0.0123 is +1.23%).
 */
data class FuturesTickerData(
    var contractId: Int,
    val symbol: String,
    var bid1: Double,
    var ask1: Double,
    var volume24: Double,
    var amount24: Double,
    var holdVol: Double,
    var lowest24Price: Double,
    var highest24Price: Double,
    var riseFallRate: Double,
    var indexPrice: Double,
    var fairPrice: Double,
    var fundingRate: Double,
    var curPrice: Double
) : Serializable {

    /**
     * Copies a newer ticker of the same symbol in place, so holders of this object see the update.
     * Zero contract id, hold volume and funding rate mean "not sent" and keep the current value,
     * as FuturesCoinManager stores them.
     */
    fun modifyFiled(data: FuturesTickerData) {
        // Fields guarded by a zero check keep their old value when the update carries 0, while all
        // other fields, prices included, are overwritten even with 0; an update with holdVol 0 and
        // curPrice 0 keeps the held volume but sets the price to 0.
        if (data.contractId != 0) contractId = data.contractId
        bid1 = data.bid1
        ask1 = data.ask1
        volume24 = data.volume24
        amount24 = data.amount24
        if (data.holdVol != 0.0) holdVol = data.holdVol
        lowest24Price = data.lowest24Price
        highest24Price = data.highest24Price
        riseFallRate = data.riseFallRate
        indexPrice = data.indexPrice
        fairPrice = data.fairPrice
        if (data.fundingRate != 0.0) fundingRate = data.fundingRate
        curPrice = data.curPrice
    }
}
