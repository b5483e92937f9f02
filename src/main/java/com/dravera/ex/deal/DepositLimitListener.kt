/*
 * Implements LimitListener so that onNext opens the fragment's deposit coin picker. It builds the
 * picker on the first call and stores it on the fragment, so later calls only show it again.
 */
package com.dravera.ex.deal

import com.dravera.ex.data.limit.LimitListener
import com.dravera.ex.widget.dialog.bottom.unify.select.ChangeTypeSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.unify.select.base.SelectDepositCoinBottomDialog

/**
 * Lazily creates the deposit coin dialog of the fragment and shows it.
 */
class DepositLimitListener(private val fragment: SpotTradeFragment2) : LimitListener {

    override fun onNext() {
        if (fragment.sportDepositDialog == null) {
            val context = fragment.requireContext()
            val dialog = SelectDepositCoinBottomDialog(context, object : ChangeTypeSelectBottomDialog.ChangeTypeSelectListener<String> {
                override fun itemShowStr(data: String): String {
                    return data
                }

                override fun onItemSelected(data: String, pos: Int) {
                    // Hands the picked coin string to the fragment's refresh listener; nothing
                    // happens if that listener is null.
                    fragment.spotRefreshListener?.needDepositAsset(data)
                }

            })
            // Preloads the dialog for the current coin only when one is set.
            fragment.currentCoin?.apply {
                fragment.changeDepositDialog(this, dialog)
            }

            // Stored even without a current coin, so the check above skips rebuilding next time.
            fragment.sportDepositDialog = dialog
        }
        fragment.sportDepositDialog?.show()
    }
}
