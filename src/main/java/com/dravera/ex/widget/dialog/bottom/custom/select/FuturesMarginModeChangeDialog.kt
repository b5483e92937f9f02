/*
 * Bottom picker that switches between Cross and Isolated margin modes. The two options are added
 * in that order, each row shows the string resource held by its mode, and two modes count as the
 * same only when they are equal.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class FuturesMarginModeChangeDialog(
    private val marginModeChangeContext: Context,
    marginModeChangeListener: BaseCustomSelectBottomDialog.SelectListener<MarginMode>
) :
    BottomUnifiedShowDialog<MarginMode>(
        marginModeChangeContext,
        marginModeChangeListener
    ) {

    init {
        addAllList(mutableListOf(MarginMode.Cross, MarginMode.Isolated))
    }

    override fun showText(data: MarginMode): String {
        return marginModeChangeContext.getString(data.showRes)
    }

    override fun isSameOne(data: MarginMode, preViewData: MarginMode): Boolean {
        return data == preViewData
    }
}
