/*
 * Estimates a futures liquidation price from an entry price, a quantity and an optional margin
 * amount, using the margin mode, leverage and direction held by the base calculator fragment.
 * onCreateView binds the views and wires the inputs so that each edit notifies the inherited
 * inputChangeListener, and price or quantity edits also re-check the quantity error.
 * allInputIsReady decides whether a calculation may run. gotoCalculated then derives contract
 * value, MMR and fee and branches on isolated or cross mode into a FuturesUtil liquidation
 * formula. Symbol changes clear inputs and units, and reloadTheme recolours everything for light
 * or dark.
 */
package com.dravera.ex.newfutures.calculator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.NewFuturesData
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.view.bic.input.float_input.UnitFloatInputView
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesMarginModeChangeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.edittext.float_input.MeetBaseFloatEditView
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil

/**
 * 计算清仓价 Fragment
 */
class FuturesCalculatorLiqPriceFragment: BaseFuturesCalculatorFragment() {

    private var etEntryPrice: UnitFloatInputView? = null
    private var etQty: UnitFloatInputView? = null
    private var etMargin: UnitFloatInputView? = null
    private var tvMarginMode: TextView? = null
    private var ivChangeMarginMode: ImageView? = null
    private var llMarginMode: LinearLayout? = null
    private var tvLiquidationPriceFlag: TextView? = null
    private var tvLiquidationPrice: TextView? = null
    private var marginModeWindow: FuturesMarginModeChangeDialog? = null
    private var selfListener: LiqListener? = null
    /**
     * Hidden at the start of every calculation and on each margin-mode change, and shown only when
     * cross margin does not exceed maintenance margin plus fee.
     */
    var tvErrorTip: TextView? = null //错误tip
    private var tvQtyTip: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class inflates the layout from getContentId; the view may be null, so every
        // lookup below is null-safe.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        etEntryPrice = view?.findViewById(R.id.et_avg_entry_price)
        tvErrorTip = view?.findViewById(R.id.tv_error_tip)
        etQty = view?.findViewById(R.id.et_calculator_liq_qty)
        etMargin = view?.findViewById(R.id.et_calculator_liq_margin)
        tvMarginMode = view?.findViewById(R.id.tv_calculator_margin_mode)
        ivChangeMarginMode = view?.findViewById(R.id.iv_change_margin_mode)
        llMarginMode = view?.findViewById(R.id.ll_margin_mode)
        tvLiquidationPriceFlag = view?.findViewById(R.id.tv_calculator_liq_liquidation_price_flag)
        tvLiquidationPrice = view?.findViewById(R.id.tv_calculator_liq_liquidation_price)
        tvQtyTip = view?.findViewById(R.id.tv_qty_tip)
        etEntryPrice?.setOnInputChangeListener(object : MeetBaseFloatEditView.OnInputChange {
            override fun onChange(content: String) {
                // Entry price feeds the contract value, so the max-open figure is recomputed
                // before listeners are told of the change.
                calculatorMaxOpen()
                inputChangeListener.onChange(content)
                // The quantity error depends on both price and quantity, so it is refreshed from
                // both the price and the quantity listeners.
                updateQtyUIError(etQty, etEntryPrice, tvQtyTip)
            }
        })
        etEntryPrice?.setOnInputFocusChangeListener(object : MeetBaseFloatEditView.OnInputFocusChange {
            override fun onChange(hasFocus: Boolean) {
                resetAvgEntryPriceHint(etEntryPrice)
            }
        })
        etQty?.setOnInputChangeListener(object : MeetBaseFloatEditView.OnInputChange {
            override fun onChange(content: String) {
                inputChangeListener.onChange(content)
                updateQtyUIError(etQty, etEntryPrice, tvQtyTip)
            }
        })
        etQty?.setOnInputFocusChangeListener(object : MeetBaseFloatEditView.OnInputFocusChange {
            override fun onChange(hasFocus: Boolean) {
                resetQtyHint(etQty)
            }
        })
        // Margin edits only forward to the shared listener, because margin plays no part in the
        // quantity check.
        etMargin?.setOnInputChangeListener(inputChangeListener)
        etMargin?.setOnInputFocusChangeListener(object : MeetBaseFloatEditView.OnInputFocusChange {
            override fun onChange(hasFocus: Boolean) {
                resetMarginHint()
            }
        })
        llMarginMode?.setOnClickListener {
            // The picker is built lazily on first tap and reused afterwards, so changeSelect runs
            // only when the dialog is first built.
            if (marginModeWindow == null) {
                //初始化弹窗
                marginModeWindow =
                    FuturesMarginModeChangeDialog(requireContext(), object : BaseCustomSelectBottomDialog.SelectListener<MarginMode> {
                        override fun onSelected(data: MarginMode) {
                            tvErrorTip?.visibility = View.GONE
                            // Writing the shared mode changes which branch gotoCalculated takes
                            // and which hint the margin input shows.
                            currentMarginMode = data
                            updateMarginModeUI()
                            updateBtnUI()
                        }

                        override fun showToast(msg: String) {
                            showFailToastMsg(msg)
                        }
                    })
                marginModeWindow?.changeSelect(currentMarginMode)
            }
            marginModeWindow?.show()
        }
        llMarginMode?.visibility = View.VISIBLE
        etMargin?.setPrecisionLimit(4) /// 保证金精度4
        resetQtyHint(etQty)
        resetMarginHint()
        resetAvgEntryPriceHint(etEntryPrice)
        return view
    }

    override fun getContentId(): Int {
        return R.layout.fragment_futures_calculator_liq
    }

    /**
     * In isolated mode the margin field is labelled as added margin and in cross mode as available
     * margin; any other mode shows the error string.
     */
    private fun resetMarginHint() {
        resetInputHintQuote(etMargin,
            when (currentMarginMode) {
                MarginMode.Isolated -> {
                    R.string.key_futures_add_margin //加仓保证金
                }
                MarginMode.Cross -> {
                    R.string.key_futures_available_margin //可用保证金
                }
                else -> {
                    R.string.error
                }
            }
        )
    }

    override fun onDestroyView() {
        // Releases the picker dialog when the view is torn down, before the base cleanup runs.
        marginModeWindow?.release()
        super.onDestroyView()
    }

    fun setCalculatorLiqListener(listener: LiqListener) {
        // Keeps the typed listener locally and also registers it with the base fragment.
        selfListener = listener
        setBaseListener(listener)
    }

    /**
     * Exposes the entry-price input as the price field the base fragment works with.
     */
    override fun getPriceView(): UnitFloatInputView? {
        return etEntryPrice
    }

    override fun onUpdateSymbol() {
        // A new symbol can change units and precision, so all inputs and the previous result are
        // cleared before the limits are reapplied.
        resetAllInputView(etEntryPrice, etQty, etMargin)
        resetAllView(tvLiquidationPrice)
        updateMarginModeUI()
        // 这里把计价单位都修改了
        updateQtyUnitAndLimitUI(etQty)
        updatePriceUnitAndLimitUI(etEntryPrice)
    }

    fun updateMarginModeUI() {
        // Reads the inherited mode once into a local value, which shadows the field.
        val currentMarginMode = this.currentMarginMode
        tvMarginMode?.setText(currentMarginMode.showRes) //保证金模式
        resetMarginHint()
    }

    /**
     * Price must be above zero and so must the contract value built from price and quantity, while
     * margin is required only in cross mode. For example, price 100, quantity 2 and an empty
     * margin is ready in isolated mode but not in cross.
     */
    override fun allInputIsReady(): Boolean {
        //请输入均价
        if (getInputValue(etEntryPrice) <= 0) {
            return false
        }
        //请输入数量
        if (getContValue(
                getInputValue(etEntryPrice),
                getInputValue(etQty)
            ) <= 0
        ) {
            return false
        }
        //全仓请输入可用保证金
        if ((getInputValue(etMargin) <= 0) && currentMarginMode == MarginMode.Cross) {
            return false
        }
        return true
    }

    override fun gotoCalculated() {
        tvErrorTip?.visibility = View.GONE
        val futuresDataWrapper = getCurrentCoinInfo()
        val currentCoin: NewFuturesData? = futuresDataWrapper?.coin
        if (currentCoin != null) {
            val myPrice = getInputValue(etEntryPrice)
            //计算名义价值
            val myCont = getContValue(getInputValue(etEntryPrice), getInputValue(etQty))
            val margin = getInputValue(etMargin)
            //mmr跟着名义价值走
            val mmr = FuturesUtil.getMMRByCont(myCont, currentCoin)
            val leverage = getCurrentLeverage()
            val direction = getCurrentDirection()
            //强平价，未算出时为0
            var maintenanceValue = 0.0
            // The fee is computed in both modes, but only the cross branch uses it.
            val mFee = FuturesUtil.calFee(currentCoin, myPrice, myCont)
            when (currentMarginMode) {
                MarginMode.Isolated -> {
                    //计算成本：smm_isolated
                    val cost = FuturesUtil.calCost2(myPrice, myCont, leverage, mmr, currentCoin, direction)
                    // The isolated formula receives the entered margin plus the position cost as
                    // its margin, so with an empty margin the cost alone backs the position.
                    maintenanceValue = FuturesUtil.calculateIsolatedLiqPrice(myPrice, myCont, currentCoin, margin + cost, mmr, direction)
                }
                MarginMode.Cross -> {
                    //计算维持保证金：smm_cross
                    val mm = FuturesUtil.calMM(currentCoin, myPrice, myCont, mmr)
                    // If margin is not above maintenance margin plus fee, the position is already
                    // past liquidation: the tip is shown and maintenanceValue stays 0. For
                    // example, mm 5, fee 1 and margin 6 gives 6 <= 6, which is an error.
                    if (margin <= (mm + mFee)) {
                        tvErrorTip?.visibility = View.VISIBLE
                    } else {
                        var contBuy = 0.0
                        var qtyBuy = 0.0
                        var contSell = 0.0
                        var qtySell = 0.0
                        when (direction) {
                            OpenType.Long -> {
                                //这里把当前的头寸设置为多单，用来计算
                                contBuy = myCont
                                // Despite its name, qtyBuy carries the entry price, so each Pair
                                // is (price, contract value), with the opposite side left at zero.
                                qtyBuy = myPrice
                                //只用买的计算强平价
                                maintenanceValue = FuturesUtil.calculateCrossLiqPrice2(
                                    currentCoin, margin, mm, mFee, Pair(qtyBuy, contBuy), Pair(qtySell, contSell),
                                )
                            }
                            OpenType.Short -> {
                                //这里把当前的头寸设置为空单，用来计算
                                contSell = myCont
                                qtySell = myPrice
                                //只用卖的计算强平价
                                maintenanceValue = FuturesUtil.calculateCrossLiqPrice2(
                                    currentCoin, margin, mm, mFee, Pair(qtyBuy, contBuy), Pair(qtySell, contSell),
                                )
                            }
                            else -> {

                            }
                        }
                    }
                }
                else -> {

                }
            }
            // Negative formula results are shown as zero, so -12.5 displays as 0.0, the same as an
            // uncomputed price.
            val displayValue = if (maintenanceValue < 0) {
                0.0
            } else {
                maintenanceValue
            }

            //强平价
            setCalculateValue(tvLiquidationPrice, displayValue, currentCoin.priceScale())
        } else {
            // Without coin info there is nothing to compute from, so a toast is shown and the old
            // result is left as it was.
            showFailToastMsg(getString(R.string.error))
        }
    }

    override fun reloadTheme() {
        super.reloadTheme()
        val isLight = App.getApp().isLight
        val context = requireContext()

        // isLight is nullable and force-unwrapped here, so a null theme flag throws before any
        // view is recoloured.
        val colorTextMain = ContextCompat.getColor(context, if (isLight!!) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        etEntryPrice?.setTheme(isLight)
        etQty?.setTheme(isLight)
        etMargin?.setTheme(isLight)
        TextViewUtil.getInstance().setTextColor2(
            colorTextMain, tvLiquidationPrice, tvMarginMode, tvLiquidationPriceFlag
        )
        ivChangeMarginMode?.setImageResource(
            if (isLight) R.mipmap.icon_arrow_down_light else R.mipmap.icon_arrow_down_dark
        )
        llMarginMode?.apply {
            // The mode selector gets a filled background with a 4dp corner radius in the theme's
            // input colour.
            background = ShapeUtil.getInstance().getFillViewRadio(context,
                if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark, ScreenUtil.dip2px(requireContext(), 4f)
            )
        }
    }

    /**
     * Adds no members and only gives callers a liquidation-specific type for
     * setCalculatorLiqListener.
     */
    interface LiqListener: BaseFuturesCalculatorFragment.CalculatorListener
}
