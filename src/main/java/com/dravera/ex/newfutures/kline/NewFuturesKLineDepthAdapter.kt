/*
 * Supplies the base depth adapter with the text for each bid and ask row. The quantity text comes
 * from the listener's toAmount, and the price text is rounded with the adapter's kLineGearValue
 * and pricePrecision. The row's selfRatio is passed through unchanged as the third value. Bid and
 * ask rows are built the same way.
 */
package com.dravera.ex.newfutures.kline

import android.content.Context
import com.dravera.ex.base.kline.KLineDepthAdapter
import com.dravera.ex.newfutures.ItemDepthData
import com.valdanix.meet.util.StringUtil

class NewFuturesKLineDepthAdapter(
    context: Context,
    spotList: List<Pair<ItemDepthData?, ItemDepthData?>>,
    futuresKLineDepthThemeIsLight: Boolean,
    val listener: FuturesKlineOrderDepthListener
) : KLineDepthAdapter<ItemDepthData>(context, spotList, futuresKLineDepthThemeIsLight) {

    override fun getBuyInfo(data: ItemDepthData): Triple<String, String, Double> {
        val qtyValue = listener.toAmount(data.price, data.count)
        val priceValue = StringUtil.getInstance()
            .getPriceValue(data.price, kLineGearValue, pricePrecision)
        return Triple(qtyValue, priceValue, data.selfRatio)
    }

    override fun getSellInfo(data: ItemDepthData): Triple<String, String, Double> {
        val qtyValue = listener.toAmount(data.price, data.count)
        val priceValue = StringUtil.getInstance()
            .getPriceValue(data.price, kLineGearValue, pricePrecision)
        return Triple(qtyValue, priceValue, data.selfRatio)
    }

    interface FuturesKlineOrderDepthListener {

        /**
         * Receives a row's price and contract count and returns the finished quantity string, so
         * the host alone decides the unit and the formatting.
         */
        fun toAmount(price: Double, cont: Double): String
    }

}
