/*
 * Spaces the items of a four-column grid so inner edges get a 4dp gap. Outer columns get no gap on
 * their outer side, and the first row gets no top gap. Values are chosen in dp as whole numbers
 * and converted to pixels only when written into outRect.
 */
package com.dravera.ex.index.kline.interval_setting

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valdanix.meet.util.ScreenUtil

class SelectKLinePeriodDecoration(val context: Context) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val itemPosition = parent.getChildLayoutPosition(view)

        var marginT = 0
        var marginB = 0
        var marginL = 0
        var marginR = 0

        // Four items per row
        when (itemPosition % 4) {
            0 -> {
                marginL = 0
                marginR = 4
            }
            3 -> {
                marginL = 4
                marginR = 0
            }
            else -> {
                marginL = 4
                marginR = 4
            }
        }



        // totalRow is itemCount / 4 rounded down. With 10 items it is 2, which matches the partial
        // third row. With 12 items it is 3, which no item reaches, so rows 1 and 2 both take the
        // else branch.
        val currentRow = itemPosition / 4
        val totalRow = (parent.adapter?.itemCount ?: 0) / 4

        // Row 0 is tested first, so with four or fewer items (totalRow 0) the single row takes the
        // first-row branch.
        when (currentRow) {
            0 -> { //首排
                marginB = 4
            }
            totalRow -> { //末排
                marginT = 4
            }
            else -> {
                marginT = 4
                marginB = 4
            }
        }
        outRect.top = ScreenUtil.dip2px(context, marginT.toFloat())
        outRect.bottom = ScreenUtil.dip2px(context, marginB.toFloat())
        outRect.left = ScreenUtil.dip2px(context, marginL.toFloat())
        outRect.right = ScreenUtil.dip2px(context, marginR.toFloat())
    }
}
