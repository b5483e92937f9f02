/*
 * Offers two price-alert frequencies, Repeat and AlertOnlyOnce, as bottom select options. Each
 * label comes from the frequency's getShowStr. The theme flag is not stored: it is asked from the
 * injected PriceAlertChangeFrequencyTypeTheme whenever the base class calls getDefaultDialogTheme.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context

import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.klinelib.entity.PriceAlertFrequency

class PriceAlertChangeFrequencyTypeDialog(private val changeFrequencyContext: Context, changeFrequencyListener: BaseCustomSelectBottomDialog.SelectListener<PriceAlertFrequency>, val themeListener: PriceAlertChangeFrequencyTypeTheme) : BottomUnifiedShowDialog<PriceAlertFrequency>(changeFrequencyContext, changeFrequencyListener) {

    init {
        addAllList(
            mutableListOf(
                PriceAlertFrequency.Repeat,
                PriceAlertFrequency.AlertOnlyOnce
            )
        )
    }

    override fun showText(data: PriceAlertFrequency): String {
        return data.getShowStr(changeFrequencyContext)
    }


    override fun getDefaultDialogTheme(): Boolean {
        // Delegates on each call, so the result follows the listener's current answer rather than
        // a value captured at construction.
        return themeListener.getCurrentTheme()
    }

    override fun isSameOne(data: PriceAlertFrequency, preViewData: PriceAlertFrequency): Boolean {
        return data == preViewData
    }

    /**
     * The caller implements this to report its current theme as a Boolean.
     */
    interface PriceAlertChangeFrequencyTypeTheme {
        fun getCurrentTheme(): Boolean
    }


}
