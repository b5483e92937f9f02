/*
 * Binds a recycler list of futures order-history rows, where each row is one of five kinds:
 * limit/market, conditional, liquidation, take-profit/stop-loss, or ADL. The kind reported by each
 * item's getOrderHistoryType() is turned into a view type. That view type picks both the row
 * layout (setItemLayout) and the holder class (onSetViewHolder), so the two mappings must stay in
 * step. setItemData first applies theme colours, then fills the row only when the data object has
 * the class that matches the holder. Product details such as face value and price scale come from
 * the listener for each bind, with fixed fallbacks when the symbol is unknown.
 */
package com.dravera.ex.newfutures.record.order

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.OperationType
import com.dravera.ex.newfutures.OrderType
import com.dravera.ex.newfutures.TpSlOrderState
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.VolType
import com.dravera.ex.newfutures.record.order.entity.ADLData
import com.dravera.ex.newfutures.record.order.entity.IOrderHistoryData
import com.dravera.ex.newfutures.record.order.entity.LiquidationData
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

import java.util.Date

/**
 * The same orderHistoryList object goes to the base adapter and is also kept here, because
 * getItemViewType reads it directly. The view type for a position therefore comes from this list,
 * and it has to match the data the base binds at that position. isLight is only passed through to
 * the base; setItemData reads the current theme from the inherited curThemeIsLight.
 */
