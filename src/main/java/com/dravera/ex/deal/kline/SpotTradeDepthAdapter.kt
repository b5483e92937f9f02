/*
 * Supplies the price, volume and bar-percentage text for each row of a spot order-book depth list.
 * Prices go through StringUtil's price formatter with the current gear step and price precision,
 * and volumes go through NumberFormatUtil with the amount precision. The two setters only
 * overwrite fields and trigger no refresh.
 */
package com.dravera.ex.deal.kline

import android.content.Context

import com.dravera.ex.base.kline.BaseTradeDepthAdapter
import com.dravera.ex.tools.bean.DepthBean
import com.valdanix.meet.util.NumberFormatUtil
import com.valdanix.meet.util.StringUtil

import kotlin.math.pow

class SpotTradeDepthAdapter(
    context: Context,
    spotList: MutableList<DepthBean>,
    spotAsk: Boolean,
    spotTradeThemeIsLight: Boolean,
    spotListener: BaseTradeDepthAdapter.DepthListener<DepthBean>
) : BaseTradeDepthAdapter<DepthBean>(context, spotList, spotAsk,spotTradeThemeIsLight, spotListener) {
    private var pricePrecision: Int = 4
    private var numPrecision: Int = 4
    /**
     * The default step is 10^-4 = 0.0001, which lines up with the default price precision of 4
     * decimals.
     */
    private var currentSpotGearValue: Double = 10.0.pow(-4.0)

    override fun leftShowText(data: DepthBean): String {
        return StringUtil.getInstance().getPriceValue(data.getPrice(), currentSpotGearValue, pricePrecision)
    }

    override fun rightShowText(data: DepthBean): String {
        return NumberFormatUtil.formatWithUnit(data.volumeData(), numPrecision)
    }

    override fun percentShowText(data: DepthBean): Double {
        return data.getPercent()
    }

    /**
     * Stores the values only, so rows already shown keep their old formatting until they are bound
     * again.
     */
    fun setPrecision(pricePrecision: Int, numPrecision: Int) {
        this.pricePrecision = pricePrecision
        this.numPrecision = numPrecision
    }

    fun setGearPrecision(precision: Double) {
        this.currentSpotGearValue = precision
    }
}
