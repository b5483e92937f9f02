/*
 * Provides the shared base for futures calculator screens: it binds the common header, long/short
 * selector and leverage seek bar, and leaves the price input, the calculation and the readiness
 * check to subclasses. The selected direction, leverage and margin mode live in local fields. The
 * leverage starts from the fragment arguments, and the direction and leverage are then updated by
 * the radio group and the seek bar. The current symbol and quantity type always come from the
 * CalculatorListener. onViewCreated runs updateSymbol and then reloadTheme. Leverage changes rerun
 * calculatorMaxOpen, and helpers adapt input precision, unit labels, hints and minimum-quantity
 * errors to the current symbol.
 */
package com.dravera.ex.newfutures.calculator

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.NewFuturesData
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.view.bic.UnitInputView
import com.dravera.ex.view.bic.input.float_input.UnitFloatInputView
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.edittext.float_input.MeetBaseFloatEditView
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

abstract class BaseFuturesCalculatorFragment : BaseFragment<IViewBase, BasePresenter<IViewBase>>() {

    private var tvTipInfo: TextView? = null
    private var vLine: View? = null
    private var btGoCalculator: TextView? = null
    private var tvSymbol: TextView? = null
    private var ivChangeSymbol: ImageView? = null
    protected var rgTradeType: RadioGroup? = null
    private var rbPnlLong: RadioButton? = null
    private var rbPnlShort: RadioButton? = null
    private var tvMultiple: TextView? = null
    protected var csb: CusBubbleSeekBar? = null
    protected var tvMaxSizeFlag: TextView? = null
    protected var tvMaxSize: TextView? = null
    protected var llLeverage: LinearLayout? = null
    private var ivReduce: ImageView? = null
    private var ivPlus: ImageView? = null

    private var clInfo: ConstraintLayout? = null
    private var baseListener: CalculatorListener? = null

    /**
     * Changed only by the trade-type radio group listener. It stays Long until another button is
     * checked.
     */
    private var localDirection: OpenType = OpenType.Long
    /**
     * Set from the fragment arguments in onCreate and then by every seek bar progress change.
     * updateSymbol clamps it into the symbol's range before showing it.
     */
    private var localLeverage: Int = 20
    /**
     * Replaced in onCreate only when the argument is a MarginMode; otherwise Isolated stays. The
     * currentMarginMode setter can also replace it.
     */
    private var localMarginMode: MarginMode = MarginMode.Isolated

    /**
     * Until a subclass calls this, getCurrentCoinInfo returns null and getCurrentNumType falls
     * back to NumType.Cont, so most helpers take their no-symbol branch.
     */
    protected fun setBaseListener(listener: CalculatorListener) {
        this.baseListener = listener
    }

    fun getCurrentCoinInfo(): FuturesDataWrapper? {
        return baseListener?.getCurrentSymbol()
    }

    fun getCurrentNumType() : NumType {
        return baseListener?.getCurrentNumType() ?: NumType.Cont
    }

    /**
     * Null entries are skipped. Each remaining view shows "--" as its placeholder.
     */
    fun resetAllView(vararg textView: TextView?) {
        textView.forEach {
            it?.text = "--"
        }
    }

    fun resetAllInputView(vararg inputView: UnitFloatInputView?) {
        inputView.forEach {
            it?.setEditTextContent("")
        }
    }

    /**
     * Refreshes the title to "<market name> <perpetual label>", or the error string when no symbol
     * is set. It then runs the subclass hook and the button state before resetting the seek bar
     * range.
     */
    fun updateSymbol() {
        val symbol = getCurrentCoinInfo()?.let {
            StringUtil.getInstance().plus(it.marketName, " ", getString(R.string.key_home_search_perpetual)
            )
        } ?: getString(R.string.error)
        tvSymbol?.text = symbol

        onUpdateSymbol()

        updateBtnUI()

        val info = getCurrentCoinInfo()
        // Without a symbol the range falls back to 1..100 and leverage to 20. A minimum below 1 is
        // raised to 1.
        val max = info?.coin?.maxLvg() ?: 100
        var min = info?.coin?.minLvg() ?: 1
        var leverage = if (info != null) localLeverage else 20
        if (min < 1) {
            min = 1
        }

        // A maximum that does not exceed the minimum is replaced by min + 10. For example, max 0
        // and min 1 give a range of 1..11, and a stored leverage of 20 is then shown as 11.
        var t = if (max <= min) {
            min+10
        } else {
            max
        }

        // Keep the shown leverage inside the symbol's allowed range
        if (leverage > t) {
            leverage = t
        } else if (leverage < min) {
            leverage = min
        }

        // The maximum and minimum are set before the progress, so the clamped leverage lands
        // inside the new bounds.
        csb?.setMaximumValue(t)
        csb?.setMinimumValue(min)
        csb?.setProgress(leverage)
    }

