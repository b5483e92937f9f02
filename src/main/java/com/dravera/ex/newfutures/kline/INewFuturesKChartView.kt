/*
 * View interface for the new-futures chart that adds no members to IBaseKChartView.
 */
package com.dravera.ex.newfutures.kline

import com.dravera.ex.index.kline.IBaseKChartView

interface INewFuturesKChartView : IBaseKChartView {
}
