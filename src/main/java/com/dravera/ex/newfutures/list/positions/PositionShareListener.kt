/*
 * Sends the share dialog's messages to the positions fragment: failures to its fail toast and
 * successes to its success toast.
 */
package com.dravera.ex.newfutures.list.positions

import com.dravera.ex.widget.dialog.bottom.custom.share.FuturesShareDialog

internal class PositionShareListener(private val fragment: PositionsFragment) : FuturesShareDialog.FuturesShareListener {
    override fun showToast(msg: String) {
        fragment.showFailToastMsg(msg)
    }

    override fun showSuccessfulToast(msg: String) {
        fragment.showSuccessToastMsg(msg)
    }
}
