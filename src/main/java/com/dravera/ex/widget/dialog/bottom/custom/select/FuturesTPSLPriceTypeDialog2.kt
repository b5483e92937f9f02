/*
 * Offers the Coin, PNL and ROE price types. A single listener object serves both as the selection
 * callback and as the source of the current contract. Each label is built from the type together
 * with that contract, which is fetched afresh every time showText runs.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context

import com.dravera.ex.newfutures.NewFuturesData
import com.dravera.ex.newfutures.tp_sl.TpSlType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class FuturesTPSLPriceTypeDialog2(val tpSlPriceTypeContext: Context, val tpSlPriceTypeListener: FuturesTPSLPriceTypeDialogListener) : FuturesTPSLPriceTypeDialog(tpSlPriceTypeContext, tpSlPriceTypeListener) {
    init {
        addAllList(mutableListOf(TpSlType.Coin, TpSlType.PNL, TpSlType.ROE))
    }

    override fun showText(data: TpSlType): String {
        // getContract may return null, and that null is passed straight to getShowLab.
        return data.getShowLab(tpSlPriceTypeContext, tpSlPriceTypeListener.getContract())
    }

    /**
     * Extends the select listener so that the same object can also give a contract for labels.
     */
    interface FuturesTPSLPriceTypeDialogListener : BaseCustomSelectBottomDialog.SelectListener<TpSlType> {
        fun getContract(): NewFuturesData?
    }
}
