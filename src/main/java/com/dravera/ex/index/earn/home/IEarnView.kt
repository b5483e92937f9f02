/*
 * View contract for the earn home screen: a base list view of EarningsData, plus callbacks for
 * popular items and earnings overview totals.
 */
package com.dravera.ex.index.earn.home

import com.dravera.ex.base.list.ISpotBaseListView
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.index.earn.EarningsData.EarningItem
import com.dravera.ex.index.earn.myearnings.MyEarnOverViewData

interface IEarnView : ISpotBaseListView<EarningsData> {

    fun onPopularList(popularList: MutableList<EarningItem>)

    fun onEarnOverViewData(earnTotal: MyEarnOverViewData)

}
