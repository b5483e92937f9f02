/*
 * Confirms closing a futures position with a post-only order at a user price. show stores that
 * price before passing the rest to the base show, and getEntryPrice reports it.
 * needToRequestSubmit checks the price before forwarding the close, with the price, to the
 * listener.
 */
package com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.close

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.OpenType
import com.orhanobut.hawk.Hawk

class FuturePostOnlyCloseConfirmDialog(
    postOnlyContext: Context,
    postOnlyListener: FuturePostOnlyCloseConfirmDialogListener
) :
    BaseCloseConfirmDialog(postOnlyContext, postOnlyListener) {

    interface FuturePostOnlyCloseConfirmDialogListener : BaseCloseConfirmDialogListener {
        fun confirmClick(
            side: OpenType,
            contractSymbol: FuturesDataWrapper,
            qtyAmount: Double,
            marginLeverageData: MarginLeverageData,
            price: Double
        )
    }

    private val postOnlyContext: Context = postOnlyContext
    private val postOnlyListener: FuturePostOnlyCloseConfirmDialogListener = postOnlyListener
    /**
     * Stays 0.0 until show is called, so a submission made before then fails the price check.
     */
    private var price = 0.toDouble()

    override fun getEntryPrice(): Double? {
        return price
    }

    override fun needToRequestSubmit(
        closeType: OpenType,
        qty: Double,
        contractInfo: FuturesDataWrapper,
        marginLeverage: MarginLeverageData
    ) {
        // Only the price is checked; 0.0 or a negative value shows an error toast and returns
        // without calling the listener.
        if (price <= 0.0) {
            postOnlyListener.showToast(postOnlyContext.getString(R.string.error))
            return
        }

        // False is written to the post-only Hawk key when the base flag is set.
        if (openOrderConfirmFlag) {
            Hawk.put("futures_config_open_order_confirm_post_only", false)
        }
        postOnlyListener.confirmClick(closeType, contractInfo, qty, marginLeverage, price)
    }

    fun show(
        side: OpenType,
        contractSymbol: FuturesDataWrapper,
        qtyAmount: Double,
        marginLeverageData: MarginLeverageData,
        price: Double
    ) {
        this.price = price

        super.show(side, contractSymbol, qtyAmount, marginLeverageData)
    }
}
