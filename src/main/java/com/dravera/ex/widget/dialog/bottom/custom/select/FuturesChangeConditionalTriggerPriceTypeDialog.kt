/*
 * Bottom selection dialog over three trigger price types: new price, fair price and index price.
 * The values are added once, at construction, in that order. Each row shows the text resource held
 * by its value, and matching is plain equality.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.newfutures.TriggerPriceType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class FuturesChangeConditionalTriggerPriceTypeDialog(
    private val changeTriggerPriceTypeContext: Context,
    changeTriggerPriceTypeListener: BaseCustomSelectBottomDialog.SelectListener<TriggerPriceType>
) :
    BottomUnifiedShowDialog<TriggerPriceType>(
        changeTriggerPriceTypeContext,
        changeTriggerPriceTypeListener
    ) {

    init {
        addAllList(
            mutableListOf(
                TriggerPriceType.NewPrice,
                TriggerPriceType.FairPrice,
                TriggerPriceType.IndexPrice
            )
        )
    }

    override fun showText(data: TriggerPriceType): String {
        // The text is resolved through the context passed in, so each row uses the resources and
        // locale of that context.
        return changeTriggerPriceTypeContext.getString(data.showTextRes)
    }

    override fun isSameOne(data: TriggerPriceType, preViewData: TriggerPriceType): Boolean {
        return data == preViewData
    }
}
