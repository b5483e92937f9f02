/*
 * Gives coin-selection bottom dialogs a search box and a scroll area sized to 70% of a base
 * height. Concrete subclasses still supply the item type and everything else.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context

import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.ice.work.lib.utils.ScreenUtil

abstract class NormalCoinSelectBottomDialog<T>(val normalCoinSelectContext: Context, normalCoinSelectListener: BaseCustomSelectBottomDialog.SelectListener<T>) : ChangeSymbolSelectBottomDialog<T>(normalCoinSelectContext, normalCoinSelectListener) {

    override fun scrollViewHeight(): Int {
        val size = ScreenUtil.getScreenSize(normalCoinSelectContext)
        // Uses the second entry of the screen-size array only when exactly two values come back.
        // Otherwise it falls back to 700dp converted to pixels.
        var height = if (size.size == 2) {
            size[1]
        } else {
            ScreenUtil.dip2px(normalCoinSelectContext, 700f)
        }
        // Worked example: a base of 2400 px gives (2400 × 0.7).toInt() = 1680 px.
        height = (height * 0.7f).toInt()
        return height
    }

    override fun enableSearch(): Boolean {
        return true
    }
}
