/*
 * Relays withdrawal confirmation events to TibiActivity2 exactly as TibiConfirmListenerA does.
 * Loading and failure toasts go to the activity, and a successful withdrawal sets RESULT_OK with a
 * status flag and the ID, shows a success toast and calls finishIt.
 */
package com.dravera.ex.person_center.asset.tibi.chain

import android.app.Activity.RESULT_OK
import android.content.Intent
import com.dravera.ex.R
import com.dravera.ex.widget.dialog.bottom.custom.widthdraw.WithDrawConfirmListener

class TibiConfirmListenerB(private val activity: TibiActivity2) : WithDrawConfirmListener {
    override fun showLoading(b: Boolean) {
        activity.showLoading(b)
    }

    override fun getSelfActivity(): TibiActivity2 {
        return activity
    }

    override fun onWithdrawSuccess(withdrawId: Long?) {
        val resultIntent = Intent()
        resultIntent.putExtra(TibiActivity2.TIBI_STATUS, true)
        resultIntent.putExtra(TibiActivity2.TIBI_ID, withdrawId)
        // The result has to be set before finishIt so that the caller receives it.
        activity.setResult(RESULT_OK, resultIntent)
        activity.showToastMsg(activity.getString(R.string.key_common_success))
        activity.finishIt()
    }

    override fun showToast(msg: String) {
        activity.showFailToastMsg(msg)
    }
}
