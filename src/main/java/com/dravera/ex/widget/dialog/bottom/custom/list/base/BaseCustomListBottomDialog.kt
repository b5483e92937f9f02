/*
 * Specialises the list dialog with BaseCustomListAdapter. cusAdapter builds the adapter over
 * currentShowList and the theme at the time of creation. A listener forwards layout, holder
 * creation, binding and clicks to four abstract methods, so subclasses implement only those.
 */
package com.dravera.ex.widget.dialog.bottom.custom.list.base

import android.content.Context
import android.view.View
import com.dravera.ex.base.recycler.BaseViewHolder

/**
 * 功能：基于BaseCustomListAndAdapter 实现的List Dialog
 */
abstract class BaseCustomListBottomDialog<T, VH : BaseViewHolder> (private val baseCusContext: Context) :
    BaseCustomListAndAdapterBottomDialog<T, BaseCustomListAdapter<T, VH>, VH>(baseCusContext) {
    override fun cusAdapter(): BaseCustomListAdapter<T, VH> {
        // Passing currentShowList itself, not a copy, lets the base class's filtering and
        // addAllList show up after notifyDataSetChanged without handing the adapter a new list.
        return BaseCustomListAdapter(
            baseCusContext, currentShowList, getCurrentLight(),
            object : BaseCustomListAdapter.OnItemListener<T, VH> {
                override fun onItemClick(data: T, pos: Int) {
                    baseListItemClick(data, pos)
                }

                override fun getLayoutId(): Int {
                    return baseListItemLayout()
                }

                override fun setItemData(holder: VH, data: T, position: Int) {
                    baseListItemData(holder, data, position)
                }

                override fun setViewHolder(view: View): VH {
                    return baseListViewHolder(view)
                }

            }
        )
    }

    /**
     * All four abstract methods are reached only through the listener above, which the adapter
     * calls for each row and each tap.
     */
    abstract fun baseListItemLayout(): Int
    abstract fun baseListViewHolder(view: View): VH
    abstract fun baseListItemData(viewHolder: VH, data: T, position: Int)
    abstract fun baseListItemClick(data: T, pos: Int)
}
