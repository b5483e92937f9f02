/*
 * Offers the five conditional-order statuses as fixed options of a bottom select dialog. Each
 * option is labelled from the status's own string resource, and the earlier choice is matched by
 * plain equality. The init block adds the options once, in the order they are listed.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context

import com.dravera.ex.newfutures.record.order.ConditionalStatus
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class FuturesOrderHistoryConditionalStatusDialog(private val conditionalStatusContext: Context, conditionalStatusListener: BaseCustomSelectBottomDialog.SelectListener<ConditionalStatus>) : BottomUnifiedShowDialog<ConditionalStatus>(conditionalStatusContext, conditionalStatusListener) {

    init {
        addAllList(
            mutableListOf(
                ConditionalStatus.NONE,
                ConditionalStatus.EXECUTED,
                ConditionalStatus.FAILED,
                ConditionalStatus.CANCELED,
                ConditionalStatus.EXPIRE,
            )
        )
    }

    override fun showText(data: ConditionalStatus): String {
        // The Context is kept as a property so that labels can be resolved each time one is
        // needed.
        return conditionalStatusContext.getString(data.conditionStatusStrRes)
    }

    override fun isSameOne(data: ConditionalStatus, preViewData: ConditionalStatus): Boolean {
        return data == preViewData
    }
}
