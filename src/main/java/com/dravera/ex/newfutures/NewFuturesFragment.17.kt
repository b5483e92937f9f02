package com.dravera.ex.newfutures

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.dravera.ex.widget.percent_slide.PercentSlide2
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.edittext.CustomTextInput2
import com.valdanix.meet.edittext.MeetEditTextView
import com.valdanix.meet.util.StringUtil

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment :
    BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(), INewFuturesView {

    private var etPriceConditionalLimit: CustomTextInput2? = null
    private var etPriceLimit: CustomTextInput2? = null
    private var etTriggerPrice: CustomTextInput2? = null

    private var ivPriceLimitPlus: ImageView? = null
    private var ivPriceLimitReduce: ImageView? = null

    private var llPriceConditionalLimitChangeType: LinearLayout? = null
    private var llPriceConditionalMarketChangeType: LinearLayout? = null
    private var llTriggerPriceChange: LinearLayout? = null

    private var percentBlock: PercentSlide2? = null
    private var percentSlide: CusBubbleSeekBar? = null

    private var openType: OrderType? = null
    private var priceType: PriceType? = null

    private var etTakeProfit: MeetEditTextView? = null
    private var etStopLoss: MeetEditTextView? = null

    private var tvTakeProfit: TextView? = null
    private var tvStopLoss: TextView? = null

    private var tvTpSlStatusNew: TextView? = null
    private var ivTpSLStatusNew: ImageView? = null

    private var tvTpSlAdvancedFlag: TextView? = null
    private var ivTpSlAdvancedFlag: ImageView? = null
    private var llTpSlInputParent: LinearLayout? = null
    private var vTpSlAdvancedFlag: View? = null

    private var tvMaxOpenLongFlag: TextView? = null
    private var tvMaxOpenLong: TextView? = null
    private var tvMaxOpenLongUnit: TextView? = null

    private var tvCostOpenLongFlag: TextView? = null
    private var tvCostOpenLong: TextView? = null
    private var tvCostOpenLongUnit: TextView? = null


    private var tvMaxCloseLongFlag: TextView? = null
    private var tvMaxCloseLong: TextView? = null
    private var tvMaxCloseLongUnit: TextView? = null


    private var tvMaxOpenShortFlag: TextView? = null
    private var tvMaxOpenShort: TextView? = null
    private var tvMaxOpenShortUnit: TextView? = null

    private var tvCostOpenShortFlag: TextView? = null
    private var tvCostOpenShort: TextView? = null
    private var tvCostOpenShortUnit: TextView? = null


    private var tvMaxCloseShortFlag: TextView? = null
    private var tvMaxCloseShort: TextView? = null
    private var tvMaxCloseShortUnit: TextView? = null


    internal var currentFuturesData: FuturesDataWrapper? = null


    /**
     * Exactly one of the two percent controls is shown: both are hidden first, then the slider is
     * shown in percent mode and the block otherwise.
     */
    override fun updatePercentModeUI(percentMode: Boolean) {
        percentBlock?.visibility = View.GONE
        percentSlide?.visibility = View.GONE
        if (percentMode) {
            percentSlide?.visibility = View.VISIBLE
        } else {
            percentBlock?.visibility = View.VISIBLE
        }
    }


    /**
     * Only fills the trigger field while the Conditional order type is active; for any other type
     * the tapped price is ignored here.
     */
    private fun setConditionalTriggerPriceInput(price: Double, priceScale: Int) {
        if (openType == OrderType.Conditional) {
            startAnimationAndVibrate(etTriggerPrice?.inputEditText)
            // The price is formatted to priceScale decimals before it goes into the field, so the
            // text matches the instrument's precision.
            etTriggerPrice?.setText(StringUtil.getInstance().preStatics(StringUtil.getInstance().formatDecimal(price, priceScale), priceScale))
        }
    }

    /**
     * Limit and PostOnly share the limit price field, so both accept a filled-in price; other
     * order types leave it untouched.
     */
    private fun setLimitPriceInputContent(price: Double, priceScale: Int) {
        if (openType == OrderType.Limit || openType == OrderType.PostOnly) {
            etPriceLimit?.setText(StringUtil.getInstance().preStatics(StringUtil.getInstance().formatDecimal(price, priceScale), priceScale))
            startAnimationAndVibrate(etPriceLimit?.inputEditText)
        }
    }

    /**
     * One click listener serves every price control and dispatches on the view id, so a new
     * control needs both a branch here and a setOnClickListener call below.
     */
    private fun setPriceOnClick() {
        val listener = View.OnClickListener {
            when (it.id) {
                R.id.iv_price_reduce -> {
                    if (openType == OrderType.Limit || openType == OrderType.PostOnly) {
                        currentFuturesData?.coin?.apply {
                            // Empty or non-numeric text counts as 0.0, so stepping from an empty
                            // field starts at zero.
                            val priceInput = etPriceLimit?.text?.toDoubleOrNull() ?: 0.0
                            // Steps down by one priceUnit of the current coin; with 10.5 in the
                            // field and a unit of 0.5 the result is 10.0.
                            var priceCalculate = priceInput - priceUnit()
                            // The price never goes below zero
                            if (priceCalculate < 0) {
                                priceCalculate = 0.0
                            }
                            // The clamped value is written back at the coin's priceScale, which
                            // also fires the limit-price watcher below.
                            setLimitPriceInputContent(priceCalculate, priceScale())
                        }
                    }

                }
                R.id.iv_price_plus -> {
                    if (openType == OrderType.Limit || openType == OrderType.PostOnly) {
                        currentFuturesData?.coin?.apply {
                            // Plus has no upper clamp; an empty field gives 0.0 + priceUnit, so a
                            // unit of 0.5 yields 0.5.
                            setLimitPriceInputContent((etPriceLimit?.text?.toDoubleOrNull() ?: 0.0) + priceUnit(), priceScale())
                        }
                    }

                }
                R.id.ll_price_conditional_limit_change -> {
                    showPriceTypeChangeSpinner()
                }
                R.id.ll_price_conditional_market_change -> {
                    showPriceTypeChangeSpinner()
                }
                R.id.ll_trigger_type -> {
                    showTriggerPriceTypeChangeSpinner()
                }
            }
        }
        etTriggerPrice?.setListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each edit of the trigger price refreshes the trigger price type UI so it follows the
            // typed value.
            override fun afterTextChanged(s: Editable?) {
                updateConditionalTriggerPriceTypeUI()
            }
        })
        // Focus changes restyle the trigger field background and refresh its type UI; focus gained
        // and lost are handled alike.
        etTriggerPrice?.setSelfOnFocusChangeListener(View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            updateTriggerPriceConditionalBgUI()
            updateConditionalTriggerPriceTypeUI()
        })
        ivPriceLimitReduce?.setOnClickListener(listener)
        ivPriceLimitPlus?.setOnClickListener(listener)
        llPriceConditionalLimitChangeType?.setOnClickListener(listener)
        llPriceConditionalMarketChangeType?.setOnClickListener(listener)
        llTriggerPriceChange?.setOnClickListener(listener)

        etPriceLimit?.setListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Max open, cost and max close depend on the limit price only when the price type is
            // Limit and the order is Limit or PostOnly; otherwise edits here leave those figures
            // unchanged.
            override fun afterTextChanged(s: Editable?) {
                if (priceType == PriceType.Limit && (openType == OrderType.Limit || openType == OrderType.PostOnly)) {
                    // Long and short maximums are both recalculated before cost and max close,
                    // keeping the four displays consistent with the same price.
                    calculateLongMaxOpen()
                    calculateShortMaxOpen()
                    calculateCostAndActual()
                    updateMaxCloseUI()
                }
            }

        })

        etPriceLimit?.setSelfOnFocusChangeListener { _, _ ->
            updatePriceLimitBgUI()
        }

        etPriceConditionalLimit?.setSelfOnFocusChangeListener { _, _ ->
            updateOrderPriceConditionalBgUI()
            updateConditionalPriceTypeUI()
        }

        etPriceConditionalLimit?.setListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The price type UI updates on every edit, but the size and cost figures follow this
            // field only for a Limit-priced Conditional order.
            override fun afterTextChanged(s: Editable?) {
                updateConditionalPriceTypeUI()
                if (priceType == PriceType.Limit && openType == OrderType.Conditional) {
                    calculateLongMaxOpen()
                    calculateShortMaxOpen()
                    calculateCostAndActual()
                    updateMaxCloseUI()
                }
            }

        })

    }

    /**
     * Looks up take-profit and stop-loss views under the given parent; with a null parent every
     * field becomes null and later ?. calls do nothing.
     */
    private fun findViewTPSLView(contentViewParent: View?) {
        ivTpSLStatusNew = contentViewParent?.findViewById(R.id.iv_tp_sl_status_new)
        tvTpSlStatusNew = contentViewParent?.findViewById(R.id.tv_tp_sl_flag_new)
        tvTpSlAdvancedFlag = contentViewParent?.findViewById(R.id.tv_tp_sl_advanced_new)
        ivTpSlAdvancedFlag = contentViewParent?.findViewById(R.id.iv_tp_sl_advance_arrow)
        vTpSlAdvancedFlag = contentViewParent?.findViewById(R.id.v_tp_sl_advance)

        llTpSlInputParent = contentViewParent?.findViewById(R.id.ll_tp_sl_input_parent)

        etTakeProfit = contentViewParent?.findViewById(R.id.et_tp)
        etStopLoss = contentViewParent?.findViewById(R.id.et_sl)

        tvTakeProfit = contentViewParent?.findViewById(R.id.tv_tp)
        tvStopLoss = contentViewParent?.findViewById(R.id.tv_sl)

    }


    /**
     * Binds the long and short max open, cost and max close views; a null parent leaves them all
     * null.
     */
    private fun findViewMaxAndCost(contentViewParent: View?) {
        tvMaxOpenLongFlag = contentViewParent?.findViewById(R.id.tv_max_long_flag)
        tvMaxOpenLong = contentViewParent?.findViewById(R.id.tv_max_long)
        tvMaxOpenLongUnit = contentViewParent?.findViewById(R.id.tv_max_long_unit)


        tvCostOpenLongFlag = contentViewParent?.findViewById(R.id.tv_cost_long_flag)
        tvCostOpenLong = contentViewParent?.findViewById(R.id.tv_cost_long)
        tvCostOpenLongUnit = contentViewParent?.findViewById(R.id.tv_long_cost_unit)


        tvMaxCloseLongFlag = contentViewParent?.findViewById(R.id.tv_max_close_long_flag)
        tvMaxCloseLong = contentViewParent?.findViewById(R.id.tv_max_close_long)
        tvMaxCloseLongUnit = contentViewParent?.findViewById(R.id.tv_max_close_long_unit)

        tvMaxOpenShortFlag = contentViewParent?.findViewById(R.id.tv_max_short_flag)
        tvMaxOpenShort = contentViewParent?.findViewById(R.id.tv_max_short)
        tvMaxOpenShortUnit = contentViewParent?.findViewById(R.id.tv_max_short_unit)


        tvCostOpenShortFlag = contentViewParent?.findViewById(R.id.tv_cost_short_flag)
        tvCostOpenShort = contentViewParent?.findViewById(R.id.tv_cost_short)
        tvCostOpenShortUnit = contentViewParent?.findViewById(R.id.tv_short_cost_unit)


        tvMaxCloseShortFlag = contentViewParent?.findViewById(R.id.tv_max_close_short_flag)
        tvMaxCloseShort = contentViewParent?.findViewById(R.id.tv_max_close_short)
        tvMaxCloseShortUnit = contentViewParent?.findViewById(R.id.tv_max_close_short_unit)

        // These four lookups repeat ids already bound above, so they store the same views again
        // and change nothing.
        tvMaxOpenLong = contentViewParent?.findViewById(R.id.tv_max_long)
        tvMaxOpenShort = contentViewParent?.findViewById(R.id.tv_max_short)
        tvMaxOpenLongUnit = contentViewParent?.findViewById(R.id.tv_max_long_unit)
        tvMaxOpenShortUnit = contentViewParent?.findViewById(R.id.tv_max_short_unit)

    }
}
