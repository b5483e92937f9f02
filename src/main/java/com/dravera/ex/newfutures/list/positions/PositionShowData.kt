/*
 * Holds a futures position's raw PositionsData together with the display strings built from it,
 * and keeps both in step as updates arrive. modifyFiled replaces every display field from a
 * freshly built instance and passes the raw update to originData. Narrower setters refresh the
 * margin ratio and liquidation prices, mark price, PnL, size and the attached
 * take-profit/stop-loss orders. The liquidation price shown is either the normal or the coupon
 * one, whichever is nearer the mark price. The partial TP/SL helpers add up the volume already
 * covered by partial orders, so callers can tell how much of totalVol is still free.
 */
package com.dravera.ex.newfutures.list.positions

import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.VolType
import com.valdanix.meet.util.StringUtil
import java.io.Serializable
import kotlin.math.abs

data class PositionShowData(
    val originData : PositionsData,
    var showSymbol: String,
    var openType: OpenType,
    var marginMode: MarginMode,
    var leverageStr: String,
    var pnlUnit: String,
    var pnlStr: String,
    var roeStr: String,
    var sizeUnit: String,
    var sizeStr: String,
    var marginUnit: String,
    var marginStr: String,
    var marginRatioStr: String,
    var entryPrice: String,
    var markPriceValue: Double,
    var markPriceStr: String,
    var liqPriceStr: String,
    var couponLiqPriceStr: String,
    var isAutoAddMargin: Boolean,
    var tpSlOrders: List<OpenOrderTpSlData>,
    var pnlValue: Double
) : Serializable {
    /**
     * originData is a val, so raw fields are updated in place through its own modifyFiled. The
     * originData inside newShowData is ignored; only positionData reaches it.
     */
    fun modifyFiled(positionData: PositionsData,newShowData: PositionShowData) {
        originData.modifyFiled(positionData)
        showSymbol=newShowData.showSymbol
        openType=newShowData.openType
        marginMode=newShowData.marginMode
        leverageStr=newShowData.leverageStr
        pnlUnit=newShowData.pnlUnit
        roeStr=newShowData.roeStr
        pnlStr=newShowData.pnlStr
        sizeUnit=newShowData.sizeUnit
        setHoldSize(newShowData.sizeStr)
        marginUnit=newShowData.marginUnit
        marginStr=newShowData.marginStr
        marginRatioStr=newShowData.marginRatioStr
        entryPrice=newShowData.entryPrice
        markPriceValue=newShowData.markPriceValue
        markPriceStr=newShowData.markPriceStr
        liqPriceStr=newShowData.liqPriceStr
        couponLiqPriceStr=newShowData.couponLiqPriceStr
        isAutoAddMargin=newShowData.isAutoAddMargin
        pnlValue=newShowData.pnlValue
        setTPSLOrder(newShowData.tpSlOrders)
    }
    fun setTPSLOrder(orders:List< OpenOrderTpSlData>){
        this.tpSlOrders=orders
    }

    /**
     * The ratio is a fraction: it is multiplied by 100, formatted with 2 passed as the decimal
     * count, and given a "%" suffix. A null coupon liquidation price is formatted as 0.0.
     */
    fun setMarginRatioAndLiqPrice(ratio: Double, liquidatePrice: Double, couponLiqPrice: Double?, precision: Int) {
        originData.modifyRatioAndPrice(ratio, liquidatePrice, couponLiqPrice);
        marginRatioStr = StringUtil.getInstance().plus(StringUtil.getInstance()
            .formatDecimalToString(ratio * 100, 2), "%");
        liqPriceStr =
            StringUtil.getInstance().preStatisc(liquidatePrice, precision, true);
        couponLiqPriceStr = StringUtil.getInstance().preStatisc(couponLiqPrice ?: 0.0, precision, true);

    }

    fun setMarkPrice(markPrice: Double, precision: Int) {
        // The raw value is kept because getLiqPriceShowInfo compares distances to it; the
        // formatted string cannot be used for that.
        markPriceValue = markPrice
        (markPrice).let {
            markPriceStr = StringUtil.getInstance().preStatisc(it, precision)
        }
    }

    /**
     * The Triple's order is: first is the PnL text, second is the ROE text, third is the numeric
     * PnL.
     */
    fun setPnl(pnlPair: Triple<String, String, Double>) {
        roeStr = pnlPair.second
        pnlValue = pnlPair.third
        pnlStr = pnlPair.first
    }

    fun setHoldSize(size: String) {
        sizeStr = size
    }

    /**
     * Matches on volType_2.
     */
    fun hasTpSlOrder(type: VolType): Boolean = tpSlOrders.any { it.volType_2 == type }

    fun hasTpSlOrderById(id: Long) = tpSlOrders.any { it.id == id }

    /**
     * With a null type the stored list itself is returned. Otherwise the result is a new filtered
     * list.
     */
    fun tpSlOrders(type: VolType?): List<OpenOrderTpSlData> {
        return if (type == null) {
            tpSlOrders
        } else {
            tpSlOrders.filter { it.volType_2 == type }.toMutableList()
        }
    }

    /**
     * A coupon counts as available only when its amount is strictly positive; null counts as 0.
     */
    fun getLiqPriceShowInfo(couponAvailable: Double?): Triple<Boolean, Double, String> {
        return getLiqPriceShowInfo((couponAvailable ?: 0.0) > 0)
    }

    /**
     * The coupon price wins when it is positive and either liqPri is not positive or the coupon
     * price is closer to the mark. Example: mark 100, liqPri 80, bonus 90 gives |90−100|=10 < 20,
     * so the result is (true, 90, couponLiqPriceStr). Otherwise the result is (false, liqPri,
     * liqPriceStr).
     */
    fun getLiqPriceShowInfo(hasCoupon: Boolean): Triple<Boolean, Double, String> {
        val bonusIqPri = this.originData.bonusLiqPri ?: 0.0
        val liqPri = this.originData.liqPri
        if (hasCoupon && bonusIqPri > 0
            && ((liqPri <= 0 || abs(bonusIqPri - markPriceValue) < abs(
                liqPri - markPriceValue
            )))
        ) {
            //有体验金可用数据，lig价格有效
            return Triple<Boolean, Double, String>(true, this.originData.bonusLiqPri ?: 0.0, couponLiqPriceStr)
        } else {
            return Triple(false, this.originData.liqPri, liqPriceStr);
        }
    }

    fun isSamePosition(comparableData: PositionShowData): Boolean {
        return isSamePosition(comparableData.originData)
    }

    fun isSamePosition(comparableData: PositionsData): Boolean {
        return originData.isSamePosition(comparableData)
    }


    /**
     * This order's own volumes are added back, so an order being edited is not counted against
     * itself. Example: totalVol 10, partial TP total 6 including this order's 2, gives 10−6+2=6.
     * Unlike the no-argument overload, a totalVol of zero or less is not clamped here.
     */
    fun getPartialLeftCount(order: OpenOrderTpSlData): Pair<Double, Double> {
        val tpSlStatus = getTpSlStatus(VolType.Partial);
        val leftCount = Pair(
            this.originData.totalVol - tpSlStatus.second.second.first + (order.takeProfitVol ?: 0.0),
            this.originData.totalVol - tpSlStatus.second.second.second + (order.stopLossVol ?: 0.0)
        )
        return leftCount
    }

    fun getPartialHasLeft(order: OpenOrderTpSlData): Boolean {
        val left = getPartialLeftCount(order)
        return left.first > 0 || left.second > 0
    }

    /**
     * A totalVol of zero or less gives (0, 0). Example: totalVol 5 with partial TP 3 and SL 5
     * gives (2, 0), so getPartialHasLeft is true.
     */
    fun getPartialLeftCount(): Pair<Double, Double> {
        val tpSlStatus = getTpSlStatus(VolType.Partial);
        val tpCount = tpSlStatus.second.second.first
        val slCount = tpSlStatus.second.second.second
        val tunitVol = this.originData.totalVol
        return when {
            tunitVol <= 0 -> {
                Pair(0.0, 0.0)
            }
            else -> {
                Pair(tunitVol - tpCount, tunitVol - slCount)
            }
        }
    }

    fun getPartialHasLeft(): Boolean {
        val left = getPartialLeftCount()
        return left.first > 0 || left.second > 0
    }

    /**
     * 获取止盈止损设置状态
     * @return 【(tp设置数量，sl设置数量)，(是否有完全平仓设置，(已设置止盈数量，已设置的止损数量))】
     */
    fun getTpSlStatus(type: VolType): Pair<Pair<Int, Int>, Pair<Boolean, Pair<Double, Double>>> {
        var tpStatus =
            false
        var tpCount = 0
        var slCount = 0
        var tpVols = 0.0
        var slVols = 0.0
        // Orders are filtered by type first, so when called with Partial the Entire branch never
        // runs and the flag stays false. The counts include any order with a tpConfig or slConfig
        // set, whatever its volume type.
        this.tpSlOrders(type).forEach {
            when (it.volType_2) {
                VolType.Partial -> {
                    tpVols += (it.takeProfitVol ?: 0.0)
                    slVols += (it.stopLossVol ?: 0.0)
                }
                VolType.Entire -> {
                    tpStatus = true
                }
                else -> {}
            }
            if (it.tpConfig != null) tpCount += 1
            if (it.slConfig != null) slCount += 1
        }
        return Pair(Pair(tpCount, slCount), Pair(tpStatus, Pair(tpVols, slVols)))
    }
}
