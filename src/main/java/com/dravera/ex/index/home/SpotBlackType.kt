/*
 * Blacklist categories for the spot module, each with an integer code from 1 to 7. describe is not
 * stored as a property.
 */
package com.dravera.ex.index.home

/**
 * 功能： 币币模块 黑名单类型
 */
enum class SpotBlackType(val type: Int, describe: String) {
    WebHot(1, "WEB热门榜搜索不显示"),
    WebNew(2, "WEB新币榜搜索不显示"),
    WebGainers(3, "WEB涨幅榜搜索不显示"),
    Hot(4, "热门榜列表不显示"),
    New(5, "新币榜列表不显示"),
    Gainers(6, "涨幅榜列表不显示"),
    Search(7, "搜索结果不显示")
}
