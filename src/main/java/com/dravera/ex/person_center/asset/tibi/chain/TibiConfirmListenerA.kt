/*
 * Connects a withdrawal confirmation dialog to TibiActivity2 by sending loading and error toasts
 * to the activity. On success it returns RESULT_OK with a status flag and the withdrawal ID, shows
 * a success toast and calls finishIt.
 */
package com.dravera.ex.person_center.asset.tibi.chain

import android.app.Activity.RESULT_OK
import android.content.Intent
import com.dravera.ex.R
import com.dravera.ex.widget.dialog.bottom.custom.widthdraw.WithDrawConfirmListener

class TibiConfirmListenerA(private val activity: TibiActivity2) : WithDrawConfirmListener {
    override fun getSelfActivity(): TibiActivity2 {
        return activity
    }

    override fun onWithdrawSuccess(withdrawId: Long?) {
        val resultIntent = Intent()
        resultIntent.putExtra(TibiActivity2.TIBI_STATUS, true)
        resultIntent.putExtra(TibiActivity2.TIBI_ID, withdrawId)
        // The result is set before finishIt so that the calling screen receives the status and ID.
        activity.setResult(RESULT_OK, resultIntent)
        activity.showToastMsg(activity.getString(R.string.key_common_success))
        activity.finishIt()
    }

    override fun showLoading(b: Boolean) {
        activity.showLoading(b)
    }

    override fun showToast(msg: String) {
        activity.showFailToastMsg(msg)
    }
}
