/*
 * Offers only the PNL and ROE price types, with no Coin option. Labels are built without any
 * contract, so they never depend on a selected market.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context

import com.dravera.ex.newfutures.tp_sl.TpSlType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class FuturesTPSLPriceTypeDialog3(private val tpSlPriceTypeContext: Context, tpSlPriceTypeListener: BaseCustomSelectBottomDialog.SelectListener<TpSlType>) : FuturesTPSLPriceTypeDialog(tpSlPriceTypeContext, tpSlPriceTypeListener) {
    init {
        addAllList(mutableListOf(TpSlType.PNL, TpSlType.ROE))
    }
    override fun showText(data: TpSlType): String {
        // Null is passed where the two-argument getShowLab takes a contract, unlike
        // FuturesTPSLPriceTypeDialog2.
        return data.getShowLab(tpSlPriceTypeContext, null)
    }
}
