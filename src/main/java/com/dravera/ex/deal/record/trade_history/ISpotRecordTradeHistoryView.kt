/*
 * Binds the shared spot-record filter view contract to trade history rows.
 */
package com.dravera.ex.deal.record.trade_history

import com.dravera.ex.deal.record.base.filter.IBaseSpotRecordFilterView

interface ISpotRecordTradeHistoryView : IBaseSpotRecordFilterView<SpotTradeHistoryData>
