/*
 * Saves the limit time-in-force choice from a bottom-sheet selector on the fragment, then
 * refreshes that UI. Selector messages appear as failure toasts.
 */
package com.dravera.ex.newfutures

import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class LimitTimeSelectListener(private val fragment: NewFuturesFragment) :
    BaseCustomSelectBottomDialog.SelectListener<LimitTimeType> {

    override fun onSelected(data: LimitTimeType) {
        fragment.limitTimeType = data
        fragment.updateLimitTimeInForceUI()
    }

    override fun showToast(msg: String) {
        fragment.showFailToastMsg(msg)
    }
}
