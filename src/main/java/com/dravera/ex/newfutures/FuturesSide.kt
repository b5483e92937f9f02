/*
 * Maps a numeric order side to its label and colours, and derives the closing side of an open
 * position; lookups never return null and fall back to NULL instead.
 */
package com.dravera.ex.newfutures

import androidx.annotation.StringRes
import com.dravera.ex.R

/**
 * Order side as sent in "side": 1 open long, 2 close short, 3 open short, 4 close long
 * (OperationType pairs them: Open top 1 / bottom 3, Close top 4 / bottom 2). Buying sides take
 * the rise colours, selling sides the fall colours; NULL marks an unknown value.
 */
enum class FuturesSide(val type: Int, @StringRes val showRes: Int, val flagColor: Int, val bgColor: Int) {
    OpenLong(1, R.string.key_futures_open_long, com.ice.work.lib.R.color.ups_main, com.ice.work.lib.R.color.c_green_l),
    CloseShort(2, R.string.key_futures_close_short, com.ice.work.lib.R.color.ups_main, com.ice.work.lib.R.color.c_green_l),
    OpenShort(3, R.string.key_futures_open_short, com.ice.work.lib.R.color.downs_main, com.ice.work.lib.R.color.c_red_l),
    CloseLong(4, R.string.key_futures_close_long, com.ice.work.lib.R.color.downs_main, com.ice.work.lib.R.color.c_red_l),
    /**
     * NULL uses the app's own colour and the error string, so an unknown side still renders.
     */
    NULL(-1, R.string.error, R.color.bic_color, R.color.bic_color);

    companion object {
        /**
         * Searches the sides linearly: 3 gives OpenShort and 5 gives NULL.
         */
        fun findType(type: Int): FuturesSide = values().firstOrNull { it.type == type } ?: NULL

        /**
         * The side that closes a position of the given OpenType value (1 long, 2 short).
         */
        fun findCloseType(openType: Int): FuturesSide = when (openType) {
            // A long position closes with CloseLong (4) and a short one with CloseShort (2); any
            // other value gives NULL.
            OpenType.Long.type -> CloseLong
            OpenType.Short.type -> CloseShort
            else -> NULL
        }

        fun findCloseType(openType: OpenType): FuturesSide = findCloseType(openType.type)
    }
}
