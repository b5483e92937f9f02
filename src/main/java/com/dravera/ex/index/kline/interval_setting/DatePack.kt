/*
 * Wraps a DateType with a mutable check flag so an interval can be listed, selected and shown
 * through its string resource.
 */
package com.dravera.ex.index.kline.interval_setting

import android.content.Context
import com.dravera.ex.widget.dialog.bottom.custom.kline.BaseDataPack
import com.dravera.klinelib.DateType
import com.dravera.klinelib.IIntervalData

data class DatePack(
    val data: DateType,
    var check: Boolean,
) : BaseDataPack(check), IIntervalData {

    override fun show(context: Context) = context.getString(data.showTextRes)

}
