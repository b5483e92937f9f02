/*
 * Lists the order types with their numeric flags and label resources, and find looks a type up by
 * its flag.
 */
package com.dravera.ex.newfutures

import androidx.annotation.StringRes
import com.dravera.ex.R

enum class OrderType(val typeFlag: Int, @StringRes val showRes: Int) {
    Limit(1, R.string.key_futures_limit),
    Market(5, R.string.key_futures_market),
    Conditional(-1, R.string.key_futures_conditional),
    PostOnly(2, R.string.key_futures_maker_post_only);

    companion object {

        /**
         * This is a linear scan that returns null for an unmatched flag. Conditional's flag is -1,
         * so find(-1) returns Conditional.
         */
        fun find(type: Int): OrderType? {
            for (t in values()) {
                if (t.typeFlag == type) return t
            }

            return null
        }
    }
}