    /**
     * Called from updateSymbol after the title text is set and before the button state is
     * refreshed.
     */
    abstract fun onUpdateSymbol()
    /**
     * Supplies the price that calculatorMaxOpen uses.
     */
    abstract fun getPriceView() : UnitFloatInputView?

    interface CalculatorListener {
        // Invoked when the change-symbol row is tapped.
        fun onSymbolClick()
        fun getCurrentSymbol() : FuturesDataWrapper?
        fun getCurrentNumType() : NumType
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The keys are defined on FuturesCalculatorActivity. A missing leverage key keeps the
        // current localLeverage, which is 20 by default.
        arguments?.apply {
            val obj = getSerializable(FuturesCalculatorActivity.FUTURES_MARGIN_MODE)
            if (obj is MarginMode) {
                localMarginMode = obj
            }
        }

        arguments?.apply {
            localLeverage = getInt(FuturesCalculatorActivity.FUTURES_LVG_INFO, localLeverage)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Views are looked up in the view returned by the base class. If that view is null, every
        // field stays null and the safe calls below do nothing.
        val v = super.onCreateView(inflater, container, savedInstanceState)
        tvTipInfo = v?.findViewById(R.id.tv_tip_info)
        vLine = v?.findViewById(R.id.v_line)
        btGoCalculator = v?.findViewById(R.id.bt_to_calculator)
        tvSymbol = v?.findViewById(R.id.tv_change_symbol)
        ivChangeSymbol = v?.findViewById(R.id.iv_change_symbol)
        rgTradeType = v?.findViewById(R.id.rg_trade_type)
        rbPnlLong = v?.findViewById(R.id.rb_pnl_long)
        rbPnlShort = v?.findViewById(R.id.rb_pnl_short)
        tvMultiple = v?.findViewById(R.id.tv_multiple)
        csb = v?.findViewById(R.id.sb_progress)
        tvMaxSizeFlag = v?.findViewById(R.id.tv_max_size_flag)
        tvMaxSize = v?.findViewById(R.id.tv_max_size)
        llLeverage = v?.findViewById(R.id.ll_pnl_leverage)
        clInfo = v?.findViewById(R.id.cl_info)

        // Any checked id other than the long button, including the short one, maps to
        // OpenType.Short.
        rgTradeType?.setOnCheckedChangeListener { _, id ->
            localDirection = if (id == R.id.rb_pnl_long) {
                OpenType.Long
            } else {
                OpenType.Short
            }
        }

        ivReduce = v?.findViewById(R.id.ll_leverage)
        ivReduce = v?.findViewById(R.id.iv_reduce)
        ivReduce?.setOnClickListener {
            csb?.reduceSelf()
        }

        ivPlus = v?.findViewById(R.id.iv_plus)
        ivPlus?.setOnClickListener {
            csb?.plusSelf()
        }

        v?.findViewById<View?>(R.id.ll_change_symbol)?.setOnClickListener {
            baseListener?.onSymbolClick()
        }

        btGoCalculator?.setOnClickListener {
            gotoCalculated()
        }

        csb?.run {
            // Each progress change updates the "<n>X" label and localLeverage, then recomputes the
            // maximum open size with the new leverage.
            setOnProgressChangedListener(object : CusBubbleSeekBar.OnProgressChangedListener {
                override fun onProgressChanged(
                    bubbleSeekBar: CusBubbleSeekBar?,
                    progress: Int,
                    progressFloat: Float
                ) {
                    tvMultiple?.text = StringUtil.getInstance().plus(progress.toString(), "X")
                    localLeverage = progress
                    calculatorMaxOpen()
                }

                // Touch-release and final-progress callbacks are deliberately left empty; only
                // onProgressChanged drives the UI.
                override fun getProgressOnActionUp(
                    bubbleSeekBar: CusBubbleSeekBar?,
                    progress: Int,
                    progressFloat: Float
                ) {
                }

                override fun getProgressOnFinally(
                    bubbleSeekBar: CusBubbleSeekBar?,
                    progress: Int,
                    progressFloat: Float
                ) {
                }

            })
        }

        return v
    }

