/*
 * Offers ascending or descending alphabetical order for earn coins in the unified bottom select
 * dialog, labelling each option from its string resource.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select.click

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.widget.dialog.bottom.custom.select.BottomUnifiedShowDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class EarnCoinSortDialog2(private val earnCoinContext: Context,earnCoinListener: BaseCustomSelectBottomDialog.SelectListener<CoinSort>) :
    BottomUnifiedShowDialog<EarnCoinSortDialog2.CoinSort>(earnCoinContext,earnCoinListener) {

    /**
     * Each option pairs a label resource with a sort direction string, asc or desc, exposed
     * through the getters.
     */
    enum class CoinSort(private val showRes: Int, private val sortType: String):IEarnSort{
        AtoZ(R.string.key_earn_a_to_z, "asc"),
        ZtoA(R.string.key_earn_z_to_a, "desc");

        fun getShowRes(): Int {
            return showRes
        }

        fun getSortType(): String {
            return sortType
        }

    }

    init {
        // Filled once at construction; AtoZ is listed first.
        addAllList(mutableListOf(
            CoinSort.AtoZ,
            CoinSort.ZtoA
        ))
    }

    override fun showText(data: CoinSort): String {
        return earnCoinContext.getString(data.getShowRes())
    }

    override fun getTitleStr(): String {
        return earnCoinContext.getString(R.string.key_earn_coin_in_alphabetical_order)
    }

    override fun isSameOne(data: CoinSort, preViewData: CoinSort): Boolean {
        // Enum equality, so each option matches only itself.
        return data == preViewData
    }

}
