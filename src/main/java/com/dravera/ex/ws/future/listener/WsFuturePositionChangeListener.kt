/*
 * Callback contract receiving one PositionsData object per position update.
 */
package com.dravera.ex.ws.future.listener

import com.dravera.ex.newfutures.list.positions.PositionsData

interface WsFuturePositionChangeListener {
    fun onPositionChange(positionData: PositionsData)
}
