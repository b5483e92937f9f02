/*
 * Abstract bottom info dialog for choosing the contract unit among Cont, Quote, QuoteByCost and
 * Base. The row text depends on the coin set through setCurrentCoin, which is why rows are
 * refreshed when that coin changes. Subclasses can reshape the item list or the selection.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

abstract class FuturesContractUnitDialog(
    val contractUnitContext: Context,
    contractUnitListener: BaseCustomSelectBottomDialog.SelectListener<NumType>
) :
    BottomUnifiedInfoDialog<NumType>(
        contractUnitContext,
        contractUnitListener
    ) {


    /**
     * Stays null until setCurrentCoin is called. Until then getInfo passes a null coin and a null
     * wrapper to the NumType text builders.
     */
    private var currentCoin: FuturesDataWrapper? = null

    init {
        addAllList(mutableListOf(NumType.Cont, NumType.Quote, NumType.QuoteByCost, NumType.Base))
    }

    override fun getTitleStr(): String {
        return contractUnitContext.getString(R.string.key_futures_contract_unit_title)
    }

    override fun getInfo(data: NumType): Pair<String, String> {
        return data.getTradingShowStr(contractUnitContext, currentCoin?.coin) to data.getDescription(
            contractUnitContext,
            currentCoin
        )
    }

    override fun isSameOne(data: NumType, preViewData: NumType): Boolean {
        return data == preViewData
    }

    /**
     * The coin is stored before the refresh is requested, so the refreshed rows are built with the
     * new coin.
     */
    fun setCurrentCoin(data: FuturesDataWrapper) {
        this.currentCoin = data
        notifyDataSetChanged()
    }
}
