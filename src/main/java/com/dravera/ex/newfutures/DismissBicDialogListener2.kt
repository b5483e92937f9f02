/*
 * Confirming closes the wrapped dialog, and the extra payload is ignored, the same as
 * DismissBicDialogListener.
 */
package com.dravera.ex.newfutures

import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog

class DismissBicDialogListener2(private val dialog: BicDialog) : BaseBicDialog.BicDialogListener {

    override fun onDialogConfirm(extra: Any?) {
        dialog.disMiss()
    }
}
