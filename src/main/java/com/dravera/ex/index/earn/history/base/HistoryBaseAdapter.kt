/*
 * Shared base for the earn history list adapters. It resolves theme-dependent text and divider
 * colours once from isLight, uses one row layout for every view type, and builds a ViewHolder that
 * finds all row views and applies those colours when it is created. Subclasses only implement
 * setItemData to fill the holder's nullable views from one record. getFormatAmount turns a numeric
 * string into a formatted amount at a given precision.
 */
package com.dravera.ex.index.earn.history.base

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.StringUtil
import kotlin.text.toDoubleOrNull

abstract class HistoryBaseAdapter<T>(
    context: Context,
    isLight: Boolean,
    listRecord: MutableList<T>,
) : BaseRecyclerViewAdapter<T, HistoryBaseAdapter.ViewHolder>(context, listRecord, isLight) {

    /**
     * This is public so subclasses can restore the default colour on rows they recolour;
     * InterestAdapter uses it for zero amounts.
     */
    val textColor = ContextCompat.getColor(
        context, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
    )
    private val lineBgColor = ContextCompat.getColor(
        context, if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
    )

    fun getFormatAmount(originalAmount: String, precision: Int): String {
        // Text that does not parse as a number is formatted as zero instead of throwing; for
        // example, "abc" with precision 2 reaches preStatics as 0.0.
        return StringUtil.getInstance().preStatics(originalAmount.toDoubleOrNull() ?: 0.00, precision, true)
    }


    /**
     * Every view type shares this layout, so any view id it lacks comes back null from
     * findViewById in the ViewHolder.
     */
    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_earn_subscription
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view, textColor, lineBgColor)
    }

    /**
     * Views are looked up once per holder and kept nullable, so binding code must use safe calls
     * and tolerate rows that omit a view.
     */
    class ViewHolder(view: View, showTextColor: Int, lineBgColor: Int) : BaseViewHolder(view) {
        val tvName: TextView? = view.findViewById(R.id.tv_name)
        val tvDate: TextView? = view.findViewById(R.id.tv_date)

        val tvTermFlag: TextView? = view.findViewById(R.id.tv_type_flag)
        val tvTerm: TextView? = view.findViewById(R.id.tv_term)
        val tvAmountFlag: TextView? = view.findViewById(R.id.tv_amount_flag)
        val tvAmount: TextView? = view.findViewById(R.id.tv_amount)
        val tvPeriodFlag: TextView? = view.findViewById(R.id.tv_period_flag)
        val tvPeriod: MeetTextView? = view.findViewById(R.id.tv_period)
        val tvInterestPaidFlag: TextView? = view.findViewById(R.id.tv_interest_flag)
        val tvInterestPaid: MeetTextView? = view.findViewById(R.id.tv_interest)
        val tvStatusFlag: TextView? = view.findViewById(R.id.tv_status_flag)
        val tvStatus: TextView? = view.findViewById(R.id.tv_status)


        val vLine: View? = view.findViewById(R.id.v_subscription_line)

        /**
         * These colours are applied only once per holder. A subclass that changes one of them for
         * a single row must set it again on every bind, because a recycled holder keeps the last
         * colour it was given.
         */
        init {
            tvName?.setTextColor(showTextColor)
            tvAmount?.setTextColor(showTextColor)
            tvPeriod?.setTextColor(showTextColor)
            tvInterestPaid?.setTextColor(showTextColor)
            tvStatus?.setTextColor(showTextColor)
            vLine?.setBackgroundColor(lineBgColor)
        }
    }

}
