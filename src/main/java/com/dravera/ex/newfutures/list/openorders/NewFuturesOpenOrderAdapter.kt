/*
 * Shows a user's open futures orders in a RecyclerView, with one row style for limit orders, one
 * for take-profit/stop-loss orders and one for conditional orders. getItemViewType reads each
 * order's type.adapterType, and setItemLayout and onSetViewHolder turn that type into a layout and
 * a holder. setItemData then fills the row in the branch that matches both the holder and the data
 * class. Data the orders don't carry (contract, position, quantity unit, coupon balance) comes
 * from the NewOpenOrderListener, which also receives cancel, edit and title taps. Colors depend on
 * curThemeIsLight, and changeAdapterTheme rebinds every row when the theme changes.
 */
package com.dravera.ex.newfutures.list.openorders

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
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
import com.dravera.ex.newfutures.TriggerPriceType
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import java.util.Date

/**
 * The same list reference goes to the base adapter and is also indexed directly in
 * getItemViewType, so positions in both refer to the same orders.
 */
class NewFuturesOpenOrderAdapter(
    private val openOrdersContext: Context,
    isLight: Boolean,
    private val openOrdersList: List<BaseOpenOrder>
) : BaseRecyclerViewAdapter<BaseOpenOrder, NewFuturesOpenOrderAdapter.BaseOpenOrderHolder>(openOrdersContext, openOrdersList, isLight) {

    /**
     * Lets the host supply what an order row can't compute alone and handle taps on it. Each
     * method returning View.OnClickListener? lets the host decide per order whether an edit
     * control exists: a null result hides the matching icon or button in setItemData.
     */
    interface NewOpenOrderListener{
        /**
         * A null result leaves quantity text and unit labels unwritten in limit and conditional
         * rows, and makes partial TP/SL amounts show the error string.
         */
        fun getCurrentQtyType(): NumType?
        fun couponAvailable(): Double? //优惠券余额
        fun editConditionalPrice(data: OpenOrderConditionalData): View.OnClickListener?
        fun onOpenOrderTitleClick(data: BaseOpenOrder)
        fun editConditionalTpSl(data: OpenOrderConditionalData): View.OnClickListener?
        fun getPositionData(data: OpenOrderTpSlData): PositionShowData?
        fun getFutureContract(symbol: String): FuturesDataWrapper? //获取合约信息
        fun onLimitOpenOrdersCancel(data: OpenOrderLimitData)
        fun editLimitPriceAmount(data: OpenOrderLimitData): View.OnClickListener?
        fun editLimitTpSl(data: OpenOrderLimitData): View.OnClickListener?
        fun editTpAndSl(positionData: PositionShowData?, coin: FuturesDataWrapper?, data : OpenOrderTpSlData): View.OnClickListener?
        fun onTpSlOrdersCancel(data: OpenOrderTpSlData)
        fun onConditionOpenOrderCancel(data: OpenOrderConditionalData)
    }

    /**
     * Optional, and every use goes through ?., so with no listener rows still bind. In that case
     * contract lookups fail, prices fall back to 4 decimals, quantity fields stay unset, and
     * cancel and edit taps do nothing.
     */
    private var openOrderListener: NewOpenOrderListener? = null

    /**
     * Rows bound before this call keep their old state until they are rebound, because no notify
     * is issued here.
     */
    fun setOpenOrderListener(listener: NewOpenOrderListener){
        this.openOrderListener = listener
    }

    //暗亮模式字体颜色
    private var lightColor = ContextCompat.getColor(openOrdersContext, R.color.bic_text_color_light)
    private var darkColor =  ContextCompat.getColor(openOrdersContext, R.color.bic_text_color_dark)

    /**
     * Solid colors for tag text, with the matching light versions below used as tag backgrounds.
     * The TP/SL and conditional branches pick a pair by trade direction.
     */
    private val upColor = ContextCompat.getColor(openOrdersContext, com.ice.work.lib.R.color.ups_main)
    private val downColor = ContextCompat.getColor(openOrdersContext, com.ice.work.lib.R.color.downs_main)

    private val upColorAlpha = ContextCompat.getColor(openOrdersContext, com.ice.work.lib.R.color.c_green_l)
    private val downColorAlpha = ContextCompat.getColor(openOrdersContext, com.ice.work.lib.R.color.c_red_l)

    /**
     * Input-background colors, reused for the divider lines and for the cancel and edit button
     * fills.
     */
    private val bgLightColor2 = ContextCompat.getColor(openOrdersContext, R.color.bic_new_input_bg_color_light)
    private val bgDarkColor2 = ContextCompat.getColor(openOrdersContext, R.color.bic_new_input_bg_color_dark)

    /**
     * Built once with a 4dp corner radius converted to pixels. The same drawable instance is then
     * set on every cancel button of the matching theme.
     */
    private val cancelBgLight = ShapeUtil.getInstance().getFillViewRadio2(mContext, bgLightColor2, ScreenUtil.dip2px(openOrdersContext, 4f).toFloat())
    private val cancelBgDark = ShapeUtil.getInstance().getFillViewRadio2(mContext, bgDarkColor2, ScreenUtil.dip2px(openOrdersContext, 4f).toFloat())

    /**
     * Out-of-range positions are passed to the base adapter instead of indexing the list.
     */
    override fun getItemViewType(position: Int): Int {
        if(position < 0 || position >= openOrdersList.size) return super.getItemViewType(position)
        return openOrdersList[position].type.adapterType
    }

    /**
     * Must stay in step with onSetViewHolder, which maps each adapterType to its holder class.
     * Unknown types get item_error with a plain BaseOpenOrderHolder, which no branch of
     * setItemData fills.
     */
    override fun setItemLayout(viewType: Int): Int {
        if(viewType == OpenOrderType.Limit.adapterType) {
            return R.layout.item_futures_open_order_limit
        }
        if(viewType == OpenOrderType.TpOrSl.adapterType) {
            return R.layout.item_futures_open_order_tp_sl
        }
        if(viewType == OpenOrderType.Conditional.adapterType) {
            return R.layout.item_futures_open_order_conditional
        }
        return R.layout.item_error
    }

    /**
     * Each branch needs both the holder class and the data class to match, so a mismatched pair
     * binds nothing. Rows are recycled, so each branch sets visibility and listeners for both
     * outcomes of each optional control rather than relying on layout defaults.
     */
    override fun setItemData(holder: BaseOpenOrderHolder, data: BaseOpenOrder, position: Int) {
        val curFlagTextColor = if(curThemeIsLight) lightColor else darkColor
        if(holder is LimitHolder && data is OpenOrderLimitData) {
            holder.tvSymbol?.setText(data.getShowUnifiedSymbol(openOrdersContext))
            // A tap on the symbol or the margin-mode tag passes the whole order to the listener's
            // onOpenOrderTitleClick.
            holder.tvSymbol?.setOnClickListener {
                onOpenOrderTitleClick(data)
            }
            holder.tvMarginMode?.setOnClickListener {
                onOpenOrderTitleClick(data)
            }
            TextViewUtil.getInstance().setTextColor2(curFlagTextColor, holder.tvSymbol, holder.tvFilled,
                holder.tvOrderPriceLeft)
            // In limit rows the tag colors come from the side enum itself: flagColor for text and
            // bgColor for background, not from the adapter's up/down fields.
            val openSide = data.openSide
            val openColor = ContextCompat.getColor(openOrdersContext, openSide.flagColor)
            holder.tvMarginMode?.setTextColor(openColor)
            holder.tvOperationType?.setTextColor(openColor)
            holder.tvOrderType?.setTextColor(openColor)

            val openSideBgLightColor = ContextCompat.getColor(openOrdersContext, openSide.bgColor)
            holder.tvMarginMode?.setBackgroundColor(openSideBgLightColor)
            holder.tvOperationType?.setBackgroundColor(openSideBgLightColor)
            holder.tvOrderType?.setBackgroundColor(openSideBgLightColor)

            holder.vLine?.setBackgroundColor(if(curThemeIsLight) bgLightColor2 else bgDarkColor2)

            // The tag reads as the margin mode label, a space, the leverage and "X"; leverage 20
            // gives "<mode> 20X".
            val marginModeStr: CharSequence = StringUtil.getInstance().plus(
                mContext.getString(data.marginMode.showRes),
                " ", data.leverage.toString(), "X"
            )
            holder.tvMarginMode?.setText(marginModeStr)
            holder.tvOperationType?.setText(mContext.getString(openSide.showRes))
            // updateTime is treated as epoch milliseconds by java.util.Date and formatted with
            // DateUtil.dateFormat_pattern_mdhms01.
            holder.tvDate?.setText(
                DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_mdhms01)
                    .format(Date(data.updateTime))
            )

            // Looked up by symbol. Without a contract the price scale falls back to 4 decimals,
            // and quantity conversion gets a null coin and a face value of 0.0.
            val futureContract = openOrderListener?.getFutureContract(data.symbol)
            val priceScale = futureContract?.coin?.priceScale() ?: 4
            holder.tvTpPrice?.text = data.getTakeProfitStr(priceScale)
            holder.tvSlPrice?.text = data.getStopLossStr(priceScale)

            // The left price is the average fill price and the right is the order price. A string
            // that fails to parse is shown as a formatted 0.
            holder.tvOrderPriceLeft?.text = StringUtil.getInstance().formatDecimalToString(data.dealAvgPriceStr.toDoubleOrNull()?:0.0, priceScale, true)
            holder.tvOrderPriceRight?.text = StringUtil.getInstance().formatDecimalToString(data.priceStr.toDoubleOrNull()?:0.0, priceScale, true)

            // 用于区分使用代币或张来展示
            val currentQtyType = openOrderListener?.getCurrentQtyType()
            // Both vol and dealVol are passed with NumType.Cont as their stored unit, together
            // with face value, openPrice and coin. FuturesUtil can then render them in the user's
            // chosen unit, whose label is set in parentheses.
            if (currentQtyType != null) {
                holder.tvFilledQtyUnit?.text = StringUtil.getInstance().addParenthesis(currentQtyType.getShowLab(mContext, futureContract?.coin))
                holder.tvQty?.text = FuturesUtil.getQtyShowAmount3(NumType.Cont, currentQtyType, futureContract?.coin?.faceValue() ?: 0.0, data.openPrice, data.vol, futureContract?.coin)
                holder.tvFilled?.text = FuturesUtil.getQtyShowAmount3(NumType.Cont, currentQtyType, futureContract?.coin?.faceValue() ?: 0.0, data.openPrice, data.dealVol, futureContract?.coin)
            }



            // The cancel button keeps its old background if the shared drawable was not built.
            holder.tvCancel?.let {
                it.setTextColor(curFlagTextColor)
                val bg = if(curThemeIsLight) cancelBgLight else cancelBgDark
                if(bg != null) it.background = bg
                it.setOnClickListener {
                    openOrderListener?.onLimitOpenOrdersCancel(data)
                }
            }

            //点击修改数量
            val editListener = openOrderListener?.editLimitPriceAmount(data)
            val tpsListener = openOrderListener?.editLimitTpSl(data)
            // Editing the price is offered only while nothing has filled (dealVol ≤ 0). Once any
            // volume fills, the icon is hidden and its listener cleared, so a recycled row cannot
            // keep an old handler.
            if(data.dealVol <= 0) {
                holder.ivEditPrice?.visibility = View.VISIBLE
                holder.ivEditPrice?.setOnClickListener(editListener)
            }else{
                holder.ivEditPrice?.visibility = View.GONE
                holder.ivEditPrice?.setOnClickListener(null)
            }
            //编辑止盈止损
            holder.ivEditTpSl?.setOnClickListener(tpsListener)
            // A null TP/SL listener hides the edit icon and all four TP/SL labels. Otherwise all
            // five are shown again, which recycled rows need.
            if (tpsListener == null) {
                holder.ivEditTpSl?.visibility = View.GONE
                holder.tvTpSLFlag?.visibility = View.GONE
                holder.tvTpPrice?.visibility = View.GONE
                holder.tvTpSL?.visibility = View.GONE
                holder.tvSlPrice?.visibility = View.GONE
            } else {
                holder.tvTpSLFlag?.visibility = View.VISIBLE
                holder.tvTpPrice?.visibility = View.VISIBLE
                holder.tvTpSL?.visibility = View.VISIBLE
                holder.tvSlPrice?.visibility = View.VISIBLE
                holder.ivEditTpSl?.visibility = View.VISIBLE
            }
        } else if(holder is TPSLHolder && data is OpenOrderTpSlData) {
            // Position backing this TP/SL order. When it is null, the margin tag text is not
            // written, the average price shows a formatted 0 and the liquidation price shows "--".
            val positionData: PositionShowData? = openOrderListener?.getPositionData(data)
            val currentQtyType = openOrderListener?.getCurrentQtyType()
            if (positionData != null) {
                val marginModeStr: CharSequence = StringUtil.getInstance().plus(
                    openOrdersContext.getString(positionData.originData.marginMode.showRes),
                    " ", positionData.originData.leverage.toString(), "X"
                )
                holder.tvMarginMode?.text = marginModeStr
            }
            val futureContract = openOrderListener?.getFutureContract(data.symbol)
            val coin = futureContract?.coin
            holder.vLine?.setBackgroundColor(if(curThemeIsLight) bgLightColor2 else bgDarkColor2)
            holder.vLine02?.setBackgroundColor(if(curThemeIsLight) bgLightColor2 else bgDarkColor2)

            // Direction of the protected position. It drives the close-side label, the comparison
            // signs and the tag colors below.
            val openType = data.openType_2
            holder.tvSymbol?.text = data.getShowUnifiedSymbol(openOrdersContext)
            holder.tvSymbol?.let {
                it.setTextColor(curFlagTextColor)
                it.setOnClickListener {
                    onOpenOrderTitleClick(data)
                }
            }
            holder.tvPerpetualFlag?.setOnClickListener {
                onOpenOrderTitleClick(data)
            }
            holder.tvMarginMode?.setOnClickListener {
                onOpenOrderTitleClick(data)
            }
            // findCloseType turns the open direction into its matching close side for the
            // operation label.
            holder.tvOperationType?.text = mContext.getString(FuturesSide.findCloseType(openType).showRes)
            holder.tvAvgPrice?.text = StringUtil.getInstance().formatDecimalToString(positionData?.originData?.holdAvgPrice ?: 0.0, coin?.priceScale() ?: 4, true)

            // The text is the third element of getLiqPriceShowInfo's result, computed with the
            // coupon balance from the listener. It is "--" when there is no position or the result
            // or element is null.
            holder.tvEstLiqPrice?.text = if (positionData != null) positionData.getLiqPriceShowInfo(openOrderListener?.couponAvailable())?.third ?: "--" else "--"

            holder.tvDate?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_mdhms01)
                .format(Date(data.updateTime))

            //编辑止盈止损
            val lis = openOrderListener?.editTpAndSl(positionData, futureContract, data)
            if(lis == null) {
                holder.tvEditTpSl?.visibility = View.GONE
                holder.tvEditTpSl?.setOnClickListener(null)
                holder.tvEditTpSl?.background = null
            } else {
                holder.tvEditTpSl?.visibility = View.VISIBLE
                holder.tvEditTpSl?.setOnClickListener(lis)
                ShapeUtil.getInstance().setFillViewRadio2(openOrdersContext, holder.tvEditTpSl,
                    if(curThemeIsLight) bgLightColor2 else bgDarkColor2, ScreenUtil.dip2px(openOrdersContext, 4f))
            }
            holder.tvCancel?.let {
                val bg = if(curThemeIsLight) cancelBgLight else cancelBgDark
                if(bg != null) it.background = bg
                it.setTextColor(curFlagTextColor)
                it.setOnClickListener {
                    openOrderListener?.onTpSlOrdersCancel(data)
                }
            }

            //止盈止损价
            val tpConfig = data.tpConfig
            val slConfig = data.slConfig
            if (currentQtyType != null) {
                holder.tvQtyFlag?.text = StringUtil.getInstance().plus(openOrdersContext.getString(R.string.key_futures_adjust_margin_qty), StringUtil.getInstance().addParenthesis(currentQtyType.getShowLab(openOrdersContext, coin)))
            }
            if (tpConfig != null) {
                val pricePrecision = coin?.priceScale() ?: 4
                // Take-profit sign: a long triggers at or above the price (≥) and a short at or
                // below (≤); an unknown direction shows "--" in place of a sign. A long with TP
                // 110 reads as the TP label, ": ", the trigger label, "≥" and 110 formatted.
                val signStr = when (openType) {
                    OpenType.Long -> {
                        "\u2265"
                    }
                    OpenType.Short -> {
                        "\u2264"
                    }
                    else -> {
                        // 未知类型
                        "--"
                    }
                }
                holder.tvTpFlag?.text = StringUtil.getInstance().plus(openOrdersContext.getString(OpenOrderTpSlData.TpSlType.TP.showRes), ": ", mContext.getString(tpConfig.triggerType.showSimplenessTextRes), signStr, StringUtil.getInstance().formatDecimalToString(tpConfig.price, pricePrecision, true))
                // Partial amounts are converted with the ticker's current price (0.0 if unknown)
                // and a face value that defaults to 1.0 here, unlike the 0.0 used in other rows.
                // Entire shows the "all" string. Any other volume type, or a null quantity type,
                // shows the error string.
                holder.tvTpAmount?.text = when (data.volType_2) {
                    VolType.Partial -> {
                        currentQtyType?.let { FuturesUtil.getQtyShowAmount3(NumType.Cont, it, coin?.faceValue() ?: 1.0, futureContract?.ticker?.curPrice ?: 0.0, data.takeProfitVol ?: 0.0, coin) } ?: openOrdersContext.getString(R.string.error)
                    }
                    VolType.Entire -> {
                        openOrdersContext.getString(R.string.key_common_all)//"全部"
                    }
                    else -> {
                        openOrdersContext.getString(R.string.error)
                    }
                }
            } else {
                // With no take-profit config, only the label and ":--" appear, and the amount is
                // "--".
                holder.tvTpFlag?.text = StringUtil.getInstance().plus(openOrdersContext.getString(OpenOrderTpSlData.TpSlType.TP.showRes), ":--")
                holder.tvTpAmount?.text = "--"
            }

            if (slConfig != null) {
                // Reads the same volType_2 as the take-profit amount but uses stopLossVol.
                holder.tvSlAmount?.text = when (data.volType_2) {
                    VolType.Partial -> {
                        currentQtyType?.let { FuturesUtil.getQtyShowAmount3(NumType.Cont, it, coin?.faceValue() ?: 1.0, futureContract?.ticker?.curPrice ?: 0.0, data.stopLossVol ?: 0.0, coin) } ?: openOrdersContext.getString(R.string.error)
                    }
                    VolType.Entire -> {
                        openOrdersContext.getString(R.string.key_common_all)//"全部"
                    }
                    else -> {
                        openOrdersContext.getString(R.string.error)
                    }
                }
                val pricePrecision = coin?.priceScale() ?: 4
                // Stop-loss signs mirror the take-profit ones: a long triggers at or below the
                // price (≤) and a short at or above (≥).
                val signStr = when (openType) {
                    OpenType.Long -> {
                        "\u2264"
                    }
                    OpenType.Short -> {
                        "\u2265"
                    }
                    else -> {
                        // 未知类型
                        "--"
                    }
                }
                holder.tvSlFlag?.text = StringUtil.getInstance().plus(openOrdersContext.getString(OpenOrderTpSlData.TpSlType.SL.showRes), ": ", mContext.getString(slConfig.triggerType.showSimplenessTextRes), signStr, StringUtil.getInstance().formatDecimalToString(slConfig.price, pricePrecision, true))
            } else {
                holder.tvSlFlag?.text = StringUtil.getInstance().plus(openOrdersContext.getString(OpenOrderTpSlData.TpSlType.SL.showRes), ": --")
                holder.tvSlAmount?.text = "--"
            }

            //切换颜色
            val colors = when(openType) {
                // Closing a long is a sell, so it takes the down colors, and closing a short takes
                // the up colors. This when has no else, so it must list every OpenType value, with
                // NULL shown in black.
                OpenType.Long -> Pair(downColor, downColorAlpha)
                OpenType.Short -> Pair(upColor, upColorAlpha)
                OpenType.NULL -> Pair(Color.BLACK, Color.BLACK)
            }
            holder.tvOrderType?.setBackgroundColor(colors.second)
            holder.tvMarginMode?.setBackgroundColor(colors.second)
            holder.tvOperationType?.setBackgroundColor(colors.second)
            TextViewUtil.getInstance().setTextColor2(curFlagTextColor,
                holder.tvEstLiqPrice, holder.tvAvgPrice, holder.tvPerpetualFlag, holder.tvEditTpSl)
            TextViewUtil.getInstance().setTextColor2(colors.first, holder.tvMarginMode,
                holder.tvOperationType, holder.tvOrderType)
        } else if(holder is ConditionHolder && data is OpenOrderConditionalData) {
            // Both edit listeners are fetched up front. The price listener goes on the icon and on
            // the price text, so a null result clears taps on both.
            val editPriceListener = openOrderListener?.editConditionalPrice(data)
            val listener = openOrderListener?.editConditionalTpSl(data)
            holder.tvOrderPrice?.setOnClickListener(null)
            holder.tvSymbol?.let {
                it.setOnClickListener {
                    onOpenOrderTitleClick(data)
                }
            }
            holder.tvMarginMode?.setOnClickListener {
                onOpenOrderTitleClick(data)
            }
            val futureContract = openOrderListener?.getFutureContract(data.symbol)
            holder.ivEditPrice?.setOnClickListener(editPriceListener)
            holder.tvOrderPrice?.setOnClickListener(editPriceListener)
            //显示是否加载止盈止损
            if(listener == null || data.operationType != OperationType.Open) {
                holder.ivEditTpSl?.visibility = View.GONE
                holder.tvTpPrice?.visibility = View.GONE
                holder.tvSlPrice?.visibility = View.GONE
                holder.tvTpSl?.visibility = View.GONE
                holder.tvTpSlFlag?.visibility = View.GONE
            }else{
                holder.ivEditTpSl?.visibility = View.VISIBLE
                holder.tvTpPrice?.visibility = View.VISIBLE
                holder.tvSlPrice?.visibility = View.VISIBLE
                holder.tvTpSl?.visibility = View.VISIBLE
                holder.tvTpSlFlag?.visibility = View.VISIBLE

                holder.ivEditTpSl?.setOnClickListener(listener)
                val tp = data.takeProfit
                val sl = data.stopLoss
                holder.tvTpPrice?.text =
                    if (tp == null) "--" else StringUtil.getInstance().formatDecimalToString(
                        tp.price,
                        futureContract?.coin?.priceScale() ?: 4, true
                    )
                holder.tvSlPrice?.text =
                    if (sl == null) "--" else StringUtil.getInstance().formatDecimalToString(
                        sl.price,
                        futureContract?.coin?.priceScale() ?: 4, true
                    )
            }
            // Runs for every conditional row after the branch above, so the TP/SL text shown comes
            // from getTPSLShowStr. It receives a null price scale when the contract is unknown,
            // and the visibility chosen above decides whether the text is seen.
            val tp = data.takeProfit
            val sl = data.stopLoss
            holder.tvTpPrice?.text = data.getTPSLShowStr(openOrdersContext, tp, futureContract?.coin?.priceScale())
            holder.tvSlPrice?.text = data.getTPSLShowStr(openOrdersContext, sl, futureContract?.coin?.priceScale())
            //"有效期"
            holder.tvValidTime?.text = openOrdersContext.getString(data.conditionalValidateTime.showTime)//有效时间
            holder.tvDate?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_mdhms01)
                .format(Date(data.updateTime))

            holder.tvSymbol?.text = data.getShowUnifiedSymbol(openOrdersContext)//symbol
            // Closing orders get an empty string here, which hides the margin tag.
            val marginModeStr = if(data.operationType == OperationType.Open) StringUtil.getInstance().plus(
                mContext.getString(data.marginMode.showRes),
                " ", data.leverage.toString(), "X") else ""
            if(TextUtils.isEmpty(marginModeStr)) {
                holder.tvMarginMode?.visibility = View.GONE
            }else{
                holder.tvMarginMode?.visibility = View.VISIBLE
                holder.tvMarginMode?.text = marginModeStr
            }
            val futureSide = data.futureSide
            holder.tvOperationType?.text = mContext.getString(futureSide.showRes)


            val currentQtyType = openOrderListener?.getCurrentQtyType()
            if(currentQtyType != null) {
                holder.tvFilledQtyUnit?.text = StringUtil.getInstance().addParenthesis(currentQtyType.getShowLab(mContext, futureContract?.coin))
                // calculatePrice is the price used to express vol in the chosen unit.
                holder.tvQty?.text = FuturesUtil.getQtyShowAmount3(NumType.Cont, currentQtyType, futureContract?.coin?.faceValue()
                    ?: 0.0, data.calculatePrice, data.vol, futureContract?.coin)
            }
            // Limit orders show their price at the contract's scale, market orders show the market
            // label, and other types show the error string.
            holder.tvOrderPrice?.text =  when (data.priceType) {
                OrderType.Limit -> {
                    StringUtil.getInstance().formatDecimalToString(data.price, futureContract?.coin?.priceScale() ?: 4, true)
                }
                OrderType.Market -> {
                    mContext.getString(R.string.key_futures_market)//"市价"
                }
                else -> {
                    mContext.getString(R.string.error)
                }
            }

            // The sign compares the trigger price data.tp with the ticker price that matches the
            // trigger type. With no contract, or with another trigger type, the sign stays empty
            // and the label runs straight into the price.
            var compareSymbol = ""
            if (futureContract != null) {
                when(data.triggerPriceType) {
                    TriggerPriceType.NewPrice -> {
                        compareSymbol = getCompareSymbol(data.tp, futureContract.ticker.curPrice)
                    }
                    TriggerPriceType.FairPrice -> {
                        compareSymbol = getCompareSymbol(data.tp, futureContract.ticker.fairPrice)
                    }
                    TriggerPriceType.IndexPrice -> {
                        compareSymbol = getCompareSymbol(data.tp, futureContract.ticker.indexPrice)
                    }
                    else -> {

                    }
                }
            }
            holder.tvTriggerPrice?.text = StringUtil.getInstance().plus(mContext.getString(data.triggerPriceType.showTextRes), compareSymbol, StringUtil.getInstance().formatDecimalToString(data.tp, futureContract?.coin?.priceScale() ?: 4, true))

            TextViewUtil.getInstance().setTextColor2(curFlagTextColor,
                holder.tvValidTime, holder.tvQty, holder.tvOrderPrice, holder.tvTriggerPrice,
                holder.tvSymbol)

            holder.tvCancel?.let {
                val bg = if(curThemeIsLight) cancelBgLight else cancelBgDark
                if(bg != null) it.background = bg
                it.setTextColor(curFlagTextColor)
                it.setOnClickListener {
                    openOrderListener?.onConditionOpenOrderCancel(data)
                }
            }
            holder.vLine?.setBackgroundColor(if(curThemeIsLight) bgLightColor2 else bgDarkColor2)

            //切换颜色
            val colors = when(futureSide) {
                // Sell-side actions (closing a long, opening a short) use the down colors,
                // buy-side actions use the up colors, and anything else is black.
                FuturesSide.CloseLong,
                FuturesSide.OpenShort -> Pair(downColor, downColorAlpha)
                FuturesSide.OpenLong,
                FuturesSide.CloseShort -> Pair(upColor, upColorAlpha)
                else -> {Pair(Color.BLACK, Color.BLACK)}
            }
            TextViewUtil.getInstance().setTextColor2(colors.first, holder.tvOrderType, holder.tvOperationType, holder.tvMarginMode)
            holder.tvOrderType?.setBackgroundColor(colors.second)
            holder.tvOperationType?.setBackgroundColor(colors.second)
            holder.tvMarginMode?.setBackgroundColor(colors.second)
        }
    }

    /**
     * All three row kinds send title taps through this one path to the listener.
     */
    private fun onOpenOrderTitleClick(data: BaseOpenOrder) {
        openOrderListener?.onOpenOrderTitleClick(data)
    }

    //获取大于小于方向
    private fun getCompareSymbol(triggerPrice: Double, comparePrice: Double): String {
        // A trigger of 105 against a reference of 100 gives "≥", 95 gives "≤", and exactly 100
        // gives "--". This is a plain double comparison, so "--" needs an exact match.
        return if(triggerPrice > comparePrice) "\u2265" else if(triggerPrice < comparePrice)"\u2264" else "--"
    }

    /**
     * Mirrors setItemLayout: the same adapterType checks in the same order, falling back to a
     * holder with no views.
     */
    override fun onSetViewHolder(view: View, viewType: Int): BaseOpenOrderHolder {
        if(viewType == OpenOrderType.Limit.adapterType) {
            return LimitHolder(view)
        }
        if(viewType == OpenOrderType.TpOrSl.adapterType) {
            return TPSLHolder(view)
        }
        if(viewType == OpenOrderType.Conditional.adapterType) {
            return ConditionHolder(view)
        }
        return BaseOpenOrderHolder(view)
    }

    /**
     * Colors are read inside setItemData rather than kept in holders, so every row must be rebound
     * after a theme change.
     */
    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        notifyDataSetChanged()
    }

    /**
     * Base for the three row holders. Used alone for unknown view types, where setItemData writes
     * nothing.
     */
    open class BaseOpenOrderHolder(itemView: View): BaseViewHolder(itemView)

    /**
     * Views are found once per inflated row. Each lookup is nullable, so a layout lacking an id
     * yields null, and setItemData guards every access with ?.
     */
    class LimitHolder(itemView: View): BaseOpenOrderHolder(itemView) {
        val tvSymbol = itemView.findViewById<TextView?>(R.id.tv_symbol)
        val tvFilledQtyFlag = itemView.findViewById<TextView?>(R.id.tv_filled_qty_flag)
        val tvOrderPriceFlag = itemView.findViewById<TextView?>(R.id.tv_order_price_flag)
        val tvMarginMode = itemView.findViewById<TextView?>(R.id.tv_margin_mode)
        val tvOperationType = itemView.findViewById<TextView?>(R.id.tv_operation_type)
        val tvDate = itemView.findViewById<TextView?>(R.id.tv_date)
        val tvFilledQtyUnit = itemView.findViewById<TextView?>(R.id.tv_filled_qty_unit)
        val tvQty = itemView.findViewById<TextView?>(R.id.tv_qty)
        val tvFilled = itemView.findViewById<TextView?>(R.id.tv_filled)
        /**
         * tv_order_price01 receives the average fill price and tv_order_price02 the order price.
         */
        val tvOrderPriceLeft = itemView.findViewById<TextView?>(R.id.tv_order_price01)
        val tvOrderPriceRight = itemView.findViewById<TextView?>(R.id.tv_order_price02)
        val tvTpPrice = itemView.findViewById<TextView?>(R.id.tv_tp)
        val tvSlPrice = itemView.findViewById<TextView?>(R.id.tv_sl)
        val tvCancel = itemView.findViewById<TextView?>(R.id.tv_cancel)
        val ivEditPrice = itemView.findViewById<ImageView?>(R.id.iv_order_price)//编辑价格
        val tvTpSLFlag = itemView.findViewById<TextView?>(R.id.tv_order_tp_sl_flag)//tp价/sl价标签
        val tvTpSL = itemView.findViewById<TextView?>(R.id.tv_tp_sl)//tp价/sl价
        val ivEditTpSl = itemView.findViewById<ImageView?>(R.id.iv_edit_tp_sl)//编辑tp/sl
        val vLine = itemView.findViewById<View?>(R.id.v_limit_line)//分隔视图
        val tvOrderType = itemView.findViewById<TextView?>(R.id.tv_order_type)
    }

    /**
     * In this layout the tv_tp and tv_sl views receive amounts, while the TP/SL prices go into the
     * tvTpFlag and tvSlFlag labels. The date goes into tv_duration_type.
     */
    class TPSLHolder(itemView: View): BaseOpenOrderHolder(itemView) {
        val tvSymbol = itemView.findViewById<TextView?>(R.id.tv_symbol)//合约名
        val tvCancel = itemView.findViewById<TextView?>(R.id.tv_cancel)//取消
        val tvMarginMode = itemView.findViewById<TextView?>(R.id.tv_margin_mode)
        val tvOperationType = itemView.findViewById<TextView?>(R.id.tv_operation_type)//平仓
        val tvDate = itemView.findViewById<TextView?>(R.id.tv_duration_type)//时间
        val tvPerpetualFlag = itemView.findViewById<TextView?>(R.id.tv_perpetual_flag)//永续合约
        val tvAvgPriceFlag = itemView.findViewById<TextView?>(R.id.tv_avg_price_flag)//持仓均价
        val tvEstLqPriceFlag = itemView.findViewById<TextView?>(R.id.tv_est_liq_price_flag)//预计强平价
        val tvPriceFlag = itemView.findViewById<TextView?>(R.id.tv_price_flag)//止盈止损价格
        val tvAvgPrice = itemView.findViewById<TextView?>(R.id.tv_avg_price)//持仓均价
        val tvEstLiqPrice = itemView.findViewById<TextView?>(R.id.tv_est_liq_price)//预计强平价
        val tvTpAmount = itemView.findViewById<TextView?>(R.id.tv_tp)//止盈金额
        val tvSlAmount = itemView.findViewById<TextView?>(R.id.tv_sl)
        val tvTpFlag = itemView.findViewById<TextView?>(R.id.tv_tp_flag)//止盈标签
        val tvSlFlag = itemView.findViewById<TextView?>(R.id.tv_sl_flag)//止损标签
        val tvEditTpSl = itemView.findViewById<TextView?>(R.id.tv_edit_tp_sl)//编辑止盈止损
        val vLine = itemView.findViewById<View?>(R.id.v_line)//分割线
        val vLine02 = itemView.findViewById<View?>(R.id.v_line_02)//分割线
        val tvQtyFlag = itemView.findViewById<TextView?>(R.id.tv_qty_flag)
        val tvOrderType = itemView.findViewById<TextView?>(R.id.tv_order_type)
    }

    /**
     * The date again goes into tv_duration_type. tvOrderPrice is both a text view and a tap target
     * for price editing.
     */
    class ConditionHolder(itemView: View): BaseOpenOrderHolder(itemView) {
        val tvSymbol = itemView.findViewById<TextView?>(R.id.tv_symbol)
        val tvMarginMode = itemView.findViewById<TextView?>(R.id.tv_margin_mode)
        val tvOperationType = itemView.findViewById<TextView?>(R.id.tv_operation_type)
        val tvFilledQtyUnit = itemView.findViewById<TextView?>(R.id.tv_filled_qty_unit)
        val tvFilledQtyFlag = itemView.findViewById<TextView?>(R.id.tv_filled_qty_flag)
        val tvQty = itemView.findViewById<TextView?>(R.id.tv_qty)
        val tvOrderPrice = itemView.findViewById<TextView?>(R.id.tv_order_price)
        val tvOrderPriceFlag = itemView.findViewById<TextView?>(R.id.tv_order_price_flag)
        val tvTriggerPrice = itemView.findViewById<TextView?>(R.id.tv_trigger_price)
        val tvTriggerPriceFlag = itemView.findViewById<TextView?>(R.id.tv_trigger_price_flag)
        val tvCancel = itemView.findViewById<TextView?>(R.id.tv_cancel)
        val tvDate = itemView.findViewById<TextView?>(R.id.tv_duration_type)
        val ivEditPrice = itemView.findViewById<ImageView?>(R.id.iv_order_price)
        val vLine = itemView.findViewById<View?>(R.id.v_limit_line)//分隔视图
        val tvTpPrice = itemView.findViewById<TextView?>(R.id.tv_tp)
        val tvSlPrice = itemView.findViewById<TextView?>(R.id.tv_sl)
        val tvTpSl = itemView.findViewById<TextView?>(R.id.tv_tp_sl)
        val tvTpSlFlag = itemView.findViewById<TextView?>(R.id.tv_order_tp_sl_flag)
        val ivEditTpSl = itemView.findViewById<ImageView?>(R.id.iv_edit_tp_sl)
        val tvValidTime = itemView.findViewById<TextView?>(R.id.tv_valid_time)//有效时间
        val tvValidTimeFlag = itemView.findViewById<TextView?>(R.id.tv_valid_time_flag)//有效时间
        val tvOrderType = itemView.findViewById<TextView?>(R.id.tv_order_type)
    }
}