    /**
     * Triggered by the calculate button.
     */
    abstract fun gotoCalculated()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // updateSymbol runs before reloadTheme, so the seek bar range and title exist before
        // colours are applied. Both end in updateBtnUI, which calls the subclass allInputIsReady.
        updateSymbol()

        reloadTheme()
    }

    fun getCurrentLeverage() : Int {
        return localLeverage
    }

    /**
     * The setter only stores the value. Nothing in this class redraws the UI when it changes.
     */
    var currentMarginMode: MarginMode
        get() = localMarginMode
        set(marginMode) {
            localMarginMode = marginMode
        }

    fun getCurrentDirection() : OpenType {
        return localDirection
    }

    /**
     * Its result decides the calculate button's enabled look in updateBtnUI.
     */
    abstract fun allInputIsReady() : Boolean

    /**
     * Fills tvMaxSize with "<quantity> <unit label>", or the error string when the symbol has no
     * coin data. An empty or unparsable price counts as 0.0.
     */
    fun calculatorMaxOpen() {
        val input = getPriceView()?.getContent()?.toDoubleOrNull() ?: 0.0
        val coinInfo = getCurrentCoinInfo()
        val symbolInfo = coinInfo?.coin
        tvMaxSize?.text = symbolInfo?.let { info ->

            val amount = arrayOf("", "", "")
            val valueCont = getCurrentNumType()

            //最大可开
            val qtyBase = FuturesUtil
                .calculateLeverageMaxOpen(info, localLeverage)
            // Passes NumType.Cont and the current quantity type to FuturesUtil.getQtyAmount, along
            // with the coin face value, the typed price and the leverage-based maximum.
            val qtyCont = FuturesUtil
                .getQtyAmount(NumType.Cont, valueCont, info.faceValue(), input, qtyBase)
            val scale = valueCont.getPrecision3(symbolInfo)

            // The quantity is rounded to the current type's precision for this coin, then
            // formatted with that same scale.
            amount[0] = StringUtil.getInstance().preStatisc(StringUtil
                .getInstance().preAddPrecision1(qtyCont, scale), scale, true)
            amount[1] = " "
            amount[2] = valueCont.getShowLab(requireContext(), symbolInfo)

            StringUtil.getInstance().plus(*amount)

        } ?: getString(R.string.error)
    }

    /**
     * Uses the current light/dark flag on every call, so both input changes and theme reloads
     * restyle the button.
     */
    fun updateBtnUI() {
        BgColorUtil.INSTANCE_2.updateSubmitUI2(requireContext(), btGoCalculator, allInputIsReady(), App.getApp().isLight)
    }

