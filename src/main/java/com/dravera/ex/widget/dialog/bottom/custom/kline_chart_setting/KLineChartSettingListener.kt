/*
 * Host callbacks shared by spot and futures chart settings, for the theme choice and the
 * price-alert toggle, on top of ThemeListener.
 */
package com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting

import com.dravera.ex.base.ThemeListener
import com.dravera.ex.index.kline.BaseKChartActivity

interface KLineChartSettingListener : ThemeListener {

    fun onThemeChange(theme: BaseKChartActivity.ThemeType)
    fun onPriceAlertChange(open: Boolean)
}
