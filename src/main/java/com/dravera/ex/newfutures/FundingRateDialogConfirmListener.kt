/*
 * Confirming the funding-rate dialog only asks the fragment to dismiss it. The extra argument is
 * ignored.
 */
package com.dravera.ex.newfutures

import com.dravera.ex.widget.dialog.bic.BaseBicDialog

class FundingRateDialogConfirmListener(private val fragment: NewFuturesFragment) :
    BaseBicDialog.BicDialogListener {

    override fun onDialogConfirm(extra: Any?) {
        fragment.dismissFundingRateDialog()
    }
}
