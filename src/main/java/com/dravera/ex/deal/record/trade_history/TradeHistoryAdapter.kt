/*
 * Renders trade history rows in a RecyclerView. The constructor resolves the light or dark text
 * and divider colours once, and each ViewHolder applies them to its static views when it is
 * created. setItemData then fills every field from one SpotTradeHistoryData and colours the two
 * direction labels by buy or sell.
 */
package com.dravera.ex.deal.record.trade_history

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.deal.record.SpotDirection
import com.ice.work.lib.utils.DateUtil
import com.ice.work.lib.utils.ViewUtil
import com.valdanix.meet.util.NumberFormatUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import java.util.Date

/**
 *    desc   : 现货成交历史
 */
class TradeHistoryAdapter : BaseRecyclerViewAdapter<SpotTradeHistoryData, TradeHistoryAdapter.ViewHolder> {

    /**
     * Resolved once per adapter from the theme flag and handed to every ViewHolder, so rebinding
     * never looks them up again.
     */
    val textColor: Int
    val lineColor: Int

    constructor(context: Context, list: List<SpotTradeHistoryData>, tradeHistoryThemeIsLight: Boolean) : super(context, list, tradeHistoryThemeIsLight) {
        textColor = ContextCompat.getColor(context, if (tradeHistoryThemeIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        lineColor = ContextCompat.getColor(context, if (tradeHistoryThemeIsLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark)
    }

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_spot_trade_history
    }

    override fun setItemData(holder: ViewHolder, data: SpotTradeHistoryData, position: Int) {
        val direction: SpotDirection = data.tradeDirection
        val ctx = mContext
        // Turns a market such as BTC_USDT into BTC/USDT for display.
        holder.tvName?.text = data.market.replace("_", "/")
        holder.tvPriceUnit?.text = StringUtil.getInstance().addParenthesis(data.quote_asset)
        holder.tvTotalUnit?.text = StringUtil.getInstance().addParenthesis(data.quote_asset)
        holder.tvFilledUnit?.text = StringUtil.getInstance().addParenthesis(data.base_asset)
        holder.tvFilled?.text = StringUtil.getInstance().preStatisc(data.filled.toDouble(), data.base_asset_precision)
        holder.tvTotal?.text = NumberFormatUtil.priceFormat(data.total, data.quote_asset_precision)
        holder.tvRole?.text = data.tradeRole.getShowStr(ctx)
        holder.tvFee?.text = NumberFormatUtil.priceFormat(data.deal_fee, 36, false)
        // The fee unit follows the side: a sell shows the quote asset and any other side the base
        // asset. For example, a sell on BTC_USDT labels the fee in USDT.
        holder.tvFeeUnit?.text = StringUtil.getInstance().addParenthesis(if (direction == SpotDirection.Sell) data.quote_asset else data.base_asset)
        // ftime is in seconds and may carry a fraction. It is formatted with 0 decimals, parsed to
        // Long and multiplied by 1000 for Date's milliseconds, so 1700000000 becomes
        // 1700000000000.
        holder.tvTime?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(Date(StringUtil.getInstance().formatDecimal(data.ftime, 0).toLong() * 1000))
        holder.tvPrice?.text = NumberFormatUtil.priceFormat(data.price, data.quote_asset_precision)
        // tvType receives the buy/sell label, and tvSide receives the limit/market label, or "--"
        // when priceType is null.
        holder.tvType?.text = direction.getSideShowStr(ctx)
        holder.tvSide?.text = data.priceType?.getShowTextStr(ctx) ?: "--"
        // Both labels get the direction's background and text colour on every bind. The holder's
        // init does not colour tvType or tvSide, so nothing there is overridden.
        ViewUtil.setViewBgColor(ctx, direction.getSideBgColor(), holder.tvSide, holder.tvType)
        //设置文字颜色
        TextViewUtil.getInstance().setTextColor2(ContextCompat.getColor(ctx, direction.getSideShowColor()),
                holder.tvType, holder.tvSide)
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        // Colours are passed in when the holder is created, so the static styling runs once per
        // holder rather than on each bind.
        return ViewHolder(view, textColor, lineColor)
    }

    /**
     * Every view is looked up as nullable, and each use in setItemData goes through ?., so a
     * layout without one of these ids leaves that field blank.
     */
    class ViewHolder(view: View, textColor: Int, lineColor: Int) : BaseViewHolder(view) {
        val lineColor: Int = lineColor
        val tvName: TextView? = view.findViewById(R.id.tv_name)
        val tvPriceUnit: TextView? = view.findViewById(R.id.tv_price_unit)
        val tvPrice: TextView? = view.findViewById(R.id.tv_price)
        val tvFilledUnit: TextView? = view.findViewById(R.id.tv_filled_unit)
        val tvFilled: TextView? = view.findViewById(R.id.tv_filled)
        val tvFeeUnit: TextView? = view.findViewById(R.id.tv_fee_unit)
        val tvFee: TextView? = view.findViewById(R.id.tv_fee)
        val tvTotalUnit: TextView? = view.findViewById(R.id.tv_total_unit)
        val tvTotal: TextView? = view.findViewById(R.id.tv_total)
        val tvRole: TextView? = view.findViewById(R.id.tv_role)
        val tvTime: TextView? = view.findViewById(R.id.tv_time)
        val tvType: TextView? = view.findViewById(R.id.tv_type)
        val tvSide: TextView? = view.findViewById(R.id.tv_side)
        private val vBottomLine: View? = view.findViewById(R.id.v_bottom_line)

        init {
            // Only the name and value views get the theme text colour here. The unit, time, type
            // and side views keep their layout colours or are coloured per bind.
            TextViewUtil.getInstance().setTextColor2(textColor, tvName, tvPrice, tvFilled, tvFee, tvTotal, tvRole)
            vBottomLine?.setBackgroundColor(lineColor)
        }
    }

}
