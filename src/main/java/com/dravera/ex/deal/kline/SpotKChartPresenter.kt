package com.dravera.ex.deal.kline

import com.dravera.ex.index.kline.BaseKChartPresenter

/**
 * 现货的K线分时图的数据处理类
 */

class SpotKChartPresenter : BaseKChartPresenter<ISpotView>()
