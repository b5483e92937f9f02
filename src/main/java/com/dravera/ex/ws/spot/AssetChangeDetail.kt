package com.dravera.ex.ws.spot

/**
 * Describe: 资产变化详情
 */
data class AssetChangeDetail(
    val available: Double, //可用
    val freeze: Double //锁定
)
