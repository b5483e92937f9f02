/*
 * Holds one group of price alerts returned by the alerts query, tagged with its business type.
 */
package com.dravera.ex.index.alert

data class AlertQueryData(val biz_type: Int, val list: List<PriceAlertData>)
