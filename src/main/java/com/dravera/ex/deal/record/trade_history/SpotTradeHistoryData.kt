/*
 * Holds one executed spot trade as parsed from the list response. Amounts stay strings, and the
 * raw integer codes are mapped to enums each time they are read.
 */
package com.dravera.ex.deal.record.trade_history

import com.dravera.ex.deal.SpotTradeFragment2
import com.dravera.ex.deal.record.Role
import com.dravera.ex.deal.record.SpotDirection

data class SpotTradeHistoryData(
        val side: Int,//1.卖 其他.买
        val market: String,//市场。
        val role: Int,//1表示挂单成交 其他表示吃单成交
        val deal_fee: String,//手续费
        val total: String,//金额
        val filled: String,//成交数量
        val base_asset: String,//交易对属性
        val quote_asset: String,//交易对属性
        val base_asset_precision: Int,//交易对精度
        val quote_asset_precision: Int,//交易对精度
        val price: String,//价格
        val ftime: Double,//时间戳
        val type: Int?//限价/市价
) {
    val tradeDirection: SpotDirection
        get() = if (this.side == 1) SpotDirection.Sell else SpotDirection.Buy

    val tradeRole: Role
        get() = if (this.role == 1) Role.Maker else Role.Taker

    val priceType: SpotTradeFragment2.PriceType?
        get() = if (type == SpotTradeFragment2.PriceType.Limit.priceType) {
            SpotTradeFragment2.PriceType.Limit
        } else if (type == SpotTradeFragment2.PriceType.Market.priceType) {
            SpotTradeFragment2.PriceType.Market
        } else {
            null
        }
}
