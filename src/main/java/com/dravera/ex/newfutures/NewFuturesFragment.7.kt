package com.dravera.ex.newfutures

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.ex.newfutures.kline.NewFuturesTradeDepthAdapter
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListFragment
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeOrderGearDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.dravera.ex.ws.future.FuturesWebSocketManager
import com.dravera.klinelib.KLineChartView
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.ViewUtil
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment : BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(),
    INewFuturesView {

    private var vKlineTopLine2: View? = null
    private var vKlineTopLine3: View? = null
    private var rgTradeType: RadioGroup? = null
    private var openOrderFragment: OpenOrdersListFragment? = null
    private var askAdapter: NewFuturesTradeDepthAdapter? = null
    private var bidAdapter: NewFuturesTradeDepthAdapter? = null

    private var asksRv: RecyclerView? = null
    private var bidsRv: RecyclerView? = null
    private var percentSlide: CusBubbleSeekBar? = null

    private var llKLine: LinearLayout? = null
    private var kLineView: KLineChartView? = null
    private var tbKlineView: NewTabLayout3? = null

    // 顶部k线图数据类型
    private lateinit var klinePriceType: TriggerPriceType

    companion object {
        const val marginScale = 4
    }

    private var contentViewParent: View? = null

    override fun getContentLayout(): View {
        // Persisted preferences are read before initViews and the update*UI calls, so the first
        // render already shows the saved order type and kline price type.
        if (Hawk.get("futures_trade_type_market", false)) {
            openType = OrderType.Market
        }
        klinePriceType = Hawk.get("kline_price_type", TriggerPriceType.NewPrice)

        contentViewParent = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_contract, null)
        initViews()
        ShapeUtil.instance.setFillViewRadio2(
            requireContext(),
            contentViewParent?.findViewById(R.id.v_long_margin_type),
            upColor,
            ScreenUtil.dpToPx(requireContext(), 2F)
        )
        ShapeUtil.instance.setFillViewRadio2(
            requireContext(),
            contentViewParent?.findViewById(R.id.v_short_margin_type),
            downColor,
            ScreenUtil.dpToPx(requireContext(), 2F)
        )

        selectOrderGear = FuturesChangeOrderGearDialog(requireContext(),
            object : BaseCustomSelectBottomDialog.SelectListener<String> {
                override fun onSelected(data: String) {
                    // The chosen depth step is saved per symbol under
                    // FUTURES_CONTRACT_DEPTH_STEP_<symbol>. An empty symbol is not stored, so no
                    // shared key is written.
                    currentFuturesData?.coin?.symbol?.let {
                        if (!TextUtils.isEmpty(it)) {
                            Hawk.put("FUTURES_CONTRACT_DEPTH_STEP_" + it, data)
                        }
                    }

                    //切换盘口深度时，取消订阅之前盘口深度数据
                    currentFuturesData?.ticker?.symbol?.let {
                        if (!TextUtils.isEmpty(it)) {
                            FuturesWebSocketManager.futuresWebSocketInstance?.unSubscribeDepthStep(it)
                        }
                    }
                    changeGearLever(data)
                }

                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }

            })

        // Switching between open and close changes which inputs are shown. The depth height is
        // recalculated so that the order book fills the space that is left.
        rgTradeType?.setOnCheckedChangeListener { _, id ->
            tradeType = if (id == R.id.rb_trade_open) OperationType.Open else OperationType.Close
            reloadDepthHeight()
            updateTopType()
            updateMaxCloseUI()
        }

        val depthListener = object : NewFuturesTradeDepthAdapter.FuturesTradeDepthListener {
            override fun getCurrentCoinAndNumType(): Pair<NewFuturesData?, NumType> {
                return Pair(currentFuturesData?.coin, numtype)
            }

            override fun getItemCount(isAsks: Boolean): Int {
                return getDepthItemCount(isAsks)
            }

            override fun onItemClick(data: ItemDepthData, pos: Int) {
                // Tapping a depth row fills both the limit price and the conditional trigger
                // price. priceScale falls back to 4 decimals when no coin is loaded.
                setLimitPriceInputContent(data.price, currentFuturesData?.coin?.priceScale() ?: 4)
                setConditionalTriggerPriceInput(data.price, currentFuturesData?.coin?.priceScale() ?: 4)
            }

            override fun isSameOrder(item: ItemDepthData, orderDirection: SpotDirection): Boolean {
                return openOrderFragment?.isSameOrder(item, orderDirection) ?: false
            }
        }

        asksRv?.let {
            // reverseLayout is true for asks, so the first ask item is drawn at the bottom, next
            // to the bids list below it.
            it.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, true)
            askAdapter = NewFuturesTradeDepthAdapter(
                requireContext(),
                asksDepth,
                true,
                App.getApp().isLight,
                depthListener
            )
            it.adapter = askAdapter
        }
        bidsRv?.let {
            it.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            bidAdapter = NewFuturesTradeDepthAdapter(
                requireContext(),
                bidsDepth,
                false,
                App.getApp().isLight,
                depthListener
            )
            it.adapter = bidAdapter
        }

        // These UI refreshes run before super.getContentLayout(), which relies on the views bound
        // in initViews.
        upDateFilterTypeUI()
        updateMarginLeverageUI()
        updateOpenType()
        updateNumberType()
        updateNumberInputTypeUI()
        updateTPSLUI()

        updateTopType()

        super.getContentLayout()

        initSlidePercentView(percentSlide)

        initTradeTopKLineView(llKLine, kLineView, tbKlineView, vKlineTopLine1, vKlineTopLine2, vKlineTopLine3)

        // contentViewParent is assigned by the inflate above, so it is non-null here.
        return contentViewParent!!
    }

    private var soundIsOpen = true

    override fun onResume() {
        super.onResume()
        // The sound switch is re-read on every resume, so a change made on another screen takes
        // effect when the user returns here.
        soundIsOpen = Hawk.get("futures_config_sound_switch", true)
        onPageRefresh()
        updateActivityEntranceUI()
    }

    override fun onPause() {
        super.onPause()
        // Open dialogs are closed when the fragment pauses, so they are not left attached while it
        // is not visible.
        dismissAllDialog()
    }

    // 获取输入的限价单价格或当前价格
    private fun getInputPriceAndCurrentPrice(): Double {
        when (openType) {
            OrderType.Limit, OrderType.PostOnly -> {
                val inputPrice = getLimitPriceContentValue()
                return if (inputPrice <= 0.0) {
                    currentFuturesData?.ticker?.curPrice ?: 0.0
                } else {
                    inputPrice
                }
            }
            OrderType.Conditional -> {
                // For a conditional limit order the limit price comes first, then the trigger
                // price, then the current price. Example: limit 0, trigger 25000 and ticker 24800
                // gives 25000.
                return if (priceType == PriceType.Limit) {
                    val inputPrice = getConditionalLimitPriceContentValue()
                    return if (inputPrice <= 0.0) {
                        val inputPrice1 = getConditionalTriggerPriceContentValue()
                        return if (inputPrice1 <= 0.0) {
                            currentFuturesData?.ticker?.curPrice ?: 0.0
                        } else {
                            inputPrice1
                        }
                    } else {
                        inputPrice
                    }
                } else {
                    // For a conditional market order only the trigger price is considered before
                    // falling back to the current price.
                    val inputPrice = getConditionalTriggerPriceContentValue()
                    return if (inputPrice <= 0.0) {
                        currentFuturesData?.ticker?.curPrice ?: 0.0
                    } else {
                        inputPrice
                    }
                }
            }
            OrderType.Market -> {
                return currentFuturesData?.ticker?.curPrice ?: 0.0
            }
        }
    }

    private fun getQtyShowStr(futuresData: NewFuturesData?, calPrice: Double, numType: NumType, cont: Double): String {
        // The source unit is always Cont, so the result is the cont amount expressed in numType. A
        // missing face value is passed as 0.0.
        return FuturesUtil.getQtyShowAmount(NumType.Cont, numType, futuresData?.faceValue() ?: 0.0, calPrice, cont, futuresData)
    }

    private var enableTPSL = false // 是否开启止盈止损操作

    private fun updateTPSLUI() {
        // All TP/SL input widgets are shown or hidden together based on enableTPSL.
        ViewUtil.setViewVisibility(
            if (enableTPSL) View.VISIBLE else View.GONE,
            llTpSlInputParent,
            tvTpSlAdvancedFlag,
            vTpSlAdvancedFlag,
            ivTpSlAdvancedFlag
        )
        ivTpSLStatusNew?.setImageResource(
            if (enableTPSL) R.mipmap.icon_checkbox_round_02_select else R.mipmap.icon_checkbox_round_02_normal
        )
    }

    private fun updateNumberType() {
        val lab = numtype.getShowLab(requireContext(), currentFuturesData?.coin)
        // The unit labels are set on the UI thread, because this method may be called from a
        // callback that is not on the main thread.
        requireActivity().runOnUiThread {
            tvQtyType?.text = lab
            tvQuantityUnit?.text = StringUtil.instance.addParenthesis(lab)
            tvMaxOpenLongUnit?.text = lab
            tvMaxOpenShortUnit?.text = lab

            updateQtyValueUnit()
        }
    }

}
