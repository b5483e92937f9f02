/*
 * Binds each DealsData fill to a row of the item_order_detail layout. Units and precisions live in
 * mutable fields that the setters change and setItemData reads on every bind, so rows bound
 * earlier keep their old text until bound again. The ViewHolder looks up its views once and
 * applies the text and divider colours passed to the adapter.
 */
package com.dravera.ex.deal.record.details

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.util.NumberFormatUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import java.util.Date

class DetailsAdapter(
    detailsContext: Context,
    val textColor: Int,
    val bgColor: Int,
    details: MutableList<DealsData>,
    detailThemeIsLight: Boolean
) :
    BaseRecyclerViewAdapter<DealsData, DetailsAdapter.ViewHolder>(
        detailsContext,
        details,
        detailThemeIsLight
    ) {

    /**
     * Unit labels start empty and are wrapped in parentheses when shown.
     */
    private var priceUnit: String = ""
    private var amountUnit: String = ""
    private var feeUnit: String = ""
    /**
     * Decimal places for price and amount stay at 4 until the setters change them, and their sum
     * also sets the total's precision.
     */
    private var pricePrecision: Int = 4
    private var amountPrecision: Int = 4

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_order_detail
    }

    override fun setItemData(holder: ViewHolder, data: DealsData, position: Int) {
        // It compares getRealPos(position), not the raw position, with 0, so only that one row
        // shows the title.
        holder.tvTitle?.visibility = if (getRealPos(position) == 0) View.VISIBLE else View.GONE
        holder.tvPrice?.text = NumberFormatUtil.priceFormat(data.price, pricePrecision)
        holder.tvPriceUnit?.text = StringUtil.getInstance().addParenthesis(priceUnit)
        holder.tvAmount?.text = NumberFormatUtil.priceFormat(data.amount, amountPrecision)
        holder.tvAmountUnit?.text = StringUtil.getInstance().addParenthesis(amountUnit)
        // The fee uses a fixed precision of 20 rather than a setter value.
        holder.tvFee?.text = NumberFormatUtil.priceFormat(data.fee, 20)
        // The total's precision is the sum of both, so the defaults give 4 + 4 = 8 places.
        holder.tvTotal?.text = NumberFormatUtil.formatWithUnit(data.deal, amountPrecision + pricePrecision)
        holder.tvFeeUnit?.text = StringUtil.getInstance().addParenthesis(feeUnit)
        // The total reuses priceUnit as its label.
        holder.tvTotalUnit?.text = StringUtil.getInstance().addParenthesis(priceUnit)
        // time is in seconds
        holder.tvFilledTime?.text =
            DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02)
                .format(Date((data.time * 1000).toLong()))
        // The role label comes from the Maker or Taker value that tradeRole derives.
        holder.tvRole?.text = data.tradeRole.getShowStr(mContext)
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view, textColor, bgColor)
    }

    fun setPriceUnit(unit: String) {
        priceUnit = unit
    }

    fun setAmountUnit(unit: String) {
        amountUnit = unit
    }

    fun setFeeUnit(unit: String) {
        feeUnit = unit
    }

    fun setPricePrecision(precision: Int) {
        pricePrecision = precision
    }

    fun setAmountPrecision(precision: Int) {
        amountPrecision = precision
    }

    /**
     * color goes only to the value and title views, so unit labels keep their layout colour.
     */
    class ViewHolder(view: View, color: Int, bgColor:Int) : BaseViewHolder(view) {
        val tvTitle = view.findViewById<TextView>(R.id.tv_title_flag)
        val tvPriceUnit = view.findViewById<TextView>(R.id.tv_price_unit)
        val tvAmountUnit = view.findViewById<TextView>(R.id.tv_amount_unit)
        val tvFeeUnit = view.findViewById<TextView>(R.id.tv_fee_unit)
        val tvTotalUnit = view.findViewById<TextView>(R.id.tv_total_unit)
        val tvTotal = view.findViewById<TextView>(R.id.tv_total)
        val tvPrice = view.findViewById<TextView>(R.id.tv_price)
        val tvAmount = view.findViewById<TextView>(R.id.tv_amount)
        val tvFee = view.findViewById<TextView>(R.id.tv_fee)
        val tvFilledTime = view.findViewById<TextView>(R.id.tv_filled_time)
        val tvRole = view.findViewById<TextView>(R.id.tv_role)
        val vLine = view.findViewById<View>(R.id.v_line)

        init {
            TextViewUtil.getInstance().setTextColor2(color, tvTitle, tvPrice, tvAmount, tvFee,tvTotal, tvFilledTime, tvRole)
            // The divider is coloured only if the layout has v_line.
            vLine?.setBackgroundColor(bgColor)

        }
    }
}
