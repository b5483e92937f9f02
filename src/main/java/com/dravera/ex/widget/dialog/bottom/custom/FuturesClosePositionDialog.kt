/*
 * A bottom confirm dialog for closing a futures position. It shows the position's leverage,
 * direction, symbol, entry price, closable size and an estimated PNL, and lets the user pick a
 * price type, a limit price and a quantity before handing the result to the listener. show() must
 * be called with the position and market data, since every calculation reads positionData and
 * futuresData. The price input, the quantity input and the slider feed one another: the quantity
 * is held internally in contracts (NumType.Cont) and converted to the listener's current quantity
 * type for display, using the coin's face value and the converted price. All price and PNL math is
 * delegated to ClosePositionListener.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesTickerData
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.PriceType
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionPriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.ice.work.lib.utils.LogUtil
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

/**
 * Extends the confirm bottom dialog by supplying the custom content view, the title and the
 * confirm action, and by reacting to dismiss and theme changes.
 */
class FuturesClosePositionDialog(private val futuresCloseContext: Context, private val futuresClosePositionListener: ClosePositionListener) : CustomConfirmBottomDialog(
    futuresCloseContext, futuresClosePositionListener) {

    /**
     * Callbacks through which the host supplies pricing, units, the quantity type and PNL, and
     * receives the confirmed close order.
     */
    interface ClosePositionListener : ShowToastListener {
        fun getMarketCalculatePrice(type: OpenType, futuresData: FuturesDataWrapper): Double
        fun getLimitCalculatePrice(inputPrice: Double, type: OpenType, futuresData: FuturesDataWrapper): Double
        fun getQtyUnit(futuresData: FuturesDataWrapper, numType: NumType): String
        /**
         * Returns display text first and a numeric PNL third; only the first and third values are
         * read here.
         */
        fun calculatePNL(leverage: Int, openPrice: Double, closePrice: Double, closeCont: Double, openType: OpenType, faceValue: Double, oim: Double): Triple<String, String, Double>
        fun onCloseConfirm(positionData: PositionsData, currentPriceType: PriceType, closePrice: Double, closeVol: Double)
        fun getCurrentQtyType(): NumType
    }

    /**
     * Corner radius in pixels for the price-type selector background, taken from 6dp when the
     * layout is built.
     */
    private var ratio: Float = 0.0f

    private var tvSymbolFlag: TextView? = null
    private var tvLeverage: TextView? = null
    private var tvPositionType: TextView? = null
    private var tvSlash: TextView? = null
    private var tvPerpetual: TextView? = null
    private var vLine: View? = null
    private var tvSymbol: TextView? = null
    private var tvEntryPriceFlag: TextView? = null
    private var tvEntryPriceUnit: TextView? = null
    private var tvEntryPrice: TextView? = null
    private var tvAvailSizeFlag: TextView? = null
    private var tvAvailSizeUnit: TextView? = null
    private var tvAvailSize: TextView? = null
    private var tvEstPnlFlag: TextView? = null
    private var tvEstPnlUnit: TextView? = null
    private var tvEstPnl: TextView? = null

    private var etPrice: MeetBaseInputView? = null
    private var ivPriceChangeFlag: ImageView? = null
    private var llPriceType: LinearLayout? = null
    private var tvPriceType: TextView? = null

    private var etQty: MeetBaseInputView? = null

    private var sbQty: CusBubbleSeekBar? = null

    /**
     * Re-entry guard between the quantity input and the slider, so that one updating the other
     * does not bounce back.
     */
    private var qtyUpdating: Boolean = false

    /**
     * Starts as Limit and is reset to Limit on every dismiss.
     */
    private var currentPriceType = PriceType.Limit

    /**
     * Created on the first tap of the price-type row and reused afterwards.
     */
    private var adjustDirectionWindow: FuturesChangeConditionPriceTypeDialog? = null

    private var positionData: PositionsData? = null
    private var futuresData: FuturesDataWrapper? = null

    /**
     * Last quantity the user entered, kept in contracts, so that a later price or unit change can
     * show the same contract count in new units.
     */
    private var rememberCurrentCont = 0.0

    /**
     * Read by updatePriceChangeViewUI to choose the light or dark background.
     */
    private var themeIsLight = true

    /**
     * Inflates the layout, caches every view and wires the listeners; all view fields stay null
     * until this runs, so the update helpers guard them with ?.
     */
    override fun getConfirmCustomLayout(): View {
        val view = LayoutInflater.from(futuresCloseContext).inflate(R.layout.dialog_futures_close_position, null)
        ratio = ScreenUtil.dip2px(context, 6f).toFloat()

        tvSymbolFlag = view.findViewById(R.id.tv_symbol_flag)
        tvLeverage = view.findViewById(R.id.tv_leverage)
        tvPositionType = view.findViewById(R.id.tv_direction)
        tvSlash = view.findViewById(R.id.tv_slash)
        tvPerpetual = view.findViewById(R.id.tv_perpetual)
        vLine = view.findViewById(R.id.v_line_close)
        tvSymbol = view.findViewById(R.id.tv_symbol)
        tvEntryPriceFlag = view.findViewById(R.id.tv_entry_price_flag)
        tvEntryPriceUnit = view.findViewById(R.id.tv_price_unit)
        tvEntryPrice = view.findViewById(R.id.tv_price)
        tvAvailSizeFlag = view.findViewById(R.id.tv_ava_size_flag)
        tvAvailSizeUnit = view.findViewById(R.id.tv_ava_size_unit)
        tvAvailSize = view.findViewById(R.id.tv_ava_size)
        tvEstPnlFlag = view.findViewById(R.id.tv_pnl_flag)
        tvEstPnlUnit = view.findViewById(R.id.tv_pnl_unit)
        tvEstPnl = view.findViewById(R.id.tv_pnl)
        etPrice = view.findViewById(R.id.et_price)
        ivPriceChangeFlag = view.findViewById(R.id.iv_price_type_flag)
        llPriceType = view.findViewById(R.id.ll_price_type)
        tvPriceType = view.findViewById(R.id.tv_price_type)
        etQty = view.findViewById(R.id.et_num)
        sbQty = view.findViewById(R.id.sb_progress)

        // Slider progress is a percentage of the whole position; e.g. totalVol 200 and progress 25
        // give 50 contracts, rounded by dealQtyValue3 and converted into the display unit at the
        // current price.
        sbQty?.setOnProgressChangedListener(object : CusBubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(seekBar: CusBubbleSeekBar, progress: Int, progressFloat: Float) {
                // Set while the quantity input is moving the slider; if setProgress reports back
                // here, the callback returns early rather than rewriting the input.
                if (qtyUpdating) {
                    return
                }
                val qtyType = futuresClosePositionListener.getCurrentQtyType()
                val totalContSize = (positionData?.totalVol ?: 0.0) * progress / 100
                val qty = FuturesUtil.dealQtyValue3(totalContSize, NumType.Cont, futuresData?.coin)
                val price = getConvertPrice()
                val qtyAmount = FuturesUtil.getQtyAmount(NumType.Cont, qtyType, futuresData?.coin?.faceValue() ?: 0.0, price, qty)
                etQty?.setEditTextContent(FuturesUtil.dealQtyValue2(qtyAmount, qtyType, futuresData?.coin))
            }

            override fun getProgressOnActionUp(seekBar: CusBubbleSeekBar, progress: Int, progressFloat: Float) {

            }

            override fun getProgressOnFinally(seekBar: CusBubbleSeekBar, progress: Int, progressFloat: Float) {

            }
        })
        // Marks the current type in the selector before showing it, so the list opens on what is
        // active now.
        llPriceType?.setOnClickListener {
            if (null == adjustDirectionWindow) {
                adjustDirectionWindow = FuturesChangeConditionPriceTypeDialog(futuresCloseContext, object : BaseCustomSelectBottomDialog.SelectListener<PriceType> {
                    override fun onSelected(data: PriceType) {
                        changePriceType(data)
                    }

                    override fun showToast(toastStr: String) {
                        futuresClosePositionListener.showToast(toastStr)
                    }
                })
            }
            adjustDirectionWindow?.changeSelect(currentPriceType)
            adjustDirectionWindow?.show()
        }

        // The available size and input limit are refreshed for the new price before the quantity
        // text is rewritten from rememberCurrentCont, and PNL is computed last from the rewritten
        // quantity.
        etPrice?.setOnInputChangeListener(object : MeetBaseInputView.OnInputChange {
            override fun onChange(charSequence: String) {
                updateTotalQty()
                updateQtyInput()
                calculatePNL()
            }
        })
        // PNL is recomputed from the typed text first. The text is then converted into contracts
        // and stored in rememberCurrentCont.
        etQty?.setOnInputChangeListener(object : MeetBaseInputView.OnInputChange {
            override fun onChange(content: String) {
                calculatePNL()
                val qty = etQty?.getContent()?.toString()?.toDoubleOrNull() ?: 0.0
                val price = getConvertPrice()
                val currentQtyType = futuresClosePositionListener.getCurrentQtyType()
                val qtyAmount = FuturesUtil.getQtyAmount(currentQtyType, NumType.Cont, futuresData?.coin?.faceValue() ?: 0.0, price, qty)
                rememberCurrentCont = FuturesUtil.dealQtyValue3(qtyAmount, NumType.Cont, futuresData?.coin)
                // Moves the slider to the share of the position the input represents; e.g. 50
                // contracts of 200 gives 25. The flag is raised around setProgress so the slider
                // callback does not write back.
                if (!qtyUpdating) {
                    qtyUpdating = true
                    val totalContSize = positionData?.totalVol ?: 0.0
                    val currentQtyPercent = rememberCurrentCont / totalContSize * 100
                    sbQty?.setProgress(StringUtil.getInstance().preStatics(currentQtyPercent, 0).toIntOrNull() ?: 0)
                    qtyUpdating = false
                }
            }
        })
        return view
    }

    /**
     * Applies a new price type. A limit price is filled from the ticker first, so the quantity
     * conversions, the label, the PNL and the selector background all use the new price.
     */
    private fun changePriceType(data: PriceType) {
        currentPriceType = data
        updateCurrentLimitPriceUI()
        updateTotalQty()
        updateQtyInput()
        updatePriceTypeUI()
        calculatePNL()
        updatePriceChangeViewUI()
    }

    override fun getTitleStr(): String {
        return context.getString(R.string.key_futures_close_position)
    }

    /**
     * Empty or non-numeric input reads as 0.0.
     */
    private fun getInputPriceValue(): Double {
        return etPrice?.getContent()?.toDoubleOrNull() ?: 0.0
    }

    /**
     * Fills the price input only in Limit mode. A long closes by selling, so it uses the best bid,
     * and a short uses the best ask. Any other open type gives 0.0. The price is formatted to the
     * coin's price scale.
     */
    private fun updateCurrentLimitPriceUI() {
        if (currentPriceType == PriceType.Limit) {
            if (positionData == null || futuresData == null) {
                return
            }
            val closePrice = when (positionData?.openType_2) {
                OpenType.Long -> {
                    futuresData!!.ticker.bid1
                }
                OpenType.Short -> {
                    futuresData!!.ticker.ask1
                }
                else -> {
                    0.0
                }
            }
            etPrice?.setEditTextContent(StringUtil.getInstance().formatDecimalToStringRemoveScientific(closePrice, futuresData!!.coin.priceScale()))
        }
    }

    /**
     * Price used for PNL. The close direction is the reverse of the position's direction. A
     * positive limit input goes through the listener's limit calculation; a limit of 0 or less,
     * and every non-limit type, uses the listener's market price.
     */
    private fun getFinalPrice(): Double {
        if (positionData == null && futuresData == null) {
            return 0.0
        }
        val closeType = positionData!!.openType_2.reverse()
        val calculatePrice = if (currentPriceType == PriceType.Limit) {
            val price = getInputPriceValue()
            if (price > 0.0) {
                futuresClosePositionListener.getLimitCalculatePrice(price, closeType, futuresData!!)
            } else {
                futuresClosePositionListener.getMarketCalculatePrice(closeType, futuresData!!)
            }
        } else {
            futuresClosePositionListener.getMarketCalculatePrice(closeType, futuresData!!)
        }
        return calculatePrice
    }

    /**
     * Price used to convert quantities between units. It matches getFinalPrice, except that a
     * positive limit input is used as typed rather than passed through the listener.
     */
    private fun getConvertPrice(): Double {
        if (positionData == null && futuresData == null) {
            return 0.0
        }
        val closeType = positionData!!.openType_2.reverse()
        val finalPrice = if (currentPriceType == PriceType.Limit) {
            val price = getInputPriceValue()
            if (price > 0.0) {
                price
            } else {
                futuresClosePositionListener.getMarketCalculatePrice(closeType, futuresData!!)
            }
        } else {
            futuresClosePositionListener.getMarketCalculatePrice(closeType, futuresData!!)
        }
        return finalPrice
    }

    /**
     * Shows the whole position, converted from contracts into the current quantity unit at the
     * current price. The same rounded value becomes the quantity input's maximum.
     */
    private fun updateTotalQty() {
        val currentQtyType = futuresClosePositionListener.getCurrentQtyType()
        val totalContSize = FuturesUtil.getQtyAmount(NumType.Cont, currentQtyType, futuresData?.coin?.faceValue() ?: 0.0, getConvertPrice(), positionData!!.totalVol)
        val precision = currentQtyType.getPrecision3(futuresData?.coin)
        val showQty = FuturesUtil.dealQtyValue3(totalContSize, currentQtyType, futuresData?.coin)
        tvAvailSize?.setText(StringUtil.getInstance().preStatisc(showQty, precision))
        etQty?.setMaxLimit(showQty)
    }

    /**
     * Re-expresses the remembered contract count in the current unit and precision, so changing
     * the price or the type keeps the contract count and only changes how it is shown.
     */
    private fun updateQtyInput() {
        val currentQtyType = futuresClosePositionListener.getCurrentQtyType()
        val price = getConvertPrice()
        val qty = FuturesUtil.getQtyAmount(NumType.Cont, currentQtyType, futuresData?.coin?.faceValue() ?: 0.0, price, rememberCurrentCont)
        val realQtyForShow = StringUtil.getInstance().prePrecisionToString1(qty, currentQtyType.getPrecision3(futuresData?.coin))
        etQty?.setEditTextContent(realQtyForShow)
    }

    /**
     * Returns early until show() has supplied the data. The quantity text is converted to
     * contracts, and then the listener computes PNL from leverage, average entry price, close
     * price, face value and oim.
     */
    private fun calculatePNL() {
        if (positionData == null || futuresData == null) {
            return
        }
        val closePrice = getFinalPrice()

        val qty = etQty?.getContent().toString().toDoubleOrNull() ?: 0.0
        val qtyAmount = FuturesUtil.getQtyAmount(futuresClosePositionListener.getCurrentQtyType(), NumType.Cont, futuresData?.coin?.faceValue() ?: 0.0, getConvertPrice(),
            qty)
        val closeVol = FuturesUtil.dealQtyValue3(qtyAmount, NumType.Cont, futuresData!!.coin)
        LogUtil.d("close_position", "ask1:" + futuresData!!.ticker.ask1 + ";bid1：" + futuresData!!.ticker.bid1 + ";calculatePrice:" + closePrice + ";closeCont:" + closeVol + ";qty:" + qty)
        val triple = futuresClosePositionListener.calculatePNL(positionData!!.leverage, positionData?.holdAvgPrice ?: 0.0, closePrice, closeVol, positionData!!.openType_2, futuresData!!.coin.faceValue(),
            positionData!!.oim)
        tvEstPnl?.setText(triple.first)

        // A PNL of exactly zero counts as a gain for the color.
        val color = ContextCompat.getColor(futuresCloseContext, if (triple.third >= 0) com.ice.work.lib.R.color.ups_main else com.ice.work.lib.R.color.downs_main)
        TextViewUtil.getInstance().setTextColor2(color, tvEstPnl, tvEstPnlUnit)
    }

    /**
     * In Limit mode the price input is editable. Every other type disables it and puts the type's
     * own label in the field.
     */
    private fun updatePriceTypeUI() {
        tvPriceType?.setText(futuresCloseContext.getString(currentPriceType.showRes))
        if (currentPriceType == PriceType.Limit) {
            etPrice?.setEnable(true)
        } else {
            etPrice?.setEnable(false)
            etPrice?.setEditTextContent(futuresCloseContext.getString(currentPriceType.showRes))
        }
    }

    /**
     * Stores the position and market data, then fills the price, units, hints, precision limits
     * and header. The data is assigned before updateCurrentLimitPriceUI, updateTotalQty and
     * calculatePNL, which all read it.
     */
    fun show(data: PositionsData, futuresData: FuturesDataWrapper) {
        super.show()
        this.futuresData = futuresData
        this.positionData = data
        etPrice?.setPrecisionLimit(futuresData.coin.priceScale())
        updateCurrentLimitPriceUI()
        updatePriceTypeUI()
        tvEntryPrice?.setText(StringUtil.getInstance().preStatics(data.holdAvgPrice, futuresData.coin.priceScale()))
        val currentQtyType = futuresClosePositionListener.getCurrentQtyType()
        etQty?.setPrecisionLimit(currentQtyType.getPrecision3(futuresData.coin))
        val priceUnit = futuresData.coin.quote()
        val closeUnit = futuresClosePositionListener.getQtyUnit(futuresData, currentQtyType)
        etPrice?.setHint(futuresCloseContext.getString(com.dravera.klinelib.R.string.key_common_price) + StringUtil.getInstance().addParenthesis(priceUnit))
        etQty?.setHint(futuresCloseContext.getString(R.string.key_futures_adjust_margin_qty) + StringUtil.getInstance().addParenthesis(closeUnit))
        tvLeverage?.setText(StringUtil.getInstance().plus(data.leverage.toString(), "X"))
        tvPositionType?.setText(futuresCloseContext.getString(data.openType_2.textRes))
        tvSymbol?.setText(data.showSymbol)
        tvEntryPriceUnit?.setText(priceUnit)
        tvAvailSizeUnit?.setText(closeUnit)
        tvEstPnlUnit?.setText(priceUnit)
        updateTotalQty()
        TextViewUtil.getInstance().setTextColor2(ContextCompat.getColor(futuresCloseContext, data.openType_2.flagColor), tvSymbol, tvPerpetual, tvSlash, tvPositionType, tvLeverage)
        calculatePNL()
        // The slider starts at the full position, so by default the whole size is offered for
        // closing.
        sbQty?.setProgress(100f)
    }

    /**
     * Confirms the close. In Limit mode a price of 0 or less shows a toast and stops, and other
     * types send 0.0 as the price. The quantity is converted to contracts and checked against the
     * coin's minimum volume, which is 1.0 when no coin is present.
     */
    override fun getConfirmClick() {
        val inputPrice = if (currentPriceType == PriceType.Limit) {
            val closePrice = etPrice?.getContent()?.toDoubleOrNull() ?: 0.0
            if (closePrice <= 0.0) {
                futuresClosePositionListener.showToast(futuresCloseContext.getString(R.string.key_spot_adjust_order_enter_price))
                return
            }
            closePrice
        } else {
            0.0
        }
        val qty = etQty?.getContent().toString().toDoubleOrNull() ?: 0.0
        val price = getConvertPrice()
        val qtyAmount = FuturesUtil.getQtyAmount(futuresClosePositionListener.getCurrentQtyType(), NumType.Cont, futuresData?.coin?.faceValue() ?: 0.0, price,
            qty)
        val qtyForCompare = FuturesUtil.dealQtyValue3(qtyAmount, NumType.Cont, futuresData?.coin)
        if (qtyForCompare < (futuresData?.coin?.minVol() ?: 1.0)) {
            // The minimum is converted back into the user's current unit, so the toast matches
            // what they typed.
            val minQty = FuturesUtil.getQtyShowAmount3(NumType.Cont, futuresClosePositionListener.getCurrentQtyType(), futuresData?.coin?.faceValue() ?: 0.0, price,
                futuresData?.coin?.minVol() ?: 1.0, futuresData?.coin)
            futuresClosePositionListener.showToast(futuresCloseContext.getString(R.string.key_futures_min_order_amount, minQty))
            return
        }
        // Recomputes the contract amount with the same inputs, and the rounded result is the
        // volume passed to onCloseConfirm.
        val closeVol = FuturesUtil.getQtyAmount(futuresClosePositionListener.getCurrentQtyType(), NumType.Cont, futuresData?.coin?.faceValue() ?: 0.0, price, qty)
        val realCloseVol = FuturesUtil.dealQtyValue3(closeVol, NumType.Cont, futuresData?.coin)
        if (null == positionData) {
            futuresClosePositionListener.showToast(futuresCloseContext.getString(R.string.error))
            return
        }
        futuresClosePositionListener.onCloseConfirm(positionData!!, currentPriceType, inputPrice, realCloseVol)
    }


    /**
     * Going back to Limit means the next open refills the price from the ticker and re-enables the
     * price input.
     */
    override fun onDialogDismiss() {
        super.onDialogDismiss()
        changePriceType(PriceType.Limit)
    }

    /**
     * Only recomputes PNL, and only while showing and for the matching symbol. A typed limit price
     * is left alone.
     */
    fun onTickerUpdate(ticker: FuturesTickerData) {
        if(!isShowing){
            return
        }
        if (futuresData != null && ticker.symbol == futuresData!!.coin.symbol) {
            calculatePNL()
        }
    }

    /**
     * Recolors the text, the inputs, the slider, the divider and the selector for the theme. The
     * flag is stored first so updatePriceChangeViewUI uses it.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        themeIsLight = isLight
        val textColor = ContextCompat.getColor(getContext(), if (themeIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        TextViewUtil.getInstance().setTextColor2(textColor, tvAvailSize, tvAvailSizeUnit, tvEntryPriceUnit, tvEntryPrice, tvPriceType)
        sbQty?.setTheme(isLight)
        etPrice?.setTheme(isLight)
        etQty?.setTheme(isLight)
        vLine?.setBackgroundColor(ContextCompat.getColor(futuresCloseContext, if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark))
        adjustDirectionWindow?.reloadTheme(isLight)
        updatePriceChangeViewUI()
        ivPriceChangeFlag?.setImageResource(if (isLight) R.mipmap.icon_arrow_down_light else R.mipmap.icon_arrow_down_dark)
    }

    /**
     * Limit mode uses the input background color for the selector, and other types use the border
     * color, both rounded by ratio.
     */
    private fun updatePriceChangeViewUI() {
        if (currentPriceType == PriceType.Limit) {
            ShapeUtil.getInstance().setFillViewRadio(context, llPriceType, if (themeIsLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark, ratio)
        } else {
            ShapeUtil.getInstance().setFillViewRadio(context, llPriceType, if (themeIsLight) R.color.bic_border_color_light else R.color.bic_border_color_dark, ratio)
        }
    }
}
