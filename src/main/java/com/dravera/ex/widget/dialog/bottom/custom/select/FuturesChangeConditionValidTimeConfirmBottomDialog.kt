/*
 * Bottom selection dialog over three ConditionalTimeType values: 24 hours, 7 days and Long. The
 * choices are added once, at construction, in that order. Each row shows the string resource of
 * its value, and two values count as the same item only when they are equal.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.newfutures.ConditionalTimeType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class FuturesChangeConditionValidTimeConfirmBottomDialog(
    val validTimeContext: Context,
    validTimeListener: BaseCustomSelectBottomDialog.SelectListener<ConditionalTimeType>
) :
    BottomUnifiedShowDialog<ConditionalTimeType>(
        validTimeContext,
        validTimeListener
    ) {

    init {
        addAllList(
            mutableListOf(
                ConditionalTimeType.Hour24,
                ConditionalTimeType.Days7,
                ConditionalTimeType.Long
            )
        )
    }


    override fun showText(data: ConditionalTimeType): String {
        // The label comes from the value's own showTime resource, so the text depends on the
        // current locale of the context.
        return validTimeContext.getString(data.showTime)
    }

    override fun isSameOne(data: ConditionalTimeType, preViewData: ConditionalTimeType): Boolean {
        return data == preViewData
    }
}
