/*
 * Generic RecyclerView adapter for deposit and withdrawal rows. It fills each item through a
 * DataListener supplied by the caller, so one layout can serve any row type. The theme flag sets
 * both text colors once when the adapter is built. They are passed to every ViewHolder and applied
 * in its init, so setItemData only sets text, visibility and the status marker. The listener
 * returns a string resource id for the status and ready-made text for the other fields.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil

open class CommonAdapter<T> constructor(
    context: Context,
    commonThemeIsLight: Boolean,
    depositList: MutableList<T>,
    private val dataListener: DataListener<T>
) : BaseRecyclerViewAdapter<T, CommonAdapter.ViewHolder>(
    context, depositList,
    commonThemeIsLight
) {
    /**
     * Resolved once at construction, so a theme change only shows after a new adapter is built.
     */
    val textColor = ContextCompat.getColor(
        context,
        if (commonThemeIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
    )
    val flagColor =
        ContextCompat.getColor(
            context,
            if (commonThemeIsLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color
        )

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_spot_deposit_withdrawal
    }

    override fun setItemData(holder: ViewHolder, data: T, position: Int) {
        holder.tvName?.text = dataListener.getName(data)
        holder.tvTime?.text = dataListener.getDate(data)
        holder.tvNumber?.text = dataListener.getAmount(data)
        // getStatusStr returns a string resource id that is resolved here, while the other getters
        // return ready text.
        holder.tvStatus?.text = mContext.getString(dataListener.getStatusStr(data))

        val subName = dataListener.getSubName(data)
        // An empty or null subName hides the view. Otherwise the view must be set back to VISIBLE,
        // because a recycled holder keeps the previous row's visibility.
        if (TextUtils.isEmpty(subName)) {
            holder.tvSubName?.visibility = View.GONE
        } else {
            holder.tvSubName?.visibility = View.VISIBLE
            holder.tvSubName?.text = subName
        }
        // Fills the vStatus marker with the color the listener gives for this row.
        ShapeUtil.getInstance().setFillViewHalfRadio(
            mContext,
            holder.vStatus,
            dataListener.getStatusColor(data)
        )
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view, textColor, flagColor)
    }

    class ViewHolder(view: View, val textColor: Int, val flagColor: Int) : BaseViewHolder(view) {
        val tvName: TextView? = view.findViewById(R.id.tv_name)
        val tvTime: TextView? = view.findViewById(R.id.tv_time)
        val tvNumber: TextView? = view.findViewById(R.id.tv_number)
        val vStatus: View? = view.findViewById(R.id.v_status)
        val tvStatus: TextView? = view.findViewById(R.id.tv_status)
        val tvSubName: TextView? = view.findViewById(R.id.tv_sub_name)

        /**
         * Colors are applied once per holder because they are the same for every row.
         */
        init {
            TextViewUtil.getInstance().setTextColor2(textColor, tvName, tvNumber)
            TextViewUtil.getInstance().setTextColor2(flagColor, tvTime, tvSubName, tvStatus)
        }
    }

    interface DataListener<A> {
        fun getName(data: A): String

        fun getStatusColor(data: A): Int

        fun getStatusStr(data: A): Int
        fun getAmount(data: A): String
        fun getDate(data: A): String
        fun getSubName(data: A): String
    }
}
