/*
 * Offers a fixed set of capital flow types as a single-choice list. Each type is labelled through
 * its own showName, and choices are matched by plain equality.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.deal.history.asset_record.capitalflow_transfer.capital.CapitalFlowType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class SpotCapitalFlowTypeDialog(
    private val capitalFlowTypeContext: Context,
    capitalFlowTypeListener: BaseCustomSelectBottomDialog.SelectListener<CapitalFlowType>
) : BottomUnifiedShowDialog<CapitalFlowType>(
    capitalFlowTypeContext, capitalFlowTypeListener
) {
    /**
     * The five types are added once at construction in this order, with All at the top.
     */
    init {
        addAllList(
            mutableListOf(
                CapitalFlowType.All,
                CapitalFlowType.RewardDistribution,
                CapitalFlowType.Commission,
                CapitalFlowType.Earn,
                CapitalFlowType.AgentRebate,
            )
        )
    }

    override fun showText(data: CapitalFlowType): String {
        return data.showName(capitalFlowTypeContext)
    }

    override fun isSameOne(data: CapitalFlowType, preViewData: CapitalFlowType): Boolean {
        return data == preViewData
    }
}
