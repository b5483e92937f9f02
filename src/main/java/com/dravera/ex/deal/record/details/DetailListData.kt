/*
 * Holds one order's details and its fills. Three getters turn raw integer codes into enum values,
 * and each falls back to a default for codes it does not list.
 */
package com.dravera.ex.deal.record.details

import com.dravera.ex.deal.SpotTradeFragment2
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.ex.deal.record.TransactionStatus

data class DetailListData(
    val market: String,
    val type: Int, //1-limit, otherwise market
    val quote_asset: String,
    val base_asset: String,
    val deal_fee: String,
    val side: Int, //1-sell, otherwise buy
    val f_order_total: String,
    val fprice: String,
    val filled: String,
    val amount: String,
    val cprice: String,
    val c_order_total: String,
    val ctime: Double,
    val quote_asset_precision: Int,
    val base_asset_precision: Int,
    val Deals: List<DealsData>,
    val status: Int
) {

    val transactionStatus: TransactionStatus
        get() {
            if (status == 1) return TransactionStatus.OrdersStatusFilled
            else if (status == 2) return TransactionStatus.OrdersStatusPartiallyFilled
            else if (status == 3) return TransactionStatus.OrdersStatusCanceled
            // Any status other than 1, 2 or 3, such as 0 or 4, falls back to OrdersStatusAll.
            return TransactionStatus.OrdersStatusAll
        }

    val priceType: SpotTradeFragment2.PriceType
        get() {
            // Only type 1 is Limit, so type 2 becomes Market.
            return if (type == 1) SpotTradeFragment2.PriceType.Limit else SpotTradeFragment2.PriceType.Market
        }
    val tradeDirection: SpotDirection
        get() {
            // Only side 1 is Sell, so side 0 or 2 becomes Buy.
            return if (side == 1) SpotDirection.Sell else SpotDirection.Buy
        }
}
