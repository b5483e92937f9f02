/*
 * Sets item offsets for a four-column grid, where the column is position % 4 and the row is
 * position / 4. Outer columns get 16 dp on their outer side and 6 dp inside, and inner columns get
 * 6 dp on both sides. Only the second row gets a 4 dp top offset.
 */
package com.dravera.ex.index

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.tools.utils.ScreenUtil

class HomePageFunItemDecoration(val context: Context, val adapter: HomeFunAdapter?) : RecyclerView.ItemDecoration() {
    /**
     * These fields are overwritten on each getItemOffsets call.
     */
    private var marginL = 0
    private var marginR = 0
    private var marginT = 0
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildLayoutPosition(view)
        val count = position / 4
        @Suppress("UnnecessaryVariable") val location = position % 4
        when {
            location == 0 -> {
                marginR = ScreenUtil.dpToPx(context, 6f)
                marginL = ScreenUtil.dpToPx(context, 16f)
            }
            location == 1 -> {
                marginR = ScreenUtil.dpToPx(context, 6f)
                marginL = ScreenUtil.dpToPx(context, 6f)
            }
            location == 2 -> {
                marginR = ScreenUtil.dpToPx(context, 6f)
                marginL = ScreenUtil.dpToPx(context, 6f)
            }
            location == 3 -> {
                marginR = ScreenUtil.dpToPx(context, 16f)
                marginL = ScreenUtil.dpToPx(context, 6f)
            }
        }
        // Position 6 gives row 1 and column 2, so it gets 6 dp left, 6 dp right and 4 dp on top.
        // Position 9 gets no top offset.
        marginT = if (count == 1) ScreenUtil.dpToPx(context, 4f) else 0
        outRect.top = marginT
        outRect.right = marginR
        outRect.left = marginL
    }
}
