/*
 * Callback passing buy and sale Double maps, an update-all flag and the symbol.
 */
package com.dravera.ex.ws.spot.listener

interface WSSpotDepthListener{
    fun onDepth(listBuy:Map<Double, Double>, listSale:Map<Double, Double>, isUpdateAll:Boolean, symbol:String)
}
