/*
 * Holds one coupon entry with its rules and details, and formats its expiry time for display.
 */
package com.dravera.ex.index.coupons

import android.content.Context

import com.dravera.ex.R
import com.dravera.ex.data.OpenAppData
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.util.StringUtil

import java.util.ArrayList
import java.util.Date

/**
 * Property names are kept in snake_case exactly as written, so they must not be renamed to
 * camelCase.
 */
data class CouponData(
    val activity_type: Int,
    val rules: MutableList<MutableList<RuleData>>?,
    val valid: Boolean,
    val jump_type: Any?,
    val bonus: String,
    val button_name: String,
    val created: Long,
    val currency: String,
    val expired: Long,
    val status: Int,
    val title: String?,
    val type: String,
    val items: List<CouponInfoData>?,
    val details: MutableList<CouponInfoData>?,
    val ticket_id: Int?

) {

    /**
     * Gives a fresh empty list when rules is null; otherwise it returns the same list, so changes
     * to it alter this coupon.
     */
    fun getCurrentRuleList(): MutableList<MutableList<RuleData>> {
        return rules ?: ArrayList()
    }

    data class RuleData(val content: String?, val href: OpenAppData?)

    /**
     * Produces the expiry label, then ": ", then the formatted expired time.
     */
    fun getExpTimeStr(context: Context): String {
        return StringUtil.getInstance().plus(
            context.getString(R.string.key_assets_expiry_time),
            ": ",
            getTime(expired)
        )
    }

    /**
     * Date(Long) reads the value as milliseconds since the epoch, so expired must be in
     * milliseconds.
     */
    private fun getTime(date: Long): String {
        val simpleDateFormatByPattern =
            DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02)
        return simpleDateFormatByPattern.format(Date(date))
    }
}
