/*
 * Shows a bottom sheet where the user picks cross or isolated margin and a leverage for one side
 * (long or short) of one futures contract, and sees how much can be opened at that leverage.
 * showChangeDialog validates its inputs, stores the symbol, side and contract, and sets up the
 * radio group, the seek bar range and the title. The plus and minus buttons and the seek bar then
 * send every leverage change to updateInfo, which recomputes the two tips. Price, balance, held
 * volume and pending orders all come from the listener, and the confirm button returns the chosen
 * mode, side, contract and leverage to it through onSelected.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

class FuturesMarginModeAndLeverageDialog(
    private val marginModeContext: Context,
    val futuresMarginModeAndLeverageListener: OnMarginModelLeverageChange,
) :
    CustomConfirmBottomDialog(marginModeContext, futuresMarginModeAndLeverageListener) {
    /**
     * These view references stay null until getConfirmCustomLayout inflates the layout, and every
     * later use goes through a safe call or a null check, so anything run before inflation leaves
     * the views untouched.
     */
    private var tvMultiple: TextView? = null
    private var tvTip01: TextView? = null
    private var tvTip02: TextView? = null
    private var rgMarginMode: RadioGroup? = null
    private var rbCross: RadioButton? = null
    private var rbIsolated: RadioButton? = null
    private var tvMarginModeFlag: TextView? = null
    private var tvLeverageFlag: TextView? = null
    private var llLeverage: LinearLayout? = null
    private var rlMaxOpenFrame: RelativeLayout? = null
    private var ivPlus: ImageView? = null
    private var ivReduce: ImageView? = null
    private var leverageSeekBar: CusBubbleSeekBar? = null

    /**
     * Set only by showChangeDialog. While either currentOpenType or currentFutureCoin is null,
     * updateInfo uses a price of 0.0 and getConfirmClick shows the error toast instead of
     * reporting a choice.
     */
    private var currentOpenType: OpenType? = null
    private var currentSymbolStr = ""
    private var marginMode: MarginMode? = null
    private var currentFutureCoin: FuturesDataWrapper? = null
    /**
     * Inflates the content and binds all views. The plus and minus buttons move the seek bar one
     * step at a time, and its progress listener keeps the multiple label and the tips in step with
     * every change.
     */
    override fun getConfirmCustomLayout(): View {
        val view: View = LayoutInflater.from(marginModeContext).inflate(R.layout.dialog_futures_margin_mode_leverage, null)
        tvMultiple = view.findViewById(R.id.tv_multiple)
        tvTip01 = view.findViewById(R.id.tv_tip01)
        tvTip02 = view.findViewById(R.id.tv_tip02)
        leverageSeekBar = view.findViewById(R.id.sb_progress)
        rgMarginMode = view.findViewById(R.id.rg_margin_mode)
        rbCross = view.findViewById(R.id.rb_cross)
        rbIsolated = view.findViewById(R.id.rb_isolated)
        tvMarginModeFlag = view.findViewById(R.id.tv_margin_mode_flag)
        tvLeverageFlag = view.findViewById(R.id.tv_leverage_flag)
        llLeverage = view.findViewById(R.id.ll_leverage)
        rlMaxOpenFrame = view.findViewById(R.id.rl_max_open)
        ivReduce = view.findViewById(R.id.iv_reduce)
        ivPlus = view.findViewById(R.id.iv_plus)
        ivPlus?.setOnClickListener {
            var progress: Int = leverageSeekBar?.getProgress() ?: 0
            val max: Int = leverageSeekBar?.getMax()?.toInt() ?: 0
            // Steps one past the current value and applies it only while it is still within max.
            // For example, at progress 20 with max 20 the button does nothing, and at 19 it moves
            // the bar to 20.
            progress++
            if (progress <= max) {
                leverageSeekBar?.setProgress(progress.toFloat())
            }
        }
        ivReduce?.setOnClickListener {
            var progress: Int = leverageSeekBar?.getProgress() ?: 0
            val min: Int = leverageSeekBar?.getMin()?.toInt() ?: 0
            // Mirrors the plus button against the lower bound. For example, at progress 1 with min
            // 1 the step to 0 is dropped.
            progress--
            if (progress >= min) {
                leverageSeekBar?.setProgress(progress.toFloat())
            }
        }
        leverageSeekBar?.setOnProgressChangedListener(object :
            CusBubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(
                seekBar: CusBubbleSeekBar,
                progress: Int,
                progressFloat: Float,
            ) {
                // The label is the leverage followed by "X", so a progress of 25 shows as "25X".
                tvMultiple?.text = StringUtil.getInstance().plus(progress.toString(), "X")
                updateInfo()
            }

            // The release and final callbacks are left empty because the label and tips already
            // refresh on every progress change.
            override fun getProgressOnActionUp(
                seekBar: CusBubbleSeekBar,
                progress: Int,
                progressFloat: Float,
            ) {
            }

            override fun getProgressOnFinally(
                seekBar: CusBubbleSeekBar,
                progress: Int,
                progressFloat: Float,
            ) {
            }
        })
        return view
    }

    override fun getTitleStr(): String {
        return context.getString(R.string.error)
    }

    /**
     * Re-runs updateInfo, which asks the listener for the price again, so callers can refresh the
     * tips without changing the leverage.
     */
    fun updateCurPrice() {
        updateInfo()
    }

    // Refreshes the max-open tips for the current leverage.
    private fun updateInfo() {
        var tip2Str = ""
        var tip1Str: String = ""
        val openType = currentOpenType
        val futureCoinOrNull = currentFutureCoin
        // The listener is asked for a price only when both side and contract are set; otherwise
        // 0.0 is used.
        val curPrice =
            if (openType != null && futureCoinOrNull != null) futuresMarginModeAndLeverageListener.getCalculatePrice(
                openType, futureCoinOrNull
            ) else 0.0
        val numType = futuresMarginModeAndLeverageListener.numType
        currentFutureCoin?.let {
            // The leverage is whatever the seek bar shows, or 0 if the bar is missing.
            val leverage: Int = leverageSeekBar?.getProgress() ?: 0
            val max = FuturesUtil.calculateLeverageMaxOpen(it.coin, leverage)
            val type = currentOpenType ?: OpenType.NULL
            val coin = it.coin
            val dIndex = NumType.Cont.getPrecision3(coin)
            val openedAmount =
                futuresMarginModeAndLeverageListener.getCurrentPositionVol(currentSymbolStr, type)
            val isolatedAmount =
                futuresMarginModeAndLeverageListener.getCurrentLimitOpenOrder(currentSymbolStr, type)
            tip1Str = run {
                // Room left under this leverage's cap after subtracting the volume already held
                // and the pending open orders for this symbol and side.
                val calMax = max - openedAmount - isolatedAmount
                val mmr = FuturesUtil.getMMRByLvg(leverage, coin)
                val amount = FuturesUtil.calMaxOpenByAvailable(
                    curPrice,
                    futuresMarginModeAndLeverageListener.available,
                    leverage,
                    type,
                    coin,
                    mmr
                )
                val coinLab = numType.getShowLab(marginModeContext, coin)
                // The first tip is the smallest of three limits. For example, calMax 500, maxVol
                // 800 and amount 450 give 450. That value is then rounded in contract units and
                // converted to the listener's display unit.
                val min: Double =
                    StringUtil.getInstance().min(calMax, coin.maxVol(), amount)
                StringUtil.getInstance().plus(
                    *arrayOf(
                        FuturesUtil.dealQtyValue(
                            FuturesUtil.getQtyAmount(
                                NumType.Cont,
                                numType,
                                coin.faceValue(),
                                curPrice,
                                FuturesUtil.dealQtyValue3(min, NumType.Cont, coin)
                            ),
                            numType,
                            coin
                        ), " ", coinLab
                    )
                )
            }
            // The second tip shows the full cap for this leverage, with nothing subtracted. It is
            // formatted to the contract precision dIndex and then converted to the display unit.
            tip2Str = run {
                val coinLab = numType.getShowLab(marginModeContext, coin)
                StringUtil.getInstance().plus(
                    *arrayOf(
                        FuturesUtil.getQtyShowAmount3(
                            NumType.Cont,
                            numType,
                            coin.faceValue(),
                            curPrice,
                            StringUtil.getInstance().formatDecimal(max, dIndex),
                            coin
                        ), " ", coinLab
                    )
                )
            }
        }
        // With no contract stored, both tips are cleared to empty strings.
        tvTip02?.text = tip2Str
        tvTip01?.text = tip1Str
    }

    private fun showErrorToast() {
        futuresMarginModeAndLeverageListener.showToast(marginModeContext.getString(R.string.error))
    }

    /**
     * Reports a choice only when both side and contract are set. Any checked id other than
     * rb_cross, including none checked, maps to Isolated. A missing seek bar sends a leverage of
     * 0.
     */
    override fun getConfirmClick() {
        val leverage: Int = leverageSeekBar?.getProgress() ?: 0
        val openType = currentOpenType
        val futureCoin = currentFutureCoin
        if (openType != null && futureCoin != null) {
            futuresMarginModeAndLeverageListener.onSelected(
                if (rgMarginMode?.getCheckedRadioButtonId() == R.id.rb_cross) MarginMode.Cross else MarginMode.Isolated,
                openType,
                futureCoin,
                leverage
            )
        } else {
            showErrorToast()
        }
    }

    /**
     * Recolours the content for the light or dark theme after the base class has done its own. f
     * is a 4dp corner radius used for the radio backgrounds, the leverage box and the max-open
     * frame.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        val f = ScreenUtil.dip2px(App.getContext(), 4f).toFloat()
        val color1 = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_border_color_light else R.color.bic_border_color_dark
        )
        val color2 = ContextCompat.getColor(App.getContext(), R.color.bic_color)
        val color3 = ContextCompat.getColor(App.getContext(), R.color.new_gray)

        TextViewUtil.getInstance().setTextColor2(
            ContextCompat.getColor(
                App.getContext(),
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            ),
            tvTip01,
            tvTip02,
            tvLeverageFlag,
            tvMultiple,
            tvMarginModeFlag
        )

        // The checked radio background is filled with bic_color and the unchecked one with the
        // border colour. The text colours follow the same pattern, with new_gray for unchecked.
        val shape2Checked = ShapeUtil.getInstance().getFillViewRadio2(App.getContext(), null, color2, f)
        val shape2Default = ShapeUtil.getInstance().getFillViewRadio2(App.getContext(), null, color1, f)

        rbCross?.let {
            BgColorUtil.setRadioButtonDrawable(it, shape2Checked, shape2Default)
            BgColorUtil.setRadioButtonColor(it, color2, color3)
        }
        rbIsolated?.let {
            BgColorUtil.setRadioButtonDrawable(it, shape2Checked, shape2Default)
            BgColorUtil.setRadioButtonColor(it, color2, color3)
        }
        
        ShapeUtil.getInstance()
            .setFillViewRadio2(App.getContext(), llLeverage, null, color1, f)
        ShapeUtil.getInstance().setFillViewRadio(marginModeContext, rlMaxOpenFrame, if (isLight)
            R.color.bic_input_bg_color_light else R.color.bic_new_input_bg_color_dark, f)
        leverageSeekBar?.setTheme(isLight)
        ivPlus?.setImageResource(if (isLight) R.mipmap.icon_plus3_light else R.mipmap.icon_plus3_dark )
        ivReduce?.setImageResource(if (isLight) R.mipmap.icon_reduce3_light else R.mipmap.icon_reduce3_dark )
    }

    /**
     * Shows the error toast and returns without showing the dialog when the mode is null, the
     * minimum is below 1, the maximum is not strictly greater than the minimum, or the symbol is
     * null or empty.
     */
    fun showChangeDialog(
        type: OpenType,
        marginMode: MarginMode?,
        leverage: Int,
        symbol: String?,
        coin: FuturesDataWrapper,
        minimumLeverage: Int,
        maximumLeverage: Int,
    ) {
        if (marginMode == null || minimumLeverage < 1 || maximumLeverage <= minimumLeverage
            || symbol.isNullOrEmpty()
        ) {
            showErrorToast()
            return
        }
        currentFutureCoin = coin
        super.show()
        // Clamps the requested leverage into the allowed range. For example, with min 1 and max
        // 125, a request of 150 becomes 125 and a request of 0 becomes 1.
        var currentLeverage: Int = leverage
        if (currentLeverage > maximumLeverage) {
            currentLeverage = maximumLeverage
        } else if (currentLeverage < minimumLeverage) {
            currentLeverage = minimumLeverage
        }
        currentSymbolStr = symbol
        this.marginMode = marginMode
        currentOpenType = type
        // Only Isolated selects the isolated button; any other mode selects cross.
        val checked = marginMode == MarginMode.Isolated

        if (null != rgMarginMode) {
            rgMarginMode!!.check(if (checked) R.id.rb_isolated else R.id.rb_cross)
        }
        if (null != leverageSeekBar) {
            // The range is set before the progress so that the clamped leverage falls inside the
            // new bounds when it is applied.
            leverageSeekBar!!.setMaximumValue(maximumLeverage.toFloat())
            leverageSeekBar!!.setMinimumValue(minimumLeverage.toFloat())
            leverageSeekBar!!.setProgress(currentLeverage.toFloat())
        }
        // Recomputes the tips explicitly once the new contract, symbol and side are stored.
        updateInfo()
        // Sides other than Long and Short keep the error string as the title.
        var titleRes = R.string.error
        when (type) {
            OpenType.Long -> {
                titleRes = R.string.key_futures_adjust_long_leverage
            }

            OpenType.Short -> {
                titleRes = R.string.key_futures_adjust_short_leverage
            }

            else -> {}
        }
        setCustomTitle(marginModeContext.getString(titleRes))
    }

    /**
     * Supplies what the dialog cannot compute itself: the display unit, the available balance, the
     * held volume, the pending open orders and the price for each side. It also receives the
     * confirmed choice through onSelected and the error messages through showToast.
     */
    interface OnMarginModelLeverageChange : ShowToastListener {
        val numType: NumType
        val available: Double
        fun onSelected(
            positionType: MarginMode,
            type: OpenType,
            futuresData: FuturesDataWrapper,
            multiple: Int,
        )

        fun getCurrentPositionVol(symbol: String, openType: OpenType): Double
        fun getCurrentLimitOpenOrder(symbol: String, openType: OpenType): Double
        fun getCalculatePrice(openType: OpenType, coin: FuturesDataWrapper): Double
        fun runOnUI(runnable: Runnable)
    }
}
