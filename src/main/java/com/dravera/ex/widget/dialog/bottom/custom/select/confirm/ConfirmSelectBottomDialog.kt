/*
 * Lets the user pick one item from a bottom list, but only applies it when they tap a confirm
 * button. Tapping an item only moves a preview selection. The confirm button, built in code as the
 * footer, reads that preview. If there is one, it makes it the current selection, passes it to the
 * listener and closes the dialog. If there is none, the dialog stays open and shows the subclass's
 * noSelectTipStr() text as a toast.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select.confirm

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.valdanix.meet.textview.MeetTextView

/**
 * Describe: Bottom select dialog whose choice is applied only after tapping the confirm footer
 *
 */
abstract class ConfirmSelectBottomDialog<T, VH : BaseViewHolder>(val listConfirmContext: Context, listener: BaseCustomSelectBottomDialog.SelectListener<T>) :
    BaseCustomSelectBottomDialog<T, VH>(listConfirmContext, listener) {


    /**
     * An item tap only updates the preview, so the listener hears nothing until confirm is tapped.
     */
    override fun baseSelectItemClick(data: T) {
        changePreviewSelect(data)
    }

    override fun getFooterView(): View {

        val tvConfirm = MeetTextView(listConfirmContext)
        tvConfirm.text = listConfirmContext.getString(R.string.key_common_confirm)
        tvConfirm.gravity = Gravity.CENTER
        val confirmParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(listConfirmContext, 46f))
        val margin = ScreenUtil.dpToPx(listConfirmContext, 16f)
        confirmParams.setMargins(margin, 0, margin, 0)
        tvConfirm.layoutParams = confirmParams
        BgColorUtil.updateSubmitUI(App.getContext(), tvConfirm, true)
        tvConfirm.setOnClickListener {
            val previewItem = getPreviewSelectItem()
            // The current selection is updated before the listener is told and the dialog closes.
            // A null preview skips this block and falls through to the toast.
            previewItem?.let {
                changeCurrentSelect(it)
                listener.onSelected(it)
                dismiss()
            } ?: listener.showToast(noSelectTipStr())
        }

        return tvConfirm
    }

    /**
     * The message shown when confirm is tapped while nothing is previewed.
     */
    abstract fun noSelectTipStr(): String

}
