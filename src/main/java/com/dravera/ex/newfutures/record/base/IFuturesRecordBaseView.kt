/*
 * Lets a record list view expose the futures symbol its presenter should request.
 */
package com.dravera.ex.newfutures.record.base

import com.dravera.ex.base.list.ISpotBaseListView

interface IFuturesRecordBaseView<T> : ISpotBaseListView<T> {
    val currentRequestFuturesSymbol: String
}
