/*
 * Holds one interest tier's amount bounds and rate as strings, plus a mutable highlight flag.
 */
package com.dravera.ex.index.earn.buy

import com.valdanix.meet.util.StringUtil

data class EarnAllRate(val step: String, val rate: String, val start: String, val end: String, var check: Boolean) {
    /**
     * Multiplies the rate by 100 before formatting and appending %; an unparsable rate counts as
     * 0.
     */
    val rateStr: String
        get() = StringUtil.instance.plus(StringUtil.instance.preStatics((rate.toDoubleOrNull() ?: 0.00) * 100, 2, true), "%")
}
