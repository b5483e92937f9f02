/*
 * Supplies the futures chart tutorial as four steps, paged in the listed order. Their titles are
 * the status bar, time period selection, indicators and personal settings strings, each paired
 * with its own futures chart GIF. The default theme follows the given listener.
 */
package com.dravera.ex.widget.dialog.bottom.tutorial

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.base.ThemeListener

class TutorialFuturesChartDialog(futuresChartContext: Context,
                                 futuresTutorialChartListener: ThemeListener
) : TutorialChartDialog(futuresChartContext, futuresTutorialChartListener) {
    override fun addTutorialData(list: MutableList<TutorialData>) {
        list.add(TutorialData(R.string.key_kline_status_bar, "bg_tutorial_futures_chart01.gif"))
        list.add(TutorialData(R.string.key_line_intervSelect_Time_Period, "bg_tutorial_futures_chart02.gif"))
        list.add(TutorialData(R.string.key_kline_indicators, "bg_tutorial_futures_chart03.gif"))
        list.add(TutorialData(R.string.key_personal_settings, "bg_tutorial_futures_chart04.gif"))
    }
}
