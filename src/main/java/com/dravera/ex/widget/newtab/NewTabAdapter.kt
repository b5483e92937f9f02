/*
 * Binds each NewTabData to a layout_cus_tab row. A selected row gets a theme-dependent text color
 * and a visible indicator, and an unselected row gets a grey color and a hidden indicator. After
 * that styling, the listener gets the bound holder so its owner can restyle the row. A theme
 * switch passes through the base adapter and then rebinds every row.
 */
package com.dravera.ex.widget.newtab

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder

class NewTabAdapter constructor(
    context: Context, val list: MutableList<NewTabData>, newTabThemeIsLight: Boolean,
    val listener: NewTabAdapterListener
) : BaseRecyclerViewAdapter<NewTabData, NewTabAdapter.ViewHolder>(context, list, newTabThemeIsLight, listener) {

    private var lightTextColor: Int = ContextCompat.getColor(context, R.color.bic_black_color)

    private var darkTextColor: Int = ContextCompat.getColor(context, R.color.bic_text_color_dark)

    private var normalTextColor = ContextCompat.getColor(context, R.color.bic_deep_grey_color)

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.layout_cus_tab
    }

    override fun setItemData(holder: ViewHolder, data: NewTabData, position: Int) {
        // Selected rows use the black color in light theme and the dark text color otherwise,
        // while unselected rows use deep grey in either theme.
        holder.tvName?.setTextColor(
            if (data.select) {
                if (getCurThemeIsLight()) lightTextColor else darkTextColor
            } else {
                normalTextColor
            }
        )
        // INVISIBLE keeps the indicator's space, so a row's measured width does not change when
        // the selection moves.
        holder.ivIndicator?.visibility = if (data.select) View.VISIBLE else View.INVISIBLE

        // The hook runs after color and indicator are applied, so the listener can override them.
        listener.onSetItemData(mContext, holder, data)
        holder.tvName?.text = data.name
        listener.onSetItemData(mContext, holder, data)
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * Colors depend on the theme, so every visible row must be rebound.
     */
    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        notifyDataSetChanged()
    }

    /**
     * The view lookups may return null for layouts without these ids, and the ?. calls in
     * setItemData then skip them.
     */
    class ViewHolder(val itemView: View) : BaseViewHolder(itemView) {
        val tvName: TextView? = itemView.findViewById(R.id.tv_name)
        val ivIndicator: View? = itemView.findViewById(R.id.iv_indicator)
    }

    /**
     * Adds a per-row bind hook to the base item-click listener.
     */
    interface NewTabAdapterListener : BaseRecyclerViewAdapter.OnItemClickListener<NewTabData> {
        fun onSetItemData(context: Context, holder: ViewHolder, data: NewTabData)
    }
}
