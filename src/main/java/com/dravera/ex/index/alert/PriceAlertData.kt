/*
 * Groups one symbol's alerts with its icon, fold state and price scale.
 */
package com.dravera.ex.index.alert

import com.dravera.klinelib.entity.PriceAlertItemData

class PriceAlertData(
    val symbol: String,
    val icon: String,
    val list: MutableList<PriceAlertItemData>,
    var fold: Boolean,
    val price_scale: Int
) {
    /**
     * Returns true for an empty list, so a group without children counts as fully selected.
     */
    fun childAllIsSelect(): Boolean {
        if (list.isNullOrEmpty()) {
            return true
        }
        list.forEach {
            if (!it.isSelect) {
                return false
            }
        }
        return true
    }
}
