/*
 * Shows a list of strings as rows in a recycler list. One text color is chosen when the adapter is
 * built and is applied to each row's name view as its holder is created. The flag tip selects a
 * color that depends on the theme. Otherwise a fixed color is used.
 */
package com.dravera.ex.person.security.manage.confirm.base

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder

class TipAdapter(context: Context, listData: List<String>,tip:Boolean,tipThemeIsLight:Boolean) :
    BaseRecyclerViewAdapter<String, TipAdapter.ViewHolder>(context, listData, tipThemeIsLight) {

    /**
     * Computed once, so it stays fixed for this adapter. For example, tip=true with a light theme
     * gives the light text color, while tip=false ignores the theme.
     */
    private val tipTextColor = ContextCompat.getColor(App.getContext(),if (tip){
        if (tipThemeIsLight ) R.color.bic_text_color_light else R.color.bic_text_color_dark
    }else R.color.bic_color
    )

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_manage_account_confirm
    }

    override fun setItemData(holder: ViewHolder, data: String, position: Int) {
        holder.tvName.text = data
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view,tipTextColor)
    }

    class ViewHolder(view: View,tipTextColor:Int) : BaseViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_name)

        init {
            tvName.setTextColor(tipTextColor)
        }
    }
}
