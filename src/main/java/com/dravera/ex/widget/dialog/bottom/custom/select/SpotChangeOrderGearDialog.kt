/*
 * Shows Double values as text through preStatics with arguments 20 and false. This class adds no
 * items itself.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.valdanix.meet.util.StringUtil

class SpotChangeOrderGearDialog(
    changePriceContext: Context,
    changeSymbolListener: BaseCustomSelectBottomDialog.SelectListener<Double>
) : BottomUnifiedShowDialog<Double>(changePriceContext, changeSymbolListener) {
    /**
     * Uses exact comparison, so values that differ only in a far decimal place are distinct.
     */
    override fun isSameOne(data: Double, preViewData: Double): Boolean {
        return data == preViewData
    }

    override fun showText(data: Double): String {
        return StringUtil.getInstance().preStatics(data, 20, false)
    }
}
