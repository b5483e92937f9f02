/*
 * Binds the individual price alerts inside one symbol's group, and each row behaves differently
 * depending on ChangeStatusListener.isEdit. In edit mode a row shows a selection checkbox, and a
 * tap toggles the alert's isSelect before notifying onEditChange. Otherwise a tap calls
 * onItemClick, and a visible switch reflects statusIsOpen and forwards taps to change. The
 * frequency text, condition icon and detail text come from the PriceAlertItemData itself, and the
 * info block gets a rounded background in the theme colour.
 */
package com.dravera.ex.index.alert

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.klinelib.entity.PriceAlertItemData
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

class PriceAlertItemAdapter(
    private val priceAlertContext: Context,
    currentFragmentIsLight: Boolean,
    priceList: MutableList<PriceAlertItemData>,
    val listener: ChangeStatusListener
) : BaseRecyclerViewAdapter<PriceAlertItemData, PriceAlertItemAdapter.ViewHolder>(
    priceAlertContext, priceList, currentFragmentIsLight
) {
    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_price_item_alert_manager
    }

    override fun setItemData(
        holder: ViewHolder,
        data: PriceAlertItemData,
        position: Int
    ) {
        // A missing frequency type sets an empty label, so no text is left over from a recycled
        // row.
        holder.tvAlertType?.text = data.alertFrequencyType?.getShowStr(priceAlertContext) ?: ""
        holder.tvAlertInfo?.setTextColor(
            ContextCompat.getColor(
                priceAlertContext,
                if (getCurThemeIsLight()) R.color.bic_text_color_light
                else R.color.bic_text_color_dark
            )
        )
        holder.itemView.setOnClickListener {
            if (listener.isEdit()) {
                // Selection is flipped on the data object shared with the parent group, so its
                // childAllIsSelect sees the change; the row is redrawn before the listener is
                // told.
                data.isSelect = data.isSelect.not()
                notifyItemChanged(position)
                listener.onEditChange(data)
            } else {
                listener.onItemClick(data)
            }
        }
        val iconId = data.alertConditionType?.localTypeIcon
        // With no condition type the icon id is null and the drawable is cleared.
        holder.ivStatus?.setImageDrawable(iconId?.let { ContextCompat.getDrawable(priceAlertContext, it) })
        holder.tvAlertInfo?.text = data.getAlertConditionInfo(priceAlertContext)

        if (listener.isEdit()) {
            holder.ivSwitch?.visibility = View.GONE
            // In edit mode the switch is hidden and its listener removed so it cannot fire.
            holder.ivSwitch?.setOnClickListener(null)
        } else {
            holder.ivSwitch?.visibility = View.VISIBLE
            // The switch does not change statusIsOpen itself; it only hands the alert to change,
            // and its image follows statusIsOpen on the next bind.
            holder.ivSwitch?.setOnClickListener {
                listener.change(data)
            }

            holder.ivSwitch?.setImageResource(
                if (data.statusIsOpen) R.mipmap.icon_switch_02_on
                else R.mipmap.icon_switch_02_off
            )
        }

        // Passes the theme's input colour and 8 dp, converted by ScreenUtil.dip2px, to
        // ShapeUtil.setFillViewRadio for the info block.
        ShapeUtil.getInstance().setFillViewRadio(
            priceAlertContext, holder.clAlertInfo,
            if (getCurThemeIsLight()) R.color.bic_new_input_bg_color_light
            else R.color.bic_new_input_bg_color_dark,
            ScreenUtil.dip2px(priceAlertContext, 8f)
        )
        // The checkbox has no listener of its own here; selection is toggled through the row tap
        // above.
        if (listener.isEdit()) {
            holder.ivCheck?.visibility = View.VISIBLE
            holder.ivCheck?.setImageResource(
                if (data.isSelect)
                    R.mipmap.icon_checkbox_round_02_select else
                    R.mipmap.icon_checkbox_round_02_normal
            )
        } else {
            holder.ivCheck?.visibility = View.GONE
        }
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val ivCheck = view.findViewById<ImageView>(R.id.iv_check)
        val clAlertInfo = view.findViewById<ConstraintLayout>(R.id.cl_info)
        val ivStatus = view.findViewById<ImageView>(R.id.iv_alert_status)
        val tvAlertInfo = view.findViewById<TextView>(R.id.tv_alert_detail)
        val tvAlertType = view.findViewById<TextView>(R.id.tv_alert_type)
        val ivSwitch = view.findViewById<ImageView>(R.id.iv_switch)
    }

    interface ChangeStatusListener {
        fun isEdit(): Boolean
        fun onEditChange(data: PriceAlertItemData)
        fun onItemClick(data: PriceAlertItemData)
        fun change(data: PriceAlertItemData)
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }
}
