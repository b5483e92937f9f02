/*
 * View contract for the order-history list, bound to SpotOrdersHistoryData rows.
 */
package com.dravera.ex.deal.record.order_history

import com.dravera.ex.deal.record.base.filter.IBaseSpotRecordFilterView

interface IOrderHistoryView :
    IBaseSpotRecordFilterView<SpotOrdersHistoryData>
