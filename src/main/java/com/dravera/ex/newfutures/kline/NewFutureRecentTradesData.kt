/*
 * Holds one recent trade and formats it for a trades list through ITradesData. The time text comes
 * from t read as epoch milliseconds, the price text comes from p and the volume text comes from v.
 * Only a T of 2 counts as a sell, and every other value is shown as a buy.
 */
package com.dravera.ex.newfutures.kline

import com.dravera.ex.index.kline.ITradesData
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.NumType
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.util.NumberFormatUtil
import com.valdanix.meet.util.StringUtil
import java.util.Date

data class NewFutureRecentTradesData(
    val p: Double,//委托价格
    var v: Double,//委托量 合约量
    val t: Long,//成交时间
    val T: Int,//成交方向
    val O: Int,
    val M: Int
) : ITradesData {

    override fun showTime(): String =
        DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_hms01).format(Date(t))

    override fun isSell(): Boolean = T == 2

    override fun getKLineRecentTradesVol(precision: Int): String =
        StringUtil.getInstance().unitConversion(v, precision, true)

    override fun getKLineRecentTradesPrice(precision: Int): String =
        NumberFormatUtil.priceFormat(p, precision)

    /**
     * Rewrites v in place and always treats the current value as a contract count, so a second
     * call would convert a value that was already converted.
     */
    fun changeToNumTypeVol(numType: NumType, faceValue: Double) {
        v = FuturesUtil.getQtyAmount(NumType.Cont, numType, faceValue, p, v)
    }

}
