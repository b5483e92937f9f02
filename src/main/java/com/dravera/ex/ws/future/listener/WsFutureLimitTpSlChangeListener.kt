/*
 * Callback contract receiving one LimitStopLossAndTakeProfitData object per limit take-profit or
 * stop-loss update.
 */
package com.dravera.ex.ws.future.listener

import com.dravera.ex.newfutures.LimitStopLossAndTakeProfitData

interface WsFutureLimitTpSlChangeListener {
    fun onLimitTpSlChange(limitStopLossAndTakeProfitData: LimitStopLossAndTakeProfitData)
}
