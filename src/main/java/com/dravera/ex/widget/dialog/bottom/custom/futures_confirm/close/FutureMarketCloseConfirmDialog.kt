/*
 * Confirms closing a futures position at market price, with no price of its own to check.
 * needToRequestSubmit forwards side, contract, quantity and margin data straight to the listener,
 * and getEntryPrice always returns null.
 */
package com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.close

import android.content.Context

import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.OpenType
import com.orhanobut.hawk.Hawk

class FutureMarketCloseConfirmDialog(marketContext: Context, marketListener: FutureMarketCloseConfirmDialogListener) :
    BaseCloseConfirmDialog(marketContext, marketListener) {

    interface FutureMarketCloseConfirmDialogListener : BaseCloseConfirmDialogListener {
        fun confirmClick(
            side: OpenType,
            contractSymbol: FuturesDataWrapper,
            qtyAmount: Double,
            marginLeverageData: MarginLeverageData
        )
    }

    private val marketListener: FutureMarketCloseConfirmDialogListener = marketListener
    override fun needToRequestSubmit(
        closeType: OpenType,
        qty: Double,
        contractInfo: FuturesDataWrapper,
        marginLeverage: MarginLeverageData
    ) {
        // There is no validation step: the only action before confirmClick is writing false to the
        // market-order Hawk key when the base flag is set.
        if (openOrderConfirmFlag) {
            Hawk.put("futures_config_open_order_confirm_market", false)
        }
        marketListener.confirmClick(closeType, contractInfo, qty, marginLeverage)
    }

    override fun getEntryPrice(): Double? {
        return null
    }
}
