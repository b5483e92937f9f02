/*
 * Holds a price together with the kind of trigger price it uses.
 */
package com.dravera.ex.newfutures

data class PriceConfig(
    val price: Double,
    val triggerType: TriggerPriceType
)
