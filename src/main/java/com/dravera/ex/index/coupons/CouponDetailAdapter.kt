/*
 * Shows coupon detail rows as key and value text pairs, with colors given by the caller.
 */
package com.dravera.ex.index.coupons

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder

/**
 * The two color ints are fixed for the whole adapter and applied once when each holder is created.
 */
class CouponDetailAdapter(
    detailContext: Context, couponsList: List<CouponInfoData>,
    private val textColor: Int, private val labColor: Int, couponThemeIsLight: Boolean
) : BaseRecyclerViewAdapter<CouponInfoData, CouponDetailAdapter.ViewHolder>(
    detailContext, couponsList, couponThemeIsLight
) {

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_coupon_detail
    }

    /**
     * labColor becomes the key color and textColor the value color, matching ViewHolder's
     * parameter order.
     */
    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view, labColor, textColor)
    }

    /**
     * Only text is set per bind; colors stay as set in the holder's init.
     */
    override fun setItemData(holder: ViewHolder, data: CouponInfoData, position: Int) {
        holder.tvItemKey?.text = data.name
        holder.tvItemValue?.text = data.value
    }

    /**
     * Both views are nullable, so a layout without either id leaves that field null and binding
     * skips it.
     */
    class ViewHolder(view: View, @ColorInt keyColor: Int, @ColorInt valueColor: Int) :
        BaseViewHolder(view) {
        val tvItemKey: TextView?
        val tvItemValue: TextView?

        init {
            tvItemKey = view.findViewById(R.id.tv_coupon_detail_key) as TextView?
            tvItemValue = view.findViewById(R.id.tv_coupon_detail_value) as TextView?
            tvItemKey?.setTextColor(keyColor)
            tvItemValue?.setTextColor(valueColor)
        }
    }
}
