/*
 * Runs a bottom confirm dialog that adds margin to, or removes margin from, one futures position.
 * getConfirmCustomLayout wires the views once; show() then loads a position, caches the balance
 * and its unrealized loss, and resets the dialog to the add direction. The amount input and the
 * percent seek bar drive each other, and the progressIsUpdating and inputIsUpdating flags stop
 * each update from bouncing back. Every amount change also recomputes the estimated liquidation
 * price for isolated positions. Outside events refresh the maximum or close the dialog, and
 * confirm hands a positive amount plus the direction to the listener.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.list.positions.PositionChangeType
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.view.bic.FunInputView2
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMarginAdjustmentHistoryDialog.AdjustDirection
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.edittext.MeetInputType
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import kotlin.math.abs

/**
 * 调整保证金 dialog
 */
class FuturesAdjustMarginDialog(
    private val adjustMarginContext: Context, private val adjustMarginListener: AdjustMarginListener
) : CustomConfirmBottomDialog(adjustMarginContext, adjustMarginListener) {

    /**
     * Position being adjusted; null until show() runs, and confirm refuses to act while it is
     * null.
     */
    private var currentPositionData: PositionShowData? = null
    private var currentMarginLeverageData: MarginLeverageData? = null
    private var currentFuturesData: FuturesDataWrapper? = null
    /**
     * Cached balance used as the maximum in the add direction; refreshed by show() and by the
     * asset and position change callbacks.
     */
    private var currentAvailable: Double = 0.0
    /**
     * Size of the position's unrealized loss as a positive number, or 0 when the position is in
     * profit; it lowers how much margin can be removed.
     */
    private var currentLoss: Double = 0.0
    /**
     * Starts as ADD and is set back to ADD on dismiss, so each showing opens on the add tab.
     */
    private var currentDirection: AdjustDirection = AdjustDirection.ADD

    private var clInfo: ConstraintLayout? = null
    private var etMargin: FunInputView2? = null
    private var rgAdjustType: RadioGroup? = null
    private var rbAddMargin: RadioButton? = null
    private var rbReduceMargin: RadioButton? = null
    private var tvPositionSymbol: TextView? = null
    private var tvPositionPerpetualFlag: TextView? = null
    private var tvPositionMarginMode: TextView? = null
    private var tvOpenType: TextView? = null

    private var cbsAmount: CusBubbleSeekBar? = null
    private var rlPercentSlide: RelativeLayout? = null
    private var tvPercentSlide: TextView? = null
    private var tvMaxFlag: TextView? = null
    private var tvCurrentlyMargin: TextView? = null
    private var tvCurrentlyMarginUnit: TextView? = null
    private var tvMax: TextView? = null
    private var tvMaxUnit: TextView? = null
    private var tvEstLiqPrice: TextView? = null
    private var tvEstLiqPriceUnit: TextView? = null
    private var tvEstLiqPriceFlag: TextView? = null
    private var tvMarginFlag: TextView? = null

    override fun getConfirmCustomLayout(): View {
        val customLayoutView = LayoutInflater.from(adjustMarginContext)
            .inflate(R.layout.dialog_futures_adjust_margin, null)
        clInfo = customLayoutView.findViewById(R.id.cl_info)
        etMargin = customLayoutView.findViewById(R.id.et_qty)
        rgAdjustType = customLayoutView.findViewById(R.id.rg_adjust_type)
        rbAddMargin = customLayoutView.findViewById(R.id.rb_add_margin)
        rbReduceMargin = customLayoutView.findViewById(R.id.rb_reduce_margin)
        tvPositionSymbol = customLayoutView.findViewById(R.id.tv_symbol)
        tvPositionPerpetualFlag = customLayoutView.findViewById(R.id.tv_perpetual)
        tvOpenType = customLayoutView.findViewById(R.id.tv_trade_open_type)
        tvPositionMarginMode = customLayoutView.findViewById(R.id.tv_trade_mode)
        cbsAmount = customLayoutView.findViewById(R.id.cbs_adjust_margin)
        rlPercentSlide = customLayoutView.findViewById(R.id.rl_percent_slide_helper)
        tvPercentSlide = customLayoutView.findViewById(R.id.tv_percent_slide_helper)
        tvMaxFlag = customLayoutView.findViewById(R.id.tv_max_adjust_flag)
        tvCurrentlyMargin = customLayoutView.findViewById(R.id.tv_current_margin)
        tvCurrentlyMarginUnit = customLayoutView.findViewById(R.id.tv_current_margin_unit)
        tvMaxUnit = customLayoutView.findViewById(R.id.tv_max_adjust_unit)
        tvEstLiqPriceUnit = customLayoutView.findViewById(R.id.tv_est_liq_after_unit)
        tvEstLiqPriceFlag = customLayoutView.findViewById(R.id.tv_est_liq_after_flag)
        tvMarginFlag = customLayoutView.findViewById(R.id.tv_current_margin_flag)
        tvEstLiqPrice = customLayoutView.findViewById(R.id.tv_est_liq_after)
        tvMax = customLayoutView.findViewById(R.id.tv_max_adjust)

        // Four decimals matches the precision used by every formatted amount this dialog writes
        // into the input.
        etMargin?.setInputType(MeetInputType.Number)
        etMargin?.setPrecisionLimit(4)
        // The label next to the maximum opens an explanation whose title and text depend on the
        // direction; any other direction maps to null and nothing is shown.
        tvMaxFlag?.setOnClickListener {
            val typeAndTypeTips = when (currentDirection) {
                AdjustDirection.ADD -> {
                    Pair(
                        R.string.key_futures_max_addable, R.string.key_futures_max_addable_tips
                    )
                }
                AdjustDirection.SUB -> {
                    Pair(
                        R.string.key_futures_max_removable,
                        R.string.key_futures_max_removable_tips
                    )

                }
                else -> {
                    null
                }
            }
            typeAndTypeTips?.let { (type, typeTips) ->
                adjustMarginListener.showBicDialog(type, typeTips)
            }
        }
        // Only the two known buttons change direction, and every change clears the input and
        // slider and recomputes the maximum.
        rgAdjustType?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_add_margin -> AdjustDirection.ADD
                R.id.rb_reduce_margin -> AdjustDirection.SUB
                else -> null
            }?.let {
                currentDirection = it
                updateAdjustDirection()
            }
        }

        // The input's action button fills in the maximum: the listener's live balance when adding,
        // or the removable margin when reducing.
        etMargin?.setFunClickListener {
            when (currentDirection) {
                AdjustDirection.ADD -> {
                    etMargin?.setEditTextContent(
                        StringUtil.getInstance()
                            .formatDecimalToStringRemoveScientific(
                                adjustMarginListener.getAvailableBalance(), 4
                            )
                    )
                }

                AdjustDirection.SUB -> {
                    currentPositionData?.let { positionData ->
                        var maxReduce = positionData.originData.im - positionData.originData.oim
                        maxReduce -= currentLoss
                        maxReduce = maxOf(0.0, maxReduce)
                        etMargin?.setEditTextContent(
                            StringUtil.getInstance()
                                .formatDecimalToStringRemoveScientific(
                                    maxReduce, 4
                                )
                        )
                    }
                }

                else -> {
                    adjustMarginListener.showToast(adjustMarginContext.getString(R.string.error))
                }
            }
        }

        // The percent bubble is only shown while the finger is on the bar, so it hides on release.
        cbsAmount?.setOnProgressTouchListener { touching ->
            if (!touching) {
                rlPercentSlide?.visibility = View.GONE
            }
        }
        cbsAmount?.setOnProgressChangedListener(object :
            CusBubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(
                bubbleSeekBar: CusBubbleSeekBar, progress: Int, progressFloat: Float
            ) {
                val seekBarContent = "$progress%"
                tvPercentSlide?.text = seekBarContent
                // Both posts let the parent and the label measure after the new text is set, so
                // the widths used below are current.
                rlPercentSlide?.post {
                    val slideParentWidth = rlPercentSlide?.width ?: 0
                    tvPercentSlide?.post {
                        if (cbsAmount?.currentSelfIsTouch == true) {
                            rlPercentSlide?.visibility = View.VISIBLE
                        }

                        val calculatedWidth = tvPercentSlide?.width ?: 0
                        // The bubble is centred on the thumb and kept inside the parent. With
                        // parent 300, label 40 and 50%, it moves 150 - 20 = 130; at 5% the value
                        // 15 - 20 = -5 is clamped to 0, and the limit on the right is 260.
                        val availableSpace = slideParentWidth.toFloat() - calculatedWidth.toFloat()
                        val threshold = slideParentWidth.toFloat() * (progressFloat / 100)
                        var translation = threshold - (calculatedWidth.toFloat() / 2)
                        if (translation < 0f) {
                            translation = 0f
                        }
                        if (translation > availableSpace) {
                            translation = availableSpace
                        }
                        tvPercentSlide?.translationX = translation
                    }
                }

                // When the bar was moved from code to follow the input, the input is not rewritten
                // from the bar.
                if (progressIsUpdating) return

                onSlideBarChange(progress)
            }

            override fun getProgressOnActionUp(
                bubbleSeekBar: CusBubbleSeekBar, progress: Int, progressFloat: Float
            ) {
                // ignore
            }

            override fun getProgressOnFinally(
                bubbleSeekBar: CusBubbleSeekBar, progress: Int, progressFloat: Float
            ) {
                // ignore
            }

        })

        // Typing updates the liquidation preview first, then moves the bar unless the text came
        // from the bar itself.
        etMargin?.setOnInputChangeListener(object : MeetBaseInputView.OnInputChange {
            override fun onChange(content: String) {
                val max = content.toDoubleOrNull() ?: 0.0
                onAmountContentChange(max)
                if (inputIsUpdating) return

                val maxValue = getMaxValue()

                progressIsUpdating = true
                // Progress is the share of the maximum; input 25 with a maximum of 100 gives 25,
                // and a maximum of 0 or less gives 0 so there is no division by zero.
                val progress = if (maxValue <= 0) {
                    0.0f
                } else {
                    (max / maxValue) * 100
                }
                cbsAmount?.setProgress(progress.toFloat())
                progressIsUpdating = false
            }

        })

        // Gives the percent bubble a filled background with 2dp rounded corners.
        ShapeUtil.getInstance().setFillViewRadio(
            adjustMarginContext,
            tvPercentSlide,
            R.color.bic_color,
            ScreenUtil.dpToPx(adjustMarginContext, 2f)
        )

        return customLayoutView
    }

    /**
     * Set while the bar is moved from code; read by the bar's listener to skip writing back into
     * the input.
     */
    private var progressIsUpdating = false
    /**
     * Set while the input is filled from the bar; read by the input's listener to skip moving the
     * bar again.
     */
    private var inputIsUpdating = false

    // SeekBar 变动时，等比变动输入框数值
    private fun onSlideBarChange(progress: Int) {
        // The flag is only in effect while setEditTextContent runs, so it covers the input
        // listener only if that listener fires during the call.
        inputIsUpdating = true
        etMargin?.setEditTextContent(
            StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                (progress.toDouble() / 100) * when (currentDirection) {
                    AdjustDirection.ADD -> {
                        adjustMarginListener.getAvailableBalance()
                    }

                    AdjustDirection.SUB -> {
                        currentPositionData?.let { positionData ->
                            var maxReduce =
                                positionData.originData.im - positionData.originData.oim - currentLoss
                            maxReduce = maxOf(0.0, maxReduce)
                            maxReduce
                        }?.let {
                            it
                        } ?: 0.0
                    }

                    else -> {
                        0.0
                    }
                }, 4
            )
        )
        inputIsUpdating = false
    }

    /**
     * Turns the typed amount into a signed change to the position's margin and shows the estimated
     * liquidation price after that change.
     */
    private fun onAmountContentChange(inputAmount: Double) {
        var amount = 0.0
        currentPositionData?.let { positionData ->

            amount = when (currentDirection) {
                // Removing margin counts as negative, so removing 30 from im 100 passes 70 as the
                // new initial margin.
                AdjustDirection.ADD -> inputAmount

                AdjustDirection.SUB -> -inputAmount
                else -> 0.0
            }

            // A preview is only computed for isolated positions that have coin data and margin
            // leverage data; otherwise the label keeps its previous text.
            currentFuturesData?.coin?.let { coin ->
                if (positionData.originData.marginMode == MarginMode.Isolated) {
                    currentMarginLeverageData?.let { lvg ->
                        val estLiq = FuturesUtil.calculateIsolatedLiqPrice(
                            im = positionData.originData.im + amount,
                            coin = coin,
                            count = positionData.originData.totalVol,
                            price = positionData.originData.holdAvgPrice,
                            openType = positionData.originData.openType_2,
                            mmr = lvg.currentMmr
                        )

                        // Uses the coin's price precision, or 4 decimals when there is none.
                        val scale = currentFuturesData?.coin?.priceScale() ?: 4

                        tvEstLiqPrice?.text = StringUtil.getInstance()
                            .formatDecimalToString(estLiq, scale)

                    }
                }
            }
        }
    }

    override fun getTitleStr(): String {
        return context.getString(R.string.key_futures_adjust_Margin)
    }

    /**
     * Putting the direction back to ADD means the next show() refreshes its labels for adding.
     */
    override fun onDialogDismiss() {
        super.onDialogDismiss()
        currentDirection = AdjustDirection.ADD
    }

    fun show(
        data: PositionShowData,
        symbol: FuturesDataWrapper?,
        marginLvg: MarginLeverageData
    ) {
        // Position data is stored after the base dialog is shown, so the fields read below belong
        // to this showing.
        super.show()
        this.currentPositionData = data
        tvPositionSymbol?.text = data.originData.showSymbol

        val mode: MarginMode = data.originData.marginMode
        val type: OpenType = data.originData.openType_2
        val openTypeFlagColor = ContextCompat.getColor(adjustMarginContext, type.flagColor)
        val openTypeBgColor = ContextCompat.getColor(adjustMarginContext, type.bgColor)
        tvOpenType?.setTextColor(openTypeFlagColor)
        tvOpenType?.setBackgroundColor(openTypeBgColor)
        tvOpenType?.setText(type.textRes)
        // Builds the mode label as the mode's text, a space, the leverage and "X", for example
        // "<mode> 10X", using the same colours as the open type badge.
        tvPositionMarginMode?.text = StringUtil.getInstance()
            .plus(
                adjustMarginContext.getString(mode.showRes),
                " ",
                data.originData.leverage.toString(),
                "X"
            )
        tvPositionMarginMode?.setTextColor(openTypeFlagColor)
        tvPositionMarginMode?.setBackgroundColor(openTypeBgColor)

        // Only a negative PnL counts as a loss: -15 gives 15, and +10 gives 0.
        currentLoss = if (data.pnlValue < 0) {
            abs(data.pnlValue)
        } else {
            0.0
        }
        currentMarginLeverageData = marginLvg
        currentFuturesData = symbol
        // The quote currency labels the maximum, the current margin, the liquidation price and the
        // input hint; it is an empty string when symbol data is missing.
        val quote: String = symbol?.coin?.quote() ?: ""
        tvMaxUnit?.text = quote
        tvCurrentlyMarginUnit?.text = quote
        tvEstLiqPriceUnit?.text = quote
        etMargin?.setHint(
            adjustMarginContext.getString(R.string.key_futures_history_transaction_history_amount)
                    + " " + StringUtil.getInstance().addParenthesis(quote)
        )
        tvCurrentlyMargin?.text = StringUtil.getInstance()
            .formatDecimalToString(data.originData.im, 4)
        // The balance is read before the labels are refreshed, so the maximum shown and the
        // input's limit are this showing's, not the last one's (0 on the first showing).
        currentAvailable = adjustMarginListener.getAvailableBalance()
        // Refreshes the labels and the maximum for the current direction, which is ADD after any
        // dismiss; checking the add button afterwards only calls the radio listener if the checked
        // button changes.
        updateAdjustDirection()
        rbAddMargin?.isChecked = true
        rbReduceMargin?.isChecked = false
    }

    /**
     * Maximum for the current direction: the cached balance when adding, or im minus oim minus the
     * loss, floored at 0, when removing; it is 0 when there is no position.
     */
    private fun getMaxValue(): Double = when (currentDirection) {
        AdjustDirection.ADD -> {
            currentAvailable
        }
        AdjustDirection.SUB -> {
            currentPositionData?.let { positionData ->
                var maxReduce =
                    (positionData.originData?.im ?: 0.0) - (positionData.originData?.oim ?: 0.0)
                maxReduce -= currentLoss
                maxReduce = maxOf(0.0, maxReduce)
                maxReduce
            }?.let {
                it
            } ?: 0.0
        }
        else -> {
            0.0
        }
    }

    /**
     * Changing direction clears any amount entered for the other direction, because the two
     * maximums differ.
     */
    private fun updateAdjustDirection() {
        etMargin?.setEditTextContent("")
        cbsAmount?.setProgress(0f)

        tvMaxFlag?.text = adjustMarginContext.getString(currentDirection.getMaxShowTextStrRes())
        tvEstLiqPriceFlag?.text =
            adjustMarginContext.getString(currentDirection.getAdjustAfterFlagStrRes())

        setMaxUI()
    }

    /**
     * Rejects a missing position, or an amount that is empty, not a number, or not above 0, with a
     * toast; otherwise it passes the positive amount and the direction.
     */
    override fun getConfirmClick() {
        if (currentPositionData == null) {
            adjustMarginListener.showToast(adjustMarginContext.getString(R.string.error))
            return
        }
        val amount = etMargin?.getContent()?.toDoubleOrNull() ?: 0.0
        if (amount <= 0) {
            adjustMarginListener.showToast(adjustMarginContext.getString(R.string.key_spot_adjust_order_enter_amount))
            return
        }
        adjustMarginListener.onAdjust(currentPositionData!!.originData, amount, currentDirection)
    }

    /**
     * Reapplies text colours, backgrounds and radio button styling for the light or dark theme;
     * both radio buttons get the same selected-state drawable and colours.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        etMargin?.setTheme(isLight)
        cbsAmount?.setTheme(isLight)
        val textColor = ContextCompat.getColor(
            adjustMarginContext,
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        TextViewUtil.getInstance().setTextColor2(
            textColor,
            tvCurrentlyMargin,
            tvPositionSymbol,
            tvPositionPerpetualFlag,
            tvMax,
            tvEstLiqPrice,
            tvMaxUnit,
            tvCurrentlyMarginUnit,
            tvEstLiqPriceUnit
        )

        val radius = com.ice.work.lib.utils.ScreenUtil.dip2px(adjustMarginContext, 6f)
        ShapeUtil.getInstance().setFillViewRadio(
            adjustMarginContext, clInfo,
            if (isLight) R.color.bic_btn_dis_enable_bg_color_dark else R.color.bic_btn_dis_enable_bg_color_light,
            null,
            radius
        )
        ShapeUtil.getInstance().setFillViewRadio(
            adjustMarginContext, rgAdjustType,
            if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark,
            null,
            radius
        )

        val radioSelectBgDrawable = ShapeUtil.getInstance().getFillViewRadio(
            adjustMarginContext,
            if (isLight) R.color.radio_select_bg_color_light else R.color.radio_select_bg_color_dark,
            null,
            radius
        )
        val unselectTextColor = ContextCompat.getColor(adjustMarginContext, R.color.new_gray)

        rbAddMargin?.let { rb ->
            BgColorUtil.setRadioButtonColor(rb, textColor, unselectTextColor)
            BgColorUtil.setRadioButtonDrawable(rb, radioSelectBgDrawable, null)
        }
        rbReduceMargin?.let { rb ->
            BgColorUtil.setRadioButtonColor(rb, textColor, unselectTextColor)
            BgColorUtil.setRadioButtonDrawable(rb, radioSelectBgDrawable, null)
        }

    }

    /**
     * Implemented by the host: it supplies the available balance, carries out the adjustment, and
     * shows explanation dialogs by string resource. The amount given to onAdjust is above 0, and
     * the direction carries the sign.
     */
    interface AdjustMarginListener : ShowToastListener {
        fun getAvailableBalance(): Double

        fun onAdjust(
            positionData: PositionsData,
            amount: Double,
            currentDirection: AdjustDirection
        )

        fun showBicDialog(
            @StringRes dialogTitle: Int,
            @StringRes dialogContent: Int
        )
    }

    /**
     * Dismisses the dialog if it is showing the position that was passed in, as judged by
     * isSamePosition.
     */
    fun closeCheck(positionData: PositionsData) {
        currentPositionData?.originData?.let { originData ->
            if (originData.isSamePosition(positionData)) {
                if (isShowing) {
                    dismiss()
                }
            }
        }

    }

    /**
     * The balance is cached on every call while the dialog is showing, but the display is
     * refreshed only in the add direction, the only direction whose maximum comes from the
     * balance.
     */
    fun onFuturesAssetChange() {
        if (isShowing) {
            currentAvailable = adjustMarginListener.getAvailableBalance()
            if (currentDirection == AdjustDirection.ADD) {
                update()
            }
        }
    }

    // 仓位变动自减/增 的处理
    fun onPositionChange(type: PositionChangeType) {
        if (isShowing) {
            currentAvailable = adjustMarginListener.getAvailableBalance()
            update()
        }
    }

    /**
     * Keeps the slider's percentage and rescales the input to the new maximum; for example 40% of
     * 250 gives 100.
     */
    private fun update() {
        setMaxUI()

        var maxValue = getMaxValue()
        ThreadUtils.runOnUIThread {
            val percent = cbsAmount?.getProgressFloat() ?: 0.0f
            val v = (percent / 100F) * maxValue

            // The input is left alone while it has focus, so text the user is typing is not
            // overwritten.
            if (etMargin?.getCurrentInputHasFocus() != true) {
                etMargin?.setEditTextContent(
                    StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                        v, 4
                    )
                )
            }
        }
    }

    /**
     * The maximum is computed on the calling thread, then applied as the input's upper limit and
     * as the displayed maximum on the UI thread.
     */
    private fun setMaxUI() {
        var maxValue = getMaxValue()
        ThreadUtils.runOnUIThread {
            etMargin?.setMaxLimit(maxValue)
            tvMax?.text = StringUtil.getInstance().formatDecimalToString(maxValue, 4)
        }
    }
}
