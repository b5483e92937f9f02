/*
 * Pairs the sorted column with its direction; both fields are mutable and are changed in place.
 */
package com.dravera.ex.deal.select

data class SelectOrderByData(
    var orderByFrom: SelectOrderByFrom,
    var orderByType: OrderByType
)
