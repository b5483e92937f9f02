/*
 * Limit and Market price types, each with its display string resource.
 */
package com.dravera.ex.newfutures

import androidx.annotation.StringRes
import com.dravera.ex.R

enum class PriceType(@StringRes val showRes: Int) {
    Limit(R.string.key_futures_limit),
    Market(R.string.key_futures_market);
}
