/*
 * Names the kinds of change that can happen to a position list.
 */
package com.dravera.ex.newfutures.list.positions

enum class PositionChangeType {
    TickerChange, LiqPriceUpdate, HoldPositionUpdate, HoldPositionRemove, HoldPositionAdd,
    PriceChange, RestData, ChangeQtyUnit
}
