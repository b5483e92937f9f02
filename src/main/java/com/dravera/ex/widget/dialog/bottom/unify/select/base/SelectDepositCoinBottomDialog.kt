/*
 * Coin picker variant of the change-type sheet that turns off selection tracking. A tap never
 * updates selectData, so rows are highlighted only through changePreviewSelect.
 */
package com.dravera.ex.widget.dialog.bottom.unify.select.base

import android.content.Context
import com.dravera.ex.widget.dialog.bottom.unify.select.ChangeTypeSelectBottomDialog

/**
 * 选币弹窗，不保留选中状态
 */
class SelectDepositCoinBottomDialog(
    context: Context,
    changeTypeSelectListener: ChangeTypeSelectBottomDialog.ChangeTypeSelectListener<String>
) : ChangeTypeSelectBottomDialog<String>(
    context,
    changeTypeSelectListener
) {
    override fun supportSelectStatus(): Boolean {
        return false
    }
}
