/*
 * Binds earn products to rounded cards showing the rate, the term, a countdown and a subscribe
 * button that passes the tapped item to OnSubscribeClick. Fixed products show their length in days
 * and other types show their type name, while the label beside the term depends on the activity
 * type. The button style follows the item's enabled state and the current theme, and the countdown
 * is hidden when the item's status has no display text.
 */
package com.dravera.ex.index.earn.home

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.index.earn.EarnType
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.tools.utils.BgColorUtil
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil

class EarningHoldAdapter(
	val earnHoldContext: Context,
	isLight: Boolean,
	listData: MutableList<EarningsData.EarningItem>,
	val listener: OnSubscribeClick) :
	BaseRecyclerViewAdapter<EarningsData.EarningItem, EarningHoldAdapter.ViewHolder>(earnHoldContext, listData, isLight) {
	
	/**
	 * The host implements this to receive the item that was bound to the row when its button was
	 * tapped.
	 */
	interface OnSubscribeClick {
		fun click(earningItemData: EarningsData.EarningItem)
	}
	
	override fun setItemData(holder: ViewHolder, data: EarningsData.EarningItem, position: Int) {
		holder.tvApr?.text = data.rateStr
		// For example, a term_amount of 30 shows "30 " plus the days string, and 1 shows the
		// singular day string.
		if (data.type == EarnType.Fixed) {
			holder.tvTerm?.text =
				StringUtil.instance.plus(data.term_amount.toString(), " ",
					mContext.getString(if (data.term_amount < 2) R.string.key_common_day_day else R.string.key_earn_days))
		} else {
			holder.tvTerm?.text = data.type.getEarnTypeName(mContext)
		}
		
		// The listener is replaced on every bind and captures this data, so a reused holder
		// reports its current item.
		holder.tvSubscribe?.setOnClickListener {
			listener.click(data)
		}
		
		// Savings items get the duration label, and every other activity type gets the minimum
		// term label.
		holder.tvTermFlag?.text = mContext.getString(
			if (data.activity_type == EarningsData.EarnActiveType.Savings)
				R.string.key_earn_duration
			else R.string.key_earn_min_term
		)
		
		// Only showTime from the computed status is used below.
		val status = data.timeShow(mContext)
		
		// isEnable decides whether the button gets the enabled or disabled style for the theme.
		BgColorUtil.INSTANCE_2.updateMainColorSubmitBtnUI2(mContext,
			holder.tvSubscribe,
			data.isEnable(mContext), curThemeIsLight)
		
		// TextUtils.isEmpty is true for both null and "", and the text is cleared so a reused
		// holder shows no stale countdown.
		if (TextUtils.isEmpty(status.showTime)) {
			holder.tvCountDownTime?.visibility = View.GONE
			holder.tvCountDownTime?.text = ""
		} else {
			holder.tvCountDownTime?.visibility = View.VISIBLE
			holder.tvCountDownTime?.text = status.showTime
		}
		
		// No fill is given, only a theme-based border color, and the 6dp corner radius is
		// converted to pixels for this context.
		ShapeUtil.instance.setFillViewRadio(earnHoldContext, holder.itemView,
			null,
			if (curThemeIsLight)
				R.color.bic_border_color_light
			else R.color.bic_border_color_dark,
			ScreenUtil.dip2px(earnHoldContext, 6f)
		)
	}
	
	override fun setItemLayout(viewType: Int): Int {
		return R.layout.item_earning_hold
	}
	
	override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
		return ViewHolder(view)
	}
	
	/**
	 * The fields are nullable, and every use goes through ?., so a view missing from the layout is
	 * simply skipped.
	 */
	class ViewHolder(view: View) : BaseViewHolder(view) {
		val tvApr: TextView? = view.findViewById(R.id.tv_apr)
		val tvTerm: TextView? = view.findViewById(R.id.tv_term)
		val tvSubscribe: TextView? = view.findViewById(R.id.tv_subscribe)
		val tvCountDownTime: TextView? = view.findViewById(R.id.tv_countdown_time)
		val tvTermFlag: TextView? = view.findViewById(R.id.tv_term_flag)
	}
}
