/*
 * Maps integer order states to display strings and colours for the open-orders list. findTypeBy
 * turns a server value into a constant, falling back to NULL, and the instance methods then
 * resolve that constant's label or status text through an Android Context.
 */
package com.dravera.ex.newfutures.list.openorders

import android.content.Context
import com.dravera.ex.R

enum class OrderStateType(val stateValue: Int, private val showStr: Int, val showColor: Int) {
    APPROVAL(1, R.string.error, R.color.bic_color),

    WAIT(2, R.string.error, R.color.bic_color),

    FINISHED(3, R.string.key_futures_partiallyfilled_filled, com.ice.work.lib.R.color.ups_main),

    CANCELLED(4, R.string.key_common_canceled, R.color.bic_deep_grey_color),

    INVALID(5, R.string.key_futures_voucher_expired, R.color.bic_deep_grey_color),

    NULL(-1, R.string.error, R.color.bic_color),

    ;

    companion object {
        /**
         * Unmapped values such as 0 or 6 return NULL instead of throwing.
         */
        fun findTypeBy(value: Int): OrderStateType {
            return when (value) {
                APPROVAL.stateValue -> APPROVAL
                WAIT.stateValue -> WAIT
                FINISHED.stateValue -> FINISHED
                CANCELLED.stateValue -> CANCELLED
                INVALID.stateValue -> INVALID
                else -> NULL
            }
        }

        /**
         * Joins state values with commas and no trailing separator, e.g. [WAIT, CANCELLED] gives
         * "2,4" and [FINISHED] gives "3".
         */
        fun appendListStr(params: Array<OrderStateType>): String {
            val builder = StringBuilder()
            for ((index, t) in params.withIndex()) {
                builder.append(t.stateValue)
                if (index != params.size - 1) {
                    builder.append(",")
                }
            }
            return builder.toString()
        }
    }

    fun getLabShowText(context: Context): String {
        // NULL shows the all-states label instead of its own showStr.
        return context.getString(if (this == NULL) R.string.key_common_all else showStr)
    }

    fun getOrderStatusText(context: Context, vol: Double, dealVol: Double): String {
        return context.getString(
            when (this) {
                APPROVAL, WAIT, NULL -> {
                    R.string.error
                }
                FINISHED -> {
                    // A finished order counts as partially filled while dealt volume is below
                    // order volume: vol 10 with dealVol 4 gives partially filled, vol 10 with
                    // dealVol 10 gives filled.
                    if (vol > dealVol) {
                        R.string.key_spot_history_order_history_partially_filled
                    } else {
                        R.string.key_spot_history_order_history_filled
                    }
                }
                CANCELLED, INVALID -> {
                    showStr
                }
            }
        )
    }
}
