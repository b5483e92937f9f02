/*
 * Saves a bottom-sheet selection of the conditional valid-time type on the fragment, then
 * refreshes that UI. Any selector message appears as a failure toast.
 */
package com.dravera.ex.newfutures

import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class ConditionalTimeSelectListener(private val fragment: NewFuturesFragment) :
    BaseCustomSelectBottomDialog.SelectListener<ConditionalTimeType> {

    override fun onSelected(data: ConditionalTimeType) {
        fragment.conditionalTimeType = data
        fragment.updateConditionalValidTimeUI()
    }

    override fun showToast(msg: String) {
        fragment.showFailToastMsg(msg)
    }
}
