/*
 * View contract the open-orders presenter calls back on after cancel and modify requests.
 */
package com.dravera.ex.deal.record.open_orders

import com.dravera.ex.deal.record.base.IBaseSpotTradeRecordView

interface IOpenOrderView : IBaseSpotTradeRecordView<SpotOpenOrdersData> {
    fun dismissAdjustOrderDialog()

    fun onCancelSuccess(t: String)

    fun onModifyOrderSuccess()



}
