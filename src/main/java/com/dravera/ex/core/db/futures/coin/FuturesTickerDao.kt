/*
 * Names the tb_futures_ticker table and its columns for per-symbol market data. FuturesCoinManager
 * writes them through tickerToContentValues and its funding-rate and fair-price updates, matching
 * rows by SYMBOL.
 */
package com.dravera.ex.core.db.futures.coin

object FuturesTickerDao {
    const val TABLE_NAME = "tb_futures_ticker"
    // 交易币种 比如 ETH_USDT 交易ETH usdt结算
    const val SYMBOL = "symbol"

    //委买价格
    const val BID1 = "bid1"

    //委卖价格
    const val ASK1 = "ask1"

    //24小时成交额
    const val AMOUNT_24 = "amount_24"

    //24小时成交量
    const val VOLUME_24 = "volume_24"

    //24最低价
    const val LOWEST_24_PRICE = "lowest_24_price"

    //24最高价
    const val HIGHEST_24_PRICE = "highest_24_price"

    //涨幅
    const val RISE_FALL_RATE = "rise_fall_rate"

    //合约现价
    const val CUR_PRICE = "cur_Price"

    //标记价格
    const val FAIR_PRICE = "fair_price"

    //指数价格
    const val INDEX_PRICE = "index_price"

    /**
     * Written by saveTickerFundRate as well as by full ticker saves, which skip it when the rate
     * is 0.0.
     */
    const val FUNDING_RATE = "funding_Rate"

    const val CONTRACT_ID = "contract_id"

    const val HOLD_VOL = "hold_Vol"
}
