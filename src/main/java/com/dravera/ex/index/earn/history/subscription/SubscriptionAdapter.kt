/*
 * Binds each subscription history record to the row holder from HistoryBaseAdapter, filling in the
 * token, the term name, the amount rounded to the token's asset precision, the creation time and,
 * for fixed terms only, the lock period. Each bind sets the period views' visibility in both
 * branches, so a holder reused for another record does not keep the last record's period views.
 */
package com.dravera.ex.index.earn.history.subscription

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.index.earn.EarnType
import com.dravera.ex.index.earn.history.base.HistoryBaseAdapter
import com.dravera.ex.tools.utils.IntroMap
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.MeetTextType
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.StringUtil
import java.util.Date

class SubscriptionAdapter(context: Context, isLight: Boolean, redemptionList: MutableList<SubscriptionData>) :
	HistoryBaseAdapter<SubscriptionData>(context, isLight, redemptionList) {
	
	override fun setItemData(holder: ViewHolder, data: SubscriptionData, position: Int) {
		holder.tvName?.text = data.token
		// The term views are shown on every bind whatever the term type; only the period pair
		// depends on it.
		holder.tvTerm?.visibility = View.VISIBLE
		holder.tvTermFlag?.visibility = View.VISIBLE
		holder.tvTerm?.text = data.term_type.getEarnTypeName(mContext)
		// Precision is looked up per token, so two records with the same amount string can show
		// different decimals.
		val precision = IntroMap.queryAssetPrecision(data.token)
		holder.tvAmount?.text = getFormatAmount(data.amount, precision)
		// create_at_unix is in seconds
		holder.tvDate?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(Date(data.create_at_unix * 1000))
		
		// Medium is set first and only the Fixed branch switches to Regular; in the other branch
		// the views are hidden anyway.
		holder.tvPeriod?.setFontTypeface(MeetTextType.Medium)
		// The singular label is used below 2, so a lock_period of 1, or 0, reads "1 " plus the day
		// string, while 7 reads "7 " plus the days string.
		if (data.term_type == EarnType.Fixed) {
			holder.tvPeriod?.visibility = View.VISIBLE
			holder.tvPeriod?.text =
				StringUtil.instance.plus(data.lock_period.toString(), " ",
					mContext.getString(if (data.lock_period < 2) R.string.key_common_day_day else R.string.key_earn_days))
			holder.tvPeriod?.setFontTypeface(MeetTextType.Regular)
		
			holder.tvPeriodFlag?.visibility = View.VISIBLE
			holder.tvPeriodFlag?.text = mContext.getString(R.string.key_earn_history_lock_period)
		} else {
			holder.tvPeriod?.visibility = View.GONE
			holder.tvPeriodFlag?.visibility = View.GONE
		}
	}
	

}
