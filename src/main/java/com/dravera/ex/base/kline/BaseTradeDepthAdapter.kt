/*
 * Shows one side of an order book, either asks or bids, as rows whose texts and percentage come
 * from subclass hooks. The row count comes from the DepthListener rather than from list.size, and
 * the listener also decides per row whether it matches an order in the row's direction. When each
 * row is bound, its height is set to the stored container height divided by that count, so the
 * rows fill the RecyclerView. The height stays 0 until refreshListHeight is called with the
 * measured height, and until then bound rows get zero height.
 */
package com.dravera.ex.base.kline

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.ex.view.bic.DepthItemView

abstract class BaseTradeDepthAdapter<T>(
    context: Context,
    val list: List<T>,
    private val isAsks: Boolean,
    baseTradeDepthThemeIsLight: Boolean,
    private val depthListener: DepthListener<T>
) : BaseRecyclerViewAdapter<T, BaseTradeDepthAdapter.ViewHolder>
(context, list, baseTradeDepthThemeIsLight, depthListener) {

    //recyclerView的高度，用于计算每条item根据条数按百分比的高度；
    private var recyclerViewHeight = 0

    init {
        setSupportNoData(false)
    }

    abstract fun leftShowText(data: T): String
    abstract fun rightShowText(data: T): String
    abstract fun percentShowText(data: T): Double

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_depth_trade02
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view, isAsks)
    }

    override fun setNullItemData(holder: ViewHolder, position: Int) {
        holder.depthView?.ofNull()
    }

    override fun setItemData(holder: ViewHolder, item: T, position: Int) {
        // Ask rows are checked against SpotDirection.Sell and bid rows against SpotDirection.Buy.
        holder.depthView?.setAllData(
            depthListener.isSameOrder(item, if (isAsks) SpotDirection.Sell else SpotDirection.Buy),
            leftShowText(item),
            rightShowText(item),
            percentShowText(item),
        )

        //根据高度动态计算item的高度，这样可以保证在非满条情况下，item也可以撑满recyclerview
        val itemCount = itemCount
        // Skipping a count of zero avoids dividing by zero.
        if (itemCount != 0) {
            // Integer division drops the remainder. For example, a height of 605 with 10 rows
            // gives 60 px each, leaving 5 px unused.
            val avgHeight: Int = recyclerViewHeight / itemCount
            val layoutParams = holder.itemView.layoutParams
            layoutParams.height = avgHeight
            holder.itemView.layoutParams = layoutParams
        }
    }

    /**
     * Stores the height first so the rebind triggered by notifyList resizes every row with the new
     * value.
     */
    fun refreshListHeight(height: Int, isRange: Boolean) {
        recyclerViewHeight = height
        notifyList(isRange)
    }

    class ViewHolder(itemView: View, isAsks: Boolean) : BaseViewHolder(itemView) {
        var depthView: DepthItemView? = null

        init {
            (itemView as? DepthItemView)?.let {
                depthView = it
                // Ask rows take the downs colours and bid rows the ups colours, and the background
                // colour is chosen the same way.
                it.setLeftTextColor(if (isAsks) com.ice.work.lib.R.color.downs_main else com.ice.work.lib.R.color.ups_main)
                depthView?.setBgColor(if (isAsks) com.ice.work.lib.R.color.c_red_l else com.ice.work.lib.R.color.c_green_l)
            }
        }
    }

    override fun getItemCount(): Int {
        // The base count is discarded, so the row count can differ from list.size.
        super.getItemCount()
        return depthListener.getItemCount(isAsks)
    }


    fun notifyList(isRange: Boolean) {
        if (isRange) {
            super.notifyItemRangeChanged(0, list.size)
        } else {
            super.notifyDataSetChanged()
        }
    }

    interface DepthListener<B> : BaseRecyclerViewAdapter.OnItemClickListener<B> {
        fun isSameOrder(item: B, orderDirection: SpotDirection): Boolean
        fun getItemCount(isAsks: Boolean): Int
    }

    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        // A theme change redraws the rows through a range change instead of a full data reset.
        notifyList(true)
    }

}
