/*
 * Binds a list of ReasonData rows, each a reason string with a checkbox, into a recycler list. The
 * init block resolves colors and the corner radius once. setItemData then restyles each row from
 * the item's select flag and the theme. Selected rows get the accent stroke, accent text and the
 * checked icon. Unselected rows get a theme-dependent grey and icon. The adapter only reads select
 * and never changes it.
 */
package com.dravera.ex.person.security.manage.reason

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

class ReasonAdapter(
    context: Context,
    listData: MutableList<ReasonData>,
    reasonThemeIsLight: Boolean
) : BaseRecyclerViewAdapter<ReasonData, ReasonAdapter.ViewHolder>(context, listData, reasonThemeIsLight) {
    private val selectTextColor: Int
    /**
     * Deep grey on a light theme and light grey on a dark one, fixed by the constructor flag
     * rather than read again at bind time.
     */
    private val unSelectTextColor: Int
    private val radio: Float

    init {
        selectTextColor = ContextCompat.getColor(App.getContext(), R.color.bic_color)
        unSelectTextColor = ContextCompat.getColor(
            App.getContext(),
            if (reasonThemeIsLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
        )
        // Converts 8 dp to pixels once, so every bind reuses the same corner radius.
        radio = ScreenUtil.dip2px(App.getContext(), 8f).toFloat();
    }

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_manage_account_reason
    }

    override fun setItemData(holder: ViewHolder, data: ReasonData, position: Int) {
        data.let {
            // Theme-dependent fill; the second color is the accent only when the row is selected
            // and null otherwise.
            holder.llParent.setBackground(
                ShapeUtil.getInstance().getFillViewRadio(
                    App.getContext(),
                    if (curThemeIsLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark,
                    if (data.select) R.color.bic_color else null,
                    radio
                )
            )
            // Every styled property is set on both branches, so a recycled holder never keeps a
            // previous row's selected look.
            holder.tvReason.setTextColor(if (data.select) selectTextColor else unSelectTextColor)
            holder.tvReason.text = data.reasonStr
            // The selected icon ignores the theme; an unselected row picks its icon from
            // curThemeIsLight.
            holder.ivCheck.setImageResource(
                if (data.select) R.mipmap.icon_checkbox_round_select else if (curThemeIsLight) R.mipmap.icon_checkbox_round_normal_light
                else R.mipmap.icon_checkbox_round_normal_dark
            )
        }
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        var llParent: LinearLayout = view.findViewById<LinearLayout>(R.id.ll_parent)
        var tvReason: TextView = view.findViewById<TextView>(R.id.tv_reason)
        var ivCheck: ImageView = view.findViewById<ImageView>(R.id.iv_check)
    }
}
