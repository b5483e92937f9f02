/*
 * Search-history adapter for plain strings that adds an 8dp right margin to each chip.
 */
package com.dravera.ex.search

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ice.work.lib.utils.ScreenUtil

class SearchHistoryAdapter(
    private val searchHistoryContext: Context, searchHistoryList: List<String>,
    searchTheme: Boolean, searchHistoryItemClickListener: BaseItemAdapter.SearchHistoryAdapterListener<String>
) : BaseItemAdapter<SearchHistoryAdapter.ViewHolder, String>(
    searchHistoryContext, searchHistoryList, searchTheme,
    searchHistoryItemClickListener
) {

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(searchHistoryContext, view)
    }

    class ViewHolder(context: Context, view: View) : BaseItemAdapter.ViewHolder(context, view) {
        /**
         * This is declared before init so the margin is ready when the init block runs, and tvShow
         * is already filled by the parent constructor. If tvShow or its layout params are null, no
         * margin is applied.
         */
        private val marginRight = ScreenUtil.dip2px(context, 8F)

        init {
            (tvShow?.layoutParams as RecyclerView.LayoutParams?)?.rightMargin = marginRight
        }
    }

}
