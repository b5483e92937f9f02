/*
 * Wraps an optional futures activity config and extracts a link target from it.
 */
package com.dravera.ex.data

import android.text.TextUtils

data class ConfigData(
    val future_activity_config: FutureActivityConfig?
) {
    data class FutureActivityConfig(
        val target_type: Int?,
        val target: Any?
    )

    /**
     * Returns target only when target_type is 0 and target is a non-empty String. A numeric
     * target, any other type or a missing config yields null.
     */
    fun getFuturesActivityUrl(): String? {
        future_activity_config?.let {
            val targetType = it.target_type
            val target = it.target
            if (targetType != null
                && targetType == 0
                && target != null
                && target is String
                && !TextUtils.isEmpty(target)
            ) {
                return target
            }
        }
        return null
    }
}
