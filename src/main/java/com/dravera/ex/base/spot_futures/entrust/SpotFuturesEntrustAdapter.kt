/*
 * Binds one open-order row of the item_base_entrust layout for any record type T and leaves every
 * displayed value to abstract show hooks that subclasses implement. setItemData fills the row from
 * those hooks, applies light or dark colours from curThemeIsLight, and wires the edit, name and
 * cancel views to EntrustItemListener. The edit icon appears only when the listener returns a
 * click handler for that record. Changing the theme rebinds every row so the new colours take
 * effect.
 */
package com.dravera.ex.base.spot_futures.entrust

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.ice.work.lib.utils.DateUtil
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil

import java.util.Date

abstract class SpotFuturesEntrustAdapter<T>(context: Context, aaList: List<T>, spotFuturesEntrustThemeIsLight: Boolean, private val entrustListener: EntrustItemListener<T>) : BaseRecyclerViewAdapter<T, SpotFuturesEntrustAdapter.ViewHolder>(context, aaList, spotFuturesEntrustThemeIsLight) {
    /**
     * All four colours are resolved once at construction, and binding only picks the light or dark
     * member of each pair.
     */
    var textLightColor: Int = ContextCompat.getColor(context, R.color.bic_text_color_light)
    var textDarkColor: Int = ContextCompat.getColor(context, R.color.bic_text_color_dark)
    var lineLightColor: Int = ContextCompat.getColor(context, R.color.bic_new_input_bg_color_light)
    var lineDarkColor: Int = ContextCompat.getColor(context, R.color.bic_new_input_bg_color_dark)

    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        // Visible rows do not repaint themselves, so the full rebind is what applies the new theme
        // flag to them.
        notifyDataSetChanged()
    }

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_base_entrust
    }

    override fun setItemData(holder: ViewHolder, data: T, position: Int) {
        // A null result means the record cannot be edited, and the icon stays hidden.
        val listener = entrustListener.onEdit(data)
        // Recycled holders keep the previous row's visibility and click listener, so both are
        // cleared before the edit state is decided for this record.
        holder.ivEdit?.visibility = View.GONE
        holder.ivEdit?.setOnClickListener(null)
        if (listener != null) {
            holder.ivEdit?.visibility = View.VISIBLE
            holder.ivEdit?.setOnClickListener(listener)
        }
        holder.tvName?.text = showProductName(data)
        // showTime must return epoch milliseconds, because the value goes straight into Date.
        holder.tvTime?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(Date(showTime(data)))
        holder.tvName?.setOnClickListener { entrustListener.onNameClick(data) }
        // Only the name, price, left amount and cancel text follow the theme; the type and
        // direction labels get their colours from the hooks below.
        TextViewUtil.getInstance().setTextColor2(if (curThemeIsLight) textLightColor else textDarkColor, holder.tvName, holder.tvPrice, holder.tvAmountLeft, holder.tvCancel) //productName, price, amount left, cancel
        holder.tvAmountFlag?.text = showAmountFlag(data)
        holder.tvPriceFlag?.text = showPriceFlag(data)
        holder.tvAmountLeft?.text = showAmountLeft(data)
        holder.tvAmountRight?.text = showAmountRight(data)
        holder.tvEntrustType?.text = showEntrustType(data)
        holder.tvEntrustDirection?.text = showEntrustDirection(data)
        // The hooks return colour resource ids, and both labels share the same text and background
        // colour.
        val textColor = ContextCompat.getColor(mContext, showEntrustTypeTextColor(data))
        val textBgColor = ContextCompat.getColor(mContext, showEntrustTypeBgColor(data))
        holder.tvEntrustType?.setTextColor(textColor)
        holder.tvEntrustDirection?.setTextColor(textColor)
        holder.tvEntrustType?.setBackgroundColor(textBgColor)
        holder.tvEntrustDirection?.setBackgroundColor(textBgColor)
        holder.tvPrice?.text = showPrice(data)
        holder.vLine?.setBackgroundColor(if (curThemeIsLight) lineLightColor else lineDarkColor)
        holder.tvCancel?.let {
            // The cancel button is filled with the divider colour and given a 4 dp corner radius
            // converted to pixels for this device.
            ShapeUtil.getInstance().setFillViewRadio2(mContext, it, if (curThemeIsLight) lineLightColor else lineDarkColor, ScreenUtil.dip2px(mContext, 4f))
            it.setOnClickListener { entrustListener.onEntrustOrderCancel(data) }
        }
    }

    abstract fun showProductName(data: T): String
    abstract fun showTime(data: T): Long
    abstract fun showPriceFlag(data: T): String
    abstract fun showAmountLeft(data: T): String
    abstract fun showAmountRight(data: T): String
    abstract fun showPrice(data: T): String
    abstract fun showAmountFlag(data: T): String
    abstract fun showEntrustType(data: T): String
    abstract fun showEntrustDirection(data: T): String
    abstract fun showEntrustTypeTextColor(data: T): Int
    abstract fun showEntrustTypeBgColor(data: T): Int

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    interface EntrustItemListener<T> {
        /**
         * Returning null hides the edit icon for that record; any non-null handler is attached to
         * the icon as its click action.
         */
        fun onEdit(data: T): View.OnClickListener?
        fun onNameClick(data: T)
        fun onEntrustOrderCancel(data: T)
    }

    /**
     * Each view is nullable and every use in setItemData goes through a safe call, so a layout
     * without one of these ids skips that field instead of crashing.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val tvName: TextView? = view.findViewById(R.id.tv_product_code)
        val tvCancel: TextView? = view.findViewById(R.id.tv_cancel)
        val ivEdit: ImageView? = view.findViewById(R.id.iv_edit)
        val tvEntrustType: TextView? = view.findViewById(R.id.tv_entrust_type)
        val tvEntrustDirection: TextView? = view.findViewById(R.id.tv_entrust_direction)
        val tvTime: TextView? = view.findViewById(R.id.tv_time)
        val tvAmountFlag: TextView? = view.findViewById(R.id.tv_amount_flag)
        val tvAmountLeft: TextView? = view.findViewById(R.id.tv_amount_left)
        val tvAmountRight: TextView? = view.findViewById(R.id.tv_amount_right)
        val tvPriceFlag: TextView? = view.findViewById(R.id.tv_price_flag)
        val tvPrice: TextView? = view.findViewById(R.id.tv_price)
        val vLine: View? = view.findViewById(R.id.v_order_list_line)
    }

}
