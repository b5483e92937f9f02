/*
 * Names a spot view type that adds no members to IBaseKChartView.
 */
package com.dravera.ex.deal.kline

import com.dravera.ex.index.kline.IBaseKChartView

interface ISpotView : IBaseKChartView {

}
