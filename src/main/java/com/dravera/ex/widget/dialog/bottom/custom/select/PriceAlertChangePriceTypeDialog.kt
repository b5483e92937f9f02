/*
 * Offers five price-alert conditions as bottom select options, in the listed order. Each label
 * comes from the alert type's getShowStr with the stored Context. Equality decides which option
 * matches the previous choice. The dialog theme is read from the injected theme listener every
 * time it is requested.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context

import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.klinelib.entity.PriceAlertType

class PriceAlertChangePriceTypeDialog(private val changePriceContext: Context, changePriceListener: BaseCustomSelectBottomDialog.SelectListener<PriceAlertType>, val themeListener: PriceAlertChangePriceTypeTheme) : BottomUnifiedShowDialog<PriceAlertType>(changePriceContext, changePriceListener) {

    init {
        addAllList(
            mutableListOf(
                PriceAlertType.Reaches,
                PriceAlertType.Above,
                PriceAlertType.Below,
                PriceAlertType.Gain24H,
                PriceAlertType.Loss24H,
            )
        )
    }

    override fun showText(data: PriceAlertType): String {
        return data.getShowStr(changePriceContext)
    }


    override fun getDefaultDialogTheme(): Boolean {
        // The flag is read from the listener at the moment of the call, not cached.
        return themeListener.getCurrentTheme()
    }

    override fun isSameOne(data: PriceAlertType, preViewData: PriceAlertType): Boolean {
        return data == preViewData
    }

    /**
     * The caller implements this so the dialog can follow the theme of the host screen.
     */
    interface PriceAlertChangePriceTypeTheme {
        fun getCurrentTheme(): Boolean
    }


}
