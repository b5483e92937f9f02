/*
 * Offers the six order-history categories as options of a bottom select dialog. The options are
 * added in init, so their order is fixed. Each label is read from the category's showStrRes
 * through the stored Context, and the previous choice is recognised by equality.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context

import com.dravera.ex.newfutures.record.order.OrderHistoryType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class FuturesOrderHistoryTypeDialog(private val orderHistoryContext: Context, orderHistoryListener: BaseCustomSelectBottomDialog.SelectListener<OrderHistoryType>) : BottomUnifiedShowDialog<OrderHistoryType>(orderHistoryContext, orderHistoryListener) {

    init {
        addAllList(
            mutableListOf(
                OrderHistoryType.All,
                OrderHistoryType.LimitAndMarket,
                OrderHistoryType.Conditional,
                OrderHistoryType.Liquidation,
                OrderHistoryType.TpAndSl,
                OrderHistoryType.ADL
            )
        )
    }

    /**
     * The label comes from a string resource id held on the category, so it follows the app's
     * locale.
     */
    override fun showText(data: OrderHistoryType): String {
        return orderHistoryContext.getString(data.showStrRes)
    }

    override fun isSameOne(data: OrderHistoryType, preViewData: OrderHistoryType): Boolean {
        return data == preViewData
    }
}
