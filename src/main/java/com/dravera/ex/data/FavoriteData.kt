/*
 * Groups favorite symbols into all, futures and spot lists, each item's market_type nullable.
 */
package com.dravera.ex.data

data class FavoriteData(
    val all: List<FavoriteItemData>,
    val future: List<FavoriteItemData>,
    val spot: List<FavoriteItemData>
) {
    data class FavoriteItemData(val symbol: String, val market_type: Int?)
}
