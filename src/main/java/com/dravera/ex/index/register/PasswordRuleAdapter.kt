/*
 * Shows a list of password rules, each with a checkbox icon that is checked when the rule is met,
 * next to the rule text. The text color is chosen from the light or dark resource when the adapter
 * is built. Each new ViewHolder receives that color and applies it once in its init block.
 */
package com.dravera.ex.index.register

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder

class PasswordRuleAdapter(context: Context, mutableList: MutableList<PasswordRuleData>, light: Boolean) :
    BaseRecyclerViewAdapter<PasswordRuleAdapter.PasswordRuleData, PasswordRuleAdapter.ViewHolder>(context, mutableList, light) {

    /**
     * Reads from the application context rather than the constructor context, so the color
     * resource is resolved the same way whatever screen hosts the list.
     */
    private var color: Int = if (light) {
        ContextCompat.getColor(App.getContext(), R.color.bic_text_color_light)
    } else {
        ContextCompat.getColor(App.getContext(), R.color.bic_text_color_dark)
    }

    /**
     * Affects only holders created after this call, because the color is copied into each
     * ViewHolder in onSetViewHolder; holders that already exist keep the old text color.
     */
    fun setColor(color: Int) {
        this.color = color
    }

    fun getColor(): Int = color

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_register_password_rule
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view, color)
    }

    override fun setItemData(holder: ViewHolder, data: PasswordRuleData, position: Int) {
        // An item whose accord is true shows the checked icon, and false shows the normal one; the
        // icon is set on every bind, so recycled holders never keep a stale state.
        val img = if (data.accord) {
            R.mipmap.icon_checkbox5_checked
        } else {
            R.mipmap.icon_checkbox5_normal
        }
        holder.ivFlag.setImageResource(img)
        holder.tvRule.text = data.ruleStr
    }

    class ViewHolder(view: View, textColor: Int) : BaseViewHolder(view) {
        val ivFlag: ImageView = view.findViewById(R.id.iv_rule)
        val tvRule: TextView = view.findViewById(R.id.tv_rule)

        /**
         * The text color is set only when the holder is built, not on each bind.
         */
        init {
            tvRule.setTextColor(textColor)
        }
    }

    data class PasswordRuleData(var accord: Boolean, var ruleStr: String)
}
