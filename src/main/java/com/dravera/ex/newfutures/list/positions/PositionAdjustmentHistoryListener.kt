/*
 * Connects the margin adjustment history dialog to the positions fragment. Loading, errors,
 * dialogs and coin lookups go to the fragment or its listner, and the coupon balance is read from
 * the fragment each time it is asked for.
 */
package com.dravera.ex.newfutures.list.positions

import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMarginAdjustmentHistoryDialog

internal class PositionAdjustmentHistoryListener(private val fragment: PositionsFragment) : FuturesMarginAdjustmentHistoryDialog.AdjustmentHistoryListener {
    override fun showLoading(isShow: Boolean) {
        fragment.showLoading(isShow)
    }

    override fun showError(msg: String) {
        fragment.showFailToastMsg(msg)
    }

    override fun runOnUIThread(runnable: Runnable) {
        fragment.requireActivity().runOnUiThread(runnable)
    }

    override fun showDialog(titleStrRes: Int, contentStrRes: Int) {
        // With no listner, the dialog call is dropped, and a coin lookup returns null.
        fragment.listner?.showBicDialog(titleStrRes, contentStrRes)
    }

    override fun queryCoinBySymbol(symbol: String): FuturesDataWrapper? {
        return fragment.listner?.getFuturesData(symbol)
    }

    override val couponAvailable: Double get() {
        return fragment.currentCouponAvailable
    }
}
