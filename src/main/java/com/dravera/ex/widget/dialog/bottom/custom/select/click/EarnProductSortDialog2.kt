/*
 * A bottom selection dialog that offers two sort orders, high to low and low to high. Each option
 * shows its text from a string resource, and the list is filled when the dialog is built. The
 * title also comes from a resource.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select.click

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.widget.dialog.bottom.custom.select.BottomUnifiedShowDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class EarnProductSortDialog2(private val earnProductContext: Context, earnProductListener: BaseCustomSelectBottomDialog.SelectListener<ProductSort>) :
    BottomUnifiedShowDialog<EarnProductSortDialog2.ProductSort>(earnProductContext,earnProductListener) {

    /**
     * Each constant holds the string resource that showText turns into its label.
     */
    enum class ProductSort(val showRes: Int) : IEarnSort {
        HtoL(R.string.key_earn_high_to_low),
        LtoH(R.string.key_earn_low_to_high)
    }


    override fun showText(data: ProductSort): String {
       return earnProductContext.getString(data.showRes)
    }

    override fun getTitleStr(): String {
       return earnProductContext.getString(R.string.key_earn_value_of_positions)
    }


    init {
        // Runs at construction, so both options exist before the dialog is first shown, with HtoL
        // listed first.
        addAllList(arrayListOf(ProductSort.HtoL, ProductSort.LtoH))
    }

    /**
     * Enum constants are singletons, so two items match only when they are the same sort order.
     */
    override fun isSameOne(data: ProductSort, preViewData: ProductSort): Boolean {
        return data == preViewData
    }
}
