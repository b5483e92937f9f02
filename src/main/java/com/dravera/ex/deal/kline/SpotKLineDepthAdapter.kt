/*
 * Formats spot order-book rows for the K-line depth list. Each side returns amount, price and the
 * row's percent, using the precision and kLineGearValue fields of KLineDepthAdapter.
 */
package com.dravera.ex.deal.kline

import android.content.Context
import com.dravera.ex.base.kline.KLineDepthAdapter
import com.dravera.ex.tools.bean.DepthBean

/**
 *
 * 现货的K线深度信息的展示
 */
class SpotKLineDepthAdapter(context: Context, spotList: MutableList<Pair<DepthBean?, DepthBean?>>, spotKlineThemeIsLight: Boolean) : KLineDepthAdapter<DepthBean>(context, spotList, spotKlineThemeIsLight) {

    /**
     * Sell rows read price from the left getter and amount from the right with flag true, yet
     * still return amount first.
     */
    override fun getSellInfo(data: DepthBean): Triple<String, String, Double> {
        val price = data.getKLineLeft(pricePrecision, kLineGearValue, true)
        val amount = data.getKLineRight(numPrecision, kLineGearValue, true)
        return Triple(amount, price, data.percent)
    }

    /**
     * Buy rows read amount from the left and price from the right, with flag false.
     */
    override fun getBuyInfo(data: DepthBean): Triple<String, String, Double> {
        val amount = data.getKLineLeft(numPrecision, kLineGearValue, false)
        val price = data.getKLineRight(pricePrecision, kLineGearValue, false)
        return Triple(amount, price, data.percent)
    }

}
