/*
 * Commits a choice on the first tap: the row becomes both preview and current selection, the
 * listener is notified and the dialog closes.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select.click

import android.content.Context
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

abstract class ClickSelectBottomDialog<T, VH : BaseViewHolder>(context: Context, listener: BaseCustomSelectBottomDialog.SelectListener<T>) :
    BaseCustomSelectBottomDialog<T, VH>(context,listener){

    override fun baseSelectItemClick(data: T) {
        changePreviewSelect(data)
        changeCurrentSelect(data)
        // Returning true from onSelected keeps the listener uncalled; the dialog still dismisses.
        if (!onSelected(data)){
            listener.onSelected(data)
        }
        dismiss()
    }

    open fun onSelected(data: T): Boolean = false

}
