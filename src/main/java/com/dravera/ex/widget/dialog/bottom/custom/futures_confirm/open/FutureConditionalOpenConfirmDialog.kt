/*
 * Confirms a conditional (trigger) futures open order in a bottom dialog built on
 * BaseOpenConfirmDialog. show stores the execution price, price type, trigger config, time term
 * and trigger type in fields, then calls the base show and fills in the trigger rows. The
 * overridden hooks getLiqPriceParams and getEntryPrice read those fields, so they reflect the
 * latest show call. needToRequestSubmit checks the same fields again before it passes everything
 * to the listener's confirmClick.
 */
package com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.open

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.newfutures.ConditionalTimeType
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.OrderType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.newfutures.PriceType
import com.dravera.ex.newfutures.operation.TriggerType
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.StringUtil

class FutureConditionalOpenConfirmDialog(private val conditionContext: Context, private val conditionalListener: FutureConditionalOpenConfirmDialogListener) : BaseOpenConfirmDialog(conditionContext, conditionalListener) {
    /**
     * Execution price. It is only used when priceType is Limit, and it stays 0.0 until show runs.
     */
    private var price = 0.0
    private var priceType: PriceType? = null
    private var triggerPrice: PriceConfig? = null
    private var conditionalTimeType: ConditionalTimeType? = null
    /**
     * Only passed on to confirmClick; the trigger-type label is taken from
     * triggerPrice.triggerType instead.
     */
    private var triggerType = TriggerType.NONE
    /**
     * These view references stay null until getCustomLayout runs, so every access goes through a
     * safe call.
     */
    private var tvPriceFlag: TextView? = null
    private var tvTriggerType: TextView? = null
    private var tvTriggerPrice: TextView? = null
    private var tvTriggerTypeFlag: TextView? = null
    private var tvTriggerPriceFlag: TextView? = null

    override fun getCustomLayout(): View {
        // Reuses the base layout, relabels its entry price row as the execution price, and makes
        // the four trigger rows visible for this order kind.
        val view = super.getCustomLayout()
        tvPriceFlag = view.findViewById(R.id.tv_entry_price_flag)
        tvPriceFlag?.text = conditionContext.getString(R.string.key_futures_open_long_execute_price)
        tvTriggerType = view.findViewById(R.id.tv_trigger_type)
        tvTriggerPrice = view.findViewById(R.id.tv_trigger_price)
        tvTriggerTypeFlag = view.findViewById(R.id.tv_trigger_type_flag)
        tvTriggerPriceFlag = view.findViewById(R.id.tv_trigger_price_flag)
        tvTriggerType?.visibility = View.VISIBLE
        tvTriggerPrice?.visibility = View.VISIBLE
        tvTriggerTypeFlag?.visibility = View.VISIBLE
        tvTriggerPriceFlag?.visibility = View.VISIBLE
        return view
    }

    fun show(side: FuturesSide, contractSymbol: FuturesDataWrapper, qtyAmount: Double, price: Double,
             priceType: PriceType, marginLeverageData: MarginLeverageData, tpConfig: PriceConfig?,
             slConfig: PriceConfig?, triggerPrice: PriceConfig, timeType: ConditionalTimeType,
             triggerType: TriggerType) {
        // Fields are set before super.show, so any hook the base calls during show sees this
        // order's values instead of the previous call's.
        this.priceType = priceType
        this.triggerPrice = triggerPrice
        this.price = price
        conditionalTimeType = timeType
        this.triggerType = triggerType
        super.show(side, contractSymbol, qtyAmount, marginLeverageData, tpConfig, slConfig)
        // The trigger label comes from the trigger price config, not from the separate triggerType
        // argument.
        val trigType = triggerPrice.triggerType
        tvTriggerType?.setText(trigType.showTextRes)
        // The trigger price is formatted to the contract coin's price scale.
        tvTriggerPrice?.text = StringUtil.getInstance().preStatisc(triggerPrice.price, contractSymbol.coin.priceScale())
    }

    override fun getLiqPriceParams(allParams: HashMap<String, Any>) {
        // If priceType is still null because show has not run, the map is left unchanged. Limit
        // adds the limit orderType and the price. Any other type adds only the market orderType
        // flag, with no price.
        if (priceType != null) {
            if (priceType == PriceType.Limit) {
                allParams["orderType"] = OrderType.Limit.typeFlag
                allParams["price"] = price
            } else {
                allParams["orderType"] = OrderType.Market.typeFlag
            }
        }
    }

    /**
     * Non-limit types report no fixed entry price.
     */
    override fun getEntryPrice(): Double? = if (priceType == PriceType.Limit) price else null

    override fun needToRequestSubmit(side: FuturesSide, qty: Double, contractInfo: FuturesDataWrapper,
                                     marginLeverage: MarginLeverageData, tpPriceConfig: PriceConfig?,
                                     slPriceConfig: PriceConfig?, priceProtect: Boolean) {
        // Submission needs the trigger config, time term and price type to be set, and a Limit
        // order also needs a price above zero. For example, Limit at 0.0 is rejected while Market
        // at 0.0 passes. A failed check shows a generic error toast and submits nothing.
        if (triggerPrice != null && conditionalTimeType != null && priceType != null && (priceType != PriceType.Limit || !(price <= 0.0))) {
            if (openOrderConfirmFlag) {
                // When openOrderConfirmFlag is set, false is stored under the conditional-order
                // key in Hawk before confirming.
                Hawk.put("futures_config_open_order_confirm_conditional", false)
            }
            // The !! operators are needed because mutable fields cannot be smart-cast; the check
            // above has already shown they are non-null.
            conditionalListener.confirmClick(side, contractInfo, qty, price, priceType!!, marginLeverage,
                    tpPriceConfig, slPriceConfig, conditionalTimeType!!, triggerPrice!!, triggerType, priceProtect)
        } else {
            conditionalListener.showToast(conditionContext.getString(R.string.error))
        }
    }

    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        // After the base theme pass, the two trigger value rows are recolored with the light or
        // dark text color.
        val textColor = ContextCompat.getColor(context, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        tvTriggerType?.setTextColor(textColor)
        tvTriggerPrice?.setTextColor(textColor)
    }

    /**
     * Callback for a confirmed conditional order; it carries the price type, time term and trigger
     * details on top of the base order data.
     */
    interface FutureConditionalOpenConfirmDialogListener : BaseOpenConfirmDialog.BaseOpenConfirmDialogListener {
        fun confirmClick(side: FuturesSide, contractSymbol: FuturesDataWrapper, qtyAmount: Double, price: Double,
                         priceType: PriceType, marginLeverageData: MarginLeverageData, tpConfig: PriceConfig?,
                         slConfig: PriceConfig?, timeTerm: ConditionalTimeType, triggerPrice: PriceConfig,
                         triggerType: TriggerType, priceProtection: Boolean)
    }

}
