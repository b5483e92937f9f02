/*
 * Generic adapter that hands layout choice, holder creation and row binding to one OnItemListener,
 * so a dialog supplies all row behaviour through a single object. The same listener is also passed
 * to the base adapter as its click listener.
 */
package com.dravera.ex.widget.dialog.bottom.custom.list.base

import android.content.Context
import android.view.View
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder

class BaseCustomListAdapter<AD_T, AD_VH : BaseViewHolder>(
    context: Context, listData: MutableList<AD_T>,
    baseCusTheme: Boolean,
    private val listener: OnItemListener<AD_T, AD_VH>
) : BaseRecyclerViewAdapter<AD_T, AD_VH>(context, listData, baseCusTheme, listener) {
    /**
     * viewType is ignored, so every row uses the same layout.
     */
    override fun setItemLayout(viewType: Int): Int = listener.getLayoutId()

    override fun setItemData(holder: AD_VH, data: AD_T, position: Int) {
        listener.setItemData(holder, data, position)
    }

    override fun onSetViewHolder(view: View, viewType: Int): AD_VH = listener.setViewHolder(view)

    interface OnItemListener<AD_T, AD> : OnItemClickListener<AD_T> {
        fun getLayoutId(): Int

        fun setItemData(holder: AD, data: AD_T, position: Int)

        fun setViewHolder(view: View): AD
    }
}
