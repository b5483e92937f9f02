/*
 * Holds one open spot order as delivered to the record list and adapts it to the chart's
 * IEntrustInfo. Integer codes pick the order kind and side, and getInfo turns the string amounts
 * into the numbers the chart line needs.
 */
package com.dravera.ex.deal.record.open_orders

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.deal.SpotTradeFragment2
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.klinelib.entity.IEntrustInfo
import com.dravera.klinelib.entity.UnifiedKLineInfo
import com.valdanix.meet.util.StringUtil

data class SpotOpenOrdersData(
        val id: Long,
        val market: String,
        val ctime: Double,
        val filled: String,
        val base_asset_precision: Int,
        val quote_asset_precision: Int,
        val price: String,
        val type: Int,
        val side: Int,
        val total: String
) : IEntrustInfo {

    /**
     * Only type 1 maps to Limit, so any other code, including unknown ones, is treated as Market.
     */
    fun getPriceType(): SpotTradeFragment2.PriceType {
        return if (type == 1) {
            SpotTradeFragment2.PriceType.Limit
        } else {
            SpotTradeFragment2.PriceType.Market
        }
    }

    /**
     * Only side 1 is a sell, so every other value counts as a buy.
     */
    fun getTradeDirection(): SpotDirection {
        return if (this.side == 1) {
            SpotDirection.Sell
        } else {
            SpotDirection.Buy
        }
    }

    /**
     * Builds the chart marker for this order, always labelled with the conditional-limit text
     * regardless of getPriceType.
     */
    override fun getInfo(context: Context, currentPrecision: Int): UnifiedKLineInfo {
        val isSell = getTradeDirection() == SpotDirection.Sell
        val limitDes = context.getString(R.string.key_futures_conditional_limit)
        // Unparseable total or price strings fall back to zero instead of throwing.
        val entrustVolume = StringUtil.getInstance().preStatisc(total.toDoubleOrNull() ?: 0.0, currentPrecision, true)
        val priceFloat = price.toFloatOrNull() ?: 0f
        return UnifiedKLineInfo(
                isSell,
                limitDes,
                entrustVolume,
                priceFloat
        )
    }


}
