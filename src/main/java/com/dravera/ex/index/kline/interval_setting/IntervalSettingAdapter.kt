/*
 * Renders the interval list as two kinds of rows: DateCategoryType items as category titles and
 * DatePack items as selectable date cells. getItemViewType picks the row type from the item's
 * class. setItemLayout and onSetViewHolder map that same type to a layout and a holder, falling
 * back to item_error and a plain holder for anything else. setItemData colours each row from its
 * check flag and the current theme.
 */
package com.dravera.ex.index.kline.interval_setting

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.klinelib.DateCategoryType
import com.dravera.klinelib.IIntervalData
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

class IntervalSettingAdapter constructor(
    private val intervalContext: Context,
    light: Boolean,
    private val intervalList: List<IIntervalData>,
) :
    BaseRecyclerViewAdapter<IIntervalData, IntervalSettingAdapter.BaseIntervalViewHolder>(intervalContext, intervalList, light) {

    /**
     * Corner radius of the date cell background: 4dp converted to pixels.
     */
    val radio = ScreenUtil.dip2px(intervalContext, 4f)

    override fun setItemLayout(viewType: Int): Int {
        return if (viewType == IntervalSettingType.Date.getAdapterType()) {
            R.layout.item_kline_date_period_setting
        } else if (viewType == IntervalSettingType.Title.getAdapterType()) {
            R.layout.item_kline_date_period_setting_top
        } else {
            R.layout.item_error
        }
    }

    override fun onSetViewHolder(view: View, viewType: Int): BaseIntervalViewHolder {
        return if (viewType == IntervalSettingType.Date.getAdapterType()) {
            DateIntervalViewHolder(view)
        } else if (viewType == IntervalSettingType.Title.getAdapterType()) {
            DateCategoryViewHolder(view)
        } else {
            BaseIntervalViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The item is looked up at getRealPos(position), not at the raw position.
        return when (val th = intervalList[getRealPos(position)]) {
            is DatePack -> {
                IntervalSettingType.Date.getAdapterType()
            }
            is DateCategoryType -> {
                IntervalSettingType.Title.getAdapterType()
            }
            else -> {
                super.getItemViewType(position)
            }
        }
    }

    override fun setItemData(holder: BaseIntervalViewHolder, data: IIntervalData, position: Int) {
        // Default colour is black on the light theme and white on the dark one; titles and
        // unchecked cells use it.
        val colorDefault = ContextCompat.getColor(
            intervalContext,
            if (getCurThemeIsLight()) R.color.bic_black_color else R.color.bic_white_color
        )

        if (holder is DateIntervalViewHolder && data is DatePack) {

            holder.tvItemDate?.text = intervalContext.getString(data.data.showTextRes)
            // Checked cells use bic_color for both the text and the background shape. Unchecked
            // cells use the default text colour and the theme's border colour.
            holder.tvItemDate?.setTextColor(

                if (data.check) {
                    ContextCompat.getColor(intervalContext, R.color.bic_color)
                } else {
                    colorDefault
                }

            )

            ShapeUtil.getInstance().setFillViewRadio(intervalContext,
                holder.tvItemDate,
                null,
                if (data.check) R.color.bic_color
                else {
                    if (getCurThemeIsLight()) R.color.bic_border_color_light
                    else R.color.bic_border_color_dark
                },
                radio
            )

        } else if (holder is DateCategoryViewHolder && data is DateCategoryType) {
            holder.tvShowTitle?.text = intervalContext.getText(data.showRes)
            holder.tvShowTitle?.setTextColor(colorDefault)
        }


    }

    /**
     * Common holder type the adapter is declared with; it is created directly only for unknown
     * view types.
     */
    open class BaseIntervalViewHolder(view: View) : BaseViewHolder(view)

    class DateIntervalViewHolder(view: View) : BaseIntervalViewHolder(view) {
        val tvItemDate: TextView? = view.findViewById(R.id.tv_item_date)
    }

    class DateCategoryViewHolder(view: View) : BaseIntervalViewHolder(view) {
        val tvShowTitle: TextView? = view.findViewById(R.id.tv_date_category)
    }

}
