/*
 * Bottom picker over plain strings. It adds no items itself, so every option must reach it from
 * outside this class. Each string is shown as it stands and matched by equality.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class FuturesChangeOrderGearDialog(
    changePriceContext: Context,
    changeSymbolListener: BaseCustomSelectBottomDialog.SelectListener<String>
) :
    BottomUnifiedShowDialog<String>(
        changePriceContext,
        changeSymbolListener
    ) {
    override fun isSameOne(data: String, preViewData: String): Boolean {
        return data == preViewData
    }

    override fun showText(data: String): String {
        return data
    }
}
