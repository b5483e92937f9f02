/*
 * Defines the open-order tabs, each with a tab index, a label string resource and an adapter view
 * type. All uses -1 for both numbers.
 */
package com.dravera.ex.newfutures.list.openorders

import com.dravera.ex.R

/**
 * 底部委托单菜单栏类型。
 * 底部tab委托单
 * 0：限价，
 * 1：止盈止损，
 * 2：条件,
 */
enum class OpenOrderType(val showIndex: Int, val showLabText: Int, val adapterType: Int) {
    All(-1, R.string.key_futures_orders_all_delegate, -1),
    Limit(0, R.string.key_futures_limit, 3001),
    TpOrSl(1, R.string.key_futures_tp_sl, 3002),
    Conditional(2, R.string.key_futures_conditional, 3003)
}
