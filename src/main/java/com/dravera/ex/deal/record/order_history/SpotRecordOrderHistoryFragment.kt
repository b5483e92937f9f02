/*
 * Fragment that shows spot order history in a filterable list. It builds the SpotRecordAdapter
 * with the light-theme flag and decides when paging stops. It opens a detail screen for an order
 * that was filled or partly filled, and it enables the filter that hides canceled orders.
 */
package com.dravera.ex.deal.record.order_history

import com.dravera.ex.App
import com.dravera.ex.base.spot_futures.record.SpotRecordAdapter
import com.dravera.ex.deal.record.TransactionStatus
import com.dravera.ex.deal.record.base.filter.BaseSpotRecordFilterFragment
import com.dravera.ex.deal.record.details.OrderDetailsActivity
import com.ice.work.lib.base.CreatePresenter

@CreatePresenter(SpotRecordOrderHistoryPresenter::class)
class SpotRecordOrderHistoryFragment :
    BaseSpotRecordFilterFragment<SpotOrdersHistoryData, IOrderHistoryView, SpotRecordOrderHistoryPresenter, SpotRecordAdapter.ViewHolder, SpotRecordAdapter>(),
    IOrderHistoryView {
    override fun getListAdapter(): SpotRecordAdapter {
        return SpotRecordAdapter(
            requireContext(),
            listBaseData,
            App.getApp().isLight
        )
    }

    override fun judgeNoMoreData(
        data: List<SpotOrdersHistoryData>,
        allData: List<SpotOrdersHistoryData>,
        isFistPage: Boolean,
        total: Int,
        limit: Int
    ): Boolean {
        // Paging stops when a page comes back shorter than the limit. With limit 100, a page of 37
        // rows stops paging. A page of exactly 100 rows triggers one more request.
        return data.size < limit
    }

    override fun onItemClick(data: SpotOrdersHistoryData, pos: Int) {
        //只有完成和部分成交的才能查看详情
        if (data.transactionStatus == TransactionStatus.OrdersStatusFilled || data.transactionStatus == TransactionStatus.OrdersStatusPartiallyFilled)
            OrderDetailsActivity.open(this, data.id)
    }

    /**
     * Turns on the base filter's option to hide canceled orders in this list.
     */
    override fun needFilterHideCanceledOrder(): Boolean = true

}
