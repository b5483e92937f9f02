/*
 * Passes the funding rate dialog's confirm callback on to NewFuturesFragment, which closes the
 * dialog.
 */
package com.dravera.ex.newfutures

import com.dravera.ex.widget.dialog.bic.BaseBicDialog

/**
 * Confirm hands dismissal of the funding rate dialog to the fragment.
 */
class FundingRateDialogListener(private val fragment: NewFuturesFragment) :
    BaseBicDialog.BicDialogListener {

    override fun onDialogConfirm(extra: Any?) {
        fragment.dismissFundingRateDialog()
    }
}
