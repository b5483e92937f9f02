/*
 * Base list adapter for short text chips such as search history. Each row is one TextView whose
 * label comes from the listener's itemShow and whose text and rounded background colours follow
 * the current theme. Subclasses supply the ViewHolder, and a theme change rebinds every row.
 */
package com.dravera.ex.search

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

/**
 * description:最近搜索
 */
abstract class BaseItemAdapter<VH : BaseItemAdapter.ViewHolder, T>(
    private val baseItemContext: Context,
    historyList: List<T>, baseItemIsLight: Boolean,
    private val searchItemListener: SearchHistoryAdapterListener<T>
) : BaseRecyclerViewAdapter<T, VH>(
    baseItemContext, historyList, baseItemIsLight,
    searchItemListener
) {

    /**
     * The corner radius and both background colours are resolved once here, and binding only picks
     * between them by theme.
     */
    private val bgRadio = ScreenUtil.dip2px(baseItemContext, 4F).toFloat()
    private val lightBgColor = ContextCompat.getColor(baseItemContext, R.color.bic_border_color_light)
    private val darkBgColor = ContextCompat.getColor(baseItemContext, R.color.bic_border_color_dark)

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_home_search_history
    }

    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        // Rebinds all rows so each one picks up the new curThemeIsLight value.
        notifyDataSetChanged()
    }

    override fun setItemData(holder: VH, data: T, position: Int) {
        holder.tvShow?.text = searchItemListener.itemShow(data)
        holder.tvShow?.setTextColor(ContextCompat.getColor(baseItemContext,
            if (curThemeIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark))
        holder.tvShow?.background = ShapeUtil.getInstance().getFillViewRadio2(baseItemContext, null,
            if (curThemeIsLight) lightBgColor else darkBgColor, bgRadio)
    }

    open class ViewHolder(context: Context, view: View) : BaseViewHolder(view) {

        var tvShow: TextView? = null

        /**
         * tvShow stays null unless the inflated root is itself a TextView, and in that case
         * setItemData leaves the row unchanged.
         */
        init {
            if (view is TextView)
                tvShow = view
        }
    }

    interface SearchHistoryAdapterListener<T> : BaseRecyclerViewAdapter.OnItemClickListener<T> {
        fun itemShow(data: T): String
    }

}
