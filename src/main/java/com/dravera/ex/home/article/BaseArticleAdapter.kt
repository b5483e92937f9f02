/*
 * Shared row binding for article lists. Subclasses choose the layout and the divider colour. This
 * class fills in the title and time, colours the title by theme, and hides the divider under the
 * last row. The same list is handed to the base adapter and kept as baseArticleList, so the
 * last-row check counts the rows being shown. The click listener is optional.
 */
package com.dravera.ex.home.article

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.data.AnnounceBean

abstract class BaseArticleAdapter(
    articleContext: Context,
    articleIsLight: Boolean,
    val baseArticleList: MutableList<AnnounceBean>,
    baseArticleListener: BaseRecyclerViewAdapter.OnItemClickListener<AnnounceBean>? = null
) :
    BaseRecyclerViewAdapter<AnnounceBean, BaseArticleAdapter.ViewHolder>(articleContext, baseArticleList, articleIsLight, baseArticleListener) {

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun setItemData(holder: ViewHolder, data: AnnounceBean, position: Int) {
        holder.tvTitle?.text = data.title
        holder.tvTime?.text = data.time
        // Example: with 5 items, position 4 hides the divider and positions 0 to 3 show it. Both
        // branches set visibility because a recycled holder keeps its previous state.
        if (position == baseArticleList.size - 1) {
            holder.vLine?.visibility = View.GONE
        } else {
            holder.vLine?.visibility = View.VISIBLE
            holder.vLine?.setBackgroundColor(ContextCompat.getColor(App.getContext(), getLineColor()))
        }
        holder.tvTitle?.setTextColor(
            ContextCompat.getColor(
                App.getContext(),
                if (curThemeIsLight)
                    R.color.bic_text_color_light
                else
                    R.color.bic_text_color_dark
            )
        )
    }

    abstract fun getLineColor(): Int

    /**
     * The fields are used with ?. during binding, so a null lookup skips that field instead of
     * failing.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvTime = view.findViewById<TextView>(R.id.tv_time)
        val vLine = view.findViewById<View>(R.id.v_line)
    }

}
