/*
 * Binds each (text, color) pair to a single TextView row, so each item can carry its own color.
 */
package com.dravera.ex.index.coupons

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder

class CouponInfoAdapter(
    couponContext: Context,
    couponsList: List<Pair<String, Int>>,
    couponInfoThemeIsLight: Boolean
) : BaseRecyclerViewAdapter<Pair<String, Int>, CouponInfoAdapter.ViewHolder>(
    couponContext, couponsList, couponInfoThemeIsLight
) {

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_coupon_info
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * second is used directly as a color int, not a resource id.
     */
    override fun setItemData(holder: ViewHolder, data: Pair<String, Int>, position: Int) {
        holder.tvItemShow?.text = data.first
        holder.tvItemShow?.setTextColor(data.second)
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val tvItemShow: TextView?

        init {
            // The root view of item_coupon_info must itself be a TextView, or this cast throws a
            // ClassCastException.
            tvItemShow = view as TextView
        }
    }
}
