/*
 * Renders a list of interest tiers as rows showing tier label, amount range and percentage rate,
 * highlighting rows whose check flag is set. The base adapter inflates the layout from
 * setItemLayout, wraps it through onSetViewHolder and then calls setItemData per position.
 * earnList is the same list passed to the base class, and its size decides which row counts as
 * last. Highlighted rows change font weight, text colour and background together. Plain rows reset
 * all three, so a recycled view never keeps another row's styling.
 */
package com.dravera.ex.index.earn.buy

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.valdanix.meet.MeetTextType
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

class EarnAllRateAdapter(private val earnContext: Context, isLight: Boolean, val earnList: List<EarnAllRate>) :
    BaseRecyclerViewAdapter<EarnAllRate, EarnAllRateAdapter.ViewHolder>(earnContext, earnList, isLight) {
    /**
     * Resolved once at construction so binding does not look colours up for every row.
     */
    private val checkColor = ContextCompat.getColor(earnContext, R.color.bic_color)
    val normalColor = ContextCompat.getColor(earnContext, R.color.new_gray)
    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_earn_rate
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun setItemData(holder: ViewHolder, data: EarnAllRate, position: Int) {
        // Both branches set a typeface, since a recycled view may still carry the weight of a
        // previously highlighted row.
        holder.tvNo?.setFontTypeface(if (data.check) MeetTextType.Medium else MeetTextType.Regular)
        holder.tvRange?.setFontTypeface(if (data.check) MeetTextType.Medium else MeetTextType.Regular)
        holder.tvRate?.setFontTypeface(if (data.check) MeetTextType.Medium else MeetTextType.Regular)
        holder.tvNo?.text = StringUtil.instance.plus(earnContext.getString(R.string.key_earn_tier, data.step), ":")
        // An unparsable start bound shows as 0 rather than failing the bind.
        val start = StringUtil.instance.preStatisc(data.start.toDoubleOrNull() ?: 0.00, 20)
        // An end of "∞" marks the open-ended top tier, shown as ">start"; any other end gives
        // "start-end", with unparsable ends shown as 0.
        holder.tvRange?.text =
            if (data.end == "∞") StringUtil.instance.plus(">", start) else StringUtil.instance.plus(
                start,
                "-",
                StringUtil.instance.preStatisc(data.end.toDoubleOrNull() ?: 0.00, 20)
            )
        holder.tvRate?.text = data.rateStr
        // Converts 6dp to pixels for this device, so corner rounding stays the same physical size.
        val radien = ScreenUtil.dip2px(earnContext, 6f).toFloat()
        if (data.check) {
            TextViewUtil.instance.setTextColor2(checkColor, holder.tvNo, holder.tvRange, holder.tvRate)
            // First row rounds its top corners, last row its bottom corners
            if (position == 0) {
                // The first four values give the top corners their radius, so a single-item list,
                // matching position 0 first, rounds only its top.
                ShapeUtil.instance.setFillViewRadio(
                    earnContext,
                    holder.itemView,
                    R.color.bic_02_color,
                    floatArrayOf(radien,
                    radien,
                    radien,
                    radien,
                    0F,
                    0F,
                    0F,
                    0F)
                )
            } else if (position == earnList.size - 1) {
                ShapeUtil.instance.setFillViewRadio(
                    earnContext,
                    holder.itemView,
                    R.color.bic_02_color,
                    floatArrayOf(0F,
                    0F,
                    0F,
                    0F,
                    radien,
                    radien,
                    radien,
                    radien)
                )
            } else {
                // Middle highlighted rows get a square fill, so stacked highlighted rows join into
                // one block.
                holder.itemView.setBackgroundColor(ContextCompat.getColor(earnContext, R.color.bic_02_color))
            }
        } else {
            TextViewUtil.instance.setTextColor2(normalColor, holder.tvNo, holder.tvRange, holder.tvRate)
            // Clearing the background is required because recycled views would otherwise keep an
            // earlier highlight fill.
            holder.itemView.background = null
        }

    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val tvNo = view.findViewById<MeetTextView>(R.id.tv_all_rate_no)
        val tvRange = view.findViewById<MeetTextView>(R.id.tv_all_rate_range)
        val tvRate = view.findViewById<MeetTextView>(R.id.tv_all_rate_rate)
    }
}
