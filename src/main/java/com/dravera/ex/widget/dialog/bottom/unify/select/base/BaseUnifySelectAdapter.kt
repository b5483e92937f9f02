/*
 * Adapts a list to a recycler by handing layout choice, holder creation and row binding to one
 * OnItemListener. This lets a dialog supply all three without writing its own adapter class.
 */
package com.dravera.ex.widget.dialog.bottom.unify.select.base

import android.content.Context
import android.view.View
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder

class BaseUnifySelectAdapter<T, VH : BaseViewHolder>(
    context: Context,
    var listData: List<T>,
    baseUnifySelectThemeIsLight:Boolean,
    val listener: OnItemListener<T, VH>
) : BaseRecyclerViewAdapter<T, VH>(context, listData,baseUnifySelectThemeIsLight, listener) {

    interface OnItemListener<AD_T, AD> : OnItemClickListener<AD_T> {
        fun getLayoutId(): Int
        fun setItemData(holder: AD, data: AD_T, position: Int)
        fun setViewHolder(view: View): AD
    }

    /**
     * The view type is ignored, so every row uses the same layout.
     */
    override fun setItemLayout(viewType: Int): Int {
        return listener.getLayoutId()
    }

    override fun setItemData(holder: VH, data: T, position: Int) {
        listener.setItemData(holder, data, position)
    }

    override fun onSetViewHolder(view: View, viewType: Int): VH {
        return listener.setViewHolder(view)
    }

}
