package com.dravera.ex.newfutures

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.index.kline.futures.FuturesKLineFragment
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesContractUnitTradeCloseDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesContractUnitTradeOpenDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.widget.percent_slide.PercentSlide2
import com.dravera.ex.ws.future.FuturesWebSocketManager
import com.dravera.klinelib.DateType
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.edittext.CustomTextInput2
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment : BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(), INewFuturesView {
    companion object {
        private const val gradientRadius = 2

        const val marginScale = 4

    }

    private var currentFuturesData: FuturesDataWrapper? = null

    private var tvOperationTop: TextView? = null  //开多 或 平多 按钮

    private var tvOperationBottom: TextView? = null  //开空 或 平空 按钮

    private var llQtyTypeChange: LinearLayout? = null //数量改变

    private var tvQtyPercent: TextView? = null  //数量占比显示

    private var llQtyPercentParent: LinearLayout? = null

    private var percentSlide: CusBubbleSeekBar? = null

    private var percentBlock: PercentSlide2? = null

    private var tvPercentSlide: TextView? = null

    private var etQtyInput: CustomTextInput2? = null  //数量输入框

    private var rlPercentSlide: RelativeLayout? = null

    private var currentMaxLongClose: Double = 0.0

    private var changeQtyTypeOpenDialog: FuturesContractUnitTradeOpenDialog? = null

    private var changeQtyTypeCloseDialog: FuturesContractUnitTradeCloseDialog? = null

    private var currentMaxShortClose: Double = 0.0

    private var maxOpenShortContValue: Double = 0.0

    private var maxOpenLongContValue: Double = 0.0

    private var longMarginLeverage: MarginLeverageData? = null  //做多杠杆信息

    private var shortMarginLeverage: MarginLeverageData? = null  //做空杠杆信息

    private var openType: OrderType? = null  //开仓类型

    private var numInputType: NumInputType = NumInputType.Input  //数量输入类型

    private var tradeType: OperationType? = null  //开平仓类型

    private var numtype: NumType? = null //数量支持的类型

    private var klinePriceType: TriggerPriceType? = null

    private var subScribeKlineDataList = mutableListOf<FuturesKLineFragment.SubscribedKlineData>()


    private fun preUserOperation(side: FuturesSide) {
        if (!isLogin()) {
            goLoginActivity()
            return
        }

        // Orders need both leverage sides and the coin data. If any of them has not loaded yet,
        // the user is asked to refresh instead of sending a partial order.
        if (longMarginLeverage == null || shortMarginLeverage == null || currentFuturesData == null) {
            showFailToastMsg(getString(R.string.key_common_network_unstable_refresh_again))
            return
        }
        mvpPresenter?.toOperation(requireContext(), currentFuturesData!!, longMarginLeverage!!, shortMarginLeverage!!, side, openType)

    }



    private fun setOperationOnClick() {

        tvOperationTop?.setOnClickListener {

            // The same two buttons serve opening and closing. tradeType decides whether the top
            // one means long open or long close.
            if (tradeType == OperationType.Open) {
                preUserOperation(FuturesSide.OpenLong)
            } else {
                preUserOperation(FuturesSide.CloseLong)
            }

        }

        tvOperationBottom?.setOnClickListener {

            if (tradeType == OperationType.Open) {
                preUserOperation(FuturesSide.OpenShort)
            } else {
                preUserOperation(FuturesSide.CloseShort)
            }

        }

    }

    /**
     * In percent mode the quantity counts as entered even with an empty text box, because the
     * amount comes from the percent.
     */
    override fun qtyIsInput(): Boolean =
        numInputType != NumInputType.Input || !getQtyInputContent().isNullOrEmpty()

    private fun getQtyNumber(type: FuturesSide): Double {

        //符合下单张数
        var buySellQty = 0.0

        if (numInputType == NumInputType.Input) {

            var currentPrice = 0.0

            when (OperationType.sideToType(type)) {

                OperationType.Open -> {

                    val openType: OpenType = OpenType.sideToType(type)

                    currentPrice = getCurrentPriceNew(openType)

                }

                // Closing uses the price from the price input, combined with the current price,
                // instead of the per-side open price.
                OperationType.Close -> {
                    currentPrice = getInputPriceAndCurrentPrice()
                }

            }


            // Cost-based quoting only applies when opening. Closing orders and other units fall
            // through to a plain unit conversion into contracts.
            if ((type == FuturesSide.OpenLong || type == FuturesSide.OpenShort) && numtype == NumType.QuoteByCost) {  //按照价值下单的时候需要处理下逻辑

                //按照金额下单的情况
                var marginLeverageData: MarginLeverageData? = null

                when (type) {

                    FuturesSide.OpenLong -> {
                        marginLeverageData = longMarginLeverage
                    }

                    FuturesSide.OpenShort -> {
                        marginLeverageData = shortMarginLeverage
                    }

                    else -> {
                    }
                }


                var openType = OpenType.NULL

                when (type) {

                    FuturesSide.OpenLong -> {
                        openType = OpenType.Long
                    }

                    FuturesSide.OpenShort -> {
                        openType = OpenType.Short
                    }

                    else -> {
                    }
                }


                // With no coin, or no leverage for the side, the quantity stays 0.0 instead of
                // being computed from partial data.
                currentFuturesData?.coin?.let {

                    if (marginLeverageData != null) {
                        // Converts a cost amount into contracts using the side's leverage and mmr,
                        // so the same cost yields a different count for long and short.
                        buySellQty = FuturesUtil.calCont(currentPrice, getQtyInputContentValue(), marginLeverageData.leverage, marginLeverageData.mmr, currentFuturesData!!.coin, openType)
                    }

                }
            } else {
                //按照其他单位下单的情况
                buySellQty = FuturesUtil.getQtyAmount(numtype!!, NumType.Cont, currentFuturesData?.coin?.faceValue() ?: 0.0, currentPrice, getQtyInputContentValue())
            }

        } else {

            var maxOpen = 0.0

            when (type) {

                FuturesSide.OpenLong -> {
                    maxOpen = maxOpenLongContValue
                }

                FuturesSide.OpenShort -> {
                    maxOpen = maxOpenShortContValue
                }

                FuturesSide.CloseLong -> {
                    maxOpen = currentMaxLongClose
                }

                FuturesSide.CloseShort -> {
                    maxOpen = currentMaxShortClose
                }
            }

            // The percent comes from whichever control is active, the drag slider or the block
            // selector. Only one of them drives the value at a time.
            val currentPercent: Int? = if (currentPercentModeIsSlide()) {
                percentSlide?.progress
            } else {
                percentBlock?.currentPercent?.toInt()
            }

            // Percent mode sizes the order as a share of the side's maximum: a max of 250
            // contracts at 40% gives 250 * 40 / 100 = 100. With no slide or block present the
            // share is 0.
            buySellQty = maxOpen * (currentPercent ?: 0) / 100
        }



        // Rounds the contract count to the coin's Cont precision, so a percent-derived count like
        // 12.345 can come out as 12.3 when the precision is one decimal.
        return StringUtil.instance.formatDecimal(buySellQty, NumType.Cont.getPrecision3(currentFuturesData?.coin))
    }


    private fun findViewOperation(contentViewParent: View?) {

        tvOperationTop = contentViewParent?.findViewById(R.id.tv_operation_top)

        tvOperationBottom = contentViewParent?.findViewById(R.id.tv_operation_bottom)
    }


    private fun cleanQty() {

        // The isAdded check avoids requireActivity() throwing once the fragment has been detached.
        if (this.isAdded) {

            requireActivity().runOnUiThread {

                this.etQtyInput?.text = ""

                this.percentBlock?.cleanPercent()

            }

        }

    }


    private fun clickOpenQty() {

        if (changeQtyTypeOpenDialog == null) {

            changeQtyTypeOpenDialog = FuturesContractUnitTradeOpenDialog(requireContext(), object : BaseCustomSelectBottomDialog.SelectListener<NumType> {
                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }

                override fun onSelected(data: NumType) {
                    // The chosen unit is persisted so it survives restarts. The other dialog is
                    // synced so the open and close selectors never disagree.
                    Hawk.put("futures_contract_unit", data.typeFlag)
                    needChangeNumType(data)
                    changeQtyTypeCloseDialog?.changeSelect(data)
                }
            })

            // The initial selection is applied only when the dialog is first created. Later
            // changes reach it through changeSelect from the other dialog.
            changeQtyTypeOpenDialog?.changeSelect(numtype)
        }

        // The coin is refreshed on every show, because the dialog is reused after the market
        // changes.
        if (currentFuturesData != null) {
            changeQtyTypeOpenDialog?.setCurrentCoin(currentFuturesData!!)
        }

        changeQtyTypeOpenDialog?.show()

    }


    private fun clickCloseQty() {

        if (changeQtyTypeCloseDialog == null) {

            changeQtyTypeCloseDialog = FuturesContractUnitTradeCloseDialog(requireContext(), object : BaseCustomSelectBottomDialog.SelectListener<NumType> {
                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }

                override fun onSelected(data: NumType) {
                    // This mirrors the open dialog: it stores the unit and syncs the open dialog's
                    // selection.
                    Hawk.put("futures_contract_unit", data.typeFlag)
                    needChangeNumType(data)
                    changeQtyTypeOpenDialog?.changeSelect(data)
                }
            })

            changeQtyTypeCloseDialog?.changeSelect(numtype)
        }


        if (currentFuturesData != null) {
            changeQtyTypeCloseDialog?.setCurrentCoin(currentFuturesData!!)
        }

        changeQtyTypeCloseDialog?.show()

    }

    override fun onSlideTouch(touch: Boolean) {

        // The floating percent label is visible only while the thumb is being dragged.
        if (!touch) {
            this.rlPercentSlide?.visibility = View.GONE
        }

    }




    override fun onSlideProgressChanged(progress: Int, percent: Float) {

        if (this.isAdded) {

            requireActivity().runOnUiThread {

                // Any progress above 0 switches to percent mode, and dragging back to 0 returns to
                // typed input. changeNumInputType then clears the other source.
                val newInputType = if (progress > 0) {
                    NumInputType.Percent
                } else {
                    NumInputType.Input
                }

                changeNumInputType(newInputType)

                val percentText = StringUtil.instance.plus(progress.toString(), "%")

                tvQtyPercent?.text = percentText

                calculateCostAndActual()

                tvPercentSlide?.text = percentText


                // Widths are read inside post so that layout has finished. Before that, width
                // would be 0 and the label would be mispositioned.
                rlPercentSlide?.post {

                    val availWidth = rlPercentSlide?.width ?: 0

                    tvPercentSlide?.post {

                        if (this.percentSlide?.getCurrentSelfIsTouch() == true) {

                            this.rlPercentSlide?.visibility = View.VISIBLE

                        }

                        val textWidth = tvPercentSlide?.width ?: 0

                        // Centre the label over the thumb, kept inside the track bounds
                        var translationX = (availWidth * (percent / 100)) - textWidth / 2f

                        // Example: on a 300px track at 50% with a 40px label, the label is placed
                        // at 300 * 0.5 - 20 = 130. Near the ends it is clamped to the range 0 to
                        // 260.
                        if (translationX < 0) {
                            translationX = 0f
                        }

                        if (translationX > availWidth - textWidth) {
                            translationX = (availWidth - textWidth).toFloat()
                        }

                        tvPercentSlide?.translationX = translationX

                    }

                }


            }

        }


    }




    override fun getLocalDateList(): MutableList<DateType> {
        val dateList = mutableListOf<DateType>()
        dateList.add(DateType.Line)
        dateList.add(DateType.sec)
        dateList.add(DateType.min1)
        dateList.add(DateType.min5)
        dateList.add(DateType.min15)
        dateList.add(DateType.min30)
        dateList.add(DateType.hour1)
        dateList.add(DateType.hour4)
        dateList.add(DateType.hour8)
        dateList.add(DateType.day1)
        dateList.add(DateType.week1)
        dateList.add(DateType.month1)

        return dateList
    }

    override fun klineCurrentDateSPKey(): String {
        return "futures_local_time_type"
    }


    override fun getCurCoinData(): FuturesDataWrapper? {
        return currentFuturesData
    }

    override fun getCurrentKLinePriceType(): TriggerPriceType? {
        return klinePriceType
    }


    /**
     * The volume panel is drawn only for the latest-price kline. Other trigger price types have no
     * volume to show.
     */
    override fun klineNeedDrawVolFiled(): Boolean {
        return klinePriceType == TriggerPriceType.NewPrice
    }

    override fun unSubscribeKLine() {

        // Each stored subscription is sent an unsubscribe with its own symbol, period and price
        // type. The list is then emptied so nothing is unsubscribed twice.
        for (item in subScribeKlineDataList) {
            FuturesWebSocketManager.futuresWebSocketInstance?.unSubscribeKLine(item.symbol, item.formatData, item.priceType)
        }

        subScribeKlineDataList.clear()

    }


    private fun setQtyOnClick() {

        llQtyTypeChange?.setOnClickListener {

            if (tradeType == OperationType.Open) {
                clickOpenQty()
            } else {
                clickCloseQty()
            }

        }

        etQtyInput?.setSelfOnFocusChangeListener { v, hasFocus ->
            updateQtyUnitUI()  //更新买入数量输入框后显示的虚拟币种
            updateQtyBgUI()   //更新输入框失去焦点后或是输入完成后的背景样式
        }

        etQtyInput?.setListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                calculateCostAndActual()
                updateQtyUnitUI()  //更新买入数量输入框后显示的虚拟币种
            }
        })

        // The slider range of 0 to 100 means its progress can be read directly as a percent.
        this.percentSlide?.setMinimumValue(0f)
        this.percentSlide?.setMaximumValue(100f)


        this.percentBlock?.setChangeListener(object : PercentSlide2.OnChangeListener {
            override fun onChange(percent: Double) {

                if (this@NewFuturesFragment.isAdded) {

                    requireActivity().runOnUiThread {

                        tvQtyPercent?.text = StringUtil.instance.plus(percent.toInt().toString(), "%")

                        val newInputType = if (percent > 0) {
                            NumInputType.Percent
                        } else {
                            NumInputType.Input
                        }

                        changeNumInputType(newInputType)

                        calculateCostAndActual()



                    }
                }


            }

        })


        // Tapping the percent display goes back to typed input and opens the keyboard on the
        // quantity box.
        llQtyPercentParent?.setOnClickListener {

            changeNumInputType(NumInputType.Input)

            etQtyInput?.requestSelfFocus()

            etQtyInput?.inputEditText?.let { it1 -> showKeyboard(it1) }

        }

        ShapeUtil.instance.setFillViewRadio(requireContext(), tvPercentSlide, R.color.bic_color,
                ScreenUtil.dpToPx(requireContext(), gradientRadius.toFloat()))

    }

    private fun changeNumInputType(type: NumInputType) {

        // This returns early when the mode is unchanged, so repeated progress events do not keep
        // wiping the input or the percent.
        if (numInputType == type) {
            return
        }

        numInputType = type

        // The two quantity sources are exclusive. Entering input mode clears the percent, and
        // entering percent mode clears the typed text.
        if (type == NumInputType.Input) {
            cleanPercent()
        } else {
            etQtyInput?.text = ""
        }

        updateNumberInputTypeUI()

        updateQtyValueUnit()

    }


}
