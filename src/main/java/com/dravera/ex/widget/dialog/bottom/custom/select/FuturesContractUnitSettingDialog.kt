/*
 * Bottom picker for the preferred contract unit, offering the same four NumType values as the
 * trade dialogs. Unlike those dialogs, it shows each row as a single line of text taken from
 * getPreferencesShowStr. It needs no coin, and its title is the contract unit string.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class FuturesContractUnitSettingDialog(
    private val changeConditionPriceTypeContext: Context,
    changeConditionPriceTypeListener: BaseCustomSelectBottomDialog.SelectListener<NumType>
) :
    BottomUnifiedShowDialog<NumType>(
        changeConditionPriceTypeContext,
        changeConditionPriceTypeListener
    ) {
    init {
        addAllList(mutableListOf(NumType.Cont, NumType.Quote, NumType.QuoteByCost, NumType.Base))
    }

    /**
     * The label needs only the context, with no coin, so it stays the same whichever market is
     * open.
     */
    override fun showText(data: NumType): String {
        return data.getPreferencesShowStr(changeConditionPriceTypeContext)
    }

    override fun getTitleStr(): String {
        return changeConditionPriceTypeContext.getString(R.string.key_futures_contract_unit_title)
    }

    override fun isSameOne(data: NumType, preViewData: NumType): Boolean {
        return data == preViewData
    }
}
