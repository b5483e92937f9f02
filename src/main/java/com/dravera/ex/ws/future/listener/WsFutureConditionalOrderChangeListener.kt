/*
 * Callback contract: implementers receive each conditional open-order update as one
 * OpenOrderConditionalData object.
 */
package com.dravera.ex.ws.future.listener

import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData

interface WsFutureConditionalOrderChangeListener {
    fun onConditionalChange(order: OpenOrderConditionalData)
}