    /**
     * Open so that subclasses can restyle their own views. It picks every colour and icon from
     * App.getApp().isLight and uses a 6 dp corner radius throughout.
     */
    open fun reloadTheme() {
        val radio = ScreenUtil.dip2px(requireContext(), 6f).toFloat()
        val selectText = ContextCompat.getColor(requireContext(), if (App.getApp().isLight)  R.color.bic_text_color_light else R.color.bic_text_color_dark)
        val rgBtnTextSelect = ContextCompat.getColor(requireContext(), if (App.getApp().isLight)  R.color.bic_deep_grey_color else R.color.bic_light_grey_color)
        val rgBtnTextNormal = ContextCompat.getColor(requireContext(), if (App.getApp().isLight)  R.color.bic_light_grey_color else R.color.bic_deep_grey_color)

        TextViewUtil.getInstance().setTextColor2(
            selectText, tvSymbol, tvMaxSize, tvMultiple
        )

        ivChangeSymbol?.setImageResource(if (App.getApp().isLight) R.mipmap.icon_arrow_down_light else R.mipmap.icon_arrow_down_dark)

        val rbResId = if (App.getApp().isLight) R.color.radio_select_bg_color_light else R.color.radio_select_bg_color_dark

        val allBg = ShapeUtil.getInstance().getFillViewRadio(requireContext(), rbResId, null, radio)
        val unSelectText = ContextCompat.getColor(requireContext(), R.color.new_gray)

        // Both direction buttons share the same selected and unselected text colours and the same
        // rounded background drawable.
        rbPnlLong?.run {
            BgColorUtil.INSTANCE_2.setRadioButtonColor(this, selectText, unSelectText)
            BgColorUtil.INSTANCE_2.setRadioButtonDrawable(this, allBg, null)
        }

        rbPnlShort?.run {
            BgColorUtil.INSTANCE_2.setRadioButtonColor(this, selectText, unSelectText)
            BgColorUtil.INSTANCE_2.setRadioButtonDrawable(this, allBg, null)
        }

        val colorResId = if (App.getApp().isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
        val allBg2 = ContextCompat.getColor(requireContext(), colorResId)
        ShapeUtil.getInstance().setFillViewRadio2(requireContext(), rgTradeType, allBg2, null, radio)
        ivPlus?.setImageResource(if (App.getApp().isLight) R.mipmap.icon_plus3_light else R.mipmap.icon_plus3_dark)
        ivReduce?.setImageResource(if (App.getApp().isLight) R.mipmap.icon_reduce3_light else R.mipmap.icon_reduce3_dark)

        csb?.setTheme(App.getApp().isLight)

        val borderResId = if (App.getApp().isLight) R.color.bic_border_color_light else R.color.bic_border_color_dark

        ShapeUtil.getInstance().setFillViewRadio(requireContext(), this@BaseFuturesCalculatorFragment.llLeverage, null, borderResId, radio)

        TextViewUtil.getInstance()
            .setTextColor2(rgBtnTextNormal, tvTipInfo)
        TextViewUtil.getInstance()
            .setTextColor2(rgBtnTextSelect, tvMaxSizeFlag)

        vLine?.setBackgroundColor(ContextCompat.getColor(requireContext(), borderResId))

        val labelBg = if (App.getApp().isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
        clInfo?.background = ShapeUtil.getInstance().getFillViewRadio(requireContext(), labelBg, radio)

        updateBtnUI()
    }


    /**
     * Both overloads return 0.0 for a null view, empty content or text that is not a number.
     */
    fun getInputValue(input: MeetBaseInputView?) : Double {
        return input?.getContent()?.toDoubleOrNull() ?: 0.0
    }

    fun getInputValue(input: UnitFloatInputView?) : Double {
        return input?.getContent()?.toDoubleOrNull() ?: 0.0
    }

    /**
     * A shared listener for subclasses to attach to their inputs. Every content change
     * re-evaluates the calculate button state.
     */
    val inputChangeListener = object : MeetBaseFloatEditView.OnInputChange {
        override fun onChange(content: String) {
            updateBtnUI()
        }
    }

    /**
     * Applies the symbol's price scale as the input precision limit, falling back to 4 decimals
     * without a symbol. It shows the quote as the unit, or the error string when there is no
     * symbol.
     */
    fun updatePriceUnitAndLimitUI(vararg etPrice: UnitInputView?) {
        val coinInfo = getCurrentCoinInfo()
        val coin = coinInfo?.coin
        val priceUnit = coin?.quote() ?: getString(R.string.error)
        val scale = coin?.priceScale() ?: 4

        etPrice.forEach {
            it?.setPrecisionLimit(scale)
        }

        etPrice.forEach {
            it?.setUnitText(priceUnit)
        }
    }

    /**
     * Matches the UnitInputView overload, but targets float inputs and takes the unit text from
     * getCurrentQuoteStr.
     */
    fun updatePriceUnitAndLimitUI(vararg etPrice: UnitFloatInputView?) {
        val coinInfo = getCurrentCoinInfo()
        val coin = coinInfo?.coin
        val priceUnit = getCurrentQuoteStr(coin)
        val scale = coin?.priceScale() ?: 4

        etPrice.forEach {
            it?.setPrecisionLimit(scale)
        }

        etPrice.forEach {
            it?.setUnitTextStr(priceUnit)
        }
    }

    fun getCurrentQuoteStr(coin: NewFuturesData?): String {
        return coin?.quote() ?: getString(R.string.error)
    }

    fun getCurrentQuoteStr(): String {
        val coinInfo = getCurrentCoinInfo()
        return getCurrentQuoteStr(coinInfo?.coin)
    }

    /**
     * Precision comes from the current quantity type for this coin, or 4 without a symbol. The
     * unit label is read for each view, with a null coin when no symbol is set.
     */
    fun updateQtyUnitAndLimitUI(vararg etQty: UnitFloatInputView?) {
        val coinInfo = getCurrentCoinInfo()

        val scale = if (coinInfo != null) {
            val valueCont = getCurrentNumType()
            valueCont.getPrecision3(coinInfo.coin)
        } else {
            4
        }

        etQty.forEach {
            it?.setPrecisionLimit(scale)
        }

        etQty.forEach {
            val valueCont = getCurrentNumType()
            val priceUnit = valueCont.getShowLab(requireContext(), coinInfo?.coin)
            it?.setUnitTextStr(priceUnit)
        }
    }

    /**
     * Converts an amount in the current quantity type into contracts and then normalises it with
     * dealQtyValue3. It returns 0.0 without a symbol.
     */
    fun getContValue(price: Double, amount: Double) : Double {
        val coinInfo = getCurrentCoinInfo()
        return if (coinInfo != null) {
            val qty = FuturesUtil
                .getQtyAmount(getCurrentNumType(), NumType.Cont, coinInfo.coin.faceValue(), price, amount)

            FuturesUtil.dealQtyValue3(qty, NumType.Cont, coinInfo.coin)
        } else {
            0.0
        }
    }

    /**
     * Always clears the error state first. It flags an error only when all three views exist, the
     * price is positive, the quantity is non-empty and a symbol is set.
     */
    fun updateQtyUIError(
        etQty: UnitFloatInputView?,
        etPrice: UnitFloatInputView?,
        tvQtyTip: TextView?
    ) {
        etQty?.setError(false)
        tvQtyTip?.visibility = View.GONE
        if (etQty != null && etPrice != null && tvQtyTip != null) {
            val price = etPrice.getContent()?.toDoubleOrNull() ?: 0.0
            if (price <= 0) {
                return
            }
            val curInput = etQty.getContent()
            if (TextUtils.isEmpty(curInput)) {
                return
            }
            val curInputFlo = curInput?.toDoubleOrNull() ?: 0.0
            val coinInfo = getCurrentCoinInfo()

            if (coinInfo != null) {
                val faceValue = coinInfo.coin.faceValue()
                val valueCont = getCurrentNumType()

                // The contract minimum for this coin is converted into the current quantity type
                // at the typed price, so the comparison happens in the unit the user is entering.
                val qtyByNumType = FuturesUtil.getQtyAmount(NumType.Cont, valueCont, faceValue, price, NumType.Cont.getCurMin(coinInfo.coin))

                val newQty = FuturesUtil.dealQtyValue3(qtyByNumType, valueCont, coinInfo.coin)

                // If the input is below that minimum, the tip shows the minimum order amount as
                // "<value> <unit>" and marks the quantity input as an error.
                if (curInputFlo < newQty) {
                    val amount = arrayOf("", "", "")
                    amount[0] = StringUtil.getInstance().formatDecimalToString(newQty, valueCont.getPrecision3(coinInfo.coin), true)
                    amount[1] = " "
                    amount[2] = valueCont.getShowLab(requireContext(), coinInfo.coin)

                    tvQtyTip.visibility = View.VISIBLE
                    tvQtyTip.text = getString(R.string.key_futures_min_order_amount, StringUtil.getInstance().plus(*amount))
                    etQty.setError(true)
                }
            }

        }
    }

    /**
     * Runs 100 ms later on the main looper, so it reads focus and content at that later time, not
     * at call time. A focused or non-empty input shows "hint (unit)"; otherwise only the hint
     * appears.
     */
    fun updatePriceInputHint(etInput: UnitFloatInputView?, hintStr: String, funStr: String) {
        Handler(Looper.getMainLooper()).postDelayed({
            etInput?.setHint(if (etInput.getCurrentFocus() || !TextUtils.isEmpty(etInput.getContent())) {
                StringUtil.getInstance().plus(hintStr, " ", StringUtil
                    .getInstance().addParenthesis(funStr))
            } else {
                hintStr
            })
        }, 100)
    }

    fun resetInputHintQuote(et: UnitFloatInputView?, hintStrRes: Int) {
        val hintStr = getString(hintStrRes)
        updatePriceInputHint(et, hintStr, getCurrentQuoteStr())
    }

    /**
     * The unit shown in parentheses is the current quantity type's label for the selected coin.
     */
    fun resetQtyHint(et: UnitFloatInputView?) {
        val hintStr = getString(R.string.key_futures_adjust_margin_qty)
        val unit = getCurrentNumType()
        updatePriceInputHint(et, hintStr, unit.getShowLab(requireContext(), getCurrentCoinInfo()?.coin))
    }

    fun resetAvgEntryPriceHint(et: UnitFloatInputView?) {
        resetInputHintQuote(et, R.string.key_futures_avg_entry_price)
    }

    /**
     * Writes "<formatted value> <quote>", with the value formatted to the given number of
     * decimals.
     */
    fun setCalculateValue(tv : TextView?, value: Double, precision: Int) {
        tv?.text = StringUtil.getInstance().plus(
            StringUtil.getInstance().formatDecimalToString(value, precision, true), " ",
            getCurrentQuoteStr())
    }

}
