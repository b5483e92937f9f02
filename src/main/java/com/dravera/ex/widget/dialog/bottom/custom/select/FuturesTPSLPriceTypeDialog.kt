/*
 * Serves as the shared base for take-profit and stop-loss price-type dialogs. It fixes only the
 * rule that two TpSlType values match when they are equal. Subclasses supply the options and their
 * labels.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context

import com.dravera.ex.newfutures.tp_sl.TpSlType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

abstract class FuturesTPSLPriceTypeDialog(baseTpSlPriceTypeContext: Context, baseTpSlPriceTypListener: BaseCustomSelectBottomDialog.SelectListener<TpSlType>) : BottomUnifiedShowDialog<TpSlType>(baseTpSlPriceTypeContext, baseTpSlPriceTypListener) {

    /**
     * This comparison is inherited by every subclass, and is what lets the dialog recognise the
     * earlier choice.
     */
    override fun isSameOne(data: TpSlType, preViewData: TpSlType): Boolean {
        return data == preViewData
    }
}
