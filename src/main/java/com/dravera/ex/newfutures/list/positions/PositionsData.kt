/*
 * Models a futures position and keeps one instance current as pushes arrive: modifyFiled replaces
 * every changing field, modifyRatioAndPrice patches only the risk figures, and isSamePosition
 * matches instances by id alone. Derived properties turn the numeric codes into enums on each
 * read, and the close fields are filled only for history records.
 */
package com.dravera.ex.newfutures.list.positions

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesBalance
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.record.order.PositionShowStatusEnum
import java.io.Serializable

/**
 * One position as the position list and push.user.position send it (PositionShowData wraps it as
 * originData). Volumes are in contracts; im is the position's margin now, oim the margin it
 * opened with (the base of its ROE); ratio is the margin ratio as a fraction; bonusLiqPri is the
 * liquidation price counting a usable coupon, null when there is none.
 */
data class PositionsData(
    val id: Long,
    val symbol: String,
    var positionType: Int, // 1 long, 2 short
    var openType: Int, // margin mode: 1 isolated, 2 cross
    var state: Int, // PositionState
    var totalVol: Double,
    var holdAvgPrice: Double,
    var leverage: Int,
    var im: Double,
    var oim: Double,
    var liqPri: Double,
    var bonusLiqPri: Double?,
    var ratio: Double,
    var isAutoAddMargin: Boolean,
    var realised: Double,
    var createTime: Long,
    var updateTime: Long,
) : Serializable {

    /** The futures balance a position push carries along (push.user.position), null otherwise. */
    var assetChange: FuturesBalance? = null

    val positionId: Long get() = id

    val showSymbol: String get() = symbol.replace("_", "")

    /**
     * Built from positionType (the direction), while marginMode below is built from openType.
     */
    val openType_2: OpenType get() = OpenType.findType(positionType)

    val marginMode: MarginMode get() = MarginMode.findType(openType)

    /**
     * Resolved on every read, so a modifyFiled that changes state shows at once.
     */
    val positionStatus: PositionState get() = PositionState.INSTANCE.findByTypeValue(state)

    /** Position history (record/position) only: average close price, closed contracts, realised PnL over the opening margin (a fraction), close status (PositionShowStatusEnum). */
    var closeAvgPrice: Double = 0.0
    var closeVol: Double? = null
    var profitRate: Double = 0.0
    var closeStatus: Int? = null

    /**
     * Null when closeStatus is null or matches no PositionShowStatusEnum value.
     */
    val positionShowStatus: PositionShowStatusEnum? get() = PositionShowStatusEnum.values().firstOrNull { it.typeValue == closeStatus }

    /** The settlement currency in parentheses, e.g. "(USDT)" for BTC_USDT. */
    val showQuoteUnit: String get() = "(" + symbol.substringAfterLast('_') + ")"

    /**
     * Copies a newer state of the same position in place; id and symbol stay.
     */
    fun modifyFiled(data: PositionsData) {
        // assetChange and the close fields are not copied either, so they keep this instance's
        // values.
        positionType = data.positionType
        openType = data.openType
        state = data.state
        totalVol = data.totalVol
        holdAvgPrice = data.holdAvgPrice
        leverage = data.leverage
        im = data.im
        oim = data.oim
        liqPri = data.liqPri
        // Copied even when null, so a push without a coupon price clears the old one.
        bonusLiqPri = data.bonusLiqPri
        ratio = data.ratio
        isAutoAddMargin = data.isAutoAddMargin
        realised = data.realised
        createTime = data.createTime
        updateTime = data.updateTime
    }

    fun modifyRatioAndPrice(ratio: Double, liquidatePrice: Double, couponLiqPrice: Double?) {
        // Leaves the volumes, prices and margins untouched; a null coupon price clears
        // bonusLiqPri.
        this.ratio = ratio
        this.liqPri = liquidatePrice
        this.bonusLiqPri = couponLiqPrice
    }

    /**
     * Compares ids only, so symbol and every other field may differ, unlike the data class equals,
     * which compares every constructor property.
     */
    fun isSamePosition(data: PositionsData): Boolean = id == data.id

    /** Label of the position's realised PnL. */
    fun getShowTitle(context: Context): String = context.getString(R.string.key_futures_history_realized_pnl)
}
