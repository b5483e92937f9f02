/*
 * Confirms a market futures open order, which has no price of its own. getEntryPrice returns null
 * and the liquidation parameters hold only the market order type. Submission does no validation:
 * it saves the confirm preference when openOrderConfirmFlag is set and passes the order straight
 * to the listener.
 */
package com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.open

import android.content.Context

import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.OrderType
import com.dravera.ex.newfutures.PriceConfig
import com.orhanobut.hawk.Hawk

class FutureMarketOpenConfirmDialog(marketContext: Context, private val marketListener: FutureMarketOpenConfirmDialogListener) : BaseOpenConfirmDialog(marketContext, marketListener) {
    /**
     * A market order has no fixed entry price.
     */
    override fun getEntryPrice(): Double? {
        return null
    }

    override fun getLiqPriceParams(allParams: HashMap<String, Any>) {
        // Only the order type is supplied; no price key is set.
        allParams["orderType"] = OrderType.Market.typeFlag
    }

    override fun needToRequestSubmit(side: FuturesSide, qty: Double, contractInfo: FuturesDataWrapper,
                                     marginLeverage: MarginLeverageData, tpPriceConfig: PriceConfig?,
                                     slPriceConfig: PriceConfig?, priceProtect: Boolean) {
        // if hide confirm , save to local
        if (openOrderConfirmFlag) {
            Hawk.put("futures_config_open_order_confirm_market", false)
        }
        // There is no error toast path here, unlike the limit and post-only dialogs.
        marketListener.confirmClick(side, contractInfo, qty, marginLeverage, tpPriceConfig, slPriceConfig, priceProtect)
    }

    /**
     * Callback without a price argument, since market orders carry none.
     */
    interface FutureMarketOpenConfirmDialogListener : BaseOpenConfirmDialog.BaseOpenConfirmDialogListener {
        fun confirmClick(side: FuturesSide, contractSymbol: FuturesDataWrapper, qtyAmount: Double,
                         marginLeverageData: MarginLeverageData, tpConfig: PriceConfig?, slConfig: PriceConfig?,
                         priceProtection: Boolean)
    }

}
