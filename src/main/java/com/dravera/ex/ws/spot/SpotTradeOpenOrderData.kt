package com.dravera.ex.ws.spot

/**
 * Describe: 当前委托订单数据
 */
class SpotTradeOpenOrderData (val market: String,
                              val id: Long,
                              val type: Int,
                              val side: Int
)
