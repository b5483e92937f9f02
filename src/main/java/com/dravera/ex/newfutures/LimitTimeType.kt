/*
 * Time-in-force choices for an order, each with a numeric type code and a fixed short label, plus
 * localized title and description lookups from string resources.
 */
package com.dravera.ex.newfutures

import android.content.Context
import com.dravera.ex.R

enum class LimitTimeType(
        val type: Int, val showStr: String) {
        GTC(1, "GTC"),
        IOC(3, "IOC"),
        FOK(4, "FOK"),
    ;

    fun getShowTitle(context: Context): String{
        // This when is used as a value, so it must cover every constant; adding one requires a new
        // branch here and in getDescription.
        val titleRes = when(this){
            GTC -> R.string.key_futures_time_in_force_setting_gtc
            IOC -> R.string.key_futures_time_in_force_setting_ioc
            FOK -> R.string.key_futures_time_in_force_setting_fok
        }
        return context.getString(titleRes)
    }

    fun getDescription(context: Context) = context.getString(
        when (this) {
            GTC -> {
                R.string.key_futures_gtc_desc
            }

            (IOC) -> {
                R.string.key_futures_ioc_desc
            }

            FOK -> {
                R.string.key_futures_fok_desc
            }
        }
    )
}
