/*
 * Turns a take-profit or stop-loss entry into the K-line chart's entrust info, with the label
 * taken from the type's string resource.
 */
package com.dravera.ex.newfutures

import android.content.Context
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.klinelib.entity.IEntrustInfo
import com.dravera.klinelib.entity.UnifiedKLineInfo

data class KLineTpSlData(
    val type: OpenOrderTpSlData.TpSlType,
    val profit: String,
    val profitSymbol: Boolean,
    val price: Float
) : IEntrustInfo {
    override fun getInfo(context: Context, unitLength: Int): UnifiedKLineInfo {
        // Every boolean flag passed below follows isSl except the fourth, which is profitSymbol,
        // so an SL entry sets those five to true and a TP entry sets them to false.
        val isSl = type == OpenOrderTpSlData.TpSlType.SL
        return UnifiedKLineInfo(
            isSl,
            isSl,
            context.getString(type.showRes),
            profitSymbol,
            profit,
            isSl,
            isSl,
            isSl,
            price
        )
    }

}
