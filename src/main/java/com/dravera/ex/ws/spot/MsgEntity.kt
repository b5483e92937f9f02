package com.dravera.ex.ws.spot

/**
 * Describe: 消息格式
 */
data class MsgEntity(
    val method: String,//方法
    val id: Int,//IM类型
    val params: Array<out Any?>//方法参数
)
