/*
 * Computes a target close price for a futures position from an entry price and a wanted profit,
 * given either as an absolute PNL, which also needs a quantity, or as a ROE percentage.
 * onCreateView binds the views and wires listeners so every edit notifies the inherited input
 * listener and refreshes quantity validation, while the switch row opens a bottom dialog that
 * changes localPnlUnit. localPnlUnit is the shared state: it decides whether the quantity field is
 * shown and checked, the profit field's unit, precision and hint, and which FuturesUtil formula
 * gotoCalculated applies. allInputIsReady gates calculation using the same mode rule.
 */
package com.dravera.ex.newfutures.calculator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.NewFuturesData
import com.dravera.ex.newfutures.tp_sl.TpSlType
import com.dravera.ex.view.bic.input.float_input.UnitFloatInputView
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesTPSLPriceTypeDialog3
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.valdanix.meet.edittext.float_input.MeetBaseFloatEditView
import com.valdanix.meet.util.TextViewUtil

class FuturesCalculatorTargetPriceFragment : BaseFuturesCalculatorFragment() {

    private var tvClosePrice: TextView? = null
    private var etPnl: UnitFloatInputView? = null
    /**
     * Built lazily on the first tap of the switch row, then reused for later taps; released in
     * onDestroyView.
     */
    private var tpTypeWindow: FuturesTPSLPriceTypeDialog3? = null
    private var tvSwitchProfit: TextView? = null
    private var ivSwitchProfit: ImageView? = null
    private var tvClosePriceFlag: TextView? = null
    var etQty: UnitFloatInputView? = null
    var etAvgEntryPrice: UnitFloatInputView? = null
    var tvQtyTip: TextView? = null
    /**
     * Defaults to PNL, so the quantity field starts visible and required; Coin mode is handled by
     * gotoCalculated but always yields 0.
     */
    var localPnlUnit: TpSlType = TpSlType.PNL
    private var selfListener: TargetPriceListener? = null

    override fun getContentId(): Int {
        return R.layout.fragment_futures_calculator_target
    }

