/*
 * Validity options, each pairing a label resource with a type flag and duration in hours; Long is
 * 87600 hours.
 */
package com.dravera.ex.newfutures

import com.dravera.ex.R

/**
 *
 * 有效时间类型
 */

enum class ConditionalTimeType(val showTime: Int, val typeFlag: Int, val hour: Int) {
    Hour24(R.string.key_futures_valid_time_setting_24_hours, 1, 24),
    Days7(R.string.key_futures_valid_time_setting_7_days, 2, 168),
    Long(R.string.key_futures_long_term, 3, 10 * 365 * 24),
    NONE(R.string.error, -1, -1);
}
