/*
 * Callback receiving a symbol together with its list of DealBean records.
 */
package com.dravera.ex.ws.spot.listener

import com.dravera.ex.tools.bean.DealBean

interface WSSpotRecentTradeListener {
    fun onDList(symbol:String, lis: ArrayList<DealBean>)
}
