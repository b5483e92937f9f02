/*
 * Binds closed-position records into the rows of a list. The BaseRecyclerViewAdapter base inflates
 * the one layout from setItemLayout, builds holders through onSetViewHolder and calls setItemData
 * for each row. Direction and theme colors are read once at construction and reused by every row.
 * Product details come from the PositionHistoryListener through getProduct at bind time, so the
 * listener should be set before rows are bound. The same listener receives the share and
 * realized-PnL label clicks.
 */
package com.dravera.ex.newfutures.record.position

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.NewFuturesData
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.newfutures.record.order.PositionShowStatusEnum
import com.ice.work.lib.R
import com.ice.work.lib.utils.DateUtil
import com.ice.work.lib.utils.ViewUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

import java.util.Date

/**
 * numType is the unit that quantities are converted to and labelled with, and isLight is handed to
 * the base class for its theme state.
 */
class NewFuturesPositionHistoryAdapter(private val positionHistoryContext: Context, val numType: NumType,
                                            isLight: Boolean, orderHistoryList:MutableList<PositionsData>):
    BaseRecyclerViewAdapter<PositionsData, NewFuturesPositionHistoryAdapter.ViewHolder>(positionHistoryContext,
        orderHistoryList, isLight) {

    /**
     * Every use goes through a safe call, so with no listener rows still bind, with no product
     * data, and clicks do nothing.
     */
    private var positionHistoryListener:PositionHistoryListener? = null
    private var upColorAlpha:Int
    private var downColorAlpha:Int
    private var upColor:Int
    private var downColor:Int
    private var lightColor:Int
    private var darkColor:Int
    private var greyColor:Int
    private var bgLightColor:Int
    private var bgDarkColor:Int

    /**
     * Colors for both themes are resolved up front, so binding only chooses between stored values
     * and never looks up resources per row.
     */
    init {
        upColorAlpha = ContextCompat.getColor(positionHistoryContext, R.color.c_green_l)
        downColorAlpha = ContextCompat.getColor(positionHistoryContext, R.color.c_red_l)
        upColor = ContextCompat.getColor(positionHistoryContext, R.color.ups_main)
        downColor = ContextCompat.getColor(positionHistoryContext, R.color.downs_main)
        lightColor = ContextCompat.getColor(positionHistoryContext, com.dravera.ex.R.color.bic_text_color_light)
        darkColor = ContextCompat.getColor(positionHistoryContext, com.dravera.ex.R.color.bic_text_color_dark)
        greyColor = ContextCompat.getColor(positionHistoryContext, com.dravera.ex.R.color.new_gray)
        bgLightColor = ContextCompat.getColor(positionHistoryContext, com.dravera.ex.R.color.bic_input_bg_color_light)
        bgDarkColor = ContextCompat.getColor(positionHistoryContext, com.dravera.ex.R.color.bic_input_bg_color_dark)
    }

    fun setPositionListener(listener:PositionHistoryListener) {
        positionHistoryListener = listener
    }

    override fun setItemLayout(viewType: Int): Int {
        return com.dravera.ex.R.layout.item_futures_position_history
    }

    /**
     * Fills every view of one row from data, picking colors from the current theme, the sign of
     * the rate and PnL, and the open direction.
     */
    override fun setItemData(holder: ViewHolder, data: PositionsData, position: Int) {
        // Read once so that every color choice in this bind uses the same theme.
        val themeLight = curThemeIsLight
        TextViewUtil.getInstance().setTextColor2(if (themeLight) lightColor else darkColor,
            holder.tvSymbol,holder.tvQty,holder.tvMaxQty,holder.tvOpenPrice,holder.tvClosePrice,holder.tvOpenTime,
            holder.tvCloseTime,holder.tvPerpetualFlag)

        val openTypeEnum = data.openType_2
        val marginModeEnum = data.marginMode
        holder.ivShare?.setImageResource(if (themeLight) com.dravera.ex.R.mipmap.icon_new_futures_share02_light
            else com.dravera.ex.R.mipmap.icon_new_futures_share02_dark)
        holder.ivShare?.setOnClickListener{positionHistoryListener?.onShare(data)}
        // Can be null when there is no listener or no product for the symbol, and is passed on as
        // null to the label, precision and quantity helpers.
        val symbolData = positionHistoryListener?.getProduct(data.symbol)
        holder.tvPnlFlag?.setOnClickListener {positionHistoryListener?.onRealizedPNLClick(data)}

        holder.tvPnlFlag?.text = StringUtil.getInstance().plus(positionHistoryContext.getString(com.dravera.ex.R.string.key_futures_history_realized_pnl),data.showQuoteUnit)
        holder.tvQtyFlag?.text = StringUtil.getInstance().plus(positionHistoryContext.getString(com.dravera.ex.R.string.key_futures_adjust_margin_qty),
            StringUtil.getInstance().addParenthesis(numType.getShowLab(positionHistoryContext,symbolData)))
        holder.tvMaxQtyFlag?.text = StringUtil.getInstance().plus(positionHistoryContext.getString(com.dravera.ex.R.string.key_futures_orders_max_open_interest),
            StringUtil.getInstance().addParenthesis(numType.getShowLab(positionHistoryContext,symbolData)))
        holder.tvSymbol?.text = data.showSymbol
        // Only a strictly positive rate gets a "+" prefix, so a zero rate shows unsigned.
        val profitRatePlus = data.profitRate > 0
        // A zero rate uses the theme text color instead of up or down.
        val profitRateColor = if (data.profitRate > 0) upColor else if (data.profitRate < 0) downColor else {if (themeLight) lightColor else darkColor}
        // The rate is a fraction scaled to percent, so 0.0123 becomes 1.23 and, being positive,
        // shows as "+1.23%".
        holder.tvPnlRate?.text = StringUtil.getInstance().plus(if (profitRatePlus) "+" else "",
            StringUtil.getInstance().formatDecimalToString(data.profitRate * 100,2),"%")
        holder.tvPnlRate?.setTextColor(profitRateColor)
        val realizedPnlColor = if (data.realised > 0) upColor else if (data.realised < 0) downColor else {if (themeLight) lightColor else darkColor}
        holder.tvRealizedPNL?.setTextColor(realizedPnlColor)
        holder.tvMarginMode?.setText(openTypeEnum.textRes)
        holder.tvLeverage?.text = StringUtil.getInstance().plus(positionHistoryContext.getString(marginModeEnum.showRes),
            " ",data.leverage.toString(),"X")

        // Open types other than Long and Short use lightColor whatever the theme.
        val textColor = when(openTypeEnum){
            OpenType.Long -> upColor
            OpenType.Short -> downColor
            else -> lightColor
        }
        // Long and Short take the alpha-tinted variants as the background behind the
        // direction-colored text.
        val bgColor = when(openTypeEnum){
            OpenType.Long -> upColorAlpha
            OpenType.Short -> downColorAlpha
            else -> lightColor
        }
        TextViewUtil.getInstance().setTextColor2(textColor, holder.tvLeverage, holder.tvMarginMode)
        ViewUtil.setViewBgColor2(bgColor, holder.tvMarginMode, holder.tvLeverage)
        // createTime and updateTime go to the Date constructor, so they are read as epoch
        // milliseconds.
        holder.tvOpenTime?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms01).format(Date(data.createTime))
        holder.tvCloseTime?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms01).format(Date(data.updateTime))
        holder.vLine?.setBackgroundColor(if (themeLight) bgLightColor else bgDarkColor)

        // Open and close prices use the product's quote precision, while realized PnL below is
        // always formatted with four decimals.
        val quotePrecision = NumType.Quote.getPrecision2(symbolData)
        holder.tvRealizedPNL?.text = StringUtil.getInstance().plus(if (profitRatePlus) "+" else "",StringUtil.getInstance().formatDecimalToString(data.realised,4),)
        holder.tvOpenPrice?.text = StringUtil.getInstance().formatDecimalToString(data.holdAvgPrice,quotePrecision)
        holder.tvClosePrice?.text = StringUtil.getInstance().formatDecimalToString(data.closeAvgPrice,quotePrecision)

        // Quantity is converted from contracts to the adapter's numType using the face value, the
        // close average price and the close volume, with 0.0 taken when the product or volume is
        // missing.
        var qtyShowAmount = FuturesUtil.getQtyShowAmount(NumType.Cont,numType,symbolData?.faceValue() ?:0.0,data.closeAvgPrice,data.closeVol ?:0.0,symbolData)
        holder.tvQty?.text = qtyShowAmount
        // The max-quantity view is given the same converted value as the quantity view.
        holder.tvMaxQty?.text = qtyShowAmount
        val showStatusEnum = data.positionShowStatus
        // Shows an empty status when the record has no status or the status has no string
        // resource.
        holder.tvStatus?.text = (showStatusEnum?.showRes?.let { positionHistoryContext.getString(it) } ?: "")
        // Only LIQUIDATED is drawn in the down color, and every other status, including none, is
        // grey.
        holder.tvStatus?.setTextColor(if (showStatusEnum != null && showStatusEnum == PositionShowStatusEnum.LIQUIDATED) downColor else greyColor)
    }

    /**
     * Views are looked up once when a holder is created and reused across binds; the binding code
     * reaches all of them through safe calls.
     */
    class ViewHolder(view: View):BaseViewHolder(view){
        val tvSymbol = view.findViewById<TextView>(com.dravera.ex.R.id.tv_symbol)
        val tvPerpetualFlag = view.findViewById<TextView>(com.dravera.ex.R.id.tv_perpetual_flag)
        val tvMarginMode = view.findViewById<TextView>(com.dravera.ex.R.id.tv_margin_mode)
        val tvLeverage = view.findViewById<TextView>(com.dravera.ex.R.id.tv_leverage)
        val tvMaxQtyFlag = view.findViewById<TextView>(com.dravera.ex.R.id.tv_max_qty_flag)
        val tvQtyFlag = view.findViewById<TextView>(com.dravera.ex.R.id.tv_qty_flag)
        val tvPnlFlag = view.findViewById<TextView>(com.dravera.ex.R.id.tv_realized_pnl_flag)
        val tvQty = view.findViewById<TextView>(com.dravera.ex.R.id.tv_qty)
        val tvMaxQty = view.findViewById<TextView>(com.dravera.ex.R.id.tv_max_qty)
        val tvOpenPrice = view.findViewById<TextView>(com.dravera.ex.R.id.tv_open_price)
        val tvClosePrice = view.findViewById<TextView>(com.dravera.ex.R.id.tv_close_price)
        val tvRealizedPNL = view.findViewById<TextView>(com.dravera.ex.R.id.tv_realized_pnl)
        val tvOpenTime = view.findViewById<TextView>(com.dravera.ex.R.id.tv_open_time)
        val tvCloseTime = view.findViewById<TextView>(com.dravera.ex.R.id.tv_close_time)
        val tvPnlRate = view.findViewById<TextView>(com.dravera.ex.R.id.tv_realized_pnl_rate)
        val ivShare = view.findViewById<ImageView>(com.dravera.ex.R.id.iv_share)
        val vLine = view.findViewById<View>(com.dravera.ex.R.id.v_line)
        val tvStatus = view.findViewById<TextView>(com.dravera.ex.R.id.tv_status)
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * The host supplies product lookups by symbol and handles row actions for the record it is
     * given.
     */
    interface PositionHistoryListener{
        fun onRealizedPNLClick(data: PositionsData)
        fun onShare(data: PositionsData)
        fun getProduct(symbol: String) : NewFuturesData?
        fun onLiquidationClick(data: PositionsData)
    }
}
