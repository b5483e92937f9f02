/*
 * Handles a product-sort choice. It stores the choice on the fragment, then calls
 * dealProductListSort to re-sort the fragment's list. The coin-sort listener, by contrast, asks
 * the presenter for a new request.
 */
package com.dravera.ex.person_center.others.wallet.earn

import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.click.EarnProductSortDialog2

class ProductSortSelectListener(val fragment: EarnWalletFragment) :
    BaseCustomSelectBottomDialog.SelectListener<EarnProductSortDialog2.ProductSort> {
    override fun onSelected(data: EarnProductSortDialog2.ProductSort) {
        fragment.productSortData = data
        fragment.dealProductListSort()
    }

    override fun showToast(msg: String) {
        fragment.showFailToastMsg(msg)
    }

}
