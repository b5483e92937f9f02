/*
 * Binds a list of BaseDataPack items into rows of item_kline_date_period_select, each row showing
 * the item's show() text. Row colors depend on selfCheck. Checked rows get bic_color for both text
 * and border. Unchecked rows get new_gray text and a border chosen by the light or dark theme.
 * Changing the theme rebinds every row.
 */
package com.dravera.ex.widget.dialog.bottom.custom.kline

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

class KLineSettingAdapter<T : BaseDataPack>(
    private val dateContext: Context,
    isLight: Boolean,
    dateList: List<T>,
    itemClickListener: BaseRecyclerViewAdapter.OnItemClickListener<T>
) : BaseRecyclerViewAdapter<T, KLineSettingAdapter.ViewHolder>(
    dateContext,
    dateList,
    isLight,
    itemClickListener
) {

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_kline_date_period_select
    }

    override fun onSetViewHolder(view: View, viewType: Int): KLineSettingAdapter.ViewHolder {
        return ViewHolder(view)
    }

    /**
     * Text and text color are skipped when the layout has no tv_date_item_show, but the border
     * call still runs and receives the possibly null view.
     */
    override fun setItemData(holder: KLineSettingAdapter.ViewHolder, data: T, position: Int) {
        holder.tvShow?.let {
            it.text = data.show(dateContext)
        }
        holder.tvShow?.let {
            val tvContentColor = if (data.selfCheck) R.color.bic_color
            else R.color.new_gray
            it.setTextColor(ContextCompat.getColor(dateContext, tvContentColor))
        }
        // For example, an unchecked row on a light theme gets bic_border_color_light, while a
        // checked row ignores the theme and gets bic_color.
        val strokeColor = if (data.selfCheck) R.color.bic_color
        else if (curThemeIsLight) R.color.bic_border_color_light
        else R.color.bic_border_color_dark
        ShapeUtil.getInstance().setFillViewRadio(
            dateContext, holder.tvShow, null, strokeColor,
            ScreenUtil.dip2px(dateContext, 4F)
        )
    }

    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        // Rebinding all rows makes setItemData read the theme flag again for every visible item.
        notifyDataSetChanged()
    }


    class ViewHolder(view: View) : BaseViewHolder(view) {
        val tvShow: TextView? = view.findViewById(R.id.tv_date_item_show)
    }
}
