/*
 * Maps integer state codes to TpSlOrderState constants and supplies a label and a color resource
 * for each. Codes with no constant, such as 4 or 0, resolve to NONE. NONE is labelled with the
 * key_common_all string, so it can serve as a filter value for all states.
 */
package com.dravera.ex.newfutures

import android.content.Context
import androidx.annotation.StringRes
import com.dravera.ex.R

enum class TpSlOrderState(val typeValue: Int, @StringRes val showRes: Int) {
    New(1, R.string.error),
    Canceled(2, R.string.key_common_canceled),
    Triggered(3, R.string.key_futures_touch_success),
    NotTriggered(5, R.string.key_futures_touch_failure),
    NONE(-1, R.string.error);

    /**
     * Only NONE swaps in key_common_all. Every other constant, New included, shows its own
     * showRes.
     */
    fun getShowLab(context: Context): String {
        //默认值显示全部
        return context.getString(if (this == NONE) R.string.key_common_all else showRes)
    }

    companion object {
        /**
         * Checks the four known codes in turn. For example, 3 gives Triggered, while 4, -1 or any
         * other unknown value gives NONE.
         */
        fun findStatusByValue(type: Int): TpSlOrderState {

            if (type == New.typeValue) {
                return New
            }
            if (type == Canceled.typeValue) {
                return Canceled
            }

            if (type == Triggered.typeValue) {
                return Triggered
            }
            if (type == NotTriggered.typeValue) {
                return NotTriggered
            }
            return NONE
        }
        /**
         * Returns a color resource id, not a resolved color, so the caller still has to resolve
         * it. New and NONE share the theme text color chosen by light.
         */
        fun getStatusColor(type: TpSlOrderState, light: Boolean): Int {
            val colorRes = when(type){
                New,
                NONE -> if (light) R.color.bic_text_color_light else R.color.bic_text_color_dark
                Canceled -> R.color.new_gray
                Triggered -> com.ice.work.lib.R.color.ups_main
                NotTriggered -> com.ice.work.lib.R.color.downs_main
            }

            return colorRes
        }
    }
}
