package com.dravera.ex.deal.select

/**
 * One value per sortable header column; updateOrderByUI maps each to its own icon view.
 */
enum class SelectOrderByFrom {
    //币对
    Pair,

    //成交量
    Vol,

    //最新价
    Price,

    //涨跌幅
    Change
}
