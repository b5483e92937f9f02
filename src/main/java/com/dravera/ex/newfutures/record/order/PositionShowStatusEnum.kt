/*
 * Closed and liquidated position states, each with an integer code and a display string resource.
 */
package com.dravera.ex.newfutures.record.order

import androidx.annotation.StringRes
import com.dravera.ex.R

enum class PositionShowStatusEnum(val typeValue : Int, @StringRes val showRes : Int){
    CLOSED(1,R.string.key_futures_all_close),
    LIQUIDATED(2,R.string.key_futures_history_liquidation),
}
