package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

class FuturesSimpleAdjustLeverageDialog(
    private val marginModeContext: Context,
    val futuresSimpleAdjustLeverageListener: OnMarginModelLeverageChange,
) :
    CustomConfirmBottomDialog(marginModeContext, futuresSimpleAdjustLeverageListener) {
    private var tvMultiple: TextView? = null
    private var tvTip01: TextView? = null
    private var tvTip02: TextView? = null
    private var tvBottomTip1: TextView? = null
    private var tvBottomTip2: TextView? = null
    private var leverageSeekBar: CusBubbleSeekBar? = null
    private var llLeverage: LinearLayout? = null
    private var llMaxOpenFrame: RelativeLayout? = null
    private var ivPlus: ImageView? = null
    private var ivReduce: ImageView? = null
    private var currentFutureCoin: FuturesDataWrapper? = null
    private var currentMarginLeverageData: MarginLeverageData? = null
    private var currentSymbolStr: String = ""
    override fun getConfirmCustomLayout(): View {
        val view =
            LayoutInflater.from(marginModeContext).inflate(R.layout.dialog_futures_simple_leverage, null)
        tvMultiple = view.findViewById(R.id.tv_multiple)
        tvTip01 = view.findViewById(R.id.tv_tip01)
        tvTip02 = view.findViewById(R.id.tv_tip02)
        tvBottomTip1 = view.findViewById(R.id.tv_bottom_tip1)
        tvBottomTip2 = view.findViewById(R.id.tv_bottom_tip2)
        leverageSeekBar = view.findViewById(R.id.sb_progress)
        llLeverage = view.findViewById(R.id.ll_leverage)
        llMaxOpenFrame = view.findViewById(R.id.ll_max_open)
        ivPlus = view.findViewById(R.id.iv_plus)
        // Plus raises leverage by one and stops at the bar's maximum; it does not wrap around.
        ivPlus?.setOnClickListener {
            var currentIndex = leverageSeekBar?.progress ?: 0
            val maxIndex = leverageSeekBar?.max?.toInt() ?: 0
            currentIndex++
            if (currentIndex <= maxIndex) {
                leverageSeekBar?.progress = currentIndex
            }
        }
        ivReduce = view.findViewById(R.id.iv_reduce)
        // Reduce lowers leverage by one and stops at the bar's minimum.
        ivReduce?.setOnClickListener {
            var currentIndex = leverageSeekBar?.progress ?: 0
            val minIndex = leverageSeekBar?.min?.toInt() ?: 0
            currentIndex--
            if (currentIndex >= minIndex) {
                leverageSeekBar?.progress = currentIndex
            }
        }
        leverageSeekBar?.onProgressChangedListener =
            object : CusBubbleSeekBar.OnProgressChangedListener {
                override fun onProgressChanged(
                    bubbleSeekBar: CusBubbleSeekBar?,
                    progress: Int,
                    progressFloat: Float,
                ) {
                    // Every progress change refreshes the label, for example 20 shows as "20X",
                    // and recomputes the open limits.
                    tvMultiple?.text = StringUtil.getInstance().plus(progress.toString(), "X")
                    updateInfo()
                }

                override fun getProgressOnActionUp(
                    bubbleSeekBar: CusBubbleSeekBar?,
                    progress: Int,
                    progressFloat: Float,
                ) {
                }

                override fun getProgressOnFinally(
                    bubbleSeekBar: CusBubbleSeekBar?,
                    progress: Int,
                    progressFloat: Float,
                ) {
                }

            }
        return view
    }


    override fun getTitleStr(): String? {
        return context.getString(R.string.key_futures_adjust_leverage)
    }

    /**
     * Entry point for price updates; the limits depend on the calculation price, so they are
     * recomputed.
     */
    fun updateCurPrice() {
        updateInfo()
    }

    /**
     * Returns two limits for one side, both in the listener's current NumType: first is the cap
     * from the selected leverage alone, second is that cap further limited by open positions, open
     * orders, max volume and available balance. Both stay 0.0 when no coin is set.
     */
    private fun calculateNumber(openType: OpenType): Pair<Double, Double> {
        var _maxQtyOpen = 0.0
        var _maxCostOpen = 0.0
        // With no coin set the price falls back to 0.0, so every amount derived from it is 0.0
        // too.
        val currentPrice =
            currentFutureCoin?.let { futuresSimpleAdjustLeverageListener.getCalculatePrice(openType, it) }
                ?: 0.0
        val numType = futuresSimpleAdjustLeverageListener.getNumType()
        currentFutureCoin?.let { curCoin ->
            val mult: Int = leverageSeekBar?.progress ?: 0
            val lvgMaxOpen: Double = FuturesUtil.calculateLeverageMaxOpen(curCoin.coin, mult)
            // The raw leverage cap is rounded to contract units first, so both conversion branches
            // below start from a whole contract count.
            val lvgMaxOpenCont: Double = FuturesUtil.dealQtyValue3(
                lvgMaxOpen, NumType.Cont, curCoin.coin
            )
            val currentMarginLeverageData: MarginLeverageData? = currentMarginLeverageData
            // QuoteByCost is priced by the listener, which also needs the margin data; every other
            // NumType is a plain unit conversion from contracts using the face value and price.
            if (numType === NumType.QuoteByCost && currentMarginLeverageData != null) {
                _maxCostOpen = futuresSimpleAdjustLeverageListener.getCostByCont(
                    curCoin,
                    openType,
                    currentMarginLeverageData,
                    currentPrice,
                    lvgMaxOpenCont
                )
            } else {
                _maxCostOpen = FuturesUtil.getQtyAmount(
                    NumType.Cont,
                    numType,
                    curCoin.coin.faceValue(),
                    currentPrice,
                    lvgMaxOpenCont
                )
            }

            // 符合最大持仓数量，算出可开多（空）张 qty_max_open
            val posVol: Double = futuresSimpleAdjustLeverageListener.getCurrentPositionVol(
                currentSymbolStr,
                openType
            )
            val openOrderVol: Double =
                futuresSimpleAdjustLeverageListener.getCurrentLimitOpenOrder(
                    currentSymbolStr,
                    openType
                )
            // Volume already held on this side and volume waiting in open orders both use up the
            // leverage cap. With 100 allowed, 30 held and 20 pending, 50 is left.
            val costMaxOpen = lvgMaxOpen - posVol - openOrderVol
            val maxVol = curCoin.coin.maxVol()
            // The openable amount is the tightest of three limits: the leverage cap left over, the
            // coin's max volume, and what the available balance covers at this leverage and its
            // maintenance margin rate.
            val balanceCanOpen = StringUtil.getInstance().min(
                costMaxOpen, maxVol,
                FuturesUtil.calMaxOpenByAvailable(currentPrice,
                    futuresSimpleAdjustLeverageListener.getAvailable(),
                    mult,
                    openType,
                    curCoin.coin,
                    FuturesUtil.getMMRByLvg(mult, curCoin.coin))
            )

            // Rounded to contract units again before converting, the same way as the leverage-only
            // cap.
            val maxOpenCont = FuturesUtil.dealQtyValue3(
                balanceCanOpen, NumType.Cont, curCoin.coin
            )
            if (numType === NumType.QuoteByCost && currentMarginLeverageData != null) {
                _maxQtyOpen = futuresSimpleAdjustLeverageListener.getCostByCont(
                    curCoin,
                    openType,
                    currentMarginLeverageData,
                    currentPrice,
                    maxOpenCont
                )
            } else {
                _maxQtyOpen = FuturesUtil.getQtyAmount(
                    NumType.Cont,
                    numType,
                    curCoin.coin.faceValue(),
                    currentPrice,
                    maxOpenCont
                )
            }


        }
        return Pair(_maxCostOpen, _maxQtyOpen)
    }

    private fun updateInfo() {
        // qty_max_open 可开最多
        val longPair: Pair<Double, Double> = calculateNumber(OpenType.Long)
        val shortPair: Pair<Double, Double> = calculateNumber(OpenType.Short)

        /**
        long_qty_max_open max多空最小值
        long_cost_max_open
         */
        val buyMinAmount: Double = longPair.first
        val buyMinQtyOpen: Double = longPair.second
        val sellMinAmount: Double = shortPair.first
        val sellMinQtyOpen: Double = shortPair.second
        // Each shown figure is the smaller of the long and short values, so it never overstates
        // either side.
        val maxQtyOpen: Double = buyMinAmount.coerceAtMost(sellMinAmount)
        val maxCostOpen: Double = buyMinQtyOpen.coerceAtMost(sellMinQtyOpen)
        // showText
        val numType: NumType =
            futuresSimpleAdjustLeverageListener.getNumType()
        currentFutureCoin?.let { curCoin ->
            val lable: String = numType.getShowLab(marginModeContext, curCoin.coin)
            val longShowCostDesc = StringUtil.getInstance().plus(
                FuturesUtil.dealQtyValue(
                    maxCostOpen,
                    numType,
                    curCoin.coin
                ),
                " ",
                lable
            )
            val longShowQtyDesc = StringUtil.getInstance()
                .plus(
                    FuturesUtil.getQtyShowStr3(
                        maxQtyOpen,
                        numType.getPrecision3(curCoin.coin)
                    ), " ", lable
                )

            // The text is applied through the listener's runOnUI, since updateCurPrice can trigger
            // this update from outside the dialog.
            futuresSimpleAdjustLeverageListener.runOnUI {
                tvTip01?.text = longShowCostDesc
                tvTip02?.text = longShowQtyDesc
            }
        }

    }


    private fun showErrorToast() {
        futuresSimpleAdjustLeverageListener.showToast(marginModeContext.getString(R.string.error))
    }

    override fun getConfirmClick() {
        // An unset seek bar gives multiple 0; it is still passed on if coin and margin data exist.
        val multiple = leverageSeekBar?.progress ?: 0
        val curCoin = currentFutureCoin
        val marginData: MarginLeverageData? = currentMarginLeverageData
        // Confirming needs both the coin and margin data that showChangeDialog stored; otherwise
        // an error toast is shown and onSelected is not called.
        if (curCoin == null || marginData == null) {
            showErrorToast()
            return
        }
        futuresSimpleAdjustLeverageListener.onSelected(multiple, curCoin, marginData)
    }


    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        val radius = ScreenUtil.dip2px(marginModeContext, 6f)

        val textColor =
            ContextCompat.getColor(marginModeContext, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        TextViewUtil.getInstance().setTextColor2(textColor, tvTip01, tvTip02, tvBottomTip1, tvBottomTip2, tvMultiple)

        ShapeUtil.getInstance().setFillViewRadio(marginModeContext, llLeverage, null,
            if (isLight) R.color.bic_border_color_light else R.color.radio_select_bg_color_dark, radius)
        leverageSeekBar?.setTheme(isLight)
        ShapeUtil.getInstance().setFillViewRadio(
            marginModeContext,
            llMaxOpenFrame,
            if (isLight) R.color.bic_input_bg_color_light else R.color.bic_new_input_bg_color_dark,
            radius
        )
        leverageSeekBar?.setTheme(isLight)
        ivPlus?.setImageResource(if (isLight) R.mipmap.icon_plus3_light else R.mipmap.icon_plus3_dark)
        ivReduce?.setImageResource(if (isLight) R.mipmap.icon_reduce3_light else R.mipmap.icon_reduce3_dark)
    }


    fun showChangeDialog(
        marginLeverageData: MarginLeverageData,
        coin: FuturesDataWrapper,
    ) {
        // The dialog is never shown for an unusable range: minLvg must be at least 1, maxLvg must
        // be greater than minLvg, and the symbol must be non-empty.
        val minLvg = coin.coin.minLvg()
        val maxLvg = coin.coin.maxLvg()
        var leverage = marginLeverageData.leverage
        val symbol = marginLeverageData.symbol
        if (minLvg < 1 || maxLvg <= minLvg || TextUtils.isEmpty(symbol)) {
            showErrorToast()
            return
        }
        // The coin and margin data are stored before show, so the calculations and confirm read
        // this call's values.
        currentFutureCoin = coin
        currentMarginLeverageData = marginLeverageData
        super.show()
        // The current leverage is clamped into the coin's range. For example, with a range of 1 to
        // 125, a saved leverage of 150 shows as 125 and 0 shows as 1.
        if (leverage > maxLvg) {
            leverage = maxLvg
        } else if (leverage < minLvg) {
            leverage = minLvg
        }
        currentSymbolStr = symbol
        // The range is set before progress, so the clamped leverage falls inside the bar's bounds.
        leverageSeekBar?.setMaximumValue(maxLvg)
        leverageSeekBar?.setMinimumValue(minLvg)
        leverageSeekBar?.progress = leverage
        // The limits are recomputed right away for the clamped leverage and the newly stored data.
        updateInfo()
    }

     /**
      * Supplies the market, account and formatting data the dialog cannot compute itself, and
      * receives the chosen leverage on confirm.
      */
     interface OnMarginModelLeverageChange : ShowToastListener {

        fun onSelected(
            multiple: Int,
            data: FuturesDataWrapper,
            marginLeverageData: MarginLeverageData
        )

        fun getAvailable(): Double


        /**
         * The price used for limits may differ per side, so it is requested per OpenType.
         */
        fun getCalculatePrice(openType: OpenType, coin: FuturesDataWrapper): Double

        fun runOnUI(runnable: Runnable)

        /**
         * Volumes are per symbol and side, and are subtracted from the leverage cap.
         */
        fun getCurrentPositionVol(symbol: String, openType: OpenType): Double
        fun getCurrentLimitOpenOrder(symbol: String, openType: OpenType): Double

        fun getCostByCont(
            currentCoin: FuturesDataWrapper,
            openType: OpenType,
            currentMarginLeverageData: MarginLeverageData,
            currentPrice: Double,
            cont: Double,
        ): Double

        fun getNumType(): NumType
    }

}
