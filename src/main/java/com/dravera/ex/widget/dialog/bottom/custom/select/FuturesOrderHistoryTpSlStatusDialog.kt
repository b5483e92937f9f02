/*
 * Offers four take-profit and stop-loss order states as history filter options. Each option's
 * label comes from the state's getShowLab, using the Context kept at construction. The earlier
 * selection is found by equality against the fixed list added in init.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context

import com.dravera.ex.newfutures.TpSlOrderState
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class FuturesOrderHistoryTpSlStatusDialog(private val tpSlStatusContext: Context, tpSlStatusListener: BaseCustomSelectBottomDialog.SelectListener<TpSlOrderState>) : BottomUnifiedShowDialog<TpSlOrderState>(tpSlStatusContext, tpSlStatusListener) {

    init {
        addAllList(
            mutableListOf(
                TpSlOrderState.NONE,//全部
                TpSlOrderState.Triggered,//已触发
                TpSlOrderState.NotTriggered,//未触发
                TpSlOrderState.Canceled,//已取消
            )
        )
    }

    override fun showText(data: TpSlOrderState): String {
        return data.getShowLab(tpSlStatusContext)
    }

    /**
     * Returns true only for the same state value, so the current choice can be marked.
     */
    override fun isSameOne(data: TpSlOrderState, preViewData: TpSlOrderState): Boolean {
        return data == preViewData
    }
}
