/*
 * View contract that is told whether any price alert exists.
 */
package com.dravera.ex.index.kline

import com.ice.work.lib.base.IViewBase

interface IBaseKChartView : IViewBase {
    fun hasPriceAlert(hasPriceAlert: Boolean)
}
