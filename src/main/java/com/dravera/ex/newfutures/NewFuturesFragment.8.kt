package com.dravera.ex.newfutures

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionPriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionValidTimeConfirmBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionalTriggerPriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeLimitTimeInForceConfirmBottomDialog
import com.dravera.ex.widget.percent_slide.PercentSlide2
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.ViewUtil
import com.valdanix.meet.edittext.CustomTextInput2
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.blueutil.BlueTextUtil
import kotlin.Triple

/**
 * Futures trade screen. It builds the quantity line "=long/short unit" from typed or percent
 * input, and switches price, trigger and time controls by order type.
 */
@CreatePresenter(value = NewFuturesPresenter::class)
class NewFuturesFragment :
    BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(),
    INewFuturesView {

    companion object {
        //精度
        const val marginScale = 4
    }

    private var changeConditionValidTimeDialog: FuturesChangeConditionValidTimeConfirmBottomDialog? = null
    private var changeLimitTimeInForceDialog: FuturesChangeLimitTimeInForceConfirmBottomDialog? = null
    private var currentMaxLongClose: Double = 0.0
    private var currentMaxShortClose: Double = 0.0
    private var etQtyInput: CustomTextInput2? = null
    private var ibTimeInForce: ImageView? = null
    private var ivValidTime: ImageView? = null
    private var llPriceConditionalLimit: LinearLayout? = null
    private var llPriceConditionalMarket: LinearLayout? = null
    private var llPriceLimit: LinearLayout? = null
    private var llQtyPercentParent: LinearLayout? = null
    private var llTriggerPrice: LinearLayout? = null
    private var longMarginLeverage: MarginLeverageData? = null
    private var maxOpenLongContValue: Double = 0.0
    private var maxOpenShortContValue: Double = 0.0
    private var percentBlock: PercentSlide2? = null
    private var percentSlide: CusBubbleSeekBar? = null
    private var shortMarginLeverage: MarginLeverageData? = null
    private var spPriceChange: FuturesChangeConditionPriceTypeDialog? = null
    private var spTriggerPriceChange: FuturesChangeConditionalTriggerPriceTypeDialog? = null
    private var tvEntrustPriceType: TextView? = null
    private var tvPriceMarket: TextView? = null
    private var tvQtyValue: TextView? = null
    private var tvTimeInForce: TextView? = null
    private var tvTimeInForceFlag: TextView? = null
    private var tvTriggerPriceChange: TextView? = null
    private var tvValidTime: TextView? = null
    private var tvValidTimeFlag: TextView? = null
    private var vTimeInForceClick: View? = null
    private var vValidTimeClick: View? = null

    private lateinit var tradeType: OperationType

    var currentFuturesData: FuturesDataWrapper? = null

    private lateinit var openType: OrderType
    private lateinit var priceType: PriceType
    private lateinit var triggerPriceType: TriggerPriceType
    private lateinit var limitTimeType: LimitTimeType
    lateinit var conditionalTimeType: ConditionalTimeType
    private lateinit var numtype: NumType
    private lateinit var numInputType: NumInputType

    private var upColor: Int = 0
    private var downColor: Int = 0

    private fun updateQtyContent() {
        // With typed input, the line shows the other unit. Quote, QuoteByCost and Base inputs are
        // shown as contracts, and a contract input is shown as Base.
        var showType = when (numtype) {
            NumType.Quote, NumType.QuoteByCost, NumType.Base -> NumType.Cont
            NumType.Cont -> NumType.Base
        }
        // In percent mode nothing is typed, so the line shows the selected unit itself.
        if (numInputType != NumInputType.Input) {
            showType = numtype
        }

        // faceValue falls back to 0 when no instrument is loaded, which makes unit conversions
        // that depend on it yield 0.
        var faceValue = currentFuturesData?.coin?.faceValue() ?: 0.0

        val lab =
            showType.getShowLab(coin = currentFuturesData?.coin, context = requireContext())

        val defaultTextColor =
            ContextCompat.getColor(requireContext(), com.dravera.ex.R.color.bic_light_grey_color)
        var longPrimaryColor = defaultTextColor
        var shortPrimaryColor = defaultTextColor
        // Closing a long is a sell, so the close side swaps the up and down colours against the
        // open side.
        when (tradeType) {
            OperationType.Open -> {
                longPrimaryColor = upColor
                shortPrimaryColor = downColor
            }
            OperationType.Close -> {
                longPrimaryColor = downColor
                shortPrimaryColor = upColor
            }
        }

        var longCont: Double = 0.0
        var shortCont: Double = 0.0

        when (numInputType) {
            NumInputType.Input -> {
                when (tradeType) {
                    OperationType.Open -> {
                        // A cost amount depends on leverage and maintenance margin rate, so it
                        // needs calCont instead of a plain unit conversion. If a side has no
                        // margin leverage data, that side stays 0.
                        if (numtype == NumType.QuoteByCost) {
                            // When numtype is QuoteByCost with typed input, showType is always
                            // Cont, so this check always passes.
                            if (showType == NumType.Cont) {
                                currentFuturesData?.let { data ->
                                    data.coin?.let { instrument ->
                                        longMarginLeverage?.let {
                                            longCont = FuturesUtil.calCont(
                                                getCurrentPriceNew(OpenType.Long),
                                                getQtyInputContentValue(),
                                                it.leverage,
                                                it.mmr,
                                                instrument,
                                                OpenType.Long,
                                            )
                                        }
                                        shortMarginLeverage?.let {
                                            shortCont = FuturesUtil.calCont(
                                                getCurrentPriceNew(OpenType.Short),
                                                getQtyInputContentValue(),
                                                it.leverage,
                                                it.mmr,
                                                instrument,
                                                OpenType.Short,
                                            )
                                        }
                                    }
                                }
                            }
                        } else {
                            longCont = FuturesUtil.getQtyAmount(
                                numtype,
                                showType,
                                faceValue,
                                getCurrentPriceNew(OpenType.Long),
                                getQtyInputContentValue(),
                            )
                            shortCont = FuturesUtil.getQtyAmount(
                                numtype,
                                showType,
                                faceValue,
                                getCurrentPriceNew(OpenType.Short),
                                getQtyInputContentValue(),
                            )
                        }

                    }
                    OperationType.Close -> {
                        // On close, no new margin is posted, so a cost input is converted as a
                        // plain quote amount. Both sides use the same close price.
                        val useType = if (numtype == NumType.QuoteByCost) NumType.Quote else numtype
                        longCont = FuturesUtil.getQtyAmount(
                            useType,
                            showType,
                            faceValue,
                            getCloseCalculatePrice(),
                            getQtyInputContentValue(),
                        )
                        shortCont = FuturesUtil.getQtyAmount(
                            useType,
                            showType,
                            faceValue,
                            getCloseCalculatePrice(),
                            getQtyInputContentValue(),
                        )
                    }
                }
            }
            NumInputType.Percent -> {
                // The percent comes from either the slider or the block picker, depending on the
                // current mode. It is an integer from 0 to 100.
                val percent = if (currentPercentModeIsSlide()) {
                    percentSlide?.progress ?: 0
                } else {
                    percentBlock?.currentPercent?.toInt() ?: 0
                }
                when (tradeType) {
                    OperationType.Open -> {
                        // The maxima are rounded to contract precision first. The percent result
                        // is rounded again, so the shown quantity is always a valid contract step.
                        // For example, 50% of 7 contracts with a whole-contract step gives 3.5,
                        // which is then rounded by dealQtyValue3.
                        val maxLongCont = FuturesUtil.dealQtyValue3(
                            maxOpenLongContValue, NumType.Cont, currentFuturesData?.coin
                        )
                        val maxShortCont = FuturesUtil.dealQtyValue3(
                            maxOpenShortContValue, NumType.Cont, currentFuturesData?.coin
                        )
                        val longContQty = FuturesUtil.dealQtyValue3(
                            maxLongCont * percent.toDouble() / 100, NumType.Cont, currentFuturesData?.coin
                        )
                        val shortContQty = FuturesUtil.dealQtyValue3(
                            maxShortCont * percent.toDouble() / 100, NumType.Cont, currentFuturesData?.coin
                        )
                        // In percent mode showType equals numtype, so for QuoteByCost this
                        // converts the contract share back into cost using each side's leverage
                        // and maintenance margin rate.
                        if (numtype == NumType.QuoteByCost) {
                            if (showType == NumType.QuoteByCost) {
                                currentFuturesData?.let { data ->
                                    data.coin?.let { instrument ->
                                        longMarginLeverage?.let {
                                            longCont = FuturesUtil.calCost(
                                                getCurrentPriceNew(OpenType.Long),
                                                longContQty,
                                                it.leverage,
                                                it.mmr,
                                                instrument,
                                                OpenType.Long,
                                            )
                                        }
                                        shortMarginLeverage?.let {
                                            shortCont = FuturesUtil.calCost(
                                                getCurrentPriceNew(OpenType.Short),
                                                shortContQty,
                                                it.leverage,
                                                it.mmr,
                                                instrument,
                                                OpenType.Short,
                                            )
                                        }
                                    }
                                }
                            }
                        } else {
                            // Percent quantities are always in contracts at this point, so they
                            // are converted from Cont into the displayed unit.
                            longCont = FuturesUtil.getQtyAmount(
                                NumType.Cont,
                                showType,
                                faceValue,
                                getCurrentPriceNew(OpenType.Long),
                                longContQty,
                            )
                            shortCont = FuturesUtil.getQtyAmount(
                                NumType.Cont,
                                showType,
                                faceValue,
                                getCurrentPriceNew(OpenType.Short),
                                shortContQty,
                            )
                        }
                    }
                    OperationType.Close -> {
                        // Close maxima come from the position sizes held in currentMaxLongClose
                        // and currentMaxShortClose, not from the open limits.
                        var maxLongCont = FuturesUtil.dealQtyValue3(
                            currentMaxLongClose, NumType.Cont, currentFuturesData?.coin
                        )
                        var maxShortCont = FuturesUtil.dealQtyValue3(
                            currentMaxShortClose, NumType.Cont, currentFuturesData?.coin
                        )

                        maxLongCont = FuturesUtil.dealQtyValue3(
                            maxLongCont * percent.toDouble() / 100, NumType.Cont, currentFuturesData?.coin
                        )
                        maxShortCont = FuturesUtil.dealQtyValue3(
                            maxShortCont * percent.toDouble() / 100, NumType.Cont, currentFuturesData?.coin
                        )

                        // A cost unit has no meaning when closing, so it is displayed as quote.
                        val useType = if (numtype == NumType.QuoteByCost) NumType.Quote else numtype
                        longCont = FuturesUtil.getQtyAmount(
                            NumType.Cont,
                            useType,
                            faceValue,
                            getCloseCalculatePrice(),
                            maxLongCont,
                        )
                        shortCont = FuturesUtil.getQtyAmount(
                            NumType.Cont,
                            useType,
                            faceValue,
                            getCloseCalculatePrice(),
                            maxShortCont,
                        )
                    }
                }
            }
        }

        // Final rounding follows the displayed unit, so the text and the colour spans use
        // identical strings.
        var showLongCont = FuturesUtil.dealQtyValue(longCont, showType, currentFuturesData?.coin)
        var showShortCont = FuturesUtil.dealQtyValue(shortCont, showType, currentFuturesData?.coin)

        val result = StringUtil.instance.plus("=", showLongCont, "/", showShortCont, " ", lab)
        val contentStringInputList = ArrayList<Triple<Int, Int, Int>>()
        // Each colour span is a (start, end, colour) range into result. With "=12/8 Cont", the
        // long value covers 1..3 and the slash 3..4. Searching from the "=" finds the long value
        // first, so equal long and short strings still map to the first one.
        val firstIndex = result.indexOf(showLongCont)
        var secondIndex = result.indexOf("/")
        // The short value is located as "/" plus its text. Adding 1 skips the slash, so for "=12/8
        // Cont" the short span is 4..5.
        var plusIndex = result.indexOf("/${showShortCont}")
        contentStringInputList.add(
            Triple(
                firstIndex,
                firstIndex + showLongCont.length,
                longPrimaryColor
            )
        )
        contentStringInputList.add(Triple(secondIndex, secondIndex + 1, defaultTextColor))
        contentStringInputList.add(
            Triple(plusIndex + 1, plusIndex + 1 + showShortCont.length, shortPrimaryColor)
        )
        // The text view is updated on the UI thread, so this method can also be reached from
        // non-main callbacks.
        requireActivity().runOnUiThread {
            BlueTextUtil.instance.setTextViewColors2(tvQtyValue, contentStringInputList, result)
        }
    }

    private fun updateQtyValueUnit() {
        updateQtyContent()
    }

    /******************************ui******************************/

    private fun updateNumberInputTypeUI() {
        // The quantity line is refreshed before switching views, so it matches the new input mode
        // as soon as the view is shown.
        updateQtyContent()
        // Both input views are hidden first, so exactly one of them is visible after the switch.
        llQtyPercentParent?.visibility = View.GONE
        etQtyInput?.visibility = View.GONE
        when (numInputType) {
            NumInputType.Input -> {
                etQtyInput?.visibility = View.VISIBLE
            }
            NumInputType.Percent -> {
                llQtyPercentParent?.visibility = View.VISIBLE
            }
        }
        updateQtyUnitUI()
    }


    private fun updateTriggerPriceTypeUI() {
        tvTriggerPriceChange?.text = getString(triggerPriceType.showSimplenessTextRes)
    }

    private fun updateOpenType() {
        tvEntrustPriceType?.text = getString(openType.showRes)
        // Every price and time view is hidden first, then the branch below shows only the views
        // for the current order type. This keeps stale views from a previous type from staying on
        // screen.
        llPriceLimit?.visibility = View.GONE
        tvPriceMarket?.visibility = View.GONE
        llPriceConditionalLimit?.visibility = View.GONE
        llPriceConditionalMarket?.visibility = View.GONE
        llTriggerPrice?.visibility = View.GONE

        ViewUtil.setViewVisibility(
            View.GONE,
            tvValidTimeFlag,
            tvValidTime,
            ivValidTime,
            vValidTimeClick,
        )
        ViewUtil.setViewVisibility(
            View.GONE,
            tvTimeInForceFlag,
            tvTimeInForce,
            ibTimeInForce,
            vTimeInForceClick,
        )

        when (openType) {
            OrderType.Limit -> {
                llPriceLimit?.visibility = View.VISIBLE
                ViewUtil.setViewVisibility(
                    View.VISIBLE,
                    tvTimeInForceFlag,
                    tvTimeInForce,
                    ibTimeInForce,
                    vTimeInForceClick,
                )
                // Selecting Limit always resets time in force to GTC and syncs the dialog
                // selection, so the dialog and label agree.
                priceType = PriceType.Limit
                limitTimeType = LimitTimeType.GTC
                changeLimitTimeInForceDialog?.changeCurrentSelect(limitTimeType)
                updateLimitTimeInForceUI()
            }

            // Post only uses a limit price but has no time-in-force control, so those views stay
            // hidden.
            OrderType.PostOnly -> {
                llPriceLimit?.visibility = View.VISIBLE
                priceType = PriceType.Limit
            }

            OrderType.Market -> {
                tvPriceMarket?.visibility = View.VISIBLE
                priceType = PriceType.Market
            }

            // Conditional orders reset to a limit price, the NewPrice trigger and the Long
            // validity. Both selection dialogs are synced to these defaults.
            OrderType.Conditional -> {
                priceType = PriceType.Limit
                llTriggerPrice?.visibility = View.VISIBLE
                ViewUtil.setViewVisibility(
                    View.VISIBLE,
                    tvValidTimeFlag,
                    tvValidTime,
                    ivValidTime,
                    vValidTimeClick,
                )
                triggerPriceType = TriggerPriceType.NewPrice
                // This must run after priceType is set above. It depends on openType already being
                // Conditional.
                updatePriceTypeUI()
                updateTriggerPriceTypeUI()
                conditionalTimeType = ConditionalTimeType.Long
                changeConditionValidTimeDialog?.changeCurrentSelect(conditionalTimeType)
                updateConditionalValidTimeUI()
                spPriceChange?.changeSelect(priceType)
                spTriggerPriceChange?.changeSelect(triggerPriceType)
            }

        }
    }

    private fun updatePriceTypeUI() {
        llPriceConditionalLimit?.visibility = View.GONE
        llPriceConditionalMarket?.visibility = View.GONE
        // The conditional limit and market price rows apply only to conditional orders. Other
        // types leave both hidden.
        if (openType == OrderType.Conditional) {
            if (priceType == PriceType.Limit) {
                llPriceConditionalLimit?.visibility = View.VISIBLE
            } else {
                llPriceConditionalMarket?.visibility = View.VISIBLE
            }
        }
    }
}
