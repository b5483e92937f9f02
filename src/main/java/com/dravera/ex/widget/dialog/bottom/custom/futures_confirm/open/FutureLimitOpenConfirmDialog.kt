/*
 * Confirms a limit futures open order. show stores the limit price and time-in-force type before
 * calling the base show. The liquidation-price hooks report that stored price as the entry price.
 * needToRequestSubmit rejects a non-positive price or a missing time type with an error toast, and
 * otherwise passes the order to confirmClick.
 */
package com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.open

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.LimitTimeType
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.PriceConfig
import com.orhanobut.hawk.Hawk

class FutureLimitOpenConfirmDialog(private val limitContext: Context, private val limitListener: FutureLimitOpenConfirmDialogListener) : BaseOpenConfirmDialog(limitContext, limitListener) {
    private var price = 0.0
    /**
     * Null until show runs; a null value blocks submission.
     */
    private var limitForceInTimeType: LimitTimeType? = null

    fun show(side: FuturesSide, contractSymbol: FuturesDataWrapper, qtyAmount: Double,
             marginLeverageData: MarginLeverageData, price: Double,
             tpConfig: PriceConfig?, slConfig: PriceConfig?, limitForceInTimeType: LimitTimeType) {
        this.price = price
        this.limitForceInTimeType = limitForceInTimeType
        super.show(side, contractSymbol, qtyAmount, marginLeverageData, tpConfig, slConfig)
    }

    override fun getLiqPriceParams(allParams: HashMap<String, Any>) {
        // orderType comes from the time type's own type value rather than from an OrderType flag.
        // If the time type is null, only price is added.
        limitForceInTimeType?.let { allParams["orderType"] = it.type }
        allParams["price"] = price
    }

    /**
     * The entry price is always the stored limit price, 0.0 before show.
     */
    override fun getEntryPrice(): Double? = price

    override fun needToRequestSubmit(side: FuturesSide, qty: Double, contractInfo: FuturesDataWrapper,
        marginLeverage: MarginLeverageData, tpPriceConfig: PriceConfig?, slPriceConfig: PriceConfig?,
        priceProtect: Boolean) {
        // For example, a price of 0.0 or a dialog that was never shown both fail here.
        if (price <= 0 || limitForceInTimeType == null) {
            limitListener.showToast(limitContext.getString(R.string.error))
        } else {
            // if hide confirm , save to local
            if (openOrderConfirmFlag) {
                Hawk.put("futures_config_open_order_confirm_limit", false)
            }
            // The !! holds because the branch above has already excluded null.
            limitListener.confirmClick(side, contractInfo, qty, marginLeverage, price,
                    tpPriceConfig, slPriceConfig, limitForceInTimeType!!, priceProtect)
        }
    }

    interface FutureLimitOpenConfirmDialogListener : BaseOpenConfirmDialog.BaseOpenConfirmDialogListener {
        fun confirmClick(side: FuturesSide, contractSymbol: FuturesDataWrapper, qtyAmount: Double,
                         marginLeverageData: MarginLeverageData, price: Double,
                         tpConfig: PriceConfig?, slConfig: PriceConfig?,
                         limitForceInTimeType: LimitTimeType, priceProtect: Boolean)
    }
}
