/*
 * Three positions for the kline on the trade screen, including none.
 */
package com.dravera.ex.base.trade

enum class KLineOnTradePos {
    Top, Bottom, None
}