    /**
     * One text color, picked from the app's light flag, goes to the three text views, while the
     * input views restyle themselves through setTheme.
     */
    override fun reloadTheme() {
        super.reloadTheme()
        val light: Boolean = App.getApp().isLight
        val curThemeColor: Int = ContextCompat.getColor(
            requireContext(),
            if (light) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        etQty?.setTheme(light)
        etAvgEntryPrice?.setTheme(light)
        etPnl?.setTheme(light)
        TextViewUtil.getInstance().setTextColor2(
            curThemeColor,
            tvClosePrice,
            tvSwitchProfit,
            tvClosePriceFlag
        )
        ivSwitchProfit?.setImageResource(if (light) R.mipmap.icon_transfer_switch_light else R.mipmap.icon_transfer_switch_dark)
    }

    override fun getPriceView(): UnitFloatInputView? {
        return etAvgEntryPrice
    }

    /**
     * A new symbol clears the inputs and the shown result, then reapplies price and quantity units
     * and limits; updatePnlUnit also resets the profit field when coin info exists.
     */
    override fun onUpdateSymbol() {
        resetAllInputView(etAvgEntryPrice, etQty)
        resetAllView(tvClosePrice)
        updatePriceUnitAndLimitUI(etAvgEntryPrice)
        updateQtyUnitAndLimitUI(etQty)
        updatePnlUnit()
    }

    internal fun updateQtyVisUI() {
        // GONE collapses the row, because quantity only feeds the PNL formula.
        etQty?.visibility = if (localPnlUnit == TpSlType.PNL) View.VISIBLE else View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        etQty = view?.findViewById(R.id.et_target_qty)
        etAvgEntryPrice = view?.findViewById(R.id.et_avg_entry_price)
        etPnl = view?.findViewById(R.id.et_avg_close_price)
        tvClosePriceFlag = view?.findViewById(R.id.tv_close_flag)
        tvClosePrice = view?.findViewById(R.id.tv_close_price)
        tvQtyTip = view?.findViewById(R.id.tv_qty_tip)
        tvSwitchProfit = view?.findViewById(R.id.tv_switch_profit)
        ivSwitchProfit = view?.findViewById(R.id.iv_switch_profit)
        view?.findViewById<View>(R.id.ll_switch_profit)?.setOnClickListener {
            if (tpTypeWindow == null) {
                // The dialog is seeded with the current mode only when it is first constructed.
                tpTypeWindow = FuturesTPSLPriceTypeDialog3(requireContext(),
                    object : BaseCustomSelectBottomDialog.SelectListener<TpSlType> {
                        override fun showToast(msg: String) {
                            showFailToastMsg(msg)
                        }

                        override fun onSelected(data: TpSlType) {
                            localPnlUnit = data
                            // The quantity field is passed only in PNL mode, since ROE ignores
                            // quantity.
                            updateQtyUIError(
                                if (localPnlUnit == TpSlType.PNL) etQty else null,
                                etAvgEntryPrice, tvQtyTip
                            )
                            updateQtyVisUI()
                            updatePnlUnit()
                            // Runs after updatePnlUnit, so the button state reflects the new mode
                            // and the reset profit field.
                            updateBtnUI()
                        }
                    })
                tpTypeWindow?.changeSelect(localPnlUnit)
            }
            tpTypeWindow?.show()
        }
        etAvgEntryPrice?.setOnInputChangeListener(object : MeetBaseFloatEditView.OnInputChange {
            override fun onChange(p0: String) {
                // A new entry price recomputes the max open value first, then notifies the base
                // listener, then rechecks quantity, because the entry price is an input to that
                // check.
                calculatorMaxOpen()
                inputChangeListener.onChange(p0)
                updateQtyUIError(
                    if (localPnlUnit == TpSlType.PNL) etQty else null,
                    etAvgEntryPrice, tvQtyTip
                )
            }
        })
        // The profit field needs no extra validation, so it uses the inherited listener directly.
        etPnl?.setOnInputChangeListener(inputChangeListener)
        etQty?.setOnInputChangeListener(object : MeetBaseFloatEditView.OnInputChange {
            override fun onChange(p0: String) {
                inputChangeListener.onChange(p0)
                updateQtyUIError(
                    if (localPnlUnit == TpSlType.PNL) etQty else null,
                    etAvgEntryPrice, tvQtyTip
                )
            }
        })
        etAvgEntryPrice?.setOnInputFocusChangeListener(object : MeetBaseFloatEditView.OnInputFocusChange {
            override fun onChange(hasFocus: Boolean) {
                resetAvgEntryPriceHint(etAvgEntryPrice)
            }
        })
        etQty?.setOnInputFocusChangeListener(object : MeetBaseFloatEditView.OnInputFocusChange {
            override fun onChange(hasFocus: Boolean) {
                resetQtyHint(etQty)
            }
        })
        etPnl?.setOnInputFocusChangeListener(object : MeetBaseFloatEditView.OnInputFocusChange {
            override fun onChange(hasFocus: Boolean) {
                resetProfitHint()
            }
        })
        // The initial visibility and hints are applied after the listeners so the views start in
        // the state that matches the default mode.
        updateQtyVisUI()
        resetAvgEntryPriceHint(etAvgEntryPrice)
        resetQtyHint(etQty)
        resetProfitHint()
        return view
    }

    private fun resetProfitHint() {
        // The hint combines the mode's label with a coin-dependent label; the coin may be null
        // before coin info loads.
        updatePriceInputHint(
            etPnl,
            localPnlUnit.getShowLab(requireContext(), null),
            localPnlUnit.getHintLab(getCurrentCoinInfo()?.coin)
        )
    }

    fun setCalculatorTargetListener(listener: TargetPriceListener) {
        selfListener = listener
        setBaseListener(listener)
    }

    /**
     * Example: entry 20000 with quantity 0 gives a contract value of 0, so PNL mode returns false;
     * in ROE mode the same quantity is not checked.
     */
    override fun allInputIsReady(): Boolean {
        val entryPrice: Double = getInputValue(etAvgEntryPrice)
        if (entryPrice <= 0) {
            return false
        }
        if (localPnlUnit == TpSlType.PNL) {
            val cont: Double = getContValue(entryPrice, getInputValue(etQty))
            if (cont <= 0) {
                return false
            }
        }
        val pnl: Double = getInputValue(etPnl)
        // The profit must be strictly positive, so zero or negative targets never reach
        // gotoCalculated's formulas through this check.
        return if (pnl <= 0) {
            false
        } else true
    }

    override fun gotoCalculated() {
        val coin: NewFuturesData? = getCurrentCoinInfo()?.coin
        // Without coin info there is no face value or price scale, so an error toast is shown and
        // no result is written.
        if (coin == null) {
            showFailToastMsg(getString(R.string.error))
            return
        }

        var result: Double = 0.0
        val entryPrice: Double = getInputValue(etAvgEntryPrice)
        val pnlInput: Double = getInputValue(etPnl)

        when (localPnlUnit) {
            TpSlType.Coin -> {
                result = 0.0
            }
            // Example: an input of 50 is passed as 0.5 together with the current direction and
            // leverage.
            TpSlType.ROE -> {
                // ROE is entered as a percentage
                result = FuturesUtil.getTriggerPriceByROE(
                    entryPrice,
                    pnlInput / 100,
                    getCurrentDirection(),
                    getCurrentLeverage()
                )
            }
            TpSlType.PNL -> {
                // Converts entry price and quantity into a contract value and uses the coin's face
                // value to solve for the price that yields the entered PNL.
                result = FuturesUtil.getTriggerPriceByPNL(
                    entryPrice,
                    pnlInput,
                    getContValue(entryPrice, getInputValue(etQty)),
                    getCurrentDirection(),
                    coin.faceValue()
                )
            }
        }

        // A formula result below zero is displayed as 0.
        if (result < 0) {
            result = 0.0
        }
        // The result is formatted to the coin's price scale.
        setCalculateValue(tvClosePrice, result, coin.priceScale())
    }

    /**
     * Unit text, precision and the input reset apply only when coin info exists, but the hint is
     * always set.
     */
    internal fun updatePnlUnit() {
        etPnl?.run {
            getCurrentCoinInfo()?.coin?.let { coin ->
                setUnitTextStr(localPnlUnit.getHintLab(coin))
                setPrecisionLimit(localPnlUnit.getInputPrecision(coin))
                resetAllInputView(this@run)
            }
            // The explicit label is needed because inside run the receiver is the input view, not
            // the fragment.
            setHint(this@FuturesCalculatorTargetPriceFragment.localPnlUnit.getShowLab(requireContext(), null))
        }

        // The label names the other mode: PNL offers ROE and ROE offers PNL; Coin, or a missing
        // label, falls back to the error string.
        tvSwitchProfit?.text = getString(R.string.key_futures_history_switch_to,
            when (localPnlUnit) {
                TpSlType.Coin -> null
                TpSlType.PNL -> TpSlType.ROE.getShowLab(requireContext(), null) ?: getString(R.string.error)
                TpSlType.ROE -> TpSlType.PNL.getShowLab(requireContext(), null) ?: getString(R.string.error)
            } ?: getString(R.string.error)
        )
    }

    override fun onDestroyView() {
        // The dialog is released before the base class tears down the view.
        tpTypeWindow?.release()
        super.onDestroyView()
    }

    /**
     * Adds nothing to the base listener; setCalculatorTargetListener stores it and also registers
     * it with the base class.
     */
    interface TargetPriceListener : BaseFuturesCalculatorFragment.CalculatorListener
}
