/*
 * Binds each redemption record onto a row of the shared history adapter's ViewHolder. The layout
 * is chosen by whether the term is fixed. Every bind first shows the shared views, then the fixed
 * branch hides the period pair while the other branch shows it, so a reused row never keeps the
 * other layout. Amounts are formatted with the token's asset precision, and Unix-second timestamps
 * with a date pattern.
 */
package com.dravera.ex.index.earn.history.redemption

import android.content.Context
import android.view.View
import com.dravera.ex.R
import com.dravera.ex.index.earn.EarnType
import com.dravera.ex.index.earn.history.base.HistoryBaseAdapter
import com.dravera.ex.tools.utils.IntroMap
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.MeetTextType
import java.util.Date

class RedemptionAdapter(context: Context, isLight: Boolean, redemptionList: MutableList<RedemptionData>) : HistoryBaseAdapter<RedemptionData>(context, isLight, redemptionList) {

    override fun setItemData(holder: ViewHolder, data: RedemptionData, position: Int) {
        // Visibility is set again on every bind so that a row reused from either branch starts in
        // a known state.
        holder.tvStatus?.visibility = View.VISIBLE
        holder.tvStatusFlag?.visibility = View.VISIBLE
        holder.tvTermFlag?.visibility = View.VISIBLE
        holder.tvName?.text = data.token
        holder.tvTerm?.visibility = View.VISIBLE
        holder.tvTerm?.text = data.term_type.getEarnTypeName(mContext)
        holder.tvDate?.text = getFormatDate(data.create_at_unix)
        holder.tvInterestPaid?.visibility = View.VISIBLE
        holder.tvInterestPaidFlag?.visibility = View.VISIBLE

        holder.tvStatus?.text = data.status.getShowStr(mContext)
        // Medium is applied before the branch because the fixed branch overrides it to Regular,
        // where this slot holds a date instead of interest.
        holder.tvInterestPaid?.setFontTypeface(MeetTextType.Medium)

        // Looked up once per row by token and reused by whichever amount fields the chosen branch
        // formats.
        val queryAssetPrecision = IntroMap.queryAssetPrecision(data.token)
        // Fixed rows reuse the interest slot for the redemption date and the amount slot for the
        // requested amount; other terms show principal redeemed, interest paid and the original
        // amount.
        if (data.term_type == EarnType.Fixed) {
            holder.tvPeriod?.visibility = View.GONE
            holder.tvPeriodFlag?.visibility = View.GONE
            holder.tvAmountFlag?.text = mContext.getString(R.string.key_common_amount)
            holder.tvInterestPaid?.text = getFormatDate(data.redemption_date_unix)
            holder.tvInterestPaid?.setFontTypeface(MeetTextType.Regular)
            holder.tvAmount?.text = getFormatAmount(data.amount, queryAssetPrecision)
            holder.tvInterestPaidFlag?.text = mContext.getString(R.string.key_earn_redemption_date)
        } else {
            holder.tvPeriod?.visibility = View.VISIBLE
            holder.tvPeriodFlag?.visibility = View.VISIBLE
            holder.tvPeriod?.text = getFormatAmount(data.principal_redeemed, queryAssetPrecision)
            // Shown as received, without the precision formatting the other amounts get.
            holder.tvInterestPaid?.text = data.interest_paid
            holder.tvInterestPaidFlag?.text = mContext.getString(R.string.key_earn_redeem_interest_paid)
            holder.tvAmountFlag?.text = mContext.getString(R.string.key_earn_redeem_original_amount)
            holder.tvAmount?.text = getFormatAmount(data.original_amount, queryAssetPrecision)

        }

    }

    /**
     * Input is in seconds and Date expects milliseconds, so 1700000000 becomes 1700000000000. A
     * formatter is fetched on each call.
     */
    private fun getFormatDate(date: Long): String {
        val dateFormat_pattern_ymdhms02 = DateUtil.dateFormat_pattern_ymdhms02
        val simpleDateFormatByPattern = DateUtil.getSimpleDateFormatByPattern(dateFormat_pattern_ymdhms02)
        return simpleDateFormatByPattern.format(Date(date * 1000))
    }
}
