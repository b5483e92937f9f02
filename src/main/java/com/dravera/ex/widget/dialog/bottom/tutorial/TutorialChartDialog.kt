/*
 * Tutorial dialog base whose default light or dark theme comes from the supplied ThemeListener
 * rather than a fixed value.
 */
package com.dravera.ex.widget.dialog.bottom.tutorial

import android.content.Context

import com.dravera.ex.base.ThemeListener

abstract class TutorialChartDialog(baseChartContext: Context,
                                   val baseChartListener: ThemeListener
) : TutorialDialog(baseChartContext) {

    override fun getDefaultDialogTheme(): Boolean {
        return baseChartListener.getCurrentThemeIsLight()
    }
}
