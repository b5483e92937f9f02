/*
 * Models one take-profit/stop-loss open order and turns its raw integer codes and nullable trigger
 * fields into display text. The tpConfig and slConfig getters build a fresh PriceConfig on each
 * read from a price plus its trend code, and every quantity and price method shows "--" when the
 * matching config is null. Quantity text shows the localized "all" string when volType is 2;
 * otherwise it converts the stored volume from contracts into the chosen display unit. modify
 * updates the mutable fields in place from a newer instance, while id, realityVol, openType and
 * leverage keep their first values.
 */
package com.dravera.ex.newfutures.list.openorders

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.newfutures.TpSlOrderState
import com.dravera.ex.newfutures.TriggerPriceType
import com.dravera.ex.newfutures.record.order.OrderHistoryType
import com.dravera.ex.newfutures.record.order.entity.IOrderHistoryData
import com.valdanix.meet.util.StringUtil
import java.io.Serializable

/**
 * Open Orders
 */
data class OpenOrderTpSlData(val id: Long,
                             var symbol: String,
                             var updateTime: Long,
                             var volType: Int,
                             var positionType: Int,
                             var positionId: String,
                             var triggerSide: Int,
                             val realityVol: Double?,   // 已成交数量
                             val openType: Int, // 保证金模式
                             var takeProfitReverse: Int?, // 止盈订单取反类型
                             var stopLossReverse: Int?,   // 止损订单取反类型
                             val leverage: Int,
                             var state: Int,
                             var createTime: Long,
                             var lossTrend: Int?, // 止损触发价格类型
                             var profitTrend: Int?, // 止盈触发价格类型
                             var stopLossPrice: Double? = null, // 止损触发价格
                             var takeProfitPrice: Double? = null, // 止盈触发价格
                             var takeProfitVol: Double?, // 止盈单子委托数量
                             var stopLossVol: Double? //止损单子委托数量
) : BaseOpenOrder, IOrderHistoryData, Serializable {

    val marginMode get() = MarginMode.findType(openType)

    override val selfUpdateTime get() = updateTime
    override val type get() = OpenOrderType.TpOrSl

    /**
     * Derived from positionType, not openType; the show-string methods use it to pick the
     * comparison sign.
     */
    val openType_2 get() = OpenType.findType(positionType)

    override val showSymbol get() = symbol.replace("_","")
    override val selfSymbol get() = symbol
    override fun getOrderHistoryType() = OrderHistoryType.TpAndSl
    /**
     * A null reverse code is passed on as -1, so findByCode always gets a value.
     */
    val tpReverseType: StopPlanOrderReverseType get() =  StopPlanOrderReverseType.findByCode(takeProfitReverse ?: -1)
    val slReverseType: StopPlanOrderReverseType get() =  StopPlanOrderReverseType.findByCode(stopLossReverse ?: -1)

    /**
     * The checks run in a set order: a missing take-profit config gives "--", then volType 2 gives
     * the "all" text, then a null displayType gives the error text. Only after that is the volume
     * converted, always treated as contracts. With no coin data the face value falls back to 1.0
     * and the price to 0.0, and a null takeProfitVol counts as 0.0.
     */
    fun getTpQtyStr(context: Context, displayType: NumType?, coinData: FuturesDataWrapper?): String {
        return if (tpConfig == null) {
            "--"
        } else {
            if (volType == 2) {
                context.getString(R.string.key_common_all)
            } else {
                if (displayType == null) {
                    context.getString(R.string.error)
                } else {
                    FuturesUtil.getQtyShowAmount(
                        NumType.Cont,
                        displayType,
                        coinData?.coin?.faceValue() ?: 1.0,
                        coinData?.ticker?.curPrice ?: 0.0,
                        takeProfitVol ?: 0.0,
                        coinData?.coin
                    )
                }
            }
        }
    }

    /**
     * Same order of checks as getTpQtyStr, but driven by slConfig and stopLossVol.
     */
    fun getSlQtyStr(context: Context, displayType: NumType?, coinData: FuturesDataWrapper?): String {
        return if (slConfig == null) {
            "--"
        } else {
            if (volType == 2) {
                context.getString(R.string.key_common_all)
            } else {
                if (displayType == null) {
                    context.getString(R.string.error)
                } else {
                    FuturesUtil.getQtyShowAmount(
                        NumType.Cont,
                        displayType,
                        coinData?.coin?.faceValue() ?: 1.0,
                        coinData?.ticker?.curPrice ?: 0.0,
                        stopLossVol ?: 0.0,
                        coinData?.coin
                    )
                }
            }
        }
    }

    /**
     * 展示Tp文案
     */
    fun getTpShowStr(context: Context, pricePrecision: Int?): String {
        val takeProfitData = tpConfig
        // Builds "label: " followed by the trigger type's short text, a sign and the price. For a
        // Long position the take-profit sign is ≥ and for Short it is ≤. Any other position type
        // puts "--" where the sign would be. A null pricePrecision formats with 4 decimals.
        return "${
       context.getString(R.string.key_futures_takeprofit_desc)}: ${
      if (takeProfitData == null) "--" else (context.getString(takeProfitData.triggerType.showSimplenessTextRes) +
          when (openType_2) {

          OpenType.Long -> "≥"
          OpenType.Short -> "≤"
          else -> "--"
      } +
          StringUtil.getInstance().formatDecimalToString(takeProfitData.price, pricePrecision ?: 4, true)) }"
    }

    /**
     * 展示Sl文案
     */
    fun getSlShowStr(context: Context, pricePrecision: Int?): String {
        val stopLossData = slConfig
        // Mirrors getTpShowStr with the signs reversed: Long shows ≤ and Short shows ≥. The whole
        // text after the label is "--" when slConfig is null.
        return "${
       context.getString(R.string.key_futures_stoploss_desc)}: ${
      if (stopLossData == null) "--" else (context.getString(stopLossData.triggerType.showSimplenessTextRes) +
          when (openType_2) {

          OpenType.Long -> "≤"
          OpenType.Short -> "≥"
          else -> "--"
      } +
          StringUtil.getInstance().formatDecimalToString(stopLossData.price, pricePrecision ?: 4, true)) }"
    }

    /**
     * Returns only the formatted price, with no label or sign, and falls back to 4 decimals when
     * the precision is null.
     */
    fun getSlShowPrice(pricePrecision: Int?): String {
        val slConfig = this.slConfig
        return if (slConfig != null) {
            StringUtil.getInstance().formatDecimalToString(slConfig.price, pricePrecision ?: 4, true)
        } else "--"
    }

    fun getTpShowPrice(pricePrecision: Int?): String {
        val tpConfig = this.tpConfig
        return if (tpConfig != null) {
            StringUtil.getInstance().formatDecimalToString(tpConfig.price, pricePrecision ?: 4, true)
        } else "--"
    }

    /**
     * Both the price and the trend code must be non-null, or there is no take-profit. Copying the
     * mutable properties into locals lets them smart-cast to non-null types for the constructor.
     */
    val tpConfig: PriceConfig? get() {
        val takeProfitPrice = takeProfitPrice
        val profitTrend = profitTrend
        return if (profitTrend != null && takeProfitPrice != null) PriceConfig(
            takeProfitPrice,
            TriggerPriceType.getPriceTypeByType(profitTrend)
        ) else null
    }

    /**
     * Stop-loss counterpart of tpConfig, pairing stopLossPrice with lossTrend.
     */
    val slConfig: PriceConfig? get() {
        val stopLossPrice = stopLossPrice
        val lossTrend = lossTrend
        return if (lossTrend != null && stopLossPrice != null) PriceConfig(
            stopLossPrice,
            TriggerPriceType.getPriceTypeByType(lossTrend)
        ) else null
    }

    val orderStatus get() = TpSlOrderState.findStatusByValue(state)
    val triggerSideType get() = TpSlType.findByFlag(triggerSide)

    /**
     * Copies every var field from data. The val fields id, realityVol, openType and leverage
     * cannot be reassigned, so marginMode and leverage keep the values this instance was created
     * with.
     */
    fun modify(data: OpenOrderTpSlData) {
        this.symbol = data.symbol
        this.updateTime = data.updateTime
        this.volType = data.volType
        this.positionType = data.positionType
        this.positionId = data.positionId
        this.triggerSide = data.triggerSide
        this.state = data.state
        this.createTime = data.createTime
        this.lossTrend = data.lossTrend
        this.profitTrend = data.profitTrend
        this.stopLossPrice = data.stopLossPrice
        this.takeProfitPrice = data.takeProfitPrice
        this.takeProfitVol = data.takeProfitVol
        this.stopLossVol = data.stopLossVol
        this.takeProfitReverse =  data.takeProfitReverse
        this.stopLossReverse =  data.stopLossReverse
    }

    val volType_2 get() = VolType.getVolType(volType)

    /**
     * Maps the integer in triggerSide to the take-profit or stop-loss side, each with the string
     * resource used as its label.
     */
    enum class TpSlType(
        val flag: Int,
        val showRes: Int
    ) {
        TP(2, R.string.key_futures_takeprofit_desc),
        SL(1, R.string.key_futures_stoploss_desc),
        NONE(-1, R.string.key_futures_tp_sl);

        companion object {
            /**
             * Flag 2 gives TP and 1 gives SL; any other value, such as 0 or 3, gives NONE instead
             * of failing.
             */
            fun findByFlag(value: Int): TpSlType {
                return when (value) {
                    TP.flag -> TP
                    SL.flag -> SL
                    else -> NONE
                }
            }
        }
    }
}
