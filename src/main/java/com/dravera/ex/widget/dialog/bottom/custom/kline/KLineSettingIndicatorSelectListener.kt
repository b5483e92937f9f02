/*
 * Selection callbacks typed to IndicatorData that also report the currently checked ChildView and
 * Status lists.
 */
package com.dravera.ex.widget.dialog.bottom.custom.kline

import com.dravera.klinelib.ChildView
import com.dravera.klinelib.draw.Status

interface KLineSettingIndicatorSelectListener :
    KLineSettingBaseSelectListener<IndicatorData> {

    fun getCurrentSubChecked(): List<ChildView>
    fun getCurrentMainChecked(): List<Status>
}
