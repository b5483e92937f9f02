/*
 * Contract through which a view receives one order's details.
 */
package com.dravera.ex.deal.record.details

import com.ice.work.lib.base.IViewBase

interface IOrderDetailsView : IViewBase {

    fun onOrderDetailsInfo(info: DetailListData)


}
