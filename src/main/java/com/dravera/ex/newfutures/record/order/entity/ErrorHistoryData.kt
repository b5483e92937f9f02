/*
 * Empty fallback for unrecognized history entries, reported under OrderHistoryType.All.
 */
package com.dravera.ex.newfutures.record.order.entity

import com.dravera.ex.newfutures.record.order.OrderHistoryType

class ErrorHistoryData: IOrderHistoryData{

    override fun getOrderHistoryType(): OrderHistoryType {
        return OrderHistoryType.All
    }
}
