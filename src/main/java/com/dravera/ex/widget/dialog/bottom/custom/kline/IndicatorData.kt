/*
 * Wraps an IndicatorBase as a list item whose text comes from the indicator's getIndicatorText.
 */
package com.dravera.ex.widget.dialog.bottom.custom.kline

import android.content.Context

import com.dravera.klinelib.IndicatorBase

class IndicatorData(val data: IndicatorBase, check: Boolean) : BaseDataPack(check) {

    override fun show(context: Context): String {
        return data.getIndicatorText(context)
    }
}
