/*
 * Closes the wrapped dialog when its confirm action fires. The extra payload is ignored.
 */
package com.dravera.ex.newfutures

import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog

class DismissBicDialogListener(private val dialog: BicDialog) : BaseBicDialog.BicDialogListener {

    override fun onDialogConfirm(extra: Any?) {
        dialog.disMiss()
    }
}
