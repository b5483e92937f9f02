/*
 * Binds interest history records into the shared history row: token name, status label, a signed
 * and coloured amount, and a formatted creation time.
 */
package com.dravera.ex.index.earn.history.interest

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.dravera.ex.index.earn.history.base.HistoryBaseAdapter
import com.ice.work.lib.R
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.util.StringUtil
import java.util.Date

class InterestAdapter(context: Context, isLight: Boolean, redemptionList: MutableList<InterestData>) :
    HistoryBaseAdapter<InterestData>(context, isLight, redemptionList) {

    val upColor = ContextCompat.getColor(mContext, R.color.ups_main)
    val downColor = ContextCompat.getColor(mContext, R.color.downs_main)

    override fun setItemData(holder: HistoryBaseAdapter.ViewHolder, data: InterestData, position: Int) {
        holder.tvName?.text = data.token
        holder.tvStatus?.visibility = View.VISIBLE
        holder.tvStatusFlag?.visibility = View.VISIBLE

        holder.tvStatus?.text = data.status.getShowName(mContext)

        // "-1.5" gets downColor and no added sign because the string already has its minus; "2"
        // gets upColor and shows "+2"; zero or unparsable text keeps textColor with no sign.
        val doubleAmount = data.amount.toDoubleOrNull() ?: 0.00
        var curColor = textColor
        var addSign = ""
        if (doubleAmount < 0) {
            curColor = downColor
        } else if (doubleAmount > 0) {
            curColor = upColor
            addSign = "+"
        }
        // The colour is set on every bind because recycled holders keep the colour of the previous
        // row.
        holder.tvAmount?.setTextColor(curColor)
        holder.tvAmount?.text = StringUtil.getInstance().plus(addSign, data.amount)

        // create_at_unix holds seconds, so it is multiplied by 1000 to give the milliseconds that
        // Date expects.
        holder.tvDate?.text =
            DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(
                Date(data.create_at_unix * 1000)
            )

    }


}
