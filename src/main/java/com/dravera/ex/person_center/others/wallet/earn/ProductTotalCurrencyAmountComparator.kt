/*
 * Elements are cast to TempProductMyEarnByProduct inside compare, so an element of another type
 * throws ClassCastException only when it is compared.
 */
package com.dravera.ex.person_center.others.wallet.earn

import com.dravera.ex.index.earn.TempProductMyEarnByProduct
import kotlin.comparisons.compareValues

/**
 * Ascending by total currency amount.
 */
class ProductTotalCurrencyAmountComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as TempProductMyEarnByProduct).totalCurrencyAmount,
            (o2 as TempProductMyEarnByProduct).totalCurrencyAmount
        )
    }
}
