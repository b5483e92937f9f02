/*
 * Lists the two leverage modes, each holding a title string resource and a string resource that
 * introduces the mode.
 */
package com.dravera.ex.newfutures

import com.dravera.ex.R

enum class LeverageMode(type: Int, val showRes: Int, val descriptorStrRes: Int) {
    Advance(
        1,
        R.string.key_futures_leverage_mode_advance,
        R.string.key_futures_leverage_mode_advance_introduce
    ),
    Simple(
        2,
        R.string.key_futures_leverage_mode_simple,
        R.string.key_futures_leverage_mode_simple_introduce
    ),
}
