/*
 * Callback contract receiving one OpenOrderTpSlData object per TP/SL order change.
 */
package com.dravera.ex.ws.future.listener

import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData

interface WsFutureTPSLOrderChangeListener {
    fun onTpSlChange(order: OpenOrderTpSlData)
}
