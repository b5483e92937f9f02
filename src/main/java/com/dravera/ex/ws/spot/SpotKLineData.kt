package com.dravera.ex.ws.spot

/**
 * Describe: K线 实时数据
 */
data class SpotKLineData(
    val symbol: String,//交易对
    val highPrice: Float,//最高价
    val openPrice: Float,//开盘价
    val lowPrice: Float,//最低价
    val closePrice: Float,//收盘价
    val date: Long,//时间
    val vol: Float,//成交量
    val amount: Float//成交额
)
