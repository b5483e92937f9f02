/*
 * Contract for an open order shown in futures lists: its category, display and own symbol, and
 * last update time.
 */
package com.dravera.ex.newfutures.list.openorders

import android.content.Context
import com.dravera.ex.R
import com.valdanix.meet.util.StringUtil

interface BaseOpenOrder {
    /**
     * Builds the label from showSymbol, a space and the localized perpetual string, joined by
     * StringUtil.plus.
     */
    fun getShowUnifiedSymbol(context: Context): String {
        return StringUtil.getInstance().plus(showSymbol, " ", context.getString(R.string.key_home_search_perpetual))
    }

    /**
     * 类型
     */
    val type: OpenOrderType

    /**
     * 展示的Symbol
     */
    val showSymbol: String

    /**
     * 自身的Symbol
     */
    val selfSymbol: String

    /**
     * 自身的更新时间
     */
    val selfUpdateTime: Long
}
