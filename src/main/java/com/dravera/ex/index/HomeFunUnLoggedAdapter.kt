/*
 * Reuses the binding, theme handling and view holder of HomeFunLoggedAdapter and changes only the
 * row layout. It also has its own item decoration with the same edge padding.
 */
package com.dravera.ex.index

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.R
import com.dravera.ex.index.home.service.HomeFunServiceActivity
import com.dravera.ex.tools.utils.ScreenUtil

class HomeFunUnLoggedAdapter(
        curUnLoggedContext: Context,
        cunUnLoggedIsLight: Boolean,
        curUnLoggedList: List<HomeFunServiceActivity.HomeFunType>
) : HomeFunLoggedAdapter(curUnLoggedContext, cunUnLoggedIsLight, curUnLoggedList) {
    /**
     * The inherited ViewHolder looks up iv_icon, tv_name and v_shape, so this layout must contain
     * views with those ids.
     */
    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_home_fun_home_unlogged
    }

    class HomeFunItemDecoration(val funContext: Context, val list: List<HomeFunServiceActivity.HomeFunType>) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildLayoutPosition(view)
            var leftMargin = 2.0f
            var rightMargin = 2.0f
            // Positions 0 and list.size - 1 get 16 dp on their outer side, and every other edge
            // gets 2 dp.
            when (position) {
                0 -> {
                    leftMargin = 16f
                }
                list.size - 1 -> {
                    rightMargin = 16f
                }
            }
            outRect.left = ScreenUtil.dpToPx(funContext, leftMargin)
            outRect.right = ScreenUtil.dpToPx(funContext, rightMargin)
        }
    }
}
