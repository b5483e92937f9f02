/*
 * Theme-aware callbacks to open period settings and report a selected item.
 */
package com.dravera.ex.widget.dialog.bottom.custom.kline

import com.dravera.ex.base.ThemeListener

interface KLineSettingBaseSelectListener<B> : ThemeListener {

    fun toSettingPeriodPage()

    fun onSelectDate(data: B)
}
