/*
 * Funding rate snapshot for one symbol, with settlement and current timestamps.
 */
package com.dravera.ex.newfutures

data class FundingRateData(
    val symbol: String, //币对标识
    val fundingRate: Double,
    val nextSettleTs: Long, //下一次结算时间
    var timestamp: Long,   //当前时间
)
