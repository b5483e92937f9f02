/*
 * Extends the record view with date bounds and a hide flag, where a null flag leaves "hide" out.
 */
package com.dravera.ex.deal.record.base.filter

import com.dravera.ex.deal.record.base.IBaseSpotTradeRecordView

interface IBaseSpotRecordFilterView<T> : IBaseSpotTradeRecordView<T> {
    fun getFilterEndTime(): Long?
    fun getFilterStartTime(): Long?
    fun getFilterHideCanceledOrder(): Boolean?
}
