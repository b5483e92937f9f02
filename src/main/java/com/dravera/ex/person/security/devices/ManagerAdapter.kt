/*
 * Binds each device record into a list row: type icon, platform, location, IP and formatted last
 * login time, with text colours chosen for the light or dark theme. A logout button shows only for
 * logged-in devices. Its click hands that row's record to the OnDevicesManager listener, which
 * owns the confirmation and the request. The divider line is hidden on the last row.
 */
package com.dravera.ex.person.security.devices

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.tools.utils.BgColorUtil
import com.ice.work.lib.utils.DateUtil
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

import java.util.Date

/**
 * managerList is the same list handed to the base adapter; here it is read only to find the last
 * position.
 */
class ManagerAdapter(
    context: Context,
    private val managerList: List<DevicesData>,
    isLight: Boolean,
    val listener: OnDevicesManager
) : BaseRecyclerViewAdapter<DevicesData, ManagerAdapter.ViewHolder>(context, managerList, isLight) {


    override fun setItemLayout(viewType: Int): Int = R.layout.item_devices_manager

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder = ViewHolder(view)

    override fun setItemData(holder: ViewHolder, data: DevicesData, position: Int) {
        holder.tvLogOut?.visibility = if (data.login()) View.VISIBLE else View.GONE
        // The divider disappears only when position equals the final index, so with one row that
        // row has no divider.
        holder.vLine?.visibility = if (position == managerList.size - 1) View.GONE else View.VISIBLE
        BgColorUtil.INSTANCE_2.setLineBgColor(holder.vLine)
        // last_login_time is multiplied by 1000 because Date takes milliseconds, so a value of 90
        // becomes 90000 ms after the epoch.
        holder.tvLoginTime?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(
            Date(data.last_login_time * 1000))
        holder.ivDevicesType?.setImageResource(data.getDeviceType(curThemeIsLight))
        holder.tvDevicesName?.text = data.platform
        holder.tvLocation?.text = data.location
        holder.tvIp?.text = data.ip
        // Value texts get the main text colour and the Flag label views get a grey. Both follow
        // the inherited curThemeIsLight flag.
        val textColor = ContextCompat.getColor(mContext,
            if (curThemeIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        val textColorLight = ContextCompat.getColor(mContext,
            if (curThemeIsLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color)
        holder.tvLoginTime?.setTextColor(textColor)
        holder.tvDevicesName?.setTextColor(textColor)
        holder.tvLocation?.setTextColor(textColor)
        holder.tvIp?.setTextColor(textColor)
        holder.tvLoginTimeFlag?.setTextColor(textColorLight)
        holder.tvLocationFlag?.setTextColor(textColorLight)
        holder.tvIpFlag?.setTextColor(textColorLight)
        // Gives the logout button a rounded bic_color fill with a 4 dp radius, converted to
        // pixels.
        ShapeUtil.getInstance().setFillViewRadio(mContext,
            holder.tvLogOut,
            R.color.bic_color,
            ScreenUtil.dip2px(mContext, 4f))
        // A new listener is set on each bind, so a recycled row reports the record now bound to it
        // and not an earlier one.
        holder.tvLogOut?.setOnClickListener {
            listener.onLogout(data)
        }
    }

    /**
     * Implemented by the screen and called with the record whose logout button was tapped.
     */
    interface OnDevicesManager {
        fun onLogout(data :DevicesData)
    }

    /**
     * Looks up each row view once when the holder is created, so binding does not search the
     * layout again.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {

        val ivDevicesType = view.findViewById<ImageView>(R.id.iv_devices_type)
        val tvDevicesName = view.findViewById<TextView>(R.id.tv_devices_type)
        val tvLogOut = view.findViewById<TextView>(R.id.tv_logout)
        val tvLoginTime = view.findViewById<TextView>(R.id.tv_login_time)
        val tvLocation = view.findViewById<TextView>(R.id.tv_location)
        val tvIp = view.findViewById<TextView>(R.id.tv_login_ip)
        val vLine = view.findViewById<View>(R.id.v_line)
        val tvLoginTimeFlag = view.findViewById<TextView>(R.id.tv_login_time_flag)
        val tvLocationFlag = view.findViewById<TextView>(R.id.tv_location_flag)
        val tvIpFlag = view.findViewById<TextView>(R.id.tv_login_ip_flag)
    }
}
