/*
 * Presents SecurityType verification methods in the unified bottom select dialog, titled with the
 * switch-verification string.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select.click

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.index.safevalidate.SecurityType
import com.dravera.ex.widget.dialog.bottom.custom.select.BottomUnifiedShowDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class ChangeVerifyBottomDialog(private val changeConditionPriceTypeContext: Context,changeConditionPriceTypeListener: BaseCustomSelectBottomDialog.SelectListener<SecurityType>) :
    BottomUnifiedShowDialog<SecurityType>(changeConditionPriceTypeContext,changeConditionPriceTypeListener) {

    override fun showText(data: SecurityType): String {
        // Label text comes from the type itself, built with the dialog's context.
        return data.showMethodTypeStr(context)
    }

    override fun getTitleStr(): String {
        return changeConditionPriceTypeContext.getString(R.string.key_login_switch_verification)
    }

    override fun isSameOne(data: SecurityType, preViewData: SecurityType): Boolean {
        // Equality marks the row matching the previewed method.
        return data == preViewData
    }

}
