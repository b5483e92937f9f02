/*
 * Adds an order id lookup, used to build the presenter's request URL.
 */
package com.dravera.ex.newfutures.record.order.details

import com.dravera.ex.base.list.ISpotBaseListView

interface IFuturesOrderDetailsView : ISpotBaseListView<FuturesOrderDetailsData> {
    fun getCurrentOrderId(): String?
}
