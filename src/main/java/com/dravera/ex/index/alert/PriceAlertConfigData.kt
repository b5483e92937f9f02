/*
 * Holds the alert caps: an overall total limit and a per-symbol limit.
 */
package com.dravera.ex.index.alert

data class PriceAlertConfigData(
    val upper_limit: Int, //总数上限
    val symbol_upper_limit: Int //币种限制
)
