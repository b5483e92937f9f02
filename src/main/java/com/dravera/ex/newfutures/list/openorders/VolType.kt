/*
 * Maps take-profit/stop-loss volume type codes to constants that carry a request parameter and a
 * title resource.
 */
package com.dravera.ex.newfutures.list.openorders

import com.dravera.ex.R

enum class VolType(val volTypeValue: Int, val requestParams: String, val titleRes: Int) {
    Entire(2, "", R.string.key_futures_tp_sl_setting_entire_position),
    Partial(1,"SEPARATE",R.string.key_futures_tp_sl_setting_partial_position),
    NONE(-1,"",R.string.error),
    ;

    companion object {

        /**
         * Scans constants in declaration order and returns the first code match, so 1 gives
         * Partial and 0 gives NONE.
         */
        fun getVolType(volTypeValue: Int): VolType {
            VolType.values().forEach {
                if (volTypeValue == it.volTypeValue) {
                    return it
                }
            }
            return NONE
        }
    }
}
