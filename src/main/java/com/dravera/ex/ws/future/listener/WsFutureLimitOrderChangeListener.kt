/*
 * Callback contract receiving one OpenOrderLimitData object per limit-order change.
 */
package com.dravera.ex.ws.future.listener

import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData

interface WsFutureLimitOrderChangeListener {
    fun onOrderChange(order: OpenOrderLimitData)
}
