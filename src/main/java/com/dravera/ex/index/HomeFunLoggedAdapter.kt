/*
 * Binds a list of HomeFunType entries into rows that show an icon, a label and a rounded
 * background, choosing the icon, text color and background color from the current theme flag. List
 * handling comes from BaseRecyclerViewAdapter; this class supplies only the layout, the view
 * holder and the per-row binding. A theme change rebinds every row, and each setItemData call
 * reads curThemeIsLight again. The nested HomeFunItemDecoration pads the first and last items more
 * than the inner ones.
 */
package com.dravera.ex.index

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.index.home.service.HomeFunServiceActivity
import com.dravera.ex.tools.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

open class HomeFunLoggedAdapter(
        funContext: Context,
        curFunLight: Boolean,
        val listData: List<HomeFunServiceActivity.HomeFunType>
) : BaseRecyclerViewAdapter<HomeFunServiceActivity.HomeFunType, HomeFunLoggedAdapter.ViewHolder>(funContext, listData, curFunLight) {
    /**
     * Both colors are resolved once here, so setItemData only picks between them and a theme
     * switch needs no new resource lookup.
     */
    val lightColor = ContextCompat.getColor(funContext, R.color.bic_text_color_light)
    val darkColor = ContextCompat.getColor(funContext, R.color.bic_text_color_dark)

    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        // Rebinding all rows is what applies the new theme, because icons, colors and backgrounds
        // are set only in setItemData.
        notifyDataSetChanged()
    }

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_home_fun_home_logged
    }

    override fun setItemData(holder: ViewHolder, item: HomeFunServiceActivity.HomeFunType, position: Int) {
        holder.tvName.text = item.getShowStr(mContext)
        holder.ivIcon.setImageResource(if (curThemeIsLight) item.iconResLight else item.iconResDark)
        holder.tvName.setTextColor(if (curThemeIsLight) lightColor else darkColor)
        ShapeUtil.getInstance().setFillViewHalfRadio(
                mContext,
                holder.vShape,
                if (curThemeIsLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
        )
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    class HomeFunItemDecoration(val funContext: Context, val list: List<HomeFunServiceActivity.HomeFunType>) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildLayoutPosition(view)
            var leftMargin = 2.0f
            var rightMargin = 2.0f
            // The first item gets 16 dp on the left, the last gets 16 dp on the right, and every
            // other edge gets 2 dp. With a one-item list, position 0 matches only the first
            // branch, so its right edge stays at 2 dp.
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

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_icon)
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val vShape: View = view.findViewById(R.id.v_shape)
    }
}
