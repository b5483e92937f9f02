/*
 * Callback receiving a mutable list of SpotKLineData entries on each update.
 */
package com.dravera.ex.ws.spot.listener

import com.dravera.ex.ws.spot.SpotKLineData

interface WSSpotKLineUpdateListener {
    fun onKlineUpdate(kLineEntity: MutableList<SpotKLineData>)
}
