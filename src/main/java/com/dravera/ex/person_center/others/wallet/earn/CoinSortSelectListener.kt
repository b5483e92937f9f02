/*
 * Handles a coin-sort choice from the bottom dialog. It stores the choice on the fragment before
 * asking the presenter to reload the earn list, so the new sort is already set when the request
 * starts.
 */
package com.dravera.ex.person_center.others.wallet.earn

import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.click.EarnCoinSortDialog2

class CoinSortSelectListener(val fragment: EarnWalletFragment) :
    BaseCustomSelectBottomDialog.SelectListener<EarnCoinSortDialog2.CoinSort> {
    override fun onSelected(data: EarnCoinSortDialog2.CoinSort) {
        fragment.coinSortData = data
        fragment.mvpPresenter?.requestEarnListByCoin()
    }

    override fun showToast(msg: String) {
        fragment.showFailToastMsg(msg)
    }

}
