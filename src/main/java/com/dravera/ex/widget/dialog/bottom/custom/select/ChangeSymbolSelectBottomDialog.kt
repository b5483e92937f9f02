/*
 * Base for bottom select lists whose rows are one line of text plus a check mark on the selected
 * row. Subclasses give each item's text through showText. This class supplies the item layout,
 * view holder and binding to ClickSelectBottomDialog, and returns an empty title. Text colours for
 * light and dark are read once at construction and chosen on each bind from currentLight.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.click.ClickSelectBottomDialog
import com.ice.work.lib.utils.ScreenUtil

abstract class ChangeSymbolSelectBottomDialog<T>(private val changeSymbolSelectContext: Context, changeSymbolListener: BaseCustomSelectBottomDialog.SelectListener<T>) : ClickSelectBottomDialog<T, ChangeSymbolSelectBottomDialog.ViewHolder>(changeSymbolSelectContext, changeSymbolListener) {

    /*********************************************************************************************
     * 文字颜色
     *********************************************************************************************/
    private val lightColor = ContextCompat.getColor(changeSymbolSelectContext, R.color.bic_text_color_light)
    private val darkColor = ContextCompat.getColor(changeSymbolSelectContext, R.color.bic_text_color_dark)




    /*********************************************************************************************
     * Selected Base
     *********************************************************************************************/
    override fun baseSelectItemLayout() = R.layout.item_select_account

    override fun baseSelectItemData(holder: ViewHolder, data: T, checkData: Boolean, position: Int) {
        // 11dp in pixels, used as the vertical padding between rows.
        val dip2px = ScreenUtil.dip2px(changeSymbolSelectContext, 11f)
        // Every branch sets all four paddings because holders are reused. The first row gets only
        // bottom padding, the row whose position equals currentShowList.size gets only top
        // padding, and every other row gets both.
        if (position == 0) {
            holder.itemView.setPadding(0, 0, 0, dip2px)
        } else if (position == currentShowList.size) {
            holder.itemView.setPadding(0, dip2px, 0, 0)
        } else {
            holder.itemView.setPadding(0, dip2px, 0, dip2px)
        }
        // 文字颜色
        holder.tvShow?.setTextColor(if (currentLight) lightColor else darkColor)
        // The label comes from showText on every bind, and the check icon below shows only when
        // checkData is true.
        holder.tvShow?.text = showText(data)
        // 是否显示勾？
        holder.ivSelectIcon?.visibility = if (checkData) View.VISIBLE else View.GONE
    }

    override fun baseSelectViewHolder(view: View) = ViewHolder(view)

    /********************************
     * 不显示标题
     ********************************/
    override fun getTitleStr(): String {
        // Every list built on this class gets an empty title.
        return ""
    }




    /********************************
     * 获取显示字段，子类根据需要 重写此方法
     ********************************/
    abstract fun showText(data: T): String





    /*********************************************************************************************
     * ViewHolder
     *********************************************************************************************/
    class ViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * The lookups are nullable, so a layout without these ids leaves the view null and the
         * binding skips it.
         */
        val tvShow: TextView? = view.findViewById(R.id.tv_show)
        val ivSelectIcon: ImageView? = view.findViewById(R.id.iv_select_base_flag)
    }
}
