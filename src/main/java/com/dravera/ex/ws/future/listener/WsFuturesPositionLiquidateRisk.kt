/*
 * Callback contract receiving one LiquidateRiskData object per liquidation-risk notification.
 */
package com.dravera.ex.ws.future.listener

import com.dravera.ex.newfutures.LiquidateRiskData

interface WsFuturesPositionLiquidateRisk {
    fun onLiquidateRisk(data: LiquidateRiskData)
}
