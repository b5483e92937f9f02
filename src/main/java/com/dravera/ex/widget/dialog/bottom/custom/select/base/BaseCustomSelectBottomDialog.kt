/*
 * Adds single-choice state on top of the list bottom dialog: subclasses supply row layout, binding
 * and click handling, while this class tracks a previewed choice used to tick rows and a committed
 * current choice. Row binding compares each item with the preview through isSameOne; row clicks
 * first ask itemCannotSelectTipStr and either forward to baseSelectItemClick or toast the tip
 * through the listener. For confirm-style subclasses, show re-syncs the preview with the committed
 * choice.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select.base

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.widget.dialog.bottom.custom.list.base.BaseCustomListBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.confirm.ConfirmSelectBottomDialog

abstract class BaseCustomSelectBottomDialog<T, VH : BaseViewHolder>(selfContext: Context,
                                                                     val listener: SelectListener<T>) : BaseCustomListBottomDialog<T, VH>(selfContext) {

    /**
     * Choice shown as ticked; changing it calls notifyDataSetChanged so rows rebind.
     */
    private var previewSelect: T? = null

    /**
     * Committed choice; it is set without a refresh, so it does not redraw rows by itself.
     */
    private var currentSelect: T? = null

    fun getPreviewSelectItem(): T? = previewSelect

    /**
     * 清理数据
     */
    fun initialization(){
        previewSelect = null
        currentSelect = null
        notifyDataSetChanged()
    }

    abstract fun baseSelectItemLayout(): Int

    abstract fun baseSelectItemData(holder: VH, data: T, checkData: Boolean, position: Int)

    abstract fun baseSelectViewHolder(view: View): VH

    override fun baseListItemLayout(): Int {
        return baseSelectItemLayout()
    }

    override fun baseListItemData(viewHolder: VH, data: T, position: Int) {
        // A null preview marks every row unchecked.
        baseSelectItemData(viewHolder, data, previewSelect?.let {
            isSameOne(data, it)
        } ?: false, position)
    }

    override fun baseListViewHolder(view: View): VH {
        return baseSelectViewHolder(view)
    }

    abstract fun isSameOne(data: T, preViewData: T): Boolean

    abstract fun baseSelectItemClick(data: T)

    override fun baseListItemClick(data: T, pos: Int) {
        val cannotSelectTipStr = itemCannotSelectTipStr(data)
        // An empty tip means the row is selectable; any text blocks the click and is shown as a
        // toast instead.
        if (TextUtils.isEmpty(cannotSelectTipStr)) {
            baseSelectItemClick(data)
        } else {
            listener.showToast(cannotSelectTipStr)
        }
    }

    open fun itemCannotSelectTipStr(data: T): String = ""

    fun getCurrentSelectNetwork(): T? = currentSelect

    val currentSelectNetwork: T?
        @JvmName("currentSelectNetworkOf") get() = currentSelect

    fun changePreviewSelect(preViewData: T) {
        previewSelect = preViewData
        notifyDataSetChanged()
    }

    fun changeSelect(data: T){
        changeCurrentSelect(data)
        changePreviewSelect(data)
    }

    open fun changeCurrentSelect(currentData: T) {
        currentSelect = currentData
    }

    override fun show() {
        super.show()
        // Confirm dialogs drop any uncommitted preview on reopen: with no committed choice both
        // are cleared, otherwise the preview returns to it.
        if (this is ConfirmSelectBottomDialog<*,*>){
            if (currentSelect == null){
                initialization()
            }else{
                changePreviewSelect(currentSelect!!)
            }

        }
    }

    interface SelectListener<T> : ShowToastListener {
        fun onSelected(data: T)
    }

}
