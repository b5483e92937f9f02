package com.dravera.ex.newfutures.kline

import com.dravera.ex.index.kline.BaseKChartPresenter

/**
 * Behaviour comes entirely from BaseKChartPresenter.
 */
class NewFuturesKChartPresenter : BaseKChartPresenter<INewFuturesKChartView>() {
}
