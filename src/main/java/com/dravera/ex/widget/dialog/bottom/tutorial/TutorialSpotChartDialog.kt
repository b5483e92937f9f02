/*
 * Supplies the spot chart tutorial. It uses the same four step titles as the futures chart version
 * but with spot chart GIFs, and its default theme follows the ThemeListener passed to the
 * constructor.
 */
package com.dravera.ex.widget.dialog.bottom.tutorial

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.base.ThemeListener

class TutorialSpotChartDialog(spotChartContext: Context,
                                 spotTutorialChartListener: ThemeListener
) : TutorialChartDialog(spotChartContext, spotTutorialChartListener) {

    override fun addTutorialData(list: MutableList<TutorialData>) {
        list.add(TutorialData(R.string.key_kline_status_bar, "bg_tutorial_spot_chart01.gif"))
        list.add(TutorialData(R.string.key_line_intervSelect_Time_Period, "bg_tutorial_spot_chart02.gif"))
        list.add(TutorialData(R.string.key_kline_indicators, "bg_tutorial_spot_chart03.gif"))
        list.add(TutorialData(R.string.key_personal_settings, "bg_tutorial_spot_chart04.gif"))
    }
}
