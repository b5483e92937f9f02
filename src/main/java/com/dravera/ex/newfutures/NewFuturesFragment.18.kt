package com.dravera.ex.newfutures

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2.CurrentResult
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2.TpSlOrderType
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.edittext.MeetEditTextView
import com.valdanix.meet.util.StringUtil

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment : BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(), INewFuturesView {

    var currentFuturesData: FuturesDataWrapper? = null
    private var openType: OrderType = OrderType.Limit
    private var priceType: PriceType = PriceType.Limit

    private var longMarginLeverage: MarginLeverageData? = null
    private var shortMarginLeverage: MarginLeverageData? = null
    private var tradeType = OperationType.Open
    private var numtype = NumType.Quantity
    private var bidsRv: RecyclerView? = null
    private var asksRv: RecyclerView? = null
    private var tvTakeProfit: TextView? = null
    private var tvStopLoss: TextView? = null
    private var etTakeProfit: MeetEditTextView? = null
    private var etStopLoss: MeetEditTextView? = null
    private var vTpSlAdvancedFlag: View? = null
    private var tvTpSlStatusNew: TextView? = null
    private var ivTpSLStatusNew: ImageView? = null
    private var enableTPSL = true
    private var tpSlPriceConfig: Pair<OpenType, Pair<PriceConfig?, PriceConfig?>>? = null
    private var tpSlDialog: FuturesOrderTpAndSlDialog2? = null


    private fun setTPSLOnCLick() {
        vTpSlAdvancedFlag?.setOnClickListener {
            // TP/SL can only be attached when opening a position.
            if (tradeType != OperationType.Open) {
                showFailToastMsg(getString(R.string.error))
                return@setOnClickListener
            }

            // Limit and post-only use the typed price, market uses the last ticker price, and
            // conditional uses the limit price or, for a market-style order, the trigger price.
            val currentPrice = when (openType) {
                OrderType.Limit, OrderType.PostOnly -> getLimitPriceContentValue()
                OrderType.Market -> currentFuturesData?.ticker?.curPrice ?: 0.0
                OrderType.Conditional -> {
                    val triggerPrice = getConditionalTriggerPriceContentValue()
                    // A conditional order must have a trigger price before its reference price can
                    // be chosen.
                    if (triggerPrice <= 0) {
                        showFailToastMsg(getString(R.string.key_futures_exchange_please_enter_trigger_price))
                        return@setOnClickListener
                    } else if (priceType == PriceType.Limit) {
                        getConditionalLimitPriceContentValue()
                    } else {
                        triggerPrice
                    }
                }
            }

            // Also catches market orders with no ticker yet, where the price falls back to 0.0.
            if (currentPrice <= 0) {
                showFailToastMsg(getString(R.string.key_spot_adjust_order_enter_price))
                return@setOnClickListener
            }

            val long = getQtyNumber(FuturesSide.OpenLong)
            val short = getQtyNumber(FuturesSide.OpenShort)
            // One side with a quantity is enough; the other side is passed on with its own value,
            // which may be zero.
            if (long <= 0 && short <= 0) {
                showFailToastMsg(getString(R.string.key_common_pls_enter_order_qty))
                return@setOnClickListener
            }

            var longData: QtyAndLvg? = null
            var shortData: QtyAndLvg? = null
            // With no leverage chosen for either side yet, both sides fall back to the same
            // default margin mode and leverage.
            if (shortMarginLeverage == null && longMarginLeverage == null) {
                val triple = getDefaultMarginModeAndLeverage()
                longData = QtyAndLvg(long, triple.second, triple.first)
                shortData = QtyAndLvg(short, triple.second, triple.first)
            } else if (checkSimpleMode()) {
                longData =
                    QtyAndLvg(long, shortMarginLeverage!!.leverage, shortMarginLeverage!!.marginMode)
                shortData =
                    QtyAndLvg(short, shortMarginLeverage!!.leverage, shortMarginLeverage!!.marginMode)
            }
            // Reached when leverage data exists but simple mode is off, so neither side has
            // leverage to pass and the dialog is not opened.
            if (longData == null || shortData == null) {
                showFailToastMsg(getString(R.string.error))
                return@setOnClickListener
            }

            showTpSlAdvanced(currentPrice, openType, getLocalDefaultConfig(), longData, shortData)
        }
        tvTpSlStatusNew?.setOnClickListener {
            showTipsDialog(R.string.key_futures_tp_sl, R.string.key_futures_set_tp_sl_tips_1)
        }
        // Toggling TP/SL throws away any config from the dialog, so turning it back on starts from
        // the input fields.
        ivTpSLStatusNew?.setOnClickListener {
            enableTPSL = !enableTPSL
            tpSlPriceConfig = null
            // The TP/SL row changes height, so the depth lists are measured again once the next
            // layout has run.
            reloadDepthHeight()
            updateTpSlInputUI()
            updateTPSLUI()
        }
    }

    private fun showTpSlAdvanced(currentPrice: Double, openType: OrderType, data: Pair<OpenType, Pair<PriceConfig?, PriceConfig?>>?, longData: QtyAndLvg?, shortData: QtyAndLvg?) {
        if (tpSlDialog == null) {
            tpSlDialog =
                FuturesOrderTpAndSlDialog2(requireContext(), object : FuturesOrderTpAndSlDialog2.FuturesOrderTpSlListener {
                    override fun onConfirm(
                        type: OpenType,
                        coin: FuturesDataWrapper,
                        tpConfig: CurrentResult,
                        slConfig: CurrentResult,
                        orderId: String,
                        orderPrice: Double,
                        orderType: OpenType,
                        tpSlDataType: TpSlOrderType
                    ) {
                        // A result is only kept while opening with TP/SL enabled; if the user
                        // switched mode while the dialog was open, it is rejected instead.
                        if (tradeType == OperationType.Open && enableTPSL) {
                            // The take-profit leg decides the shape: TP with optional SL, SL only,
                            // or null when neither leg was set, which restores the input fields.
                            tpSlPriceConfig = if (tpConfig.hasSetting()) {
                                val sl = when (slConfig.hasSetting()) {
                                    true -> PriceConfig(slConfig.triggerPrice, slConfig.priceType)
                                    else -> null
                                }
                                Pair(
                                    type, Pair(
                                        PriceConfig(tpConfig.triggerPrice, tpConfig.priceType),
                                        sl
                                    )
                                )
                            } else if (slConfig.hasSetting()) {
                                Pair(
                                    type, Pair(
                                        null, PriceConfig(slConfig.triggerPrice, slConfig.priceType)
                                    )
                                )
                            } else {
                                null
                            }
                            updateTpSlInputUI()
                            tpSlDialog?.dismiss()
                        } else {
                            showFailToastMsg(getString(R.string.error))
                        }
                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }

                    override fun getRunnable(runnable: Runnable) {
                        requireActivity().runOnUiThread(runnable)
                    }

                    override fun getNumType(): NumType {
                        return numtype
                    }

                    override fun checkOrderIsExist(s: String, tpSlDataType: TpSlOrderType): Boolean {
                        return true
                    }

                    override fun showBicDialog(titleStr: Int, contentStr: Int) {
                        showTipsDialog(titleStr, contentStr)
                    }

                })
        }
        // The dialog is built once and reused, so its listener captures this fragment; the futures
        // data is re-read on every show because it can change between openings.
        val currentFuturesData = currentFuturesData ?: return showFailToastMsg(R.string.error)
        tpSlDialog?.show(openType, longData, shortData, currentPrice, "", data, currentFuturesData, true, TpSlOrderType.Limit)
    }

    /**
     * Posted to the UI thread because the dialog's confirm callback may arrive off it.
     */
    private fun updateTpSlInputUI() {
        requireActivity().runOnUiThread {
            etTakeProfit?.isVisible = false
            etStopLoss?.isVisible = false
            tvTakeProfit?.isVisible = false
            tvStopLoss?.isVisible = false
            tvTakeProfit?.text = ""
            tvStopLoss?.text = ""
            etTakeProfit?.text = ""
            etStopLoss?.text = ""

            // When a dialog config exists its prices replace the inputs as read-only text, with
            // "--" for an unset leg.
            tpSlPriceConfig?.let { data ->
                val tp = data.second.first
                val sl = data.second.second
                // Both legs are formatted with the quote precision of the current coin.
                val currentPricePre = NumType.Quote.getPrecision2(currentFuturesData?.coin)
                if (tp != null) {
                    tvTakeProfit?.isVisible = true
                    tvStopLoss?.isVisible = true
                    tvTakeProfit?.text = StringUtil.getInstance().formatDecimalToString(tp.price, currentPricePre)
                    if (sl != null) {
                        tvStopLoss?.text = StringUtil.getInstance().formatDecimalToString(sl.price, currentPricePre)
                    } else {
                        tvStopLoss?.text = "--"
                    }
                } else if (sl != null) {
                    tvTakeProfit?.isVisible = true
                    tvStopLoss?.isVisible = true
                    tvTakeProfit?.text = "--"
                    tvStopLoss?.text = StringUtil.getInstance().formatDecimalToString(sl.price, currentPricePre)
                } else {
                    etTakeProfit?.isVisible = true
                    etStopLoss?.isVisible = true
                }
            } ?: apply {
                etTakeProfit?.isVisible = true
                etStopLoss?.isVisible = true
            }
        }
    }

    private fun getLocalTpSlConfig(currentType: OpenType): Pair<OpenType, Pair<PriceConfig?, PriceConfig?>>? {
        if (tpSlPriceConfig == null) {
            return getInputTpSlConfig(currentType)
        }
        // A stored config only applies to the side it was set for; asking for the other side gives
        // null rather than falling back to the input fields.
        return if (tpSlPriceConfig!!.first == currentType) {
            tpSlPriceConfig
        } else {
            null
        }
    }

    /**
     * Without a stored config the dialog starts from the typed values, treated as a long order by
     * default.
     */
    private fun getLocalDefaultConfig(): Pair<OpenType, Pair<PriceConfig?, PriceConfig?>>? {
        if (tpSlPriceConfig == null) {
            return getInputTpSlConfig(OpenType.Long)
        }

        val tmpOpenType = tpSlPriceConfig!!.first
        val tp = tpSlPriceConfig!!.second.first
        val sl = tpSlPriceConfig!!.second.second
        return when (tmpOpenType) {
            OpenType.Long -> Pair(OpenType.Long, Pair(tp, sl))
            OpenType.Short -> Pair(OpenType.Short, Pair(tp, sl))
            else -> null
        }
    }

    /**
     * A zero in either field means that leg is unset; both zero gives null, so the dialog and the
     * inputs see "nothing set" the same way.
     */
    private fun getInputTpSlConfig(openType: OpenType): Pair<OpenType, Pair<PriceConfig?, PriceConfig?>>? {
        val tp = getTakeProfitContentValue()
        val sl = getStopLossContentValue()
        return if (tp != 0.0 || sl != 0.0) {
            if (tp == 0.0) {
                Pair(openType, Pair(null, PriceConfig(sl, TriggerPriceType.NewPrice)))
            } else if (sl == 0.0) {
                Pair(openType, Pair(PriceConfig(tp, TriggerPriceType.NewPrice), null))
            } else {
                Pair(openType, Pair(PriceConfig(tp, TriggerPriceType.NewPrice), PriceConfig(sl, TriggerPriceType.NewPrice)))
            }
        } else {
            null
        }
    }


    /**
     * Height is read only after layout, because before that it can still be the old or zero value;
     * each listener removes itself so depth is refreshed once per call.
     */
    private fun reloadDepthHeight() {
        asksRv?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // 获取 RecyclerView 的高度
                val height = asksRv?.height ?: 0
                // 移除监听器，避免多次调用
                asksRv?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // True marks the asks list, false the bids list.
                refreshDepth(true, height)
            }
        })
        bidsRv?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // 获取 RecyclerView 的高度
                val height = bidsRv?.height ?: 0
                bidsRv?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                refreshDepth(false, height)
            }
        })
    }
}
