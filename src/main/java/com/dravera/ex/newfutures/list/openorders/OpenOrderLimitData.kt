/*
 * Holds one limit open order and derives its display and trading values from the raw fields. The
 * JSON key "type" fills orderTypeValue. Direction, order type, operation type, open type and
 * margin mode are recomputed on every read from side, orderTypeValue and openType, so updating
 * those vars updates them. Take-profit and stop-loss each exist only when both a price and a
 * trigger code are set. modify and modifyTpSl update the order in place.
 */
package com.dravera.ex.newfutures.list.openorders

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.LimitStopLossAndTakeProfitData
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.OperationType
import com.dravera.ex.newfutures.OrderType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.newfutures.TriggerPriceType
import com.dravera.ex.newfutures.record.order.OrderHistoryType
import com.dravera.ex.newfutures.record.order.entity.IOrderHistoryData
import com.dravera.klinelib.entity.IEntrustInfo
import com.dravera.klinelib.entity.UnifiedKLineInfo
import com.valdanix.meet.util.StringUtil
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OpenOrderLimitData(
    val symbol: String,
    val orderId: String,
    var priceStr: String, //委单价格
    var dealAvgPriceStr: String,//成交均价格
    var code: Int?,//最后的结果
    var createTime: Long,//创建时间
    var updateTime: Long,//更新时间
    var lossType: Int?,//止损逻辑
    var profitType: Int?,//止盈逻辑
    var lossPrice: Double?,//止损价格
    var profitPrice: Double?,//止盈价格
    var vol: Double,//委单量
    var dealVol: Double,//成交量
    var side: Int,//委单方向,
    var openType: Int,//逐仓 全仓
    var feeCur: String,//佣金那个货币
    var takerFee: Double,//吃单手续费
    var makerFee: Double,//挂单手续费
    val profit: Double,//profit正负都有。
    var dealMargin: Double,//实际保证金
    var orderMargin: Double,//委单保证金
    @SerializedName("type") var orderTypeValue: Int,//订单类型
    private val state: Int,//委单状态
    var `class`: Int,//订单种类
    var leverage: Int,//杠杠
    var kLineVol: String?
) : BaseOpenOrder, IOrderHistoryData, IEntrustInfo, Serializable {

    override val selfUpdateTime: Long get() = updateTime

    override val type: OpenOrderType get() = OpenOrderType.Limit

    override val showSymbol: String get() {
        // Removes every underscore, so "BTC_USDT" becomes "BTCUSDT", while selfSymbol keeps the
        // raw form.
        return symbol.replace("_", "")
    }

    override val selfSymbol: String get() {
        return symbol
    }

    val openSide: FuturesSide get() = FuturesSide.findType(side)
    /**
     * Opening long and closing short count as buys, opening short and closing long count as sells,
     * and any other side maps to All.
     */
    val orderDirection: SpotDirection
        get() = when (openSide) {
            FuturesSide.OpenLong -> SpotDirection.Buy
            FuturesSide.OpenShort -> SpotDirection.Sell
            FuturesSide.CloseLong -> SpotDirection.Sell
            FuturesSide.CloseShort -> SpotDirection.Buy
            else -> SpotDirection.All
        }
    val orderType: OrderType? get() = OrderType.find(orderTypeValue)
    val operationType: OperationType get() = OperationType.sideToType(openSide)
    val orderOpenType: OpenType get() = OpenType.sideToType(openSide)
    val marginMode: MarginMode
        get() = MarginMode.findType(openType)

    fun getTakeProfitStr(priceScale: Int): String {
        // Falls back to "--" when profitPrice or profitType is null.
        return takeProfit?.let {
            StringUtil.getInstance().formatDecimalToString(it.price, priceScale, true)
        } ?: "--"
    }

    val takeProfit: PriceConfig? get() {
        // Returns null unless both profitPrice and profitType are present, and turns the type code
        // into a trigger price type.
        return profitPrice?.let { price ->
            profitType?.let { type ->
                PriceConfig(price, TriggerPriceType.getPriceTypeByType(type))
            }
        }
    }

    /**
     * Falls back to "--" when lossPrice or lossType is null.
     */
    fun getStopLossStr(priceScale: Int): String {
        return stopLoss?.let {
            StringUtil.getInstance().formatDecimalToString(it.price, priceScale, true)
        } ?: "--"
    }

    val stopLoss: PriceConfig? get() {
        return lossPrice?.let { price ->
            lossType?.let { type ->
                PriceConfig(price, TriggerPriceType.getPriceTypeByType(type))
            }
        }
    }

    //只有委单的价格
    fun getShowOpenPrice(priceScale: Int): String {
        // Formats openPrice, so a priceStr that cannot be parsed is shown as 0.
        return StringUtil.getInstance().preStatics(openPrice, priceScale)
    }

    val openPrice: Double
        get() {
            // Returns 0.0 instead of throwing when priceStr is not numeric text.
            return try {
                priceStr.toDouble()
            } catch (e: Exception) {
                0.0
            }
        }

    val orderStatus: OrderStateType
        get() = OrderStateType.findTypeBy(state)

    override fun getOrderHistoryType(): OrderHistoryType {
        return OrderHistoryType.LimitAndMarket
    }

    /**
     * Copies order fields from a newer snapshot of the same order. It does not copy symbol,
     * orderId, code, state, profit, orderMargin, kLineVol or any take-profit or stop-loss field,
     * so those keep their old values.
     */
    fun modify(data: OpenOrderLimitData) {
        this.`class` = data.`class`
        this.createTime = data.createTime
        this.updateTime = data.updateTime
        this.dealAvgPriceStr = data.dealAvgPriceStr
        this.dealMargin = data.dealMargin
        this.dealVol = data.dealVol
        this.feeCur = data.feeCur
        this.leverage = data.leverage
        this.makerFee = data.makerFee
        this.openType = data.openType
        this.priceStr = data.priceStr
        this.side = data.side
        this.takerFee = data.takerFee
        this.orderTypeValue = data.orderTypeValue
        this.vol = data.vol
    }

    /**
     * Treats the trend codes as trigger types, so takeProfit and stopLoss reflect the new values
     * on their next read.
     */
    fun modifyTpSl(limitStopLossAndTakeProfitData: LimitStopLossAndTakeProfitData) {
        this.lossType = limitStopLossAndTakeProfitData.lossTrend
        this.lossPrice = limitStopLossAndTakeProfitData.stopLossPrice
        this.profitPrice = limitStopLossAndTakeProfitData.takeProfitPrice
        this.profitType = limitStopLossAndTakeProfitData.profitTrend
    }

    /**
     * Flags the entry as a sell only for the Sell direction. precision is not used. A null
     * kLineVol becomes an empty string, and a non-numeric priceStr becomes 0.
     */
    override fun getInfo(context: Context, precision: Int): UnifiedKLineInfo {
        return UnifiedKLineInfo(
            orderDirection == SpotDirection.Sell,
            context.getString(R.string.key_futures_limit),
            kLineVol ?: "",
            priceStr.toFloatOrNull() ?: 0.0F
        )
    }
}
