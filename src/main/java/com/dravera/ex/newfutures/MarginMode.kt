/*
 * Maps the openType value to its margin mode, with labels for the mode and its description.
 */
package com.dravera.ex.newfutures

import androidx.annotation.StringRes
import com.dravera.ex.R

/**
 * Margin mode as sent in "openType": 1 isolated, 2 cross. Unknown values read as Isolated, the
 * default mode of a new contract.
 */
enum class MarginMode(val type: Int, @StringRes val showRes: Int, @StringRes val changeDescriptor: Int) {
    Isolated(1, R.string.key_futures_isolated, R.string.key_futures_isolated_desc),
    Cross(2, R.string.key_futures_cross, R.string.key_futures_cross_desc);

    companion object {
        /**
         * Only 2 gives Cross; 1, 0, -1 or any other value gives Isolated.
         */
        fun findType(type: Int): MarginMode = if (type == Cross.type) Cross else Isolated
    }
}
