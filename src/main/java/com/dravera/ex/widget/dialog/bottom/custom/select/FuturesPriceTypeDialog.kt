/*
 * Shows OrderType values in a bottom select dialog, labelled from each type's showRes. Unlike its
 * sibling dialogs it has no init block, so it adds no options of its own.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context

import com.dravera.ex.newfutures.OrderType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class FuturesPriceTypeDialog(private val changePriceContext: Context, changeSymbolListener: BaseCustomSelectBottomDialog.SelectListener<OrderType>) : BottomUnifiedShowDialog<OrderType>(changePriceContext, changeSymbolListener) {

    override fun showText(data: OrderType): String {
        return changePriceContext.getString(data.showRes)
    }

    /**
     * The match is by equality on the OrderType value.
     */
    override fun isSameOne(data: OrderType, preViewData: OrderType): Boolean {
        return data == preViewData
    }
}
