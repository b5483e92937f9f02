/*
 * Adds top spacing to home function rows: 20dp above group title rows and 8dp above every other
 * row, judged by each row's view type.
 */
package com.dravera.ex.index

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.tools.utils.ScreenUtil

class HomeFunItemDecoration(
        val context: Context,
        val adapter: HomeFunAdapter?) :
        RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // When the given adapter is null, the group constant is also null, so only rows whose type
        // is null get 20dp.
        val viewType: Int? = parent.adapter?.getItemViewType(parent.getChildLayoutPosition(view))
        outRect.top = ScreenUtil.dpToPx(context, if (viewType == adapter?.GROUP_ITEM_TYPE) 20f else 8f)
    }
}
