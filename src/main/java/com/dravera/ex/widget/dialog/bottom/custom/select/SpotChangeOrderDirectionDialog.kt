/*
 * Offers a spot order direction filter as a single-choice list. Each direction is labelled by its
 * showName, and the current choice is matched by equality.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class SpotChangeOrderDirectionDialog(
    private val spotChangeOrderDirectionContext: Context,
    spotChangeOrderDirectionListener: BaseCustomSelectBottomDialog.SelectListener<SpotDirection>
) : BottomUnifiedShowDialog<SpotDirection>(
    spotChangeOrderDirectionContext, spotChangeOrderDirectionListener
) {
    /**
     * The three options are added once at construction, with All first, then Buy and Sell.
     */
    init {
        addAllList(
            mutableListOf(
                SpotDirection.All,
                SpotDirection.Buy,
                SpotDirection.Sell,
            )
        )
    }

    override fun showText(data: SpotDirection): String {
        return data.showName(spotChangeOrderDirectionContext)
    }

    override fun isSameOne(data: SpotDirection, preViewData: SpotDirection): Boolean {
        return data == preViewData
    }
}
