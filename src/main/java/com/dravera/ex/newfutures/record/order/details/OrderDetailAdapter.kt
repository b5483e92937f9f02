/*
 * Binds each fill of a futures order to a row showing price, quantity, realized profit, fee, role
 * and filled time. Text and divider colors follow the adapter's light or dark theme flag. The fee
 * currency labels the price, profit and fee units. The quantity unit and amount come from the
 * listener's current number type and product, which are read afresh on every bind.
 */
package com.dravera.ex.newfutures.record.order.details

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.NumType
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import java.util.Date

class OrderDetailAdapter(
    private val orderContext: Context,
    isLight: Boolean,
    orders: MutableList<FuturesOrderDetailsData>,
    private val pricePrecision: Int,
    private val orderDetailsListener:OrderDetailListener
) : BaseRecyclerViewAdapter<FuturesOrderDetailsData, OrderDetailAdapter.ViewHolder>(orderContext, orders, isLight) {

    /**
     * Supplies state that the adapter reads during every bind, so a change there shows only once
     * rows are rebound.
     */
    interface OrderDetailListener {
        fun getCurrentNumType(): NumType
        fun getCurrentProduct(): FuturesDataWrapper?
    }

    /**
     * All four colors are resolved once at construction, and setItemData picks one of each pair by
     * curThemeIsLight.
     */
    private val lightTextColor = ContextCompat.getColor(orderContext, R.color.bic_text_color_light)
    private val darkTextColor = ContextCompat.getColor(orderContext, R.color.bic_text_color_dark)
    private val bgLightColor = ContextCompat.getColor(orderContext, R.color.bic_input_bg_color_light)
    private val bgDarkColor = ContextCompat.getColor(orderContext, R.color.bic_input_bg_color_dark)
    override fun setItemLayout(viewType: Int): Int {

        return R.layout.item_futures_order_details
    }

    /**
     * Every holder field is nullable, so a row whose layout lacks one of the ids just leaves that
     * text or color unset.
     */
    override fun setItemData(holder: ViewHolder, data: FuturesOrderDetailsData, position: Int) {
        val textColor = if(curThemeIsLight) lightTextColor else darkTextColor
        TextViewUtil.getInstance().setTextColor2(
            textColor, holder.tvPrice, holder.tvQty, holder.tvRealizedPNL,
            holder.tvFee, holder.tvRole, holder.tvFilledTime
        )

        holder.vLine?.setBackgroundColor(if(curThemeIsLight) bgLightColor else bgDarkColor)

        // One parenthesized fee-currency string is shared by the price, profit and fee unit
        // labels.
        val unit = StringUtil.getInstance().addParenthesis(data.feeCurrency)
        holder.tvPriceUnit?.text = unit
        holder.tvRealizedPnlUnit?.text = unit
        holder.tvFeeUnit?.text = unit

        holder.tvRole?.text = data.getRoleShowStr(orderContext)
        holder.tvFilledTime?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(
            Date(data.timestamp)
        )
        // Fee and realized profit are always shown to four decimals, whereas price uses
        // pricePrecision.
        holder.tvFee?.text = StringUtil.getInstance().formatDecimalToString(data.fee, 4)

        val currentNumType = orderDetailsListener.getCurrentNumType()
        val currentProduct =  orderDetailsListener.getCurrentProduct()
        val coin = currentProduct?.coin
        holder.tvQtyUnit?.text =
            StringUtil.getInstance().addParenthesis(currentNumType.getShowLab(orderContext, coin))

        holder.tvRealizedPNL?.text = StringUtil.getInstance().formatDecimalToString(data.profit, 4)
        // The record's vol is treated as NumType.Cont and converted to the chosen number type.
        // With no current product, the face value defaults to 1.0 and coin is passed as null.
        holder.tvQty?.text = FuturesUtil.getQtyShowAmount(
            NumType.Cont,
            currentNumType,
            coin?.faceValue() ?: 1.0,
            data.price,
            data.vol,
            coin
        )
        holder.tvPrice?.text =
            StringUtil.getInstance().formatDecimalToString(data.price, pricePrecision)
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * Views are looked up once per holder, and each field is null if the inflated layout lacks
     * that id.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val tvPriceUnit: TextView? = view.findViewById(R.id.tv_price_unit)
        val tvQtyUnit: TextView? = view.findViewById(R.id.tv_qty_unit)
        val tvRealizedPnlUnit: TextView? = view.findViewById(R.id.tv_realized_pnl_unit)
        val tvFeeUnit: TextView? = view.findViewById(R.id.tv_fee_unit)
        val tvPrice: TextView? = view.findViewById(R.id.tv_price)
        val tvQty: TextView? = view.findViewById(R.id.tv_qty)
        val tvRealizedPNL: TextView? = view.findViewById(R.id.tv_realized_pnl)
        val tvFee: TextView? = view.findViewById(R.id.tv_fee)
        val tvRole: TextView? = view.findViewById(R.id.tv_role)
        val tvFilledTime: TextView? = view.findViewById(R.id.tv_filled_time)
        val vLine: View? = view.findViewById(R.id.v_line)
    }

}
