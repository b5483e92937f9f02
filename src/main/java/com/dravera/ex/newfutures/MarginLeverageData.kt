/*
 * Leverage and margin limits for one symbol level, with the margin mode and position side derived
 * from their integer codes.
 */
package com.dravera.ex.newfutures

data class MarginLeverageData(
    val level: Int,
    val symbol: String,
    val imr: Double,
    val maxLeverage: Int,
    val maxVol: Double,
    val mmr: Double,
    val openType: Int,
    val positionType: Int,
    val leverage: Int,
    val currentMmr: Double,
    val limitByAdmin: Boolean
) {

    val marginMode
        get() = MarginMode.findType(this.openType)

    /**
     * Any positionType other than OpenType.Long's code, including unknown values, maps to Short.
     */
    val openType_2 get() = if (this.positionType == OpenType.Long.type) {
        OpenType.Long
    } else {
        OpenType.Short
    }

}
