/*
 * Carries out the auto margin addition dialog's callbacks through the positions fragment and its
 * presenter.
 */
package com.dravera.ex.newfutures.list.positions

import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.widget.dialog.bottom.custom.FuturesAutoMarginAdditionDialog
import com.orhanobut.hawk.Hawk

internal class PositionAutoMarginListener(private val fragment: PositionsFragment) : FuturesAutoMarginAdditionDialog.EnableAutoMarginAdditionListener {
    override fun onEnableAutoMarginAddition(positionData: PositionsData, neverShowAgain: Boolean) {
        // A ticked never-show-again stores false under this Hawk key, and the request below is
        // sent either way.
        if (neverShowAgain)
            Hawk.put("futures_config_enable_auto_margin_addition", false)
        // Sends the opposite of the position's current auto-add flag, so this acts as a toggle.
        fragment.mvpPresenter?.enableAutoMarginAddition(positionData.id, !positionData.isAutoAddMargin)
    }

    override fun openWeb(url: String) {
        WebActivity.startOpen(fragment.requireContext(), url)
    }

    override fun showToast(msg: String) {
        fragment.showFailToastMsg(msg)
    }

}
