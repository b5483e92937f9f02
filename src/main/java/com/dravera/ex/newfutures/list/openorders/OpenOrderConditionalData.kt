/*
 * Represents a conditional futures order that can appear in the open-orders list, in order history
 * and as an entrust marker on a K-line chart. Side, margin mode, order type, trigger type,
 * duration and state are stored as raw integer codes. Getters turn those codes into enums on every
 * read, and nothing is cached. Display helpers build strings from those enums through a Context.
 * modify overwrites an existing instance in place from a newer copy, and every derived getter then
 * reflects the new values.
 */
package com.dravera.ex.newfutures.list.openorders

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.ex.newfutures.ConditionalTimeType
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.OperationType
import com.dravera.ex.newfutures.OrderType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.newfutures.PriceType
import com.dravera.ex.newfutures.TriggerPriceType
import com.dravera.ex.newfutures.record.order.ConditionalStatus
import com.dravera.ex.newfutures.record.order.OrderHistoryType
import com.dravera.ex.newfutures.record.order.entity.IOrderHistoryData
import com.dravera.klinelib.entity.IEntrustInfo
import com.dravera.klinelib.entity.UnifiedKLineInfo
import com.valdanix.meet.util.StringUtil

/**
 * Most fields are var so that modify can update the instance in place, while the id stays fixed.
 */
