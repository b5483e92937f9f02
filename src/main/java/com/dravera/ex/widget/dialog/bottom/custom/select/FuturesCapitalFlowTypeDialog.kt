/*
 * Bottom list of CapitalType values for filtering futures fund-flow records. The list is fixed at
 * construction, each row shows its type's string resource, and the height wraps the content as set
 * in BottomUnifiedShowDialog.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.newfutures.record.capital.CapitalType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

/*********************************************************************************************
 * 合约资金流水 记录类型 弹窗
 *********************************************************************************************/
class FuturesCapitalFlowTypeDialog(private val capitalFlowTypeContext: Context, capitalFlowTypeListener: BaseCustomSelectBottomDialog.SelectListener<CapitalType>) : BottomUnifiedShowDialog<CapitalType>(capitalFlowTypeContext, capitalFlowTypeListener) {
    /*********************************************************************************************
     * 初始化 数据
     *********************************************************************************************/
    init {
        // Ten fixed entries are added once at construction. This order is the row order, with NONE
        // first.
        addAllList(mutableListOf(
            CapitalType.NONE,
            CapitalType.LiquidationClear,
            CapitalType.FundingFee,
            CapitalType.Transfer,
            CapitalType.Fee,
            CapitalType.RealizedPNL,
            CapitalType.ADL,
            CapitalType.Bonus,
            CapitalType.ProfitSharing,
            CapitalType.OverLossRecovery
        ))
    }

    /********************************
     * 获取显示的文字
     ********************************/
    override fun showText(data: CapitalType): String {
        // showStr is used as a string resource id and resolved through the dialog's context on
        // each bind.
        return capitalFlowTypeContext.getString(data.showStr)
    }

    /********************************
     * 判断是不是同一个数据
     *
     * @param data         当前数据
     * @param preViewData  上一个显示的数据
     * @return true:     是一个数据
     *         false：   不是
     ********************************/
    override fun isSameOne(data: CapitalType, preViewData: CapitalType): Boolean {
        // Plain equality of CapitalType values decides which row is checked.
        return data == preViewData
    }
}
