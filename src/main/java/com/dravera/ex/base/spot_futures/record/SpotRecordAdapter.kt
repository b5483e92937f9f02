/*
 * Binds spot order-history rows to a RecyclerView item layout. The constructor picks text and
 * divider colors from the light/dark flag. The base adapter then inflates
 * item_spot_record_order_history and asks onSetViewHolder for a holder, and setItemData fills each
 * view from one SpotOrdersHistoryData. Every view lookup is nullable, so each field is written
 * only when the layout contains that id. The colors are resolved once and reused for every row, so
 * a theme change needs new color values or a new adapter.
 */
package com.dravera.ex.base.spot_futures.record

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.deal.SpotTradeFragment2
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.ex.deal.record.TransactionStatus
import com.dravera.ex.deal.record.order_history.SpotOrdersHistoryData
import com.ice.work.lib.utils.DateUtil
import com.ice.work.lib.utils.ViewUtil
import com.valdanix.meet.util.NumberFormatUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil
import java.util.Date

class SpotRecordAdapter(context: Context, aaList: List<SpotOrdersHistoryData>, spotRecordThemeIsLight: Boolean) : BaseRecyclerViewAdapter<SpotOrdersHistoryData, SpotRecordAdapter.ViewHolder>(context, aaList, spotRecordThemeIsLight) {
    /**
     * Resolved color int, not a resource id; set in init and applied to the name, the price and
     * the filled-amount flag.
     */
    var textColor = 0
    /**
     * Divider color for vLine, also resolved once in init.
     */
    var lineColor = 0
    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_spot_record_order_history
    }

    override fun setItemData(holder: ViewHolder, data: SpotOrdersHistoryData, position: Int) {
        if (holder.tvName != null) {
            // Every underscore in the market symbol is shown as a slash, e.g. "btc_usdt" becomes
            // "btc/usdt".
            holder.tvName!!.text = data.market.replace("_", "/")
        }
        if (holder.tvTime != null) {
            // ctime is treated as seconds and multiplied by 1000 into the milliseconds Date
            // expects, e.g. 1700000000 becomes 1700000000000. The formatDecimal output must parse
            // as a Long, or toLong throws NumberFormatException.
            holder.tvTime!!.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02)!!.format(Date(StringUtil.getInstance().formatDecimal(data.ctime, 0).toLong() * 1000))
        }
        if (holder.tvName != null) holder.tvName!!.setTextColor(textColor)
        if (holder.tvPrice != null) holder.tvPrice!!.setTextColor(textColor)
        if (holder.tvStatus != null) holder.tvStatus!!.setText(data.transactionStatus.getShowStr(mContext))
        // The skip arrow shows only for filled or partially filled orders; every other status uses
        // GONE, so the arrow takes no space.
        if (holder.ivArrow != null) holder.ivArrow!!.visibility = if (data.transactionStatus === TransactionStatus.OrdersStatusFilled || data.transactionStatus === TransactionStatus.OrdersStatusPartiallyFilled) View.VISIBLE else View.GONE
        if (holder.tvStatus != null) holder.tvStatus!!.setTextColor(data.transactionStatus.getShowColor(mContext))
        val filledAmountText = StringUtil.getInstance().preStatisc(data.filledValue, data.base_asset_precision)
        // For a market buy the right side reuses filledValue, so the text reads filled / filled.
        // All other orders show filled / totalValue, e.g. "0.5 / 2".
        val totalAmountText = " / " + StringUtil.getInstance().preStatisc(if (data.priceType === SpotTradeFragment2.PriceType.Market && data.tradeDirection === SpotDirection.Buy) data.filledValue else data.totalValue, data.base_asset_precision)
        // Only the filled-amount text becomes a flag, and it is passed alongside the full combined
        // string.
        val blueTextFlags1: MutableList<BlueTextFlag> = ArrayList()
        val blueTextFlagAmount = BlueTextFlag(filledAmountText, textColor, null)
        blueTextFlags1.add(blueTextFlagAmount)
        if (holder.tvAmount != null) {
            BlueTextUtil.getInstance().setTextViewColors(holder.tvAmount, blueTextFlags1, filledAmountText + totalAmountText)
            // Only the amount cell forwards clicks to itemClickListener, with the data and
            // position captured when the row was bound.
            holder.tvAmount!!.setOnClickListener(View.OnClickListener {
                if (itemClickListener != null) itemClickListener!!.onItemClick(data, position)
            })
        }
        if (holder.tvEntrustSide != null) holder.tvEntrustSide!!.text = data.priceType.getShowTextStr(mContext)
        if (holder.tvEntrustDirection != null) holder.tvEntrustDirection!!.text = data.tradeDirection.getSideShowStr(mContext)
        // Both side labels get one background and one text color, both derived from the trade
        // direction; the nullable views go straight to the utility calls without a check here.
        ViewUtil.setViewBgColor(mContext, data.tradeDirection.getSideBgColor(), holder.tvEntrustSide, holder.tvEntrustDirection)
        TextViewUtil.getInstance().setTextColor2(ContextCompat.getColor(mContext, data.tradeDirection.getSideShowColor()), holder.tvEntrustSide, holder.tvEntrustDirection)
        if (holder.tvPrice != null) holder.tvPrice!!.text = NumberFormatUtil.priceFormat(data.priceValue, data.quote_asset_precision)
        if (holder.vLine != null) holder.vLine!!.setBackgroundColor(lineColor)
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val tvName: TextView? = view.findViewById(R.id.tv_product_code)
        val tvEntrustSide: TextView? = view.findViewById(R.id.tv_entrust_side)
        val tvEntrustDirection: TextView? = view.findViewById(R.id.tv_entrust_direction)
        val tvStatus: TextView? = view.findViewById(R.id.tv_status)
        val tvTime: TextView? = view.findViewById(R.id.tv_time)
        val tvAmount: TextView? = view.findViewById(R.id.tv_amount)
        val tvPrice: TextView? = view.findViewById(R.id.tv_price)
        val vLine: View? = view.findViewById(R.id.v_order_list_line)
        val ivArrow: ImageView? = view.findViewById(R.id.iv_skip)
    }

    init {
        // The light flag chooses between the light and dark resource pairs, and both are resolved
        // against the constructor context.
        textColor = ContextCompat.getColor(context, if (spotRecordThemeIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        lineColor = ContextCompat.getColor(context, if (spotRecordThemeIsLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark)
    }
}
