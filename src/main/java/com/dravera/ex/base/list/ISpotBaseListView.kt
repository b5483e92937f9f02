/*
 * A view contract that receives a page of items with its paging totals and a completion signal.
 */
package com.dravera.ex.base.list

import com.ice.work.lib.base.IViewBase

interface ISpotBaseListView<T> : IViewBase {
    fun appendDataList(data: List<T>, isFistPage: Boolean, total: Int, limit: Int)
    fun onRequestComplete()
}
