/*
 * Adapts spot open-order records to the shared open-order list row by overriding each display hook
 * of SpotFuturesEntrustAdapter, which calls them while binding every row. Text and numbers come
 * from the record's fields, and labels come from string resources. The order type and side come
 * from the record's own getPriceType and getTradeDirection results, which also supply the colour
 * resource ids that the base class resolves.
 */
package com.dravera.ex.base.spot_futures.entrust

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.deal.SpotTradeFragment2
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.ex.deal.record.open_orders.SpotOpenOrdersData
import com.valdanix.meet.util.NumberFormatUtil
import com.valdanix.meet.util.StringUtil

class SpotEntrustAdapter(
    context: Context,
    listData: List<SpotOpenOrdersData>,
    spotEntrustThemeIsLight: Boolean,
    listener: SpotFuturesEntrustAdapter.EntrustItemListener<SpotOpenOrdersData>
) : SpotFuturesEntrustAdapter<SpotOpenOrdersData>(context, listData, spotEntrustThemeIsLight, listener) {

    override fun showProductName(data: SpotOpenOrdersData): String {
        // Every underscore in the market code becomes a slash, so "BTC_USDT" is shown as
        // "BTC/USDT".
        return data.market.replace("_", "/")
    }

    override fun showTime(data: SpotOpenOrdersData): Long {
        // ctime is treated as seconds: formatting with 0 decimals drops any fraction so toLong can
        // parse it, and multiplying by 1000 gives the milliseconds that the base adapter wraps in
        // a Date.
        return StringUtil.getInstance().formatDecimal(data.ctime, 0).toLong() * 1000
    }

    override fun showPriceFlag(data: SpotOpenOrdersData): String {
        return mContext.getString(R.string.key_futures_order_price)
    }

    override fun showAmountLeft(data: SpotOpenOrdersData): String {
        // An empty or non-numeric filled value shows as 0 at the base asset's precision rather
        // than failing the bind.
        return StringUtil.getInstance().preStatisc(data.filled.toDoubleOrNull() ?: 0.0, data.base_asset_precision)
    }

    override fun showAmountRight(data: SpotOpenOrdersData): String {
        // Market buy orders show the filled amount, all others the total amount
        val d = if (data.getPriceType() == SpotTradeFragment2.PriceType.Market && data.getTradeDirection() == SpotDirection.Buy) {
            data.filled.toDoubleOrNull() ?: 0.0
        } else {
            data.total.toDoubleOrNull() ?: 0.0
        }
        // Both branches are formatted with base_asset_precision, so the two amount columns line up
        // in decimals.
        return StringUtil.getInstance().preStatisc(d, data.base_asset_precision)
    }

    override fun showPrice(data: SpotOpenOrdersData): String {
        // The price uses the quote asset's precision, while the amount columns use the base
        // asset's.
        return NumberFormatUtil.priceFormat(data.price, data.quote_asset_precision)
    }

    override fun showAmountFlag(data: SpotOpenOrdersData): String {
        return mContext.getString(R.string.key_spot_open_orders_filled_amount)
    }

    override fun showEntrustType(data: SpotOpenOrdersData): String {
        return data.getPriceType().getShowTextStr(mContext)
    }

    override fun showEntrustDirection(data: SpotOpenOrdersData): String {
        return data.getTradeDirection().getSideShowStr(mContext)
    }

    override fun showEntrustTypeTextColor(data: SpotOpenOrdersData): Int {
        // This returns a colour resource id, not a colour; the base adapter converts it with
        // ContextCompat.getColor.
        return data.getTradeDirection().getSideShowColor()
    }

    override fun showEntrustTypeBgColor(data: SpotOpenOrdersData): Int {
        return data.getTradeDirection().getSideBgColor()
    }

}
