/*
 * Adapts NewAssetData items through BaseItemAdapter, adding only a ViewHolder and a grid spacing
 * decoration. The holder widens the base text view to fill its cell, and the decoration sets 6dp
 * gutters by column, so cells share the row width evenly.
 */
package com.dravera.ex.search

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.ice.work.lib.utils.ScreenUtil

class TradingAdapter(val searchHistoryContext: Context, searchHistoryList: MutableList<NewAssetData>, tradingThemeIsLight: Boolean, searchHistoryItemClickListener: BaseItemAdapter.SearchHistoryAdapterListener<NewAssetData>) : BaseItemAdapter<TradingAdapter.ViewHolder, NewAssetData>(searchHistoryContext, searchHistoryList, tradingThemeIsLight, searchHistoryItemClickListener) {

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(searchHistoryContext, view)
    }

    class SearchTrendingItemDecoration(val context: Context) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val childLayoutPosition = parent.getChildLayoutPosition(view)
            // The column is the layout position modulo the span count: with 3 spans, position 4
            // gives 1, the middle column. The layout manager must be a GridLayoutManager, or this
            // cast throws.
            when (childLayoutPosition % (parent.layoutManager as GridLayoutManager).spanCount) {
                // Outer columns pad only toward the middle, so each inner gap totals 12dp.
                // Remainders above 2 get no offsets set.
                0 -> {
                    outRect.right = ScreenUtil.dip2px(context, 6f)
                    outRect.left = 0
                }
                1 -> {
                    outRect.right = ScreenUtil.dip2px(context, 6f)
                    outRect.left = ScreenUtil.dip2px(context, 6f)
                }
                2 -> {
                    outRect.right = 0
                    outRect.left = ScreenUtil.dip2px(context, 6f)
                }
            }

        }
    }

    class ViewHolder(context: Context, view: View) : BaseItemAdapter.ViewHolder(context, view) {

        init {
            // A null tvShow or null params skips the change, since every step uses a safe call.
            val layoutParams = tvShow?.layoutParams as RecyclerView.LayoutParams?
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT

            // Assigning the params back makes the view lay out again at full width.
            this.tvShow?.layoutParams = layoutParams
        }
    }
}
