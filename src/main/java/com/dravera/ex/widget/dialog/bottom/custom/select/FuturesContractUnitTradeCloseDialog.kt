package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

/**
 * Contract unit sheet used when closing a position.
 */
class FuturesContractUnitTradeCloseDialog(
    tradeCloseContext: Context,
    tradeCloseListener: BaseCustomSelectBottomDialog.SelectListener<NumType>
) :
    FuturesContractUnitDialog(
        tradeCloseContext,
        tradeCloseListener
    ) {

    // Closing a position offers no cost-based quote unit
    override fun addAllList(list: List<NumType>) {
        // The filter runs on every addAllList call, including the base init, so the cost-based
        // unit never enters the list.
        super.addAllList(list.filter { it != NumType.QuoteByCost })
    }

    // A cost-based quote selection is shown as the plain quote unit
    override fun changeCurrentSelect(currentData: NumType) {
        // Without this mapping a cost-based selection would match no row, since that row is
        // filtered out.
        super.changeCurrentSelect(
            if (currentData == NumType.QuoteByCost) NumType.Quote
            else currentData
        )
    }


}
