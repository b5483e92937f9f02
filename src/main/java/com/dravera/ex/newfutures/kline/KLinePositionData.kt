/*
 * Pairs a position record with a reassignable fair price and a fixed face value.
 */
package com.dravera.ex.newfutures.kline

import com.dravera.ex.newfutures.list.positions.PositionsData

class KLinePositionData(
    val originData: PositionsData,
    var fairPrice: Double,
    val faceValue: Double
) {
}
