/*
 * Callback contract receiving one FundingRateData object per funding-rate update.
 */
package com.dravera.ex.ws.future.listener

import com.dravera.ex.newfutures.FundingRateData

interface WsFutureFundingRateListener {
    fun onFundingRateChange(fundRate: FundingRateData)
}
