/*
 * Builds the body of a bottom-sheet confirmation shown before a futures position is opened. It
 * fills the body with symbol, leverage, quantity, cost, entry, take-profit and stop-loss values,
 * and asks the server for an estimated liquidation price. show(...) stores the order inputs in
 * fields and renders them, and getConfirmClick later reads those same fields and passes them to
 * the subclass through needToRequestSubmit. Subclasses supply the entry price and extra
 * liquidation-request parameters. The listener supplies cost, price and unit calculations, toasts
 * and tip dialogs. Two toggles, price protection and do-not-show-again, are kept as fields and
 * their icons are redrawn after each change.
 */
package com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.open

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.SpUtilsKey
import com.dravera.ex.widget.dialog.bottom.custom.CustomConfirmBottomDialog
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

import java.util.HashMap

import org.json.JSONObject

/**
 * The listener is handed to the parent dialog and is also kept here for cost, price, unit, toast
 * and tip calls.
 */
abstract class BaseOpenConfirmDialog(private val selfContext: Context, private val baseOpenConfirmDialogListener: BaseOpenConfirmDialogListener) : CustomConfirmBottomDialog(selfContext, baseOpenConfirmDialogListener) {

    private var tvSymbol: TextView? = null
    /**
     * Returning null means the order has no fixed price: show then hides the entry-price unit and
     * shows the conditional-market text instead of a number.
     */
    abstract fun getEntryPrice(): Double?
    private var tvEntryPrice: TextView? = null
    private var tvQtyUnit: TextView? = null
    private var tvCost: TextView? = null
    private var tvLiqPrice: TextView? = null
    private var tvCostUnit: TextView? = null
    private var tvLiqPriceUnit: TextView? = null
    private var tvEntryPriceUnit: TextView? = null
    private var vOpenLine: View? = null
    private var tvStopLossPrice: TextView? = null
    private var tvTakeProfitPrice: TextView? = null
    private var side: FuturesSide? = null
    private var contractSymbol: FuturesDataWrapper? = null
    /**
     * Stays 0.0 until show runs, so getConfirmClick rejects a confirm made before any order data
     * was given.
     */
    private var qtyAmount: Double = 0.0
    private var marginLeverageData: MarginLeverageData? = null
    private var tpConfig: PriceConfig? = null
    private var slConfig: PriceConfig? = null
    private var ivPriceProtection: ImageView? = null
    private var ivDoNotShowAgain: ImageView? = null
    /**
     * Readable from outside but changed only here: flipped by the do-not-show-again row and reset
     * to false on dismiss.
     */
    var openOrderConfirmFlag: Boolean = false
        private set
    /**
     * Seeded from the stored preference on each show, flipped by the switch, and sent to
     * needToRequestSubmit as the user left it.
     */
    private var priceProtection: Boolean = false
    private var tvTpUnit: TextView? = null
    private var tvSlUnit: TextView? = null
    private var tvShowTip: TextView? = null

    //自动计算预估强平价格
    private val liqPrice: MutableMap<String, Any>
        get() {
            // A new map is built on every read, and a key is added only when its source field is
            // non-null. Before show, the map holds just vol = 0.0 plus whatever the subclass adds.
            val map = HashMap<String, Any>()
            side?.let {
                map["side"] = it.type
            }
            map["vol"] = qtyAmount
            marginLeverageData?.run {
                map["leverage"] = leverage
                map["openType"] = marginMode.type
            }
            contractSymbol?.let {
                map["symbol"] = it.coin.symbol
            }
            // Runs after the base keys are written, so a subclass that uses the same key replaces
            // the base value.
            getLiqPriceParams(map)
            return map
        }

    /**
     * Posts the liquidation parameters as JSON, and only the liquidation-price text is updated
     * from the reply.
     */
    private fun requestLiqDatePrice() {
        HttpProxy.createBuilder()
                .setUrl(Constants.NEW_FUTURES_CALCULATE_LIQPRICE)
                .setMthod(HttpMethod.POST)
                .setMapObject(liqPrice)
                .setJsonRequest(true)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        // A body that cannot be parsed is shown as 0.0. When contractSymbol is
                        // null the value is formatted to 4 decimals.
                        tvLiqPrice?.text = StringUtil.getInstance().preStatisc(try {
                            JSONObject(t).optDouble("liquidatePrice")
                        } catch (e: Exception) {
                            0.0
                        }, contractSymbol?.coin?.priceScale() ?: 4)
                    }

