/*
 * Serializable models for earn products and their savings terms, plus the display logic for a
 * term's open state. timeShow compares the term's subscription time, in seconds, with the device
 * clock in milliseconds to build a countdown. It marks the term ended once its status is past open
 * or its subscribed total reaches the cap. isEnable only reads the flag timeShow computes. The
 * enums map server values to string and image resources.
 */
package com.dravera.ex.index.earn

import android.content.Context
import com.dravera.ex.R
import com.valdanix.meet.util.StringUtil
import java.io.Serializable

/**
 * One earn product (a coin) with its savings terms, as the earn list and popular calls return it.
 * explain is the expanded state of the row; apy_rate the shown APY range of the listed terms.
 */
data class EarningsData(
    val asset: String,
    var apy_rate: String?,
    val earn_saving_id: Int,
    var explain: Boolean,
    val icon: String?,
    val name: String,
    var earn_save_list: List<EarningItem>?,
    val deposit_asset: String?,
) : Serializable {

    /**
     * One savings term of a product; rate is a fraction (0.05 is 5%).
     */
    data class EarningItem(
        val asset: String,
        val earn_saving_id: Int,
        val icon: String?,
        val name: String?,
        val rate: Double,
        val type: EarnType,
        val term_amount: Int,
        val activity_type: EarnActiveType?,
        val flag_icon: EarnFlagIcon?,
        val flag_name: EarnActiveType,
        val input_min: Double?,
        val total_input_max: Double,
        val total_current_input: Double,
        val status: Int,
        val schedule: EarningSchedule?,
    ) : IBaseEarnData, Serializable {
        /**
         * The fraction is scaled to a percentage before formatting, e.g. 0.0525 becomes 5.25, and
         * % is appended.
         */
        val rateStr: String
            get() = StringUtil.getInstance().plus(StringUtil.getInstance().preStatics(rate * 100, 2, true), "%")

        /** A term can be subscribed while it is open and not full. */
        fun isEnable(context: Context): Boolean = timeShow(context).isEnable

        /**
         * Open state of the term: status 0 is not open yet (showTime counts down to the
         * subscription time), 1 open, anything else ended; a full term is ended too.
         */
        fun timeShow(context: Context): OpenStatus {
            // Seconds times 1000 gives milliseconds; a missing schedule counts as time 0, so left
            // is negative and no countdown shows.
            val left = (schedule?.subscription_unix ?: 0L) * 1000 - System.currentTimeMillis()
            if (status == 0 && left > 0) {
                // Example: 90061000 ms left gives sec 90061, shown as 1 day, 1 hour, 1 minute and
                // 1 second.
                val sec = left / 1000
                val time = StringUtil.getInstance().plus(context.getString(R.string.key_futures_countdown), " ",
                    (sec / 86400).toString(), context.getString(R.string.key_spot_countdown_days), " ",
                    (sec / 3600 % 24).toString(), context.getString(R.string.key_spot_countdown_hours), " ",
                    (sec / 60 % 60).toString(), context.getString(R.string.key_spot_countdown_min), " ",
                    (sec % 60).toString(), context.getString(R.string.key_spot_countdown_sec))
                return OpenStatus(false, time, time)
            }
            // A status 0 term whose subscription time has passed falls through here and counts as
            // open unless it is full.
            if (status > 1 || total_current_input >= total_input_max) {
                return OpenStatus(false, "", context.getString(R.string.key_product_subscription_ended_note))
            }
            return OpenStatus(true, "", "")
        }
    }

    class OpenStatus(val isEnable: Boolean, val showTime: String, val errorStr: String)

    /** Times of a term, in seconds since the epoch (BuyEarnActivity shows them so). */
    data class EarningSchedule(
        val subscription_unix: Long,
        val interest_accrual_unix: Long,
        val interest_distribution_unix: Long,
        val expiration_unix: Long?,
        val arrival_date_unix: Long,
    ) : Serializable

    enum class EarnActiveType(private val nameRes: Int) {
        Savings(R.string.key_earn_savings), Promotions(R.string.key_earn_promotions);

        fun getShowName(context: Context): String = context.getString(nameRes)
    }

    enum class EarnFlagIcon(val showRes: Int) {
        /**
         * normal carries 0, meaning no flag image.
         */
        normal(0), hot(R.mipmap.icon_earn_hot), new(R.mipmap.icon_earn_new)
    }
}
