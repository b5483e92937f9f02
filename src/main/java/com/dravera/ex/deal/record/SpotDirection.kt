/*
 * Lists the spot direction filter options, each pairing a label resource, a side code and a
 * foreground and a background color resource.
 */
package com.dravera.ex.deal.record

import android.content.Context

import androidx.annotation.ColorRes

import com.dravera.ex.R

enum class SpotDirection(val stringRes: Int, val side: String, val directionColor: Int, val directionBgColor: Int) {
    /**
     * All carries an empty side code and uses the same color resource for both foreground and
     * background.
     */
    All(R.string.key_common_all, "", R.color.bic_color, R.color.bic_color),
    Buy(R.string.key_spot_buy, "2", com.ice.work.lib.R.color.ups_main, com.ice.work.lib.R.color.c_green_l),
    Sell(R.string.key_spot_sell, "1", com.ice.work.lib.R.color.downs_main, com.ice.work.lib.R.color.c_red_l);

    fun showName(context: Context) : String {
        return context.getString(stringRes)
    }

    fun getSideValue() = side

    /**
     * Returns the same text as showName.
     */
    fun getSideShowStr(context:Context) = context.getString(stringRes)

    @ColorRes
    fun getSideShowColor() = directionColor

    @ColorRes
    fun getSideBgColor() = directionBgColor
}
