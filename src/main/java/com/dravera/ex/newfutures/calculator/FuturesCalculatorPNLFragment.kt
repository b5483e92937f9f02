/*
 * Runs a futures profit-and-loss calculator. It reads three inputs (average entry price, average
 * close price and quantity) and, for the current coin, leverage and direction, fills in initial
 * margin, PnL, PnL rate and maker and taker fees. The base fragment is given hooks:
 * allInputIsReady checks the inputs, gotoCalculated writes the results, onUpdateSymbol resets the
 * page and reloadTheme recolours it. Every view field is filled in onCreateView, and all later
 * access uses safe calls, so a hook that runs before then changes nothing.
 */
package com.dravera.ex.newfutures.calculator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.view.bic.input.float_input.UnitFloatInputView
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

class FuturesCalculatorPNLFragment : BaseFuturesCalculatorFragment() {

    /**
     * setCalculatorPnlListener stores this listener and also passes the same object to the base
     * through setBaseListener.
     */
    private var selfListener: PnlListener? = null

    fun setCalculatorPnlListener(listener: PnlListener) {
        this.selfListener = listener
        setBaseListener(listener)
    }

    override fun getContentId() = R.layout.fragment_futures_calculator_pnl

    /**
     * These stay null until onCreateView, and also stay null if the root or an id is missing from
     * the layout.
     */
    private var tvMarginFlag: TextView? = null
    private var tvPnlFlag: TextView? = null
    private var tvPnlRateFlag: TextView? = null
    private var tvMakerFeeFlag: TextView? = null
    private var tvTakerFeeFlag: TextView? = null
    private var tvMargin: TextView? = null
    private var tvPnl: TextView? = null
    private var tvPnlRate: TextView? = null
    private var tvMakerFee: TextView? = null
    private var tvTakerFee: TextView? = null
    private var tvQtyTip: TextView? = null
    private var etAvgEntryPrice: UnitFloatInputView? = null
    private var etAvgClosePrice: UnitFloatInputView? = null
    private var etQtyPrice: UnitFloatInputView? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class supplies the root from getContentId, and it may be null, which is why
        // every lookup below is a safe call.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        etAvgEntryPrice = rootView?.findViewById(R.id.et_avg_entry_price)
        etAvgClosePrice = rootView?.findViewById(R.id.et_avg_close_price)
        etQtyPrice = rootView?.findViewById(R.id.et_qty_price)

        tvMarginFlag = rootView?.findViewById(R.id.tv_margin_flag)
        tvPnlFlag = rootView?.findViewById(R.id.tv_pnl_flag)
        tvPnlRateFlag = rootView?.findViewById(R.id.tv_pnl_rate_flag)
        tvMakerFeeFlag = rootView?.findViewById(R.id.tv_maker_fee_flag)
        tvTakerFeeFlag = rootView?.findViewById(R.id.tv_taker_fee_flag)
        tvMargin = rootView?.findViewById(R.id.tv_margin)
        tvPnl = rootView?.findViewById(R.id.tv_pnl)
        tvPnlRate = rootView?.findViewById(R.id.tv_pnl_rate)
        tvMakerFee = rootView?.findViewById(R.id.tv_maker_fee)
        tvTakerFee = rootView?.findViewById(R.id.tv_taker_fee)

        tvQtyTip = rootView?.findViewById(R.id.tv_qty_tip)

        // The order matters here: the max-open figure is recomputed first, then the shared
        // listener is told, then the quantity error is refreshed. The quantity check also takes
        // the entry price, so editing only the price can change the quantity error.
        etAvgEntryPrice?.apply {
            setOnInputChangeListener {
                calculatorMaxOpen()
                inputChangeListener.onChange(it)
                updateQtyUIError(etQtyPrice, etAvgEntryPrice, tvQtyTip)
            }
        }
        etAvgEntryPrice?.apply {
            setOnInputFocusChangeListener {
                resetAvgEntryPriceHint(etAvgEntryPrice)
            }
        }

        // The close price does not feed the quantity check, so it only forwards to the shared
        // listener.
        etAvgClosePrice?.apply {
            setOnInputChangeListener(inputChangeListener)
        }
        etAvgClosePrice?.apply {
            setOnInputFocusChangeListener {
                resetAvgClosePriceHint()
            }
        }