class NewFuturesOrderHistoryAdapter(
    private val orderHistoryContext: Context,
    private val curNumType: NumType,
    isLight: Boolean,
    private val orderHistoryList: List<IOrderHistoryData>,
    private val orderHistoryListener: OrderHistoryListener
) :
    BaseRecyclerViewAdapter<IOrderHistoryData, NewFuturesOrderHistoryAdapter.BaseOrderHistoryHolder>(
        orderHistoryContext, orderHistoryList, isLight
    ) {


    /**
     * Callbacks into the host screen. findProductBySymbol may return null, and every bind path
     * then falls back to a face value of 1.0, a price scale of 4 and a null coin.
     */
    interface OrderHistoryListener {
        /**
         * Called once for each bound row that has matching data, so it runs again every time a row
         * is rebound while scrolling.
         */
        fun findProductBySymbol(symbol: String): FuturesDataWrapper?
        fun onLimitAndMarketHolderClick(data: OpenOrderLimitData)
    }


    /**
     * Colours are resolved once from the constructor's context. setItemData then picks the light
     * or dark variant on every bind, so a theme change shows up on rebind without rebuilding the
     * adapter.
     */
    private var lightColor = ContextCompat.getColor(orderHistoryContext, R.color.bic_text_color_light)
    private var darkColor = ContextCompat.getColor(orderHistoryContext, R.color.bic_text_color_dark)
    private var upColor = ContextCompat.getColor(orderHistoryContext, com.ice.work.lib.R.color.ups_main)
    private var downColor = ContextCompat.getColor(orderHistoryContext, com.ice.work.lib.R.color.downs_main)
    private var upColorAlpha = ContextCompat.getColor(orderHistoryContext, com.ice.work.lib.R.color.c_green_l)
    private var downColorAlpha = ContextCompat.getColor(orderHistoryContext, com.ice.work.lib.R.color.c_red_l)
    /**
     * Background colour for each row's vLine view, chosen by theme in the same way as the text
     * colour.
     */
    private var bgLightColor = ContextCompat.getColor(orderHistoryContext, R.color.bic_input_bg_color_light)
    private var bgDarkColor = ContextCompat.getColor(orderHistoryContext, R.color.bic_input_bg_color_dark)


    /**
     * For example, with three items, positions 0 to 2 use their item's adapterType, while position
     * 3 falls outside the list and goes to the base class. A type that is not one of the five
     * known ones ends up with item_error and a bare holder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position in 0 until orderHistoryList.size) {
            orderHistoryList[position].getOrderHistoryType().adapterType
        } else {
            super.getItemViewType(position)
        }
    }


    /**
     * Must cover the same adapterType values as onSetViewHolder. If a type has a layout here but
     * no holder there, it gets a BaseOrderHistoryHolder, which setItemData never fills.
     */
    override fun setItemLayout(viewType: Int): Int {
        return when (viewType) {
            OrderHistoryType.LimitAndMarket.adapterType -> R.layout.item_futures_order_history_limit_and_market
            OrderHistoryType.Conditional.adapterType -> R.layout.item_futures_order_history_conditional
            OrderHistoryType.Liquidation.adapterType -> R.layout.item_futures_order_history_liquidation
            OrderHistoryType.TpAndSl.adapterType -> R.layout.item_futures_order_history_tp_sl
            OrderHistoryType.ADL.adapterType -> R.layout.item_futures_order_history_adl
            else -> R.layout.item_error
        }
    }


    /**
     * Each branch needs both the holder class and the data class to match. If the holder matches
     * but the data does not, only the theme colours are applied (plus the "--" placeholders in the
     * TP/SL branch), and other views keep whatever they showed before.
     */
    override fun setItemData(holder: BaseOrderHistoryHolder, data: IOrderHistoryData, position: Int) {
        val textColor = if (curThemeIsLight) lightColor else darkColor
        val vLineBgColor = if (curThemeIsLight) bgLightColor else bgDarkColor

        // Rows are recycled. Without clearing the listener, a reused view that is now bound to a
        // different kind of row would still fire the click for the limit/market order it showed
        // before.
        holder.itemView.setOnClickListener(null)
        if (holder is LimitAndMarketHolder) {
            holder.vLine?.setBackgroundColor(vLineBgColor)
            TextViewUtil.getInstance()
                .setTextColor2(textColor, holder.tvSymbol, holder.tvPerpetualFlag, holder.tvFilled, holder.tvPrice01)
            if (data is OpenOrderLimitData) {
                holder.tvSymbol?.text = data.showSymbol
                holder.itemView.setOnClickListener { orderHistoryListener.onLimitAndMarketHolderClick(data) }
                // Only Market gets the market label; every other order type is shown as limit.
                holder.tvOrderLimitMarketType?.setText(if (data.orderType == OrderType.Market) R.string.key_futures_conditional_market else R.string.key_futures_conditional_limit)
                val futureSide = data.openSide
                holder.tvOpenType?.text = mContext.getString(futureSide.showRes)
                // Builds text of the form "<margin mode> 20X" when leverage is 20. The conditional
                // and TP/SL branches build the same pattern.
                holder.tvMarginMode?.text = StringUtil.getInstance().plus(mContext.getString(data.marginMode.showRes), " ", data.leverage.toString(), "X")
                // updateTime is handed to java.util.Date, so it is read as epoch milliseconds.
                holder.tvDate?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_mdhms01).format(Date(data.updateTime))
                val productData = orderHistoryListener.findProductBySymbol(data.symbol)
                // The unit label depends on the quantity unit chosen for the adapter (curNumType),
                // not on the order itself.
                holder.tvFilledQtyUnit?.text = StringUtil.getInstance().addParenthesis(curNumType.getShowLab(orderHistoryContext, productData?.coin))
                // A price string that cannot be parsed, such as an empty one, becomes 0.0 rather
                // than failing the bind.
                val price = data.priceStr.toDoubleOrNull() ?: 0.0
                // Order volume is passed as contracts (NumType.Cont) together with the order
                // price, and converted to curNumType for display.
                holder.tvQty?.text = FuturesUtil.getQtyShowAmount(
                    NumType.Cont, curNumType, productData?.coin?.faceValue() ?: 1.0, price, data.vol, productData?.coin
                )
                val dealAvgPrice = data.dealAvgPriceStr.toDoubleOrNull() ?: 0.0
                // The filled amount uses the average deal price instead of the order price, so the
                // conversion for filled and ordered volume can differ when curNumType needs a
                // price.
                holder.tvFilled?.text = FuturesUtil.getQtyShowAmount(
                    NumType.Cont, curNumType, productData?.coin?.faceValue() ?: 1.0, dealAvgPrice, data.dealVol, productData?.coin
                )
                // Quote precision comes from the product's coin. When the symbol is unknown, a
                // null coin is passed through.
                val quotePrec = NumType.Quote.getPrecision2(productData?.coin)
                holder.tvPrice01?.text =
                    StringUtil.getInstance().formatDecimalToString(dealAvgPrice, quotePrec, true)
                // Market orders show the market label here in place of a number, since their
                // priceStr may not hold a usable price.
                holder.tvPrice03?.text = if (data.orderType == OrderType.Market) {
                    orderHistoryContext.getString(R.string.key_futures_conditional_market)
                } else {
                    StringUtil.getInstance().formatDecimalToString(price, quotePrec, true)
                }
                val orderStatus = data.orderStatus
                // The status text receives both vol and dealVol, so the wording can depend on how
                // much of the order was filled.
                holder.tvStatus?.text = orderStatus.getOrderStatusText(orderHistoryContext, data.vol, data.dealVol)
                holder.tvStatus?.setTextColor(ContextCompat.getColor(orderHistoryContext, orderStatus.showColor))

                // The order-type, side and margin-mode tags all share the side's flag colour and
                // background colour.
                TextViewUtil.getInstance().setTextColor2(
                    ContextCompat.getColor(orderHistoryContext, futureSide.flagColor),
                    holder.tvOrderLimitMarketType, holder.tvOpenType, holder.tvMarginMode
                )
                val bgColor = ContextCompat.getColor(orderHistoryContext, futureSide.bgColor)
                holder.tvOrderLimitMarketType?.setBackgroundColor(bgColor)
                holder.tvOpenType?.setBackgroundColor(bgColor)
                holder.tvMarginMode?.setBackgroundColor(bgColor)
            }
        } else if (holder is ConditionalHolder) {
            // Theme colours are applied before the data type check, so they are set even when the
            // data is not OpenOrderConditionalData.
            holder.vLine?.setBackgroundColor(vLineBgColor)
            TextViewUtil.getInstance().setTextColor2(
                textColor,
                holder.tvPerpetualFlag,
                holder.tvSymbol,
                holder.tvQty,
                holder.tvPrice,
                holder.tvTriggerPrice,
                holder.tvValidPeriod
            )


            if (data is OpenOrderConditionalData) {
                val productData = orderHistoryListener.findProductBySymbol(data.symbol)
                // If the product is unknown, prices fall back to 4 decimal places.
                val productPriceScale = productData?.coin?.priceScale() ?: 4

                holder.tvSymbol?.text = data.showSymbol
                //状态
                holder.tvStatus?.setTextColor(
                    ContextCompat.getColor(
                        orderHistoryContext, ConditionalStatus.getStatusColor(
                            data.orderStatus, curThemeIsLight
                        )
                    )
                )
                // The status text and its colour both come from orderStatus; the colour also
                // depends on the theme.
                holder.tvStatus?.text = orderHistoryContext.getString(data.orderStatus.conditionStatusStrRes)
                holder.tvDate?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_mdhms01).format(Date(data.updateTime))
                //开仓类型
                holder.tvOpenType?.text = orderHistoryContext.getString(data.futureSide.showRes)
                // tvOpenType gets its text again later from the same futureSide, and tvOpenType is
                // passed to setTextColor2 again at the end of this branch.
                holder.tvOpenType?.setTextColor(ContextCompat.getColor(orderHistoryContext, data.futureSide.flagColor))
                //触发价格
                holder.tvTriggerPrice?.text = StringUtil.getInstance().plus(
                    mContext.getString(data.triggerPriceType.showTextRes), data.judgeSimple(),
                    StringUtil.getInstance().formatDecimalToString(data.tp, productPriceScale, true)
                )

                // takeProfit and stopLoss are optional. When one is missing, "--" is written
                // explicitly so that a recycled row does not keep a price from an earlier order.
                val tp = data.takeProfit
                val sl = data.stopLoss
                //止盈价格
                if (tp == null) {
                    holder.tvTpPrice?.text = "--"
                } else {
                    // Shows the price at the product's scale, followed by the trigger type's short
                    // label in parentheses.
                    holder.tvTpPrice?.text = StringUtil.getInstance().plus(
                        StringUtil.getInstance().formatDecimalToString(tp.price, productPriceScale, true),
                        StringUtil.getInstance().addParenthesis(orderHistoryContext.getString(tp.triggerType.showSimplenessTextRes))
                    )
                }
                //止损价格
                if (sl == null) {
                    holder.tvSlPrice?.text = "--"
                } else {
                    holder.tvSlPrice?.text = StringUtil.getInstance().plus(
                        StringUtil.getInstance().formatDecimalToString(sl.price, productPriceScale, true),
                        StringUtil.getInstance().addParenthesis(orderHistoryContext.getString(sl.triggerType.showSimplenessTextRes))
                    )
                }
                //合约张数单位 BTC/USDT
                holder.tvQtyUnit?.text = StringUtil.getInstance().addParenthesis(curNumType.getShowLab(orderHistoryContext, productData?.coin))
                // Quantity is converted using calculatePrice instead of a parsed price string.
                holder.tvQty?.text = FuturesUtil.getQtyShowAmount(
                    NumType.Cont, curNumType, productData?.coin?.faceValue() ?: 1.0, data.calculatePrice, data.vol, productData?.coin
                )
                val futureSide = data.futureSide
                // Margin mode and leverage are only meaningful for orders that open a position.
                // For any other operationType the string is empty and the tag is hidden.
                val marginModeStr: CharSequence = if (data.operationType == OperationType.Open) {
                    StringUtil.getInstance().plus(
                        orderHistoryContext.getString(data.marginMode.showRes), " ",
                        data.leverage.toString(), "X"
                    )
                } else {
                    ""
                }
                // The view is explicitly set back to VISIBLE in the else branch, because a
                // recycled holder may have been hidden by an earlier non-open order.
                if (TextUtils.isEmpty(marginModeStr)) {
                    holder.tvMarginMode?.visibility = View.GONE
                } else {
                    holder.tvMarginMode?.visibility = View.VISIBLE
                    holder.tvMarginMode?.text = marginModeStr
                }



                holder.tvOpenType?.text = mContext.getString(futureSide.showRes)
                holder.tvValidPeriod?.text = orderHistoryContext.getString(data.conditionalValidateTime.showTime)
                // getPriceShow receives the context as well as the scale, so the price cell may
                // hold text rather than a number.
                holder.tvPrice?.text = data.getPriceShow(orderHistoryContext, productPriceScale)


                TextViewUtil.getInstance().setTextColor2(
                    ContextCompat.getColor(orderHistoryContext, futureSide.flagColor),
                    holder.tvOrderConditionalType, holder.tvOpenType, holder.tvMarginMode
                )
                // tvMarginMode gets a background colour even when it is hidden, which has no
                // visible effect.
                val futureSideBgColor = ContextCompat.getColor(orderHistoryContext, futureSide.bgColor)
                holder.tvOrderConditionalType?.setBackgroundColor(futureSideBgColor)
                holder.tvOpenType?.setBackgroundColor(futureSideBgColor)
                holder.tvMarginMode?.setBackgroundColor(futureSideBgColor)


            }
        } else if (holder is LiquidationHolder) {
            holder.vLine?.setBackgroundColor(vLineBgColor)
            TextViewUtil.getInstance().setTextColor2(
                textColor, holder.tvSymbol, holder.tvPerpetualFlag, holder.tvQty, holder.tvFee, holder.tvLiqPrice
            )
            if (data is LiquidationData) {
                val productData = orderHistoryListener.findProductBySymbol(data.symbol)

                // Liquidation rows use getter methods (getSymbolShowStr, getSideType,
                // getMarginMode) instead of the properties the other row kinds read.
                holder.tvSymbol?.text = data.getSymbolShowStr()
                holder.tvQtyUnit?.text = StringUtil.getInstance().addParenthesis(
                    curNumType.getShowLab(orderHistoryContext, productData?.coin)
                )
                val futureSide = data.getSideType()
                holder.tvOpenType?.text = orderHistoryContext.getString(futureSide.showRes)
                // Taker and maker fees are added before formatting. For example, 0.1 and 0.02 give
                // 0.12, which is passed with a scale of 4 no matter which product it is.
                holder.tvFee?.text = StringUtil.getInstance().formatDecimalToString(data.takerFee + data.makerFee, 4)
                holder.tvDate?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_mdhms01).format(Date(data.updateTime))
                // dealAvgPriceStr is nullable here, and both null and unparsable values become
                // 0.0.
                val dealPrice = data.dealAvgPriceStr?.toDoubleOrNull() ?: 0.0
                holder.tvQty?.text = FuturesUtil.getQtyShowAmount(
                    NumType.Cont, curNumType,
                    productData?.coin?.faceValue() ?: 1.0, dealPrice, data.dealVol, productData?.coin
                )
                // Only the margin mode is shown here; unlike the limit and conditional rows, no
                // leverage is appended.
                holder.tvMarginMode?.text = orderHistoryContext.getString(data.getMarginMode().showRes)

                TextViewUtil.getInstance().setTextColor2(
                    ContextCompat.getColor(orderHistoryContext, futureSide.flagColor),
                    holder.tvOpenType, holder.tvMarginMode, holder.tvOrderType
                )
                val futureSideBgColor = ContextCompat.getColor(orderHistoryContext, futureSide.bgColor)
                holder.tvOpenType?.setBackgroundColor(futureSideBgColor)
                holder.tvMarginMode?.setBackgroundColor(futureSideBgColor)
                holder.tvOrderType?.setBackgroundColor(futureSideBgColor)

                // The liquidation price uses the product's price scale, falling back to 4.
                val productPriceScale = productData?.coin?.priceScale() ?: 4
                holder.tvLiqPrice?.text = data.getLiqPriceShow(productPriceScale)
            }
        } else if (holder is TPAndSLHolder) {
            holder.vLine?.setBackgroundColor(vLineBgColor)
            TextViewUtil.getInstance().setTextColor2(
                textColor, holder.tvPerpetualFlag, holder.tvSymbol, holder.tvTpPrice, holder.tvSlPrice,
                holder.tvTpQty, holder.tvSlQty
            )
            // Every TP/SL quantity and price cell is reset to a placeholder before the data check.
            // A missing config, or a computed quantity of 0.0, then leaves "--" instead of a value
            // from the row's earlier use.
            holder.tvTpQty?.text = "--"
            holder.tvTpQty2?.text = "--"
            holder.tvSlQty?.text = "--"
            holder.tvSlQty2?.text = "--"
            // The placeholder price reads as the TP or SL label followed by ": --".
            holder.tvTpPrice?.text = StringUtil.getInstance().plus(orderHistoryContext.getString(OpenOrderTpSlData.TpSlType.TP.showRes), ": --")
            holder.tvSlPrice?.text = StringUtil.getInstance().plus(orderHistoryContext.getString(OpenOrderTpSlData.TpSlType.SL.showRes), ": --")

            if (data is OpenOrderTpSlData) {
                val productData = orderHistoryListener.findProductBySymbol(data.symbol)
                holder.tvDate?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_mdhms01).format(Date(data.updateTime))
                val productPriceScale = productData?.coin?.priceScale() ?: 4
                val tpConfig = data.tpConfig
                val slConfig = data.slConfig
                val orderState = data.orderStatus
                if (tpConfig != null) {
                    //止盈价格 数量
                    holder.tvTpPrice?.text = data.getTpShowStr(orderHistoryContext, productPriceScale)
                    // volType_2 decides how both the TP and the SL planned quantities are shown.
                    // Entire shows the "all" string, and any other value converts takeProfitVol at
                    // the TP price, with null counted as 0.0.
                    holder.tvTpQty2?.text = if (data.volType_2 == VolType.Entire) {
                        orderHistoryContext.getString(R.string.key_common_all)
                    } else {
                        FuturesUtil.getQtyShowAmount(
                            NumType.Cont,
                            curNumType, productData?.coin?.faceValue() ?: 1.0, tpConfig.price, data.takeProfitVol?.toDouble() ?: 0.0,
                            productData?.coin
                        )
                    }
                    // A traded quantity is taken only when the state is Triggered or NotTriggered,
                    // the triggered side is TP and realityVol is set. For example, Triggered with
                    // side TP and realityVol 5.0 gives 5.0, while side SL gives 0.0 here.
                    val tradeQty = if (orderState == TpSlOrderState.Triggered || orderState == TpSlOrderState.NotTriggered) {
                        if (data.triggerSideType == OpenOrderTpSlData.TpSlType.TP && data.realityVol != null)
                            data.realityVol!!
                        else 0.0
                    } else 0.0

                    // The traded contracts are converted to curNumType at the TP price; the result
                    // decides below whether tvTpQty is filled.
                    val tpQty = FuturesUtil.getQtyAmount(NumType.Cont, curNumType, productData?.coin?.faceValue() ?: 1.0, tpConfig.price, tradeQty)

                    // Only a non-zero converted amount replaces the "--" placeholder, so
                    // untriggered sides keep "--".
                    if (tpQty != 0.0) {
                        holder.tvTpQty?.text =
                            FuturesUtil.getQtyShowStr(tpQty, curNumType, productData?.coin)
                    }
                }
                if (slConfig != null) {
                    holder.tvSlPrice?.text = data.getSlShowStr(orderHistoryContext, productPriceScale)
                    // Uses the same volType_2 check as the TP side, but converts stopLossVol at
                    // the SL price.
                    holder.tvSlQty2?.text = if (data.volType_2 == VolType.Entire) {
                        orderHistoryContext.getString(R.string.key_common_all)
                    } else {
                        FuturesUtil.getQtyShowAmount(
                            NumType.Cont, curNumType, productData?.coin?.faceValue() ?: 1.0, slConfig.price, data.stopLossVol?.toDouble()
                                ?: 0.0, productData?.coin
                        )
                    }
                    // The same rule as the TP side, except it takes realityVol only when the
                    // triggered side is SL. At most one of the two quantity cells gets a traded
                    // amount.
                    val tradeQty = if (orderState == TpSlOrderState.Triggered || orderState == TpSlOrderState.NotTriggered) {
                        if (data.triggerSideType == OpenOrderTpSlData.TpSlType.SL && data.realityVol != null)
                            data.realityVol!!
                        else 0.0
                    } else 0.0
                    val slQty = FuturesUtil.getQtyAmount(
                        NumType.Cont, curNumType, productData?.coin?.faceValue() ?: 1.0, slConfig.price, tradeQty
                    )
                    if (slQty != 0.0) {
                        holder.tvSlQty?.text = FuturesUtil.getQtyShowStr(slQty, curNumType, productData?.coin)
                    }
                }
                // Chooses the order-type tag. A Triggered order shows the side that fired.
                // Otherwise the label depends on which configs exist: both give NONE's label, only
                // TP gives TP, only SL gives SL, and neither gives R.string.error.
                holder.tvOrderTypeTpSl?.text = orderHistoryContext.getString(
                    when (orderState) {
                        TpSlOrderState.Triggered -> data.triggerSideType.showRes
                        else -> {
                            when (tpConfig) {
                                null -> {
                                    when (slConfig) {
                                        null -> R.string.error
                                        else -> OpenOrderTpSlData.TpSlType.SL.showRes
                                    }
                                }
                                else -> {
                                    when (slConfig) {
                                        null -> OpenOrderTpSlData.TpSlType.TP.showRes
                                        else -> OpenOrderTpSlData.TpSlType.NONE.showRes
                                    }
                                }
                            }
                        }
                    }
                )
                // The side label is the close type for openType_2, found through
                // FuturesSide.findCloseType.
                holder.tvOpenType?.text = orderHistoryContext.getString(FuturesSide.findCloseType(data.openType_2).showRes)
                holder.tvMarginMode?.text =
                    StringUtil.getInstance().plus(orderHistoryContext.getString(data.marginMode.showRes), " ", data.leverage.toString(), "X")
                holder.tvQtyUnit?.text = StringUtil.getInstance().addParenthesis(curNumType.getShowLab(orderHistoryContext, productData?.coin))
                holder.tvSymbol?.text = data.showSymbol
                // Status text and colour come from TpSlOrderState; the colour also depends on the
                // theme.
                holder.tvStatus?.text = orderState.getShowLab(orderHistoryContext)
                holder.tvStatus?.setTextColor(ContextCompat.getColor(orderHistoryContext, TpSlOrderState.getStatusColor(orderState, curThemeIsLight)))

                // Flips the position side to pick the tag colours: Long maps to Short, Short maps
                // to Long, and any other value maps to OpenType.NULL, whose flagColor and bgColor
                // are then used.
                val futureSide = when (data.openType_2) {
                    OpenType.Long -> OpenType.Short
                    OpenType.Short -> OpenType.Long
                    else -> OpenType.NULL
                }

                TextViewUtil.getInstance().setTextColor2(
                    ContextCompat.getColor(orderHistoryContext, futureSide.flagColor),
                    holder.tvOrderTypeTpSl, holder.tvOpenType, holder.tvMarginMode
                )
                val futureSideBgColor = ContextCompat.getColor(orderHistoryContext, futureSide.bgColor)
                holder.tvOrderTypeTpSl?.setBackgroundColor(futureSideBgColor)
                holder.tvOpenType?.setBackgroundColor(futureSideBgColor)
                holder.tvMarginMode?.setBackgroundColor(futureSideBgColor)
            }
        } else if (holder is ADLHolder) {
            holder.vLine?.setBackgroundColor(vLineBgColor)
            TextViewUtil.getInstance().setTextColor2(
                textColor, holder.tvSymbol, holder.tvPerpetualFlag,
                holder.tvQty, holder.tvDealPrice, holder.tvPNL
            )

            if (data is ADLData) {
                // If the symbol is unknown, the price scale falls back to 4 and the quantity is
                // converted with face value 1.0 and a null coin.
                val futuresData = orderHistoryListener.findProductBySymbol(data.symbol)
                holder.tvDate?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_mdhms01).format(Date(data.updateTime))
                val productPriceScale = futuresData?.coin?.priceScale() ?: 4
                // The profit is formatted with a scale of 4, not the product's price scale.
                holder.tvSymbol?.text = data.getShowSymbol()
                //收益
                holder.tvPNL?.text = StringUtil.getInstance().formatDecimalToString(data.profit, 4)
                //成交数量
                holder.tvQty?.text = FuturesUtil.getQtyShowAmount(
                    NumType.Cont, curNumType,
                    futuresData?.coin?.faceValue() ?: 1.0,
                    data.getPrice(), data.dealVol, futuresData?.coin
                )
                // The deal price and the order price are formatted at the product's price scale.
                // The quantity above is converted with getPrice(), the order price, not the deal
                // price.
                holder.tvQtyUnit?.text = StringUtil.getInstance().addParenthesis(curNumType.getShowLab(orderHistoryContext, futuresData?.coin))
                //成交均价
                holder.tvDealPrice?.text = StringUtil.getInstance().formatDecimalToString(data.getDealPrice(), productPriceScale, true)
                //委托价
                holder.tvPrice?.text = StringUtil.getInstance().formatDecimalToString(data.getPrice(), productPriceScale, true)
                holder.tvOpenType?.text = orderHistoryContext.getString(data.getOpenSide().showRes)
                holder.tvMarginMode?.text = orderHistoryContext.getString(data.getMarginMode().showRes)

                // All three tags take their colours from getOpenSide(), which is called three
                // times in this branch.
                TextViewUtil.getInstance().setTextColor2(
                    ContextCompat.getColor(orderHistoryContext, data.getOpenSide().flagColor),
                    holder.tvOpenType, holder.tvOrderTypeAdl, holder.tvMarginMode
                )
                val futureSideBgColor = ContextCompat.getColor(orderHistoryContext, data.getOpenSide().bgColor)
                holder.tvOpenType?.setBackgroundColor(futureSideBgColor)
                holder.tvOrderTypeAdl?.setBackgroundColor(futureSideBgColor)
                holder.tvMarginMode?.setBackgroundColor(futureSideBgColor)

            }


        }
    }


    /**
     * Must return a holder class that matches the layout setItemLayout picked for the same
     * viewType, because each holder looks up view ids that exist only in its own layout.
     */
    override fun onSetViewHolder(view: View, viewType: Int): BaseOrderHistoryHolder {
        return when (viewType) {
            OrderHistoryType.LimitAndMarket.adapterType -> LimitAndMarketHolder(view)
            OrderHistoryType.Conditional.adapterType -> ConditionalHolder(view)
            OrderHistoryType.Liquidation.adapterType -> LiquidationHolder(view)
            OrderHistoryType.TpAndSl.adapterType -> TPAndSLHolder(view)
            OrderHistoryType.ADL.adapterType -> ADLHolder(view)
            else -> BaseOrderHistoryHolder(view)
        }
    }


    /**
     * The fallback holder has no view fields. setItemData leaves it untouched apart from clearing
     * its click listener.
     */
    open class BaseOrderHistoryHolder(view: View) : BaseViewHolder(view)

    // 限价&市价
    class LimitAndMarketHolder(view: View) : BaseOrderHistoryHolder(view) {
        /**
         * Every findViewById result in these holders is nullable, and all writes use safe calls. A
         * layout without a given id therefore just skips that field.
         */
        val vLine = view.findViewById<View>(R.id.v_line)

        val tvSymbol: TextView? = view.findViewById(R.id.tv_symbol)
        val tvMarginMode: TextView? = view.findViewById(R.id.tv_margin_mode)
        /**
         * Despite its name, this field looks up the tv_operation_type id, while the other holders'
         * tvOpenType fields use tv_open_type.
         */
        val tvOpenType: TextView? = view.findViewById(R.id.tv_operation_type)

        //成交数量单位
        val tvFilledQtyUnit: TextView? = view.findViewById(R.id.tv_filled_qty_unit)

        //状态
        val tvStatus: TextView? = view.findViewById(R.id.tv_status)
        val tvQty: TextView? = view.findViewById(R.id.tv_qty)
        /**
         * Holds either the formatted order price or the market label for market orders.
         */
        val tvPrice03: TextView? = view.findViewById(R.id.tv_price_03)
        val tvPerpetualFlag: TextView? = view.findViewById(R.id.tv_perpetual_flag)

        //成交数量
        val tvFilled: TextView? = view.findViewById(R.id.tv_filled)
        /**
         * Shows the average deal price, formatted at quote precision.
         */
        val tvPrice01: TextView? = view.findViewById(R.id.tv_price_01)
        val tvDate: TextView? = view.findViewById(R.id.tv_date)

        //限价单 市价
        val tvOrderLimitMarketType: TextView? = view.findViewById(R.id.tv_order_limit_market_type)

    }

    // 条件单
    class ConditionalHolder(view: View) : BaseOrderHistoryHolder(view) {
        /**
         * Lookups happen once when the holder is created. setItemData only writes to these cached
         * views.
         */
        val vLine = view.findViewById<View>(R.id.v_line)
        val tvSymbol: TextView? = view.findViewById(R.id.tv_symbol)
        val tvPerpetualFlag: TextView? = view.findViewById(R.id.tv_perpetual_flag)
        val tvMarginMode: TextView? = view.findViewById(R.id.tv_margin_mode)
        val tvDate: TextView? = view.findViewById(R.id.tv_date)

        //限价单 市价 止盈止损限价单 止盈止损市价单
        val tvOrderConditionalType: TextView? = view.findViewById(R.id.tv_order_conditional_type)
        val tvOpenType: TextView? = view.findViewById(R.id.tv_open_type)
        val tvStatus: TextView? = view.findViewById(R.id.tv_status)

        //数量
        val tvQtyUnit: TextView? = view.findViewById(R.id.tv_qty_unit)
        val tvQty: TextView? = view.findViewById(R.id.tv_qty)

        //价格  是 限价 显示具体价格 市价 显示 string
        val tvPrice: TextView? = view.findViewById(R.id.tv_price)

        //触发价格
        val tvTriggerPrice: TextView? = view.findViewById(R.id.tv_trigger_price)

        //止盈价格
        val tvTpPrice: TextView? = view.findViewById(R.id.tv_tp_price)

        //止损价格
        val tvSlPrice: TextView? = view.findViewById(R.id.tv_sl_price)

        //有限期
        val tvValidPeriod: TextView? = view.findViewById(R.id.tv_valid_period)


    }

    // 强平
    class LiquidationHolder(view: View) : BaseOrderHistoryHolder(view) {
        val vLine = view.findViewById<View>(R.id.v_line)
        /**
         * Unit label for tvQty, built from curNumType and the product's coin.
         */
        val tvQtyUnit: TextView? = view.findViewById(R.id.tv_qty_unit)
        val tvSymbol: TextView? = view.findViewById(R.id.tv_symbol)
        val tvPerpetualFlag: TextView? = view.findViewById(R.id.tv_perpetual_flag)
        val tvOpenType: TextView? = view.findViewById(R.id.tv_open_type)
        val tvDate: TextView? = view.findViewById(R.id.tv_date)
        val tvQty: TextView? = view.findViewById(R.id.tv_qty)
        val tvFee: TextView? = view.findViewById(R.id.tv_fee)
        /**
         * Tag view that gets the side colours; setItemData never sets its text.
         */
        val tvOrderType: TextView? = view.findViewById(R.id.tv_order_liquidation_type)
        val tvMarginMode: TextView? = view.findViewById(R.id.tv_margin_mode)
        /**
         * Filled from getLiqPriceShow at the product's price scale.
         */
        val tvLiqPrice: TextView? = view.findViewById(R.id.tv_liq_price)
    }

    // 止盈/止损
    class TPAndSLHolder(view: View) : BaseOrderHistoryHolder(view) {
        /**
         * This holder has two quantity cells per side: the _01 cells show the traded amount and
         * the _02 cells show the planned amount or "all".
         */
        val vLine = view.findViewById<View>(R.id.v_line)
        val tvQtyUnit: TextView? = view.findViewById(R.id.tv_qty_unit)
        val tvSymbol: TextView? = view.findViewById(R.id.tv_symbol)
        val tvPerpetualFlag: TextView? = view.findViewById(R.id.tv_perpetual_flag)
        val tvDate: TextView? = view.findViewById(R.id.tv_date)
        val tvOpenType: TextView? = view.findViewById(R.id.tv_open_type)
        /**
         * Tag text comes from the state and config rule in setItemData.
         */
        val tvOrderTypeTpSl: TextView? = view.findViewById(R.id.tv_order_tp_sl_type)
        val tvMarginMode: TextView? = view.findViewById(R.id.tv_margin_mode)
        val tvStatus: TextView? = view.findViewById(R.id.tv_status)
        val tvTpPrice: TextView? = view.findViewById(R.id.tv_tp_price)
        val tvSlPrice: TextView? = view.findViewById(R.id.tv_sl_price)
        /**
         * Keeps "--" unless the TP side actually traded a non-zero amount.
         */
        val tvTpQty: TextView? = view.findViewById(R.id.tv_tp_qty_01)
        val tvSlQty: TextView? = view.findViewById(R.id.tv_sl_qty_01)
        /**
         * Shows the "all" string when volType_2 is Entire.
         */
        val tvTpQty2: TextView? = view.findViewById(R.id.tv_tp_qty_02)
        val tvSlQty2: TextView? = view.findViewById(R.id.tv_sl_qty_02)
    }

    //ADL
    class ADLHolder(view: View) : BaseOrderHistoryHolder(view) {
        /**
         * ADL rows show both an order price (tvPrice) and an average deal price (tvDealPrice).
         */
        val vLine = view.findViewById<View>(R.id.v_line)
        val tvSymbol: TextView? = view.findViewById(R.id.tv_symbol)
        val tvPerpetualFlag: TextView? = view.findViewById(R.id.tv_perpetual_flag)
        val tvDate: TextView? = view.findViewById(R.id.tv_date)

        //方向
        val tvOpenType: TextView? = view.findViewById(R.id.tv_open_type)

        //成交数量
        val tvQty: TextView? = view.findViewById(R.id.tv_qty)

        //委托价
        val tvPrice: TextView? = view.findViewById(R.id.tv_price)

        //成交均价
        val tvDealPrice: TextView? = view.findViewById(R.id.tv_deal_price)

        //收益
        val tvPNL: TextView? = view.findViewById(R.id.tv_pnl)

        /**
         * Unit label for tvQty, built from curNumType and the product's coin.
         */
        val tvQtyUnit: TextView? = view.findViewById(R.id.tv_qty_unit)

        //ADL
        val tvOrderTypeAdl: TextView? = view.findViewById(R.id.tv_order_adl_type)

        //全仓/逐仓
        val tvMarginMode: TextView? = view.findViewById(R.id.tv_margin_mode)
    }

}
