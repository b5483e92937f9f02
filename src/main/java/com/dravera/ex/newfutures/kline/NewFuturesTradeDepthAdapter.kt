/*
 * Formats the rows of a depth list for the trade view. The left text is the price, rounded with
 * the stored gear value and precision. The right text is the quantity, converted from contracts
 * into the unit the listener reports as current. The percentage is the row's selfRatio. The gear
 * and precision setters only change stored state, and that state is read again on the next render.
 */
package com.dravera.ex.newfutures.kline

import android.content.Context
import com.dravera.ex.base.kline.BaseTradeDepthAdapter
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.ItemDepthData
import com.dravera.ex.newfutures.NewFuturesData
import com.dravera.ex.newfutures.NumType
import com.valdanix.meet.util.StringUtil

class NewFuturesTradeDepthAdapter(
    context: Context,
    futuresList: MutableList<ItemDepthData>,
    futuresAsk: Boolean,
    futuresTradeThemeIsLight: Boolean,
    private val futuresDepthListener: FuturesTradeDepthListener
) : BaseTradeDepthAdapter<ItemDepthData>(
    context,
    futuresList,
    futuresAsk,
    futuresTradeThemeIsLight,
    futuresDepthListener
) {

    private var currentSpotGearValue = "0.0001" //精度值
    private var pricePrecision = 4 //精度值

    override fun leftShowText(data: ItemDepthData): String {
        return StringUtil.getInstance()
            .getPriceValue(data.price, currentSpotGearValue.toDouble(), pricePrecision)
    }

    override fun rightShowText(data: ItemDepthData): String {
        // The listener is asked again for each row, so a change of coin or unit shows up on the
        // next render without recreating the adapter.
        val coinAndType = futuresDepthListener.getCurrentCoinAndNumType()
        val coinData = coinAndType.first
        val numType = coinAndType.second
        // When no coin data is available, a face value of 0.0 is passed to the conversion.
        val sellNum = FuturesUtil.getQtyAmount(
            NumType.Cont,
            numType,
            coinData?.faceValue() ?: 0.0,
            data.price,
            data.count
        )
        // The quantity is always formatted with 3 as the precision, whatever pricePrecision
        // currently is.
        return StringUtil.getInstance().unitConversion(sellNum, 3, true)
    }

    override fun percentShowText(data: ItemDepthData): Double {
        return data.selfRatio
    }

    fun setPrecision(pricePrecision: Int) {
        this.pricePrecision = pricePrecision
    }

    fun setGearPrecision(precision: String) {
        currentSpotGearValue = precision
    }

    interface FuturesTradeDepthListener : BaseTradeDepthAdapter.DepthListener<ItemDepthData> {

        fun getCurrentCoinAndNumType(): Pair<NewFuturesData?, NumType>
    }

}
