/*
 * Confirms closing a futures position with a conditional order, which carries a trigger price and
 * trigger type on top of the base dialog's fields. show stores the order values, hands the common
 * ones to the base show, then fills the trigger rows. getConfirmCustomLayout finds those rows in
 * the base layout and makes them visible. On confirm, needToRequestSubmit checks the stored fields
 * and passes everything to the listener's confirmClick. The text view fields stay null until
 * getConfirmCustomLayout has run, so each use goes through a safe call.
 */
package com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.close

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.newfutures.ConditionalTimeType
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.newfutures.PriceType
import com.dravera.ex.newfutures.operation.TriggerType
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.StringUtil

class FutureConditionalCloseConfirmDialog(
    conditionContext: Context,
    conditionalListener: FutureConditionalCloseConfirmDialogListener
) :
    BaseCloseConfirmDialog(conditionContext, conditionalListener) {

    /**
     * Callback for a confirmed conditional close; it receives the values given to show, with the
     * checked fields no longer nullable.
     */
    interface FutureConditionalCloseConfirmDialogListener : BaseCloseConfirmDialogListener {
        fun confirmClick(
            closeType: OpenType,
            contractSymbol: FuturesDataWrapper,
            qtyAmount: Double,
            price: Double,
            priceType: PriceType,
            timeTerm: ConditionalTimeType,
            marginLeverageData: MarginLeverageData,
            triggerPrice: PriceConfig,
            triggerType: TriggerType
        )
    }

    private val conditionContext: Context = conditionContext
    private val conditionalListener: FutureConditionalCloseConfirmDialogListener = conditionalListener
    private var price = 0.toDouble()
    private var priceType: PriceType? = null
    private var triggerPrice: PriceConfig? = null
    private var conditionalTimeType: ConditionalTimeType? = null
    /**
     * Defaults to NONE and, unlike the other order fields, is passed on without a null check.
     */
    private var triggerType: TriggerType = TriggerType.NONE
    private var tvTriggerType: TextView? = null
    private var tvTriggerPrice: TextView? = null
    private var tvTriggerTypeFlag: TextView? = null
    private var tvTriggerPriceFlag: TextView? = null
    private var tvPriceFlag: TextView? = null

    /**
     * Limit orders report their own price. Any other price type reports the trigger's price, or
     * null while no trigger price is stored.
     */
    override fun getEntryPrice(): Double? {
        return if (priceType == PriceType.Limit) {
            price
        } else {
            triggerPrice?.price ?: return null
        }
    }

    override fun needToRequestSubmit(
        closeType: OpenType,
        qty: Double,
        contractInfo: FuturesDataWrapper,
        marginLeverage: MarginLeverageData
    ) {
        // Shows an error toast and stops when show has not supplied the required fields, or when a
        // Limit order has a non-positive price. For example, Limit with price 0.0 stops here,
        // while a non-Limit type with price 0.0 passes.
        if (triggerPrice == null || conditionalTimeType == null || priceType == null || (priceType == PriceType.Limit && price <= 0.0)) {
            conditionalListener.showToast(conditionContext.getString(R.string.error))
            return
        }

        // When the base dialog's flag is set, false is stored in Hawk under the conditional-order
        // key before the listener is called.
        if (openOrderConfirmFlag) {
            Hawk.put("futures_config_open_order_confirm_conditional", false)
        }
        conditionalListener.confirmClick(
            closeType,
            contractInfo,
            qty,
            price,
            priceType!!,
            conditionalTimeType!!,
            marginLeverage,
            triggerPrice!!,
            triggerType
        )
    }

    override fun getConfirmCustomLayout(): View {
        val parentView = super.getConfirmCustomLayout()

        // Relabels the base layout's price caption with the execute-price string.
        tvPriceFlag = parentView.findViewById(R.id.tv_price_flag)
        tvPriceFlag?.let {
            it.text = conditionContext.getString(R.string.key_futures_open_long_execute_price)
        }
        tvTriggerType = parentView.findViewById(R.id.tv_trigger_type)
        tvTriggerPrice = parentView.findViewById(R.id.tv_trigger_price)
        tvTriggerTypeFlag = parentView.findViewById(R.id.tv_trigger_type_flag)
        tvTriggerPriceFlag = parentView.findViewById(R.id.tv_trigger_price_flag)

        // This override sets the trigger rows visible so the dialog shows the trigger type and
        // price.
        tvTriggerType?.visibility = View.VISIBLE
        tvTriggerPrice?.visibility = View.VISIBLE
        tvTriggerTypeFlag?.visibility = View.VISIBLE
        tvTriggerPriceFlag?.visibility = View.VISIBLE

        return parentView
    }

    fun show(
        openType: OpenType,
        contractSymbol: FuturesDataWrapper,
        qtyAmount: Double,
        price: Double,
        priceType: PriceType,
        marginLeverageData: MarginLeverageData,
        triggerPrice: PriceConfig,
        timeType: ConditionalTimeType,
        triggerType: TriggerType
    ) {
        // Fields are stored before super.show so getEntryPrice and the submit check read this
        // order's values.
        this.priceType = priceType
        this.triggerPrice = triggerPrice
        this.price = price
        this.conditionalTimeType = timeType
        this.triggerType = triggerType
        super.show(openType, contractSymbol, qtyAmount, marginLeverageData)

        // Trigger rows are filled after super.show. The type text comes from the PriceConfig's own
        // triggerType rather than the separate triggerType argument, and the price is formatted to
        // the coin's priceScale.
        tvTriggerType?.let { it.setText(triggerPrice.triggerType.showTextRes) }
        tvTriggerPrice?.let {
            it.text = StringUtil.instance.preStatisc(triggerPrice.price, contractSymbol.coin.priceScale())
        }
    }

    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        // Picks the light or dark text color and applies it only to the two trigger value views;
        // their caption views are not recoloured here.
        val textColor = if (isLight) {
            ContextCompat.getColor(context, R.color.bic_text_color_light)
        } else {
            ContextCompat.getColor(context, R.color.bic_text_color_dark)
        }

        tvTriggerType?.let { it.setTextColor(textColor) }
        tvTriggerPrice?.let { it.setTextColor(textColor) }
    }
}
