/*
 * Shows a home function list that mixes group titles and function entries in one RecyclerView.
 * Each HomeFunData wraps a value: a String makes a group title row, and anything else makes a
 * child row, which is filled only when the value is a HomeFunServiceActivity.HomeFunType.
 * getItemViewType picks the type, setItemLayout and onSetViewHolder build the matching layout and
 * holder, and setItemData casts the holder back according to that type.
 */
package com.dravera.ex.index

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.index.home.service.HomeFunServiceActivity

class HomeFunAdapter(
        context: Context, val listData: List<HomeFunData>,
        homeFunThemeIsLight: Boolean
) : BaseRecyclerViewAdapter<HomeFunAdapter.HomeFunData, BaseViewHolder>(
        context, listData,
        homeFunThemeIsLight
) {
    /**
     * These are public so that HomeFunItemDecoration can compare row types against them.
     */
    val GROUP_ITEM_TYPE = 301
    val CHILD_ITEM_TYPE = 302
    /**
     * The color is read once from the app-wide light flag when the adapter is built and is applied
     * in each holder's init. The icons, by contrast, check the flag on every bind.
     */
    private val  titleColor = ContextCompat.getColor(App.getContext(),  if (App.getApp().getIsLight()) R.color.bic_text_color_light else R.color.bic_text_color_dark)
    override fun getItemViewType(position: Int): Int {
        // Example: data "Trade" gives 301, while a HomeFunType or null gives 302.
        return if (listData[position].data is String) GROUP_ITEM_TYPE else CHILD_ITEM_TYPE
    }

    override fun setItemData(holder: BaseViewHolder, item: HomeFunData, position: Int) {
        val isLight = App.getApp().getIsLight()
        if (holder.itemViewType == GROUP_ITEM_TYPE) {
            val viewHolder = holder as GroupViewHolder
            viewHolder.tvTitleName.text = item.data as String
        } else {
            val viewHolder = holder as ViewHolder
            val data = item.data
            // Child rows with any other data leave their views as they were.
            if (data != null && data is HomeFunServiceActivity.HomeFunType) {
                viewHolder.tvName.text = data.getShowStr(mContext)
                viewHolder.ivIcon.setImageResource(if (isLight) data.iconResLight else data.iconResDark)
            }
        }
    }

    override fun setItemLayout(viewType: Int): Int {
        return when (viewType) {
            GROUP_ITEM_TYPE -> R.layout.item_home_fun_title
            CHILD_ITEM_TYPE -> R.layout.item_home_fun
            else -> -1
        }
    }

    override fun onSetViewHolder(view: View, viewType: Int): BaseViewHolder {
        return when (viewType) {
            GROUP_ITEM_TYPE -> GroupViewHolder(view,titleColor)
            CHILD_ITEM_TYPE -> ViewHolder(view,titleColor)
            else -> null!!
        }
    }

    data class HomeFunData(val data: Any?)

    open class ViewHolder(view: View ,titleColor:Int) : BaseViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val ivIcon: ImageView = view.findViewById(R.id.iv_icon)
        init {
            tvName.setTextColor(titleColor)
        }
    }

    open class GroupViewHolder(view: View ,titleColor:Int) : BaseViewHolder(view) {
        val tvTitleName: TextView = view.findViewById(R.id.tv_title_name)
        init {
            tvTitleName.setTextColor(titleColor)
        }
    }
}
