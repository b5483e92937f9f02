/*
 * Holds one finished spot order as returned by the server, with its numbers kept as nullable
 * strings. Computed properties turn the status, type and side codes into app enums and parse the
 * numeric strings into Doubles for display.
 */
package com.dravera.ex.deal.record.order_history

import com.dravera.ex.deal.SpotTradeFragment2
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.ex.deal.record.TransactionStatus

data class SpotOrdersHistoryData(
    val id: Long,
    val market: String,
    val status: Int, //1 Filled全部成交，2 PartiallyFilled部分成交，3 Canceled取消
    val filled: String?, //成交数量
    val base_asset_precision: Int,
    val type: Int,//订单类型 1表示限价单，2 表示市价单
    val side: Int, //交易方向 1表示Sell， 2表示Buy
    val price: String?,
    val avg_price: String?,
    val quote_asset_precision: Int,
    val ctime: Double,
    val ftime: Double,
    val total: String?,

    ) {
    //获取当前委托的状态，已完成、部分成交、已取消
    val transactionStatus: TransactionStatus
        get() {
            // Any status code other than 1, 2 or 3 maps to OrdersStatusAll.
            return when (status) {
                1 -> TransactionStatus.OrdersStatusFilled
                2 -> TransactionStatus.OrdersStatusPartiallyFilled
                3 -> TransactionStatus.OrdersStatusCanceled
                else -> TransactionStatus.OrdersStatusAll

            }
        }
    val priceType: SpotTradeFragment2.PriceType
        get() {
            // Any type other than 1 is treated as Market, including unknown codes.
            return if (type == 1)
                SpotTradeFragment2.PriceType.Limit
            else SpotTradeFragment2.PriceType.Market
        }
    val tradeDirection: SpotDirection
        get() {
            // Any side other than 1 is treated as Buy.
            return if (side == 1)
                SpotDirection.Sell
            else
                SpotDirection.Buy
        }

    /**
     * Null or unparsable text yields 0.0, e.g. "abc" → 0.0. The three properties below use the
     * same rule.
     */
    val avgPrice: Double
        get() = avg_price?.toDoubleOrNull() ?: 0.0

    val filledValue: Double
        get() = filled?.toDoubleOrNull() ?: 0.0

    val totalValue: Double
        get() = total?.toDoubleOrNull() ?: 0.0

    val priceValue: Double
        get() = price?.toDoubleOrNull() ?: 0.0
}
