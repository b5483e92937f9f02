/*
 * Confirms a post-only futures open order. show stores the price before calling the base show. The
 * liquidation hooks send the post-only order type flag with that price and use the price as the
 * entry price. needToRequestSubmit refuses a non-positive price with an error toast, and otherwise
 * passes the order with its price to confirmClick.
 */
package com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.open

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.OrderType
import com.dravera.ex.newfutures.PriceConfig
import com.orhanobut.hawk.Hawk

class FuturePostOnlyOpenConfirmDialog(
        private val postOnlyContext: Context,
        private val postOnlyListener: FuturePostOnlyOpenConfirmDialogListener) : BaseOpenConfirmDialog(postOnlyContext, postOnlyListener) {
    /**
     * Stays 0.0 until show sets it, so a dialog submitted without show is rejected.
     */
    private var price = 0.0

    fun show(side: FuturesSide, contractSymbol: FuturesDataWrapper, qtyAmount: Double,
             marginLeverageData: MarginLeverageData, price: Double,
             tpConfig: PriceConfig?, slConfig: PriceConfig?) {
        this.price = price
        // The price is assigned before super.show, so any hook the base calls during show already
        // sees it.
        super.show(side, contractSymbol, qtyAmount, marginLeverageData, tpConfig, slConfig)
    }

    override fun getLiqPriceParams(allParams: HashMap<String, Any>) {
        // Both orderType and price are always added, whatever the price value.
        allParams["orderType"] = OrderType.PostOnly.typeFlag
        allParams["price"] = price
    }

    override fun getEntryPrice(): Double? = price

    override fun needToRequestSubmit(side: FuturesSide, qty: Double, contractInfo: FuturesDataWrapper,
        marginLeverage: MarginLeverageData, tpPriceConfig: PriceConfig?, slPriceConfig: PriceConfig?,
        priceProtect: Boolean) {
        // For example, a price of 0 or -1 shows the error toast and skips confirmClick.
        if (price <= 0) {
            postOnlyListener.showToast(postOnlyContext.getString(R.string.error))
        } else {
            // if hide confirm , save to local
            if (openOrderConfirmFlag) {
                Hawk.put("futures_config_open_order_confirm_post_only", false)
            }
            // The stored price is forwarded together with the base order data.
            postOnlyListener.confirmClick(side, contractInfo, qty, marginLeverage, price,
                    tpPriceConfig, slPriceConfig, priceProtect)
        }
    }

    interface FuturePostOnlyOpenConfirmDialogListener : BaseOpenConfirmDialog.BaseOpenConfirmDialogListener {
        fun confirmClick(side: FuturesSide, contractSymbol: FuturesDataWrapper, qtyAmount: Double,
                         marginLeverageData: MarginLeverageData, price: Double,
                         tpConfig: PriceConfig?, slConfig: PriceConfig?, priceProtect: Boolean)
    }
}
