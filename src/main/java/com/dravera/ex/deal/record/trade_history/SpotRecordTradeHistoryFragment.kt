/*
 * Sets up the shared filtered spot-record list for trade history. The annotation attaches the
 * presenter, TradeHistoryAdapter draws the rows, and paging stops when a page comes back short.
 */
package com.dravera.ex.deal.record.trade_history

import com.dravera.ex.App
import com.dravera.ex.deal.record.base.filter.BaseSpotRecordFilterFragment
import com.ice.work.lib.base.CreatePresenter

/**
 *    desc   : 现货记录 成交历史
 */
@CreatePresenter(SpotRecordTradeHistoryPresenter::class)
class SpotRecordTradeHistoryFragment : BaseSpotRecordFilterFragment<SpotTradeHistoryData, ISpotRecordTradeHistoryView, SpotRecordTradeHistoryPresenter, TradeHistoryAdapter.ViewHolder, TradeHistoryAdapter>() {

    /**
     * Returns false, so the hide-canceled filter is not used for this list.
     */
    override fun needFilterHideCanceledOrder(): Boolean {
        return false
    }

    override fun getListAdapter(): TradeHistoryAdapter {
        return TradeHistoryAdapter(requireContext(), listBaseData, App.getInstance().isLight)
    }

    override fun judgeNoMoreData(data: List<SpotTradeHistoryData>, allData: List<SpotTradeHistoryData>, isFistPage: Boolean, total: Int, limit: Int): Boolean {
        // Only the size of the latest page counts, and total is ignored. With limit 20, a page of
        // 12 ends paging, while a full page of 20 allows another request.
        return data.size < limit
    }

}
