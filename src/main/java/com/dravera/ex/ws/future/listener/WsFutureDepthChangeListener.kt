/*
 * Callback contract delivering depth data together with its non-null symbol name.
 */
package com.dravera.ex.ws.future.listener

import com.dravera.ex.newfutures.DepthData

interface WsFutureDepthChangeListener {
    fun onDepthChange(symbolName: String, depthData: DepthData)
}
