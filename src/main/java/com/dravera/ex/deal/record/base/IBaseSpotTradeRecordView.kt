/*
 * The record presenter reads the direction and pair filter values from this contract.
 */
package com.dravera.ex.deal.record.base

import com.dravera.ex.base.list.ISpotBaseListView

interface IBaseSpotTradeRecordView<T> : ISpotBaseListView<T> {
    fun getType(): String?
    fun getCoinId(): String?
}
