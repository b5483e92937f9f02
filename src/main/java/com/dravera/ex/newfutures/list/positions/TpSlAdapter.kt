/*
 * Renders a list of take-profit/stop-loss entries as themed rows for a RecyclerView, one
 * item_tp_sl_position layout per OpenOrderTpSlData. On each bind, the adapter asks TpSlListener
 * for the current futures coin and display unit. It uses these to build the quantity header and
 * the price and quantity strings. Edit and delete taps go back to the same listener with the row's
 * data. The ViewHolder sets theme colors and button shapes once, when it is created.
 */
package com.dravera.ex.newfutures.list.positions

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.ice.work.lib.utils.DateUtil
import com.ice.work.lib.utils.ViewUtil
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import java.util.Date

class TpSlAdapter(
    private val tpSlContext: Context,
    isLight: Boolean,
    tpSlList: List<OpenOrderTpSlData>,
    val tpSlListener: TpSlListener
) : BaseRecyclerViewAdapter<OpenOrderTpSlData, TpSlAdapter.ViewHolder>(
    tpSlContext,
    tpSlList,
    isLight
) {

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_tp_sl_position
    }

    /**
     * The coin and unit are fetched again on every bind, so a change to them only appears once
     * rows are rebound. If the coin is null, a null price scale is passed on to the data's
     * formatting methods.
     */
    override fun setItemData(holder: ViewHolder, data: OpenOrderTpSlData, position: Int) {
        // Date(long) reads updateTime as epoch milliseconds.
        holder.tvDate?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02)
            .format(Date(data.updateTime))
        val showUnit = tpSlListener.showUnit()
        val futureCoin = tpSlListener.getFutureCoin()
        // The header reads as the quantity label followed by the unit label in parentheses, for
        // example "Qty(unit)".
        holder.tvQtyFlag?.setText(
            StringUtil.getInstance().plus(
                tpSlContext.getString(R.string.key_futures_adjust_margin_qty),
                StringUtil.getInstance().addParenthesis(showUnit?.getShowLab(tpSlContext, futureCoin?.coin))
            )
        )

        holder.tvTpPrice?.setText(data.getTpShowStr(tpSlContext, futureCoin?.coin?.priceScale()))
        holder.tvSlPrice?.setText(data.getSlShowStr(tpSlContext, futureCoin?.coin?.priceScale()))
        holder.tvTpQty?.setText(data.getTpQtyStr(tpSlContext, showUnit, futureCoin))
        holder.tvSlQty?.setText(data.getSlQtyStr(tpSlContext, showUnit, futureCoin))
        // Click listeners are replaced on every bind. This makes a recycled holder report the row
        // it now shows, not the one it was first bound to.
        holder.ivDelete?.setOnClickListener {

            tpSlListener.onDelete(data)
        }

        holder.ivEdit?.setOnClickListener {
            tpSlListener.onEdit(data)
        }
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        // curThemeIsLight comes from the base adapter and fixes the holder's colors for its whole
        // life.
        return ViewHolder(tpSlContext, view, curThemeIsLight)
    }

    /**
     * Every view is nullable and accessed with safe calls. A layout without one of these ids just
     * leaves that view unstyled and unbound.
     */
    class ViewHolder(
        context: Context,
        view: View,
        val isLight: Boolean
    ) : BaseViewHolder(view) {

        val tvDate: TextView? = view.findViewById(R.id.tv_date)
        val tvPrice: TextView? = view.findViewById(R.id.tv_price)
        val vLine01: View? = view.findViewById(R.id.v_tp_sl_line02)
        val vLine02: View? = view.findViewById(R.id.v_tp_sl_line03)

        val tvTpPrice: TextView? = view.findViewById(R.id.tv_tp_price)
        val tvSlPrice: TextView? = view.findViewById(R.id.tv_sl_price)
        val tvTpQty: TextView? = view.findViewById(R.id.tv_tp_qty)
        val tvSlQty: TextView? = view.findViewById(R.id.tv_sl_qty)
        val tvQtyFlag: TextView? = view.findViewById(R.id.tv_qty_flag)
        val ivEdit: TextView? = view.findViewById(R.id.tv_edit)
        val ivDelete: TextView? = view.findViewById(R.id.tv_cancel)

        /**
         * This runs once per holder, not once per bind. A theme switch only takes effect on newly
         * created holders.
         */
        init {
            val textColorId = if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            TextViewUtil.getInstance().setTextColor2(
                ContextCompat.getColor(context, textColorId),
                tvPrice, tvDate, ivEdit, ivDelete
            )
            val itemLineColorId = if (isLight) R.color.bic_new_input_bg_color_light_02 else R.color.bic_new_input_bg_color_dark_02
            ViewUtil.setViewBgColor2(
                ContextCompat.getColor(context, itemLineColorId),
                vLine01, vLine02
            )
            val btnBgColorId = if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
            val btnBgColor = ContextCompat.getColor(context, btnBgColorId)
            // The 4dp corner radius is converted to pixels for the current screen density. The
            // same fill color is applied to both action buttons.
            ShapeUtil.getInstance().setFillViewRadio2(context, ivEdit, btnBgColor, ScreenUtil.dip2px(context, 4f))
            ShapeUtil.getInstance().setFillViewRadio2(context, ivDelete, btnBgColor, ScreenUtil.dip2px(context, 4f))
        }

    }

    /**
     * The adapter both reads display state through this interface and reports row actions through
     * it.
     */
    interface TpSlListener{
        fun getFutureCoin() : FuturesDataWrapper?
        fun showUnit() : NumType?
        fun onDelete(data:OpenOrderTpSlData)
        fun onEdit(data: OpenOrderTpSlData)
    }

}
