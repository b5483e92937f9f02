/*
 * Offers the Limit and Market price types, in that order, as a single-choice list. Each is
 * labelled by getShowTextStr, and the selection is matched by equality.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.deal.SpotTradeFragment2.PriceType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class SpotChangePriceTypeDialog(
    val spotChangePriceTypeContext: Context,
    spotChangePriceTypeListener: BaseCustomSelectBottomDialog.SelectListener<PriceType>
) : BottomUnifiedShowDialog<PriceType>(
    spotChangePriceTypeContext, spotChangePriceTypeListener
) {
    /**
     * Added once at construction, so Limit is always the first row.
     */
    init {
        addAllList(
            mutableListOf(
                PriceType.Limit,
                PriceType.Market,
            )
        )
    }

    override fun showText(data: PriceType): String {
        return data.getShowTextStr(spotChangePriceTypeContext)
    }

    override fun isSameOne(data: PriceType, preViewData: PriceType): Boolean {
        return data == preViewData
    }
}