        etQtyPrice?.apply {
            setOnInputChangeListener {
                inputChangeListener.onChange(it)
                updateQtyUIError(etQtyPrice, etAvgEntryPrice, tvQtyTip)
            }
        }
        etQtyPrice?.apply {
            setOnInputFocusChangeListener {
                resetQtyHint(etQtyPrice)
            }
        }
        // Hints are set once here, and the focus listeners above set them again on every focus
        // change.
        resetAvgEntryPriceHint(etAvgEntryPrice)
        resetAvgClosePriceHint()
        resetQtyHint(etQtyPrice)
        return rootView
    }

    private fun resetAvgClosePriceHint() {
        resetInputHintQuote(etAvgClosePrice, R.string.key_futures_avg_close_price)
    }

    /**
     * Returns false if any input is zero or negative. It also returns false if the quantity,
     * converted by getContValue using the entry price, comes out at zero or below.
     */
    override fun allInputIsReady(): Boolean {
        val avgEntryPrice = getInputValue(etAvgEntryPrice)
        val avgClosePrice = getInputValue(etAvgClosePrice)

        if (avgEntryPrice <= 0 || avgClosePrice <= 0) {
            return false
        }

        val qtyPrice = getInputValue(etQtyPrice)
        if (qtyPrice <= 0) {
            return false
        }
        val finalQty = getContValue(avgEntryPrice, qtyPrice)
        if (finalQty <= 0) return false
        return true
    }

    override fun gotoCalculated() {
        val avgEntryPrice = getInputValue(etAvgEntryPrice)
        val avgClosePrice = getInputValue(etAvgClosePrice)
        val qtyPrice = getInputValue(etQtyPrice)
        val coinInfo = getCurrentCoinInfo()
        // With no coin info, an error toast is shown and all result views keep their old text.
        if (coinInfo == null) {
            showFailToastMsg(getString(R.string.error))
            return
        }
        // The same converted quantity is used for margin, PnL and both fees, so all of them
        // describe one position size.
        val finalQty = getContValue(avgEntryPrice, qtyPrice)

        // Initial margin = IMR of the leverage times the order value
        val margin = FuturesUtil.getImr(getCurrentLeverage()) * FuturesUtil.getOrderValue(
            avgEntryPrice,
            finalQty,
            coinInfo.coin.faceValue()
        )
        // Each result goes through setCalculateValue with a precision argument of 4.
        setCalculateValue(tvMargin, margin, 4)
        // Only two parts of the returned triple are used: third is the PnL amount, and second is
        // the rate, which is written as it stands without setCalculateValue.
        val result = FuturesUtil.calculatePNL(
            getCurrentLeverage(),
            avgEntryPrice,
            avgClosePrice,
            getCurrentDirection(),
            coinInfo.coin.faceValue(),
            finalQty,
        )
        setCalculateValue(tvPnl, result.third, 4)
        tvPnlRate?.text = result.second

        // This uses the same arguments as the order value in the margin step, and it is the base
        // that both fee rates apply to.
        val currentQuoteQty = FuturesUtil.getOrderValue(
            avgEntryPrice,
            finalQty,
            coinInfo.coin.faceValue()
        )

        val makerFee = StringUtil.getInstance().mul(coinInfo.coin.makerFeeRate(), currentQuoteQty)
        setCalculateValue(tvMakerFee, makerFee, 4)

        val takerFee = StringUtil.getInstance().mul(coinInfo.coin.takerFeeRate(), currentQuoteQty)
        setCalculateValue(tvTakerFee, takerFee, 4)
    }

    override fun onUpdateSymbol() {
        // The inputs are cleared before the units and limits change to the new symbol, and the
        // results are blanked so that figures from the previous coin are not left on screen.
        resetAllInputView(etAvgEntryPrice, etAvgClosePrice, etQtyPrice)
        updatePriceUnitAndLimitUI(etAvgEntryPrice, etAvgClosePrice)
        updateQtyUnitAndLimitUI(etQtyPrice)
        resetAllView(tvMargin, tvPnl, tvPnlRate, tvMakerFee, tvTakerFee)
    }

    /**
     * The entry price field is the one given to the base class as its price input.
     */
    override fun getPriceView(): UnitFloatInputView? {
        return etAvgEntryPrice
    }

    override fun reloadTheme() {
        super.reloadTheme()
        // The `!!` below throws if isLight is null. The same flag picks the light or dark text
        // colour and is passed to each input's setTheme.
        val nigthMode = App.app.isLight
        val bgColor = ContextCompat.getColor(
            requireContext(),
            if (nigthMode!!) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        etAvgEntryPrice?.setTheme(nigthMode)
        etAvgClosePrice?.setTheme(nigthMode)
        etQtyPrice?.setTheme(nigthMode)
        TextViewUtil.getInstance().setTextColor2(
            bgColor,
            tvMargin,
            tvPnl,
            tvPnlRate,
            tvMakerFee,
            tvTakerFee,
            tvMarginFlag,
            tvPnlFlag,
            tvPnlRateFlag,
            tvMakerFeeFlag,
            tvTakerFeeFlag,
        )
    }

    /**
     * Adds no members to CalculatorListener. It only gives this page its own listener type.
     */
    interface PnlListener : CalculatorListener
}
