/*
 * Callback receiving an integer type code with one SpotTradeOpenOrderData item.
 */
package com.dravera.ex.ws.spot.listener

import com.dravera.ex.ws.spot.SpotTradeOpenOrderData

interface WSSpotOrderUpdateListener {
    fun onChange(type: Int, itemData: SpotTradeOpenOrderData)
}
