/*
 * Binds HotEventsData into numbered rows of title and subtitle, and tints each title by theme.
 * Both title colors are resolved once from the application context. changeAdapterTheme rebinds
 * every row so that setItemData can apply the new color.
 */
package com.dravera.ex.search.hot

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder

class HotEventsAdapter(context: Context, list: MutableList<HotEventsData>, hotEventThemeIsLight: Boolean) :
    BaseRecyclerViewAdapter<HotEventsData, HotEventsAdapter.ViewHolder>(context, list, hotEventThemeIsLight) {

    private val titleLightColor = ContextCompat.getColor(App.getContext(), R.color.bic_text_color_light)
    private val titleDarkColor = ContextCompat.getColor(App.getContext(), R.color.bic_text_color_dark)
    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_search_hot_events
    }

    override fun setItemData(holder: ViewHolder, data: HotEventsData, position: Int) {
        // Numbers are one-based, so position 0 shows "1.".
        holder.tvOrder?.text = "${position + 1}."
        holder.tvTitle?.text = data.title
        holder.tvContent?.text = data.sub_title
        // Only the title is recolored here. The order number and content keep whatever color the
        // layout gives them.
        holder.tvTitle?.setTextColor(if (curThemeIsLight) titleLightColor else titleDarkColor)
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        // A full rebind is needed because rows already on screen keep the old title color until
        // setItemData runs again.
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {

        /**
         * Safe calls in setItemData cover any view the layout lacks.
         */
        val tvOrder = view.findViewById<TextView>(R.id.tv_order)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
    }
}
