/*
 * Callback receiving a concurrent map of asset changes keyed by string.
 */
package com.dravera.ex.ws.spot.listener

import com.dravera.ex.ws.spot.AssetChangeDetail
import java.util.concurrent.ConcurrentHashMap

interface WSSpotAssetsChangeListener {
    fun onChange(changeList: ConcurrentHashMap<String, AssetChangeDetail>)
}
