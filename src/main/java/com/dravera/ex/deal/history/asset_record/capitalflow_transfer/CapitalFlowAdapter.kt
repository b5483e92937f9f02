/*
 * Binds capital-flow records of any type T into list rows, with a listener supplying each row's
 * name, status, amount and timestamp so the adapter needs no knowledge of T. The theme flag picks
 * one text colour at construction. Each ViewHolder applies that colour to its name, amount and
 * time views once, when it is created, and the status view keeps its layout colour.
 */
package com.dravera.ex.deal.history.asset_record.capitalflow_transfer

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.tools.utils.BgColorUtil
import com.ice.work.lib.utils.DateUtil
import java.util.Date

class CapitalFlowAdapter<T>(
    capitalContext: Context,
    listData: MutableList<T>,
    capitalFlowThemeIsLight: Boolean,
    private val itemListener: CapitalFlowListener<T>
) :
    BaseRecyclerViewAdapter<T, CapitalFlowAdapter.ViewHolder>(
        capitalContext,
        listData,
        capitalFlowThemeIsLight
    ) {

    /**
     * This colour is resolved once per adapter and handed to every ViewHolder through
     * onSetViewHolder, so showing a different theme colour needs a new adapter.
     */
    val textColor = ContextCompat.getColor(
        capitalContext,
        if (capitalFlowThemeIsLight) {
            R.color.bic_text_color_light
        } else {
            R.color.bic_text_color_dark
        }
    )

    override fun setItemLayout(viewType: Int): Int = R.layout.item_spot_capitalflow

    /**
     * Seconds are multiplied by 1000 because Date takes milliseconds, so 90 becomes 90000 ms.
     * Every view is null-checked because findViewById returns null when the layout lacks that id.
     */
    override fun setItemData(holder: ViewHolder, data: T, position: Int) {
        holder.tvName?.text = itemListener.nameStr(data)
        holder.tvStatus?.text = itemListener.statusStr(data)
        holder.tvAmount?.text = itemListener.amountStr(data)
        // date is in seconds
        holder.tvTime?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(
            Date(
                itemListener.date(data) * 1000
            )
        )
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder =
        ViewHolder(view,textColor)

    class ViewHolder(view: View, textColor: Int) : BaseViewHolder(view) {
        val tvName: TextView? = view.findViewById(R.id.tv_name)
        val tvStatus: TextView? = view.findViewById(R.id.tv_status)
        val tvAmount: TextView? = view.findViewById(R.id.tv_amount)
        val tvTime: TextView? = view.findViewById(R.id.tv_time)
        private val vCapitalLine: View? = view.findViewById(R.id.v_line)

        init {
            tvName?.setTextColor(textColor)
            tvAmount?.setTextColor(textColor)
            tvTime?.setTextColor(textColor)
            vCapitalLine?.let {
                BgColorUtil.INSTANCE_2.setLineBgColor(it)
            }
        }
    }

    /**
     * The adapter calls these once for each bound row, and date must return seconds, not
     * milliseconds.
     */
    interface CapitalFlowListener<T> {
        fun nameStr(data: T): String
        fun statusStr(data: T): String
        fun date(data: T): Long
        fun amountStr(data: T): String
    }
}
