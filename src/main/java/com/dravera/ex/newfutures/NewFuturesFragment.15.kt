package com.dravera.ex.newfutures

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.view.bic.PercentProgressView
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionValidTimeConfirmBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeLimitTimeInForceConfirmBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeOrderGearDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.dravera.klinelib.KLineChartView
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

// Looks up the views and wires click handlers for the order book, funding rate,
// order gear and time-in-force controls.
@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment :
    BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(), INewFuturesView {
    /**
     * Margin currency precision in decimal places.
     */
    companion object {
        //合约货币小数点精度
        const val marginScale = 4

    }

    /**
     * Set by the owning trade flow; click handlers read it and skip their work while it is null.
     */
    var currentFuturesData: FuturesDataWrapper? = null

    private var selectOrderGear: FuturesChangeOrderGearDialog? = null

    private var fundingRateBicDialog: BicDialog? = null
    /**
     * Kept as the last received rate so the dialog text can be rebuilt on each open; its sign
     * selects the positive or negative tip.
     */
    private var fundingRateValue: Double = 0.0
    private var fundingRateNextSettlementStr: String = ""

    private var changeLimitTimeInForceDialog: FuturesChangeLimitTimeInForceConfirmBottomDialog? = null
    private var changeConditionValidTimeDialog: FuturesChangeConditionValidTimeConfirmBottomDialog? = null

    private var llKLine: LinearLayout? = null
    private var tbKlineView: NewTabLayout3<*>? = null
    private var kLineView: KLineChartView? = null
    private var vKlineTopLine1: View? = null
    private var vKlineTopLine2: View? = null
    private var vKlineTopLine3: View? = null

    /**
     * All lookups tolerate a null root view, leaving the fields null.
     */
    private fun findViewTopKLine(view: View?) {
        llKLine = view?.findViewById(R.id.ll_K_line)
        tbKlineView = view?.findViewById(R.id.tb_kline)
        kLineView = view?.findViewById(R.id.k_chart_view)
        vKlineTopLine1 = view?.findViewById(R.id.v_trade_kline_top_line_01)
        vKlineTopLine2 = view?.findViewById(R.id.v_trade_kline_top_line_02)
        vKlineTopLine3 = view?.findViewById(R.id.v_trade_kline_top_line_03)
    }


    private var llMarginLeverageAdvance: LinearLayout? = null
    private var llMarginLeverageSimple: LinearLayout? = null
    private var llAllContent: LinearLayout? = null
    /**
     * The short-side text view is looked up under the id tv_long_short_leverage.
     */
    private fun findViewMarginModeAndLeverage(contentViewParent: View?) {
        llMarginLeverageAdvance = contentViewParent?.findViewById(R.id.ll_margin_leverage_advance)
        llMarginLeverageSimple = contentViewParent?.findViewById(R.id.ll_margin_leverage_simple)
        llAllContent = contentViewParent?.findViewById(R.id.ll_all_content)
        tvLongMarginLeverage = contentViewParent?.findViewById(R.id.tv_long_margin_leverage)
        llLongMarginLeverage = contentViewParent?.findViewById(R.id.ll_long_margin_leverage)
        tvShortMarginLeverage = contentViewParent?.findViewById(R.id.tv_long_short_leverage)
        llShortMarginLeverage = contentViewParent?.findViewById(R.id.ll_short_margin_leverage)
        tvMarginModeSimple = contentViewParent?.findViewById(R.id.tv_simple_margin_mode)
        tvLeverageSimple = contentViewParent?.findViewById(R.id.tv_simple_leverage)
    }

    private var tvLongMarginLeverage: TextView? = null
    private var llLongMarginLeverage: LinearLayout? = null
    private var tvShortMarginLeverage: TextView? = null
    private var llShortMarginLeverage: LinearLayout? = null
    private var tvMarginModeSimple: TextView? = null
    private var tvLeverageSimple: TextView? = null


    //盘口列表
    private var asksRv: RecyclerView? = null

    private var bidsRv: RecyclerView? = null

    //K线图右侧面板
    private var tvFundRateCountDownFlag: TextView? = null
    private var tvFundRate: TextView? = null
    private var tvCountDownTime: TextView? = null

    private var tvFundCountDowFlag: TextView? = null
    private var tvQuantityUnit: TextView? = null

    //盘口，币对的最新价格
    private var tvCurrentPrice: TextView? = null
    private var ivOrderBookArrow: ImageView? = null
    private var ivCurrentPriceRiseDown: ImageView? = null

    //标记价格
    private var tvMarkPrice: TextView? = null
    private var tvOrderGear: TextView? = null
    private var llOrderGear: LinearLayout? = null

    //盘口类型選擇
    private var ivDepthType: ImageView? = null
    private var ivOrderGear: ImageView? = null
    private var tvBuyOrderBookPercent: TextView? = null
    private var pOrderBookProgress: PercentProgressView? = null
    private var tvSellOrderBookPercent: TextView? = null
    private var llOrderBookPercent: LinearLayout? = null

    /**
     * Binds the right-hand panel: order book lists, funding rate row, prices, gear and depth
     * controls; must run before setRightOnClick, which attaches listeners to these fields.
     */
    private fun findViewRight(contentViewParent: View?) {
        asksRv = contentViewParent?.findViewById(R.id.rl_list_asks)
        bidsRv = contentViewParent?.findViewById(R.id.rl_list_bids)

        tvFundRateCountDownFlag = contentViewParent?.findViewById(R.id.tv_funding_countdown_flag)
        tvFundRate = contentViewParent?.findViewById(R.id.tv_funding_rate)
        tvCountDownTime = contentViewParent?.findViewById(R.id.tv_countdown_time)

        tvFundCountDowFlag = contentViewParent?.findViewById(R.id.tv_funding_countdow_flag)
        tvQuantityUnit = contentViewParent?.findViewById(R.id.tv_num02)


        tvCurrentPrice = contentViewParent?.findViewById(R.id.tv_current_price)

        ivOrderBookArrow = contentViewParent?.findViewById(R.id.iv_depth_arrow)
        ivCurrentPriceRiseDown = contentViewParent?.findViewById(R.id.iv_price_rise_down)

        tvMarkPrice = contentViewParent?.findViewById(R.id.tv_current_mark_price)

        tvOrderGear = contentViewParent?.findViewById(R.id.tv_order_gear)
        llOrderGear = contentViewParent?.findViewById(R.id.ll_order_gear)
        ivDepthType = contentViewParent?.findViewById(R.id.iv_depth_type)
        ivOrderGear = contentViewParent?.findViewById(R.id.iv_order_gear)

        tvBuyOrderBookPercent = contentViewParent?.findViewById(R.id.tv_buy_percent)
        pOrderBookProgress = contentViewParent?.findViewById(R.id.pv_progress)
        tvSellOrderBookPercent = contentViewParent?.findViewById(R.id.tv_sell_percent)
        llOrderBookPercent = contentViewParent?.findViewById(R.id.ll_order_book_percent)
    }

    /**
     * Every listener uses safe calls, so any view missing from the layout is skipped silently.
     */
    private fun setRightOnClick() {
        //选择价格档位 调用限价档位选择弹起
        llOrderGear?.setOnClickListener {
            // Does nothing while selectOrderGear is still null.
            selectOrderGear?.show()
        }

        //当前币对的最新市场价格-用户点击，直接填充
        tvCurrentPrice?.setOnClickListener {
            // Does nothing until currentFuturesData is set; when it is, the latest price fills
            // both the limit price and the conditional trigger price inputs at the coin's price
            // scale.
            currentFuturesData?.let {
                this.setLimitPriceInputContent(it.ticker.curPrice, it.coin.priceScale())
                this.setConditionalTriggerPriceInput(it.ticker.curPrice, it.coin.priceScale())
            }
        }

        //点击箭头弹出盘口弹窗
        ivOrderBookArrow?.setOnClickListener {
            showOrderBookDialog()
        }

        //关闭盘口列表的刷新动画
        asksRv?.itemAnimator?.let {
            if (it is SimpleItemAnimator) {
                asksRv?.itemAnimator = null
            }
        }
        bidsRv?.itemAnimator?.let {
            if (it is SimpleItemAnimator) {
                bidsRv?.itemAnimator = null
            }
        }
        //切换盘口类型
        ivDepthType?.setOnClickListener {
            // Tapping cycles Default -> Asks -> Bids -> Default; Default shows both lists, Asks
            // hides bids, Bids hides asks.
            val newDepthType = when (depthType) {
                DepthType.Default -> {
                    DepthType.Asks
                }
                DepthType.Asks -> {
                    DepthType.Bids
                }
                DepthType.Bids -> {
                    DepthType.Default
                }
            }
            depthType = newDepthType
            asksRv?.visibility = if (depthType == DepthType.Bids) View.GONE else View.VISIBLE
            bidsRv?.visibility = if (depthType == DepthType.Asks) View.GONE else View.VISIBLE
            // Visibility is set before the height reload and filter UI update so both see the new
            // list layout.
            reloadDepthHeight()
            upDateFilterTypeUI()
        }

        //点击标记价格
        tvMarkPrice?.setOnClickListener {
            showMarkPriceTipDialog()
        }


        // The label reads "funding rate / countdown"; tapping it builds the funding-rate dialog
        // once and reuses it, but refreshes its text on every tap so it reflects the latest
        // fundingRateValue and fundingRateNextSettlementStr.
        tvFundRateCountDownFlag?.apply {
            text = StringUtil.instance.plus(
                getString(R.string.key_futures_funding_rate),
                " / ",
                getString(R.string.key_futures_countdown)
            )
            setOnClickListener {
                if (fundingRateBicDialog == null) {
                    fundingRateBicDialog = BicDialog(requireContext()).apply {
                        setDialogTitle(getString(R.string.key_futures_funding_rate))
                        setListener(FundingRateDialogListener(this@NewFuturesFragment))
                        setOperationStr("", getString(R.string.key_common_ok))
                    }
                }
                val content = getString(
                    R.string.key_futures_fund_rate_tips_new,
                    fundingRateNextSettlementStr
                )
                // The "+" prefix is added only for a strictly positive rate, so zero shows with no
                // sign; the value is scaled to percent, e.g. 0.0001 becomes "+0.0100%" with scale
                // 4.
                val rate = StringUtil.instance.plus(
                    if (fundingRateValue > 0.0) "+" else "",
                    StringUtil.instance.formatDecimalToString(
                        StringUtil.instance.mul(fundingRateValue, 100.00),
                        scale = 4,
                        needPlus = true
                    ),
                    "%"
                )
                // A rate of exactly 0.0 falls to the negative-tips string, since only values above
                // zero pick the positive text.
                val userHolderDirectionAndBehaviour =
                    getString(
                        if (fundingRateValue > 0.0) R.string.key_futures_fund_rate_tips_positive
                        else R.string.key_futures_fund_rate_tips_negative,
                        rate
                    )
                fundingRateBicDialog?.getDialogContentTextView()?.let {
                    it.visibility = View.VISIBLE
                    val flag = getString(R.string.key_futures_view_funding_rate_history)
                    val text = StringBuffer().append(
                        StringUtil.instance.plus(
                            content,
                            userHolderDirectionAndBehaviour
                        )
                    ).append("\n\n").append(flag)
                    // The trailing "view history" phrase is coloured as a tappable span by
                    // matching its text, so the flag string must appear verbatim in the assembled
                    // text.
                    BlueTextUtil.instance.setTextViewColors(
                        textView = it as TextView,
                        mutableListOf(
                            BlueTextFlag(
                                originalTargetString = flag,
                                color = ContextCompat.getColor(
                                    requireContext(),
                                    R.color.bic_color
                                ),
                                onTextClickInterface = object :
                                    BlueTextUtil.OnBlueTextClickListener {
                                    override fun onClick(targetString: String) {
                                    }
                                })
                        ),
                        text = text.toString()
                    )
                }


                fundingRateBicDialog?.show()
            }
        }
        //点击盘口档位->打开一个功能弹窗，有文字说明
        llOrderBookPercent?.setOnClickListener {
            showOrderBookTipDialog()
        }

    }


    private var tvTimeInForceFlag: TextView? = null
    private var tvTimeInForce: TextView? = null
    private var ibTimeInForce: ImageView? = null
    private var vTimeInForceClick: View? = null

    private var tvValidTimeFlag: TextView? = null
    private var tvValidTime: TextView? = null
    private var ivValidTime: ImageView? = null
    private var vValidTimeClick: View? = null

    /**
     * Binds the time-in-force and valid-time rows; the transparent click views carry the listeners
     * rather than the text views.
     */
    private fun findViewTime(contentViewParent: View?) {
        tvTimeInForceFlag = contentViewParent?.findViewById(R.id.tv_time_in_force_flag)
        tvTimeInForce = contentViewParent?.findViewById(R.id.tv_time_in_force)
        ibTimeInForce = contentViewParent?.findViewById(R.id.iv_time_in_force)
        vTimeInForceClick = contentViewParent?.findViewById(R.id.v_time_in_force)

        tvValidTimeFlag = contentViewParent?.findViewById(R.id.tv_valid_time_flag)
        tvValidTime = contentViewParent?.findViewById(R.id.tv_valid_time)
        ivValidTime = contentViewParent?.findViewById(R.id.iv_valid_time)
        vValidTimeClick = contentViewParent?.findViewById(R.id.v_valid_time)
    }

    /**
     * Must run after findViewTime, otherwise the click views are still null and no listener is
     * attached.
     */
    private fun setTimeOnClick() {
        vTimeInForceClick?.setOnClickListener {
            // The time-in-force picker only opens while the open type is Limit; a null openType
            // also blocks it.
            if (openType != OrderType.Limit) return@setOnClickListener

            // The dialog is created lazily on first tap and its initial selection is synced from
            // limitTimeType only then; later changes to limitTimeType reach it only through the
            // listener.
            if (changeLimitTimeInForceDialog == null) {
                changeLimitTimeInForceDialog =
                    FuturesChangeLimitTimeInForceConfirmBottomDialog(
                        requireContext(),
                        object : BaseCustomSelectBottomDialog.SelectListener<LimitTimeType> {
                            override fun onSelect(timeType: LimitTimeType) {
                                // Picking the current value is ignored, so the label and field are
                                // untouched.
                                if (limitTimeType == timeType) return
                                tvTimeInForce?.apply {
                                    text = getText(timeType.str)
                                    tvTimeInForce?.visibility = View.VISIBLE
                                }
                                limitTimeType = timeType
                            }
                        })
                changeLimitTimeInForceDialog?.changeSelect(limitTimeType)
            }
            changeLimitTimeInForceDialog?.show()
        }

        vValidTimeClick?.setOnClickListener {
            // The valid-time picker only opens while the open type is Conditional; a null openType
            // also blocks it.
            if (openType != OrderType.Conditional) return@setOnClickListener

            // Created once on first tap; the initial selection comes from conditionalTimeType at
            // that moment.
            if (changeConditionValidTimeDialog == null) {
                changeConditionValidTimeDialog =
                    FuturesChangeConditionValidTimeConfirmBottomDialog(
                        requireContext(),
                        object :
                            BaseCustomSelectBottomDialog.SelectListener<ConditionalTimeType> {
                            override fun onSelect(timeType: ConditionalTimeType) {
                                // Re-selecting the current valid time is a no-op.
                                if (conditionalTimeType == timeType) return
                                tvValidTime?.apply {
                                    text = getText(timeType.str)
                                    tvValidTime?.visibility = View.VISIBLE
                                }
                                conditionalTimeType = timeType
                            }
                        })
                changeConditionValidTimeDialog?.changeSelect(conditionalTimeType)
            }
            changeConditionValidTimeDialog?.show()
        }
    }

    private var openType: OrderType? = null

    /**
     * Starts at Default, meaning both asks and bids lists are shown.
     */
    private var depthType: DepthType = DepthType.Default

    var conditionalTimeType: ConditionalTimeType? = null

    var limitTimeType: LimitTimeType? = null

}
