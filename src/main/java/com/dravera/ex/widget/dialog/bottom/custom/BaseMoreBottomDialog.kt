/*
 * Shows a bottom dialog that lays out "more" items in a four-column grid, with a caller-supplied
 * MoreListener supplying each item's text, icon and new-badge and receiving taps. The subclass
 * fills the item list through addData while the base is being constructed. getCustomLayout later
 * wraps that list in a MoreFunctionAdapter, attaches MoreItemDecoration for spacing and keeps the
 * adapter so theme changes and needRefresh can redraw the rows. The adapter asks the listener
 * again on every bind, so its answers may change between redraws.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.widget.dialog.bottom.custom.base.CustomBottomDialog
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

abstract class BaseMoreBottomDialog<D : BaseMoreBottomDialog.BaseMoreData>(
    private val moreContext: Context,
    val listener: MoreListener<D>
) : CustomBottomDialog(moreContext) {
    /**
     * Null until getCustomLayout has run, so needRefresh and reloadTheme do nothing before the
     * view is built.
     */
    private var moreAdapter: MoreFunctionAdapter<D>? = null
    private var rvFunction: RecyclerView? = null
    private var currentList = mutableListOf<D>()

    init {
        // addData runs from this base constructor, before any subclass property initializers have
        // run.
        addData(currentList)
    }

    /**
     * Rebinds every row, which asks the listener again for each item's text, icon and new-badge
     * state.
     */
    fun needRefresh() {
        moreAdapter?.notifyDataSetChanged()
    }

    abstract fun addData(list: MutableList<D>)

    override fun getCustomLayout(): View {
        val mRecyView = RecyclerView(moreContext)
        mRecyView.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // getCurrentLight() seeds the adapter's theme, and later changes arrive through
        // reloadTheme.
        val myAdapter = MoreFunctionAdapter<D>(moreContext, currentList, getCurrentLight(), listener)
        myAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<D> {
            override fun onItemClick(data: D, pos: Int) {
                listener.onItemClick(data)
            }
        })
        mRecyView.adapter = myAdapter
        mRecyView.addItemDecoration(MoreItemDecoration(moreContext, myAdapter))
        moreAdapter = myAdapter
        // MoreItemDecoration reads the span count back by casting the layout manager, so it
        // depends on this being a GridLayoutManager.
        val gridLayoutManager = GridLayoutManager(moreContext, 4)
        mRecyView.layoutManager = gridLayoutManager
        rvFunction = mRecyView
        return mRecyView
    }

    override fun getTitleStr(): String {
        return context.getString(R.string.key_common_more)
    }

    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        moreAdapter?.changeAdapterTheme(isLight)
    }

    interface MoreListener<V> {
        fun onItemClick(data: V)
        fun getItemImageRes(data: V, currentLight: Boolean): Int
        fun getItemTextRes(data: V): Int
        fun currentIsNew(data: V): Boolean
    }

    interface BaseMoreData {}

    interface BaseMoreListener<O : BaseMoreData> {
        fun onItemClick(data: O)
        fun currentFavorite(): Boolean
    }

    class MoreFunctionAdapter<T : BaseMoreData>(
        private val moreContext: Context,
        moreData: MutableList<T>,
        moreFunThemeIsLight: Boolean,
        val listener: MoreListener<T>
    ) : BaseRecyclerViewAdapter<T, MoreFunctionAdapter.ViewHolder>(moreContext, moreData, moreFunThemeIsLight) {
        /**
         * Both text colors are resolved once, at construction, and setItemData picks one per bind
         * from curThemeIsLight.
         */
        private var lightColor = ContextCompat.getColor(moreContext, R.color.bic_text_color_light)
        private var darkColor = ContextCompat.getColor(moreContext, R.color.bic_text_color_dark)
        /**
         * After the base updates the theme state, all rows are rebound so text colors and
         * theme-specific icons change together.
         */
        override fun changeAdapterTheme(isLight: Boolean) {
            super.changeAdapterTheme(isLight)
            notifyDataSetChanged()
        }

        override fun setItemLayout(viewType: Int): Int {
            return R.layout.item_more
        }

        override fun setItemData(holder: ViewHolder, data: T, position: Int) {
            holder.tvItemName?.setTextColor(if (curThemeIsLight) lightColor else darkColor)
            holder.tvItemName?.setText(listener.getItemTextRes(data))
            holder.ivItemIcon?.setImageResource(listener.getItemImageRes(data, curThemeIsLight))

            // GONE rather than INVISIBLE, so the badge takes no space when the item is not new.
            if (listener.currentIsNew(data)) {
                holder.vNewFun?.visibility = View.VISIBLE
                ShapeUtil.instance.setFillViewHalfRadio(moreContext, holder.vNewFun, com.ice.work.lib.R.color.downs_main)
            } else {
                holder.vNewFun?.visibility = View.GONE
            }
        }

        override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
            return ViewHolder(view)
        }

        class ViewHolder(view: View) : BaseViewHolder(view) {
            /**
             * Views are looked up as nullable and binding uses safe calls, so a missing id only
             * leaves that part unset.
             */
            val tvItemName: TextView? = view.findViewById(R.id.tv_item_name)
            val ivItemIcon: ImageView? = view.findViewById(R.id.iv_item_icon)
            val vNewFun: View? = view.findViewById(R.id.v_new_fun)
        }
    }

    class MoreItemDecoration<H : BaseMoreData>(
        val context: Context,
        val adapter: MoreFunctionAdapter<H>
    ) : RecyclerView.ItemDecoration() {
        private var marginL = 0f
        private var marginR = 0f
        private var marginT = 0f
        private var marginB = 0f
        /**
         * Offsets are recomputed from the child's position on every call, and the margin fields
         * carry nothing from one item to the next.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val childLayoutPosition = parent.getChildLayoutPosition(view)
            val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
            val itemCount = adapter.itemCount

            // This is the index within a grid line. With 4 spans, position 5 gives 1, a middle
            // cell, so 14.5 on both sides. Position 4 gives 0, a first cell, with left 0 and right
            // 14.5.
            val row = childLayoutPosition % spanCount
            if (row == 0) {
                marginL = 0f
                marginR = 14.5f
            } else if (row == spanCount - 1) {
                marginL = 14.5f
                marginR = 0f
            } else {
                marginL = 14.5f
                marginR = 14.5f
            }

            // This is the number of grid lines, rounded up: 10 items over 4 spans give 2 + 1 = 3.
            val column: Int = if (itemCount % spanCount == 0) {
                itemCount / spanCount
            } else {
                itemCount / spanCount + 1
            }

            // This is the item's grid line. The first line gets top 0 and bottom 13, and every
            // other line, including the last (column - 1), gets 13 on both.
            val rows: Int = childLayoutPosition / spanCount
            if (rows == 0) {
                marginT = 0f
                marginB = 13f
            } else if (rows == column - 1) {
                marginT = 13f
                marginB = 13f
            } else {
                marginT = 13f
                marginB = 13f
            }
            // All four values are passed through ScreenUtil.dip2px with this decoration's context
            // before being set on outRect.
            outRect.right = ScreenUtil.dip2px(context, marginR)
            outRect.left = ScreenUtil.dip2px(context, marginL)
            outRect.bottom = ScreenUtil.dip2px(context, marginB)
            outRect.top = ScreenUtil.dip2px(context, marginT)
        }
    }
}