                    // On failure the message is toasted and the liquidation text keeps whatever it
                    // already showed.
                    override fun onFailed(msg: String) {
                        baseOpenConfirmDialogListener.showToast(msg)
                    }
                })
                .build().executeIt()
    }

    abstract fun getLiqPriceParams(allParams: HashMap<String, Any>)

    /**
     * Inflates a new view each time it is called and points every view field at it. Later writes
     * from show and reloadTheme go to the most recently inflated views.
     */
    override fun getConfirmCustomLayout(): View {
        val contentView = LayoutInflater.from(selfContext).inflate(R.layout.dialog_futures_open, null)
        ivPriceProtection = contentView.findViewById(R.id.iv_price_protection)
        vOpenLine = contentView.findViewById(R.id.v_line_open)
        ivDoNotShowAgain = contentView.findViewById(R.id.iv_do_not_show_again)
        tvSymbol = contentView.findViewById(R.id.tv_symbol)
        tvEntryPrice = contentView.findViewById(R.id.tv_entry_price)
        tvCost = contentView.findViewById(R.id.tv_cost)
        tvLiqPrice = contentView.findViewById(R.id.tv_liq_price)
        tvTakeProfitPrice = contentView.findViewById(R.id.tv_take_profit)
        tvStopLossPrice = contentView.findViewById(R.id.tv_sl)
        tvEntryPriceUnit = contentView.findViewById(R.id.tv_entry_price_unit)
        tvQtyUnit = contentView.findViewById(R.id.tv_qty_unit)
        tvCostUnit = contentView.findViewById(R.id.tv_cost_unit)
        tvLiqPriceUnit = contentView.findViewById(R.id.tv_liq_price_unit)
        tvTpUnit = contentView.findViewById(R.id.tv_take_profit_unit)
        tvSlUnit = contentView.findViewById(R.id.tv_sl_unit)
        tvShowTip = contentView.findViewById(R.id.tv_tip_show)
        contentView.findViewById<View>(R.id.ll_do_not_show_again)?.setOnClickListener {
            openOrderConfirmFlag = !openOrderConfirmFlag
            updateAgreeDoNotShowAgainUI()
        }
        contentView.findViewById<View>(R.id.tv_liq_price_flag)?.setOnClickListener {
            baseOpenConfirmDialogListener.showTipDialog(R.string.key_futures_est_liq_price_1, R.string.key_futures_open_long_estimated_liquidation_price_toast)
        }
        contentView.findViewById<View>(R.id.tv_price_protection_flag)?.setOnClickListener {
            baseOpenConfirmDialogListener.showTipDialog(R.string.key_futures_price_protection_title, R.string.key_futures_open_long_price_protection_tooltips)

        }
        ivPriceProtection?.setOnClickListener {
            priceProtection = !priceProtection
            updatePriceProtectionUI()
        }
        // Sets the initial icons from the current field values so the new views match the state.
        updatePriceProtectionUI()
        updateAgreeDoNotShowAgainUI()
        return contentView
    }

    private fun updatePriceProtectionUI() {
        ivPriceProtection?.setImageResource(if (priceProtection) R.mipmap.icon_switch_02_on else R.mipmap.icon_switch_02_off)
    }

    private fun updateAgreeDoNotShowAgainUI() {
        ivDoNotShowAgain?.setImageResource(if (openOrderConfirmFlag) R.mipmap.icon_checkbox_round_02_select else R.mipmap.icon_checkbox_round_02_normal)
    }

    /**
     * Reads the saved price-protection setting. The !! throws a NullPointerException if the stored
     * value is null.
     */
    private val priceProtect: Boolean
        get() = SpUtilsKey.getFutureConfigPriceProtection()!!

    abstract fun needToRequestSubmit(side: FuturesSide, qty: Double, contractInfo: FuturesDataWrapper, marginLeverage: MarginLeverageData, tpPriceConfig: PriceConfig?, slPriceConfig: PriceConfig?, priceProtect: Boolean)

    fun show(side: FuturesSide, contractSymbol: FuturesDataWrapper, qtyAmount: Double, marginLeverageData: MarginLeverageData, tpPriceConfig: PriceConfig?, slPriceConfig: PriceConfig?) {
        // super.show() runs before the new order data is stored, and the toggle icons are redrawn
        // afterwards so they match the fresh state.
        super.show()
        this.side = side
        this.contractSymbol = contractSymbol
        this.qtyAmount = qtyAmount
        this.marginLeverageData = marginLeverageData
        tpConfig = tpPriceConfig
        slConfig = slPriceConfig
        // Discards any toggle from an earlier showing and starts again from the saved setting.
        priceProtection = priceProtect
        updatePriceProtectionUI()
        updateAgreeDoNotShowAgainUI()
        requestLiqDatePrice()
        tvSymbol?.setTextColor(ContextCompat.getColor(selfContext, side.flagColor))
        // This type feeds the title text and the cost calculation. The when below maps close sides
        // too and is used only for the price in the quantity conversion.
        val openType = OpenType.sideToType(side)
        val showRes = side.showRes
        val title = selfContext.getString(showRes)
        setCustomTitle(title)
        tvSymbol?.text = StringUtil.getInstance().plus(contractSymbol.coin.showSymbol, " ", selfContext.getString(R.string.key_futures_perpetual), " / ", selfContext.getString(openType.textRes), " ", marginLeverageData.leverage.toString(), "X")
        //开仓花费
        tvCost?.text = baseOpenConfirmDialogListener.calculateCost(qtyAmount, marginLeverageData.leverage, marginLeverageData.mmr, contractSymbol, openType)
        val openTypes = when (side) {
            FuturesSide.OpenLong, FuturesSide.CloseLong -> OpenType.Long
            FuturesSide.OpenShort, FuturesSide.CloseShort -> OpenType.Short
            else -> OpenType.NULL
        }
        // The quantity line is written only when the listener reports a unit. With null, the
        // previous text stays.
        baseOpenConfirmDialogListener.getCurrentNumType()?.let {
            //这个是根据个数算出来的可能值
            val qtyAmount = FuturesUtil.getQtyAmount(NumType.Cont,
                    it, contractSymbol.coin.faceValue(), baseOpenConfirmDialogListener.getCalculatePrice(openTypes, contractSymbol), qtyAmount)
            val appendAmount: String = StringUtil.getInstance().prePrecisionToString2(
                    qtyAmount, it.getPrecision3(contractSymbol.coin)) + " " + it.getShowLab(selfContext, contractSymbol.coin)
            // For Base, Quote and QuoteByCost units the text reads: converted value, space, unit
            // label, then "≈ " and the original field amount with the contract label. Other units
            // show only the converted part.
            tvQtyUnit?.text = if (it == NumType.Base || it == NumType.Quote || it == NumType.QuoteByCost) {
                StringUtil.getInstance().plus(appendAmount, "≈ ", StringUtil.getInstance().formatDecimalToString(this.qtyAmount,
                        NumType.Cont.getPrecision3(contractSymbol.coin)), " ", NumType.Cont.getShowLab(selfContext, contractSymbol.coin))
            } else {
                appendAmount
            }
        }
        // One quote token labels the cost, liquidation, take-profit and stop-loss values.
        val quoteToken = contractSymbol.coin.quote()
        tvCostUnit?.text = quoteToken
        tvLiqPriceUnit?.text = quoteToken
        tvTpUnit?.text = quoteToken
        tvSlUnit?.text = quoteToken
        getEntryPrice()?.let { price ->
            tvEntryPriceUnit?.visibility = View.VISIBLE
            tvEntryPriceUnit?.text = quoteToken
            tvEntryPrice?.text = StringUtil.getInstance().preStatisc(price, contractSymbol.coin.priceScale())
        } ?: kotlin.run {
            tvEntryPriceUnit?.visibility = View.GONE
            tvEntryPrice?.text = selfContext.getString(R.string.key_futures_conditional_market)
        }
        // An absent take-profit or stop-loss config is shown as "--".
        tvTakeProfitPrice?.text = tpConfig?.let {
            StringUtil.getInstance().preStatisc(it.price, contractSymbol.coin.priceScale())
        } ?: kotlin.run { "--" }
        tvStopLossPrice?.text = slConfig?.let {
            StringUtil.getInstance().preStatisc(it.price, contractSymbol.coin.priceScale())
        } ?: kotlin.run { "--" }
    }

    /**
     * Reads the fields into locals so the null checks smart-cast them. Confirming is refused with
     * a generic error toast if show never supplied valid data or the quantity is zero or negative.
     */
    override fun getConfirmClick() {
        val side = this.side
        val contractSymbol = this.contractSymbol
        val marginLeverageData = this.marginLeverageData
        if (side == null || contractSymbol == null || qtyAmount <= 0 || marginLeverageData == null) {
            baseOpenConfirmDialogListener.showToast(context.getString(R.string.error))
            return
        }
        // Passes the switch state, not the saved preference, so a toggle made in this dialog takes
        // effect for this order only.
        needToRequestSubmit(side, qtyAmount, contractSymbol, marginLeverageData, tpConfig, slConfig, priceProtection)
    }

    /**
     * Only the listed views are recolored. tvSymbol keeps the side color set in show, and
     * tvLiqPrice and tvLiqPriceUnit keep their current colors.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        val textColor = ContextCompat.getColor(context, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        TextViewUtil.getInstance().setTextColor2(
                textColor, tvEntryPrice, tvQtyUnit, tvCost, tvCostUnit, tvEntryPriceUnit,
                tvTakeProfitPrice, tvTpUnit, tvStopLossPrice, tvSlUnit, tvShowTip
        )
        vOpenLine?.setBackgroundColor(ContextCompat.getColor(context,
                if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark))
    }


    /**
     * Clears the checkbox before the parent dismiss logic runs, so the next showing starts
     * unchecked.
     */
    override fun onDialogDismiss() {
        openOrderConfirmFlag = false
        updateAgreeDoNotShowAgainUI()
        super.onDialogDismiss()
    }

    /**
     * Supplies the calculations and messages the dialog cannot compute itself, and adds toast
     * support through ShowToastListener.
     */
    interface BaseOpenConfirmDialogListener : ShowToastListener {
        //计算开仓保证金成本
        fun calculateCost(qtyAmount: Double, lvg: Int, mmr: Double, coin: FuturesDataWrapper, sideToType: OpenType): String

        fun showTipDialog(@StringRes tipTitle: Int, @StringRes tipContent: Int)

        /**
         * Returns the price used to convert the contract quantity into the unit from
         * getCurrentNumType.
         */
        fun getCalculatePrice(openType: OpenType, contractSymbol: FuturesDataWrapper): Double

        //当前数量选择的单位
        fun getCurrentNumType(): NumType?
    }

}
