/*
 * Compares items by MyEarnData.currencyAmount using compareValues. Any element that is not a
 * MyEarnData throws ClassCastException.
 */
package com.dravera.ex.person_center.others.wallet.earn

import com.dravera.ex.index.earn.MyEarnData
import kotlin.comparisons.compareValues

class MyEarnDataCurrencyAmountComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as MyEarnData).currencyAmount, (o2 as MyEarnData).currencyAmount
        )
    }
}
