/*
 * Gives a position its direction, long or short, each with a numeric type, a label resource and
 * two color resources. NULL is the fallback for unknown input.
 */
package com.dravera.ex.newfutures

import androidx.annotation.StringRes
import com.dravera.ex.R

enum class OpenType(val type: Int, @StringRes val textRes: Int, val flagColor: Int, val bgColor: Int) {
    Long(1, R.string.key_futures_leverage_long, com.ice.work.lib.R.color.ups_main, com.ice.work.lib.R.color.c_green_l),
    Short(2, R.string.key_futures_leverage_short, com.ice.work.lib.R.color.downs_main, com.ice.work.lib.R.color.c_red_l),
    NULL(-1, R.string.error, R.color.bic_color, R.color.bic_color);

    companion object {
        fun findType(type: Int): OpenType {
            return when (type) {
                Long.type -> Long
                Short.type -> Short
                else -> NULL
            }
        }

        /**
         * Open and close sides both map by direction alone, so CloseLong gives Long and CloseShort
         * gives Short. Other sides give NULL.
         */
        fun sideToType(side: FuturesSide): OpenType {
            return when (side) {
                FuturesSide.OpenLong -> Long
                FuturesSide.OpenShort -> Short
                FuturesSide.CloseLong -> Long
                FuturesSide.CloseShort -> Short
                else -> NULL
            }
        }

        /**
         * Swaps Long and Short, while NULL stays NULL.
         */
        fun reverse(openType: OpenType): OpenType {
            return when (openType) {
                Long -> Short
                Short -> Long
                else -> NULL
            }
        }
    }

    fun reverse(): OpenType {
        return reverse(this)
    }
}
