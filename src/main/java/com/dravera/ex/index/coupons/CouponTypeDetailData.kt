/*
 * One filter option with a display name and a numeric value; the all entry shows a localized label
 * and gives an empty value string.
 */
package com.dravera.ex.index.coupons

import android.content.Context

import com.dravera.ex.R

data class CouponTypeDetailData(private val name: String, private val value: Int) {

    companion object {
        fun newAll(): CouponTypeDetailData = CouponTypeDetailData("", -1)
    }

    private fun isAll(): Boolean {
        // Either marker is enough, so even a named entry whose value is -1 counts as all.
        return name == "" || value == -1
    }

    fun getShowName(context: Context): String = if (isAll()) {
        context.getString(R.string.key_common_all)
    } else {
        name
    }

    fun getShowValue(): String = if (isAll()) {
        ""
    } else {
        value.toString()
    }
}
