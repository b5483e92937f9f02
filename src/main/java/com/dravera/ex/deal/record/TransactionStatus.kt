/*
 * Pairs each order status filter with a label resource and a color resource, then resolves them
 * into a string or a color int through a Context.
 */
package com.dravera.ex.deal.record

import android.content.Context

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.dravera.ex.R

enum class TransactionStatus(
    private val textStrRes: Int,
    @ColorRes
    val textColorRes: Int
) {
    /**
     * The All entry uses R.string.error as its label and the bic_color resource for its color.
     */
    OrdersStatusAll(R.string.error, R.color.bic_color),
    OrdersStatusFilled(R.string.key_spot_history_order_history_filled, com.ice.work.lib.R.color.ups_main),
    OrdersStatusPartiallyFilled(
        R.string.key_spot_history_order_history_partially_filled,
        com.ice.work.lib.R.color.ups_main
    ),
    OrdersStatusCanceled(R.string.key_spot_history_canceled, R.color.bic_deep_grey_color);

    fun getShowStr(context: Context): String {
        return context.getString(textStrRes)
    }

    /**
     * Returns a resolved color int, whereas textColorRes holds only the resource id.
     */
    fun getShowColor(context: Context): Int {
        return ContextCompat.getColor(context, textColorRes)
    }
}
