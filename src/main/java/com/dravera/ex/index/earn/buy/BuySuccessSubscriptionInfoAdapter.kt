/*
 * Renders the numbered timeline of subscription milestones shown on the success screen. Each item
 * pairs a string resource id with an epoch-seconds timestamp. ViewHolder applies fixed colours and
 * shapes once, when it is created. setItemData fills the per-row index, title and date, and hides
 * the connector line on the final row so the timeline ends at the last milestone.
 */
package com.dravera.ex.index.earn.buy

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

import java.util.Date

class BuySuccessSubscriptionInfoAdapter(
    private val subscriptionContext: Context,
    private val isLight: Boolean,
    private val subscriptionList: MutableList<Pair<Int, Long>>
) : BaseRecyclerViewAdapter<Pair<Int, Long>, BuySuccessSubscriptionInfoAdapter.ViewHolder>(subscriptionContext, subscriptionList, isLight) {

    /**
     * Colours and shapes are set only in init, so a theme change is not reflected until new
     * holders are made. isLight is fixed when the adapter is constructed.
     */
    class ViewHolder(context: Context, isLight: Boolean, view: View) : BaseViewHolder(view) {
        val tvIndex: TextView? = view.findViewById(R.id.tv_subscribe_index)
        val tvTitle: TextView? = view.findViewById(R.id.tv_subscribe_title)
        val tvDate: TextView? = view.findViewById(R.id.tv_subscribe_date)
        val tvLine: View? = view.findViewById(R.id.v_subscribe_line)
        private val vIndex: View? = view.findViewById(R.id.v_index)

        init {
            val color = ContextCompat.getColor(context, R.color.bic_color)
            ShapeUtil.getInstance().setFillViewRadio2(context, tvLine, color, ScreenUtil.dip2px(context, 10f))
            val targetColor =
                ContextCompat.getColor(
                    context, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
                )
            tvTitle?.setTextColor(targetColor)
            ShapeUtil.getInstance().setViewHalfRadioDrawable2(context, vIndex, null, color)
        }
    }

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_earn_subscribe_info
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(subscriptionContext, isLight, view)
    }

    override fun setItemData(holder: ViewHolder, data: Pair<Int, Long>, position: Int) {
        // The adapter position is zero-based, so the first row shows "1".
        val index = position + 1
        holder.tvIndex?.text = index.toString()
        holder.tvTitle?.text = subscriptionContext.getString(data.first)
        // Timestamps are stored in seconds, so they are multiplied by 1000 for Date. For example,
        // 1700000000 becomes 1700000000000 ms.
        holder.tvDate?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(
            Date(data.second * 1000)
        )
        // Both branches are needed because holders are recycled; a holder that hid its line as the
        // last row must show it again when reused for an earlier row.
        if (position == subscriptionList.size - 1) {
            holder.tvLine?.visibility = View.GONE
        } else {
            holder.tvLine?.visibility = View.VISIBLE
        }
    }
}
