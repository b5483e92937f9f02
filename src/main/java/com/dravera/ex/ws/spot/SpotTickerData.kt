package com.dravera.ex.ws.spot

/**
 * Describe: 24小时成交量
 */
class SpotTickerData(
    val s: String,//交易对
    val t: Long,//时间
    val h: String,//最高价
    val o: String,//开盘价
    val l: String,//最低价
    val c: String,//最新价
    val v: String,//成交量
    val q: String//成交额
)
