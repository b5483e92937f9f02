/*
 * Offers four order states as the filter options for limit and market order history. The labels
 * come from each state's own getLabShowText with the dialog's Context, and the previous pick is
 * matched by equality. The options are added once, in construction order.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context

import com.dravera.ex.newfutures.list.openorders.OrderStateType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class FuturesOrderHistoryLimitMarketStatusDialog(private val limitMarketStatusContext: Context, limitMarketStatusListener: BaseCustomSelectBottomDialog.SelectListener<OrderStateType>) : BottomUnifiedShowDialog<OrderStateType>(limitMarketStatusContext, limitMarketStatusListener) {

    init {
        addAllList(
            mutableListOf(
                OrderStateType.NULL,//全部
                OrderStateType.FINISHED,//已成交
                OrderStateType.CANCELLED,//已撤销
                OrderStateType.INVALID,//失败订单
            )
        )
    }

    override fun showText(data: OrderStateType): String {
        return data.getLabShowText(limitMarketStatusContext)
    }

    /**
     * Equality is enough here because each option is a fixed OrderStateType constant.
     */
    override fun isSameOne(data: OrderStateType, preViewData: OrderStateType): Boolean {
        return data == preViewData
    }
}
