/*
 * Confirms closing a futures position with a limit order that has a user price and a time-in-force
 * type. show stores the price and time type, then passes the common fields to the base show.
 * needToRequestSubmit later checks both values and forwards the close to the listener.
 */
package com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.close

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.LimitTimeType
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.OpenType
import com.orhanobut.hawk.Hawk

class FutureLimitCloseConfirmDialog(limitContext: Context, limitListener: FutureLimitCloseConfirmDialogListener) :
    BaseCloseConfirmDialog(limitContext, limitListener) {

    interface FutureLimitCloseConfirmDialogListener : BaseCloseConfirmDialogListener {
        fun confirmClick(
            side: OpenType,
            contractSymbol: FuturesDataWrapper,
            qtyAmount: Double,
            marginLeverageData: MarginLeverageData,
            price: Double,
            limitForceInTimeType: LimitTimeType
        )
    }

    private val limitContext: Context = limitContext
    private val limitListener: FutureLimitCloseConfirmDialogListener = limitListener
    private var price = 0.toDouble()
    private var limitForceInTimeType: LimitTimeType? = null

    /**
     * Returns the stored limit price, which stays 0.0 until show is called.
     */
    override fun getEntryPrice(): Double? {
        return price
    }

    override fun needToRequestSubmit(
        closeType: OpenType,
        qty: Double,
        contractInfo: FuturesDataWrapper,
        marginLeverage: MarginLeverageData
    ) {
        // A price of 0.0 or below, or a missing time type, shows an error toast and skips
        // confirmClick.
        if (price <= 0.0 || limitForceInTimeType == null) {
            limitListener.showToast(limitContext.getString(R.string.error))
            return
        }

        // With the base flag set, false is saved to the limit-order Hawk key first.
        if (openOrderConfirmFlag) {
            Hawk.put("futures_config_open_order_confirm_limit", false)
        }
        limitListener.confirmClick(closeType, contractInfo, qty, marginLeverage, price, limitForceInTimeType!!)
    }

    fun show(
        closeType: OpenType,
        contractSymbol: FuturesDataWrapper,
        qtyAmount: Double,
        marginLeverageData: MarginLeverageData,
        price: Double,
        limitForceInTimeType: LimitTimeType
    ) {
        // Set before super.show so later calls read this order's values.
        this.price = price
        this.limitForceInTimeType = limitForceInTimeType

        super.show(closeType, contractSymbol, qtyAmount, marginLeverageData)
    }
}
