package com.dravera.ex.base.trade

import com.dravera.klinelib.KLineChartAdapter

// Creates the kline chart adapter used by the trade fragment
internal object BaseTradeFragmentKlineAdapter : () -> KLineChartAdapter {
    /**
     * Each call returns a new chart adapter instance.
     */
    override fun invoke(): KLineChartAdapter = KLineChartAdapter()
}
