/*
 * Common type for history records, tagged by their OrderHistoryType.
 */
package com.dravera.ex.newfutures.record.order.entity

import com.dravera.ex.newfutures.record.order.OrderHistoryType

interface IOrderHistoryData {

    fun getOrderHistoryType(): OrderHistoryType
}
