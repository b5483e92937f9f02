/*
 * Binds each DevicesItemData to an item_devices_detail row that shows login time, location and IP,
 * each beside a label view. The base adapter calls setItemLayout and onSetViewHolder to build rows
 * and setItemData to fill them. On every bind, curThemeIsLight picks the light or dark text colour
 * for the values and the light or deep grey colour for the labels.
 */
package com.dravera.ex.person.security.devices.detail

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.tools.utils.BgColorUtil
import com.ice.work.lib.utils.DateUtil
import java.util.Date

/**
 * managerList is kept so that setItemData can tell which row is the last one.
 */
class DevicesDetailAdapter(context: Context, private val managerList: List<DevicesItemData>, isLight: Boolean) : BaseRecyclerViewAdapter<DevicesItemData, DevicesDetailAdapter.ViewHolder>(context, managerList, isLight) {
    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_devices_detail
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun setItemData(holder: ViewHolder, data: DevicesItemData, position: Int) {
        // Only the last row hides its divider. With three items, position 2 gets GONE and
        // positions 0 and 1 stay VISIBLE.
        holder.vLine?.visibility = if (position == managerList.size - 1) View.GONE else View.VISIBLE
        BgColorUtil.setLineBgColor(holder.vLine)
        val simpleDateFormat = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02)
        // The time is treated as seconds and multiplied into milliseconds for Date, so 90 becomes
        // 90000 ms after the epoch.
        holder.tvLoginTime?.text = simpleDateFormat.format(Date(data.last_login_time * 1000))
        holder.tvLocation?.text = data.location
        holder.tvIp?.text = data.ip
        @ColorInt val textColor: Int = ContextCompat.getColor(mContext, if (curThemeIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        @ColorInt val textFlagColor: Int = ContextCompat.getColor(mContext, if (curThemeIsLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color)
        holder.tvLoginTime?.setTextColor(textColor)
        holder.tvLocation?.setTextColor(textColor)
        holder.tvIp?.setTextColor(textColor)
        holder.tvLoginTimeFlag?.setTextColor(textFlagColor)
        holder.tvLocationFlag?.setTextColor(textFlagColor)
        holder.tvIpFlag?.setTextColor(textFlagColor)
    }

    /**
     * Every view is nullable, so if a layout lacks one of these ids, that field stays null and the
     * safe calls in setItemData skip it.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val tvLoginTime: TextView? = view.findViewById(R.id.tv_login_time)
        val tvLocation: TextView? = view.findViewById(R.id.tv_location)
        val tvIp: TextView? = view.findViewById(R.id.tv_login_ip)
        val vLine: View? = view.findViewById(R.id.v_line)
        val tvLoginTimeFlag: TextView? = view.findViewById(R.id.tv_login_time_flag)
        val tvLocationFlag: TextView? = view.findViewById(R.id.tv_location_flag)
        val tvIpFlag: TextView? = view.findViewById(R.id.tv_login_ip_flag)
    }
}
