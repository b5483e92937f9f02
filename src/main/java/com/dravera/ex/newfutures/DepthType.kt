/*
 * Depth display modes, each pairing a label string resource with its mipmap icon resource.
 */
package com.dravera.ex.newfutures

import com.dravera.ex.R

/**
 *
 *深度类型
 */
enum class DepthType(val typeStr: Int, val typeRes: Int) {
    Asks(R.string.key_futures_sell_orders, R.mipmap.icon_sell_orders),
    Bids(R.string.key_futures_buy_orders, R.mipmap.icon_buy_orders),
    Default(R.string.key_futures_default, R.mipmap.icon_default_orders);
}