data class OpenOrderConditionalData(
    val id: String,                         // 条件单委托id
    var symbol: String,                     // 合约名称
    var leverage: Int,                      // 杠杆倍数
    var side: Int,                          // 合约方向
    var openType: Int,                      // 仓位模式
    var vol: Double,                        // 合约数量
    var updateTime: Long,
    var tp: Double,                     // 触发价格
    var state: Int,                     // 当前状态
    var trend: Int,                     // 价格触发类型
    var duration: Int,                  // 条件单计划时长（单位:小时）
    var orderType: Int,                 // 委托类型
    var price: Double,                  // 委托价格
    var profitTrend: Int?,              // 止盈触发类型
    var lossTrend: Int?,               // 止损触发类型
    var takeProfitPrice: Double?,       // 止盈价格
    var stopLossPrice: Double?,         // 止损价格
    val takeProfitVol: Double?,         // 止盈数量
    val stopLossVol: Double?,           // 止损数量
    var createTime: Long,       // 委托创建时间
    var tt: Int,                        // 价格触发类型： 1=触发价格大于等于委托价格， 2=触发价格小于等于委托价格
    var kLineVol: String? // 保存K线中的金额
) : BaseOpenOrder, IOrderHistoryData, IEntrustInfo {
    /**
     * Maps tt to a comparison sign: 1 gives "≥", 2 gives "≤", and any other code gives "--".
     */
    fun judgeSimple(): String {
        return if (tt == 1) "≥" else if (tt == 2) "≤" else "--"
    }

    /**
     * A limit order uses its entrust price and a market order uses the trigger price tp, so a
     * market order with tp 25000 yields 25000. Any other order type yields 0.0.
     */
    val calculatePrice: Double get() = when (priceType) {
        OrderType.Limit -> price
        OrderType.Market -> tp
        else -> 0.0
    }

    override val selfUpdateTime: Long get() = updateTime

    override val type get() = OpenOrderType.Conditional
    /**
     * Removes every underscore, so "BTC_USDT" becomes "BTCUSDT".
     */
    override val showSymbol: String get() {
        return symbol.replace("_", "")
    }

    override val selfSymbol: String get() {
        return symbol
    }

    override fun getShowUnifiedSymbol(context: Context): String {
        return super.getShowUnifiedSymbol(context)
    }

    /**
     * A limit price is formatted to pricePrecision, and a market order shows the localized market
     * label. Any other order type returns a single space.
     */
    fun getPriceShow(
        context: Context,
        pricePrecision: Int
    ): String = when (priceType) {
        OrderType.Limit -> StringUtil.getInstance()
            .formatDecimalToString(price, pricePrecision, true)

        OrderType.Market -> context.getString(OrderType.Market.showRes)
        else -> " "
    }

    val futureSide: FuturesSide get() {
        return FuturesSide.findType(side)
    }

    /**
     * Opening long or closing short counts as a buy, while opening short or closing long counts as
     * a sell. getInfo reads only whether the result is Sell.
     */
    private val orderDirection: SpotDirection
        get() = when (futureSide) {
            FuturesSide.OpenLong -> SpotDirection.Buy
            FuturesSide.OpenShort -> SpotDirection.Sell
            FuturesSide.CloseLong -> SpotDirection.Sell
            FuturesSide.CloseShort -> SpotDirection.Buy
            else -> SpotDirection.All
        }

    // 由合约方向得出开仓类型
    val openType_2: OpenType get() {
        return OpenType.sideToType(futureSide)
    }

    val operationType get() = OperationType.sideToType(futureSide)

    val marginMode get() = MarginMode.findType(openType)

    /**
     * A config is built only when both the price and its trigger code are present. Otherwise the
     * result is null, which getTPSLShowStr renders as "--".
     */
    val takeProfit: PriceConfig? get() {
        val price = takeProfitPrice
        val trend = profitTrend
        if (trend != null && price != null) {
            return PriceConfig(price, TriggerPriceType.getPriceTypeByType(trend))
        }
        return null
    }

    /**
     * Follows the same rule as takeProfit, using the stop-loss price and trend.
     */
    val stopLoss: PriceConfig? get() {
        val price = stopLossPrice
        val trend = lossTrend
        if (trend != null && price != null) {
            return PriceConfig(price, TriggerPriceType.getPriceTypeByType(trend))
        }
        return null
    }

    /**
     * The price is formatted to precision, or to 4 decimals when precision is null. It is then
     * combined with the trigger type's short label in parentheses.
     */
    fun getTPSLShowStr(
        context: Context,
        config: PriceConfig?,
        precision: Int?,
    ): String {
        return config?.run {
            StringUtil.getInstance().plus(
                StringUtil.getInstance()
                    .formatDecimalToString(price, precision ?: 4, true),
                StringUtil.getInstance()
                    .addParenthesis(context.getString(triggerType.showSimplenessTextRes))
            )
        } ?: "--"
    }

    /**
     * Any trend code outside the three known trigger types falls back to NONE.
     */
    val triggerPriceType: TriggerPriceType get() = when (trend) {
        TriggerPriceType.NewPrice.type -> TriggerPriceType.NewPrice
        TriggerPriceType.FairPrice.type -> TriggerPriceType.FairPrice
        TriggerPriceType.IndexPrice.type -> TriggerPriceType.IndexPrice
        else -> TriggerPriceType.NONE
    }

    val priceType get() = OrderType.find(orderType)

    /**
     * Returns null for order types other than limit and market.
     */
    val priceType2 get() = when (priceType) {
        OrderType.Limit -> PriceType.Limit
        OrderType.Market -> PriceType.Market
        else -> null
    }

    override fun getOrderHistoryType() = OrderHistoryType.Conditional

    /**
     * duration is in hours and is matched against each time type's hour value. A value that
     * matches none of them gives NONE.
     */
    val conditionalValidateTime: ConditionalTimeType get() {
        return when (duration) {
            ConditionalTimeType.Hour24.hour -> ConditionalTimeType.Hour24
            ConditionalTimeType.Days7.hour -> ConditionalTimeType.Days7
            ConditionalTimeType.Long.hour -> ConditionalTimeType.Long
            else -> ConditionalTimeType.NONE
        }
    }

    val orderStatus get() = ConditionalStatus.findStatusByValue(state)

    /**
     * Copies the mutable fields from data. id, tt, kLineVol and both TP/SL volumes are not copied
     * and keep their current values.
     */
    fun modify(data: OpenOrderConditionalData) {
        this.createTime = data.createTime
        this.duration = data.duration
        this.leverage = data.leverage
        this.lossTrend = data.lossTrend
        this.openType = data.openType
        this.orderType = data.orderType
        this.price = data.price
        this.profitTrend = data.profitTrend
        this.side = data.side
        this.state = data.state
        this.symbol = data.symbol
        this.tp = data.tp
        this.trend = data.trend
        this.vol = data.vol
        this.updateTime = data.updateTime
        this.stopLossPrice = data.stopLossPrice
        this.takeProfitPrice = data.takeProfitPrice
    }

    /**
     * The sell flag comes from orderDirection and the chart label is the conditional-order string.
     * The amount is kLineVol, or an empty string when it is null, and the marker sits at the
     * trigger price tp.
     */
    override fun getInfo(context: Context, precision: Int): UnifiedKLineInfo {
        return UnifiedKLineInfo(
            orderDirection == SpotDirection.Sell,
            context.getString(R.string.key_futures_conditional),
            kLineVol ?: "",
            tp.toFloat()
        )
    }


}
