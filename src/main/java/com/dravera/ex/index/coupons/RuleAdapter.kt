/*
 * Renders coupon rule rows, each one line of text joined from several rule fragments, with a dot
 * beside it. Fragments that carry an href become colored clickable spans. Their clicks go to the
 * RuleClickListener the caller supplies.
 */
package com.dravera.ex.index.coupons

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.data.OpenAppData
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

class RuleAdapter(private val ruleContext: Context, ruleList: List<List<CouponData.RuleData>>,
                  ruleThemeIsLight: Boolean, val rule: RuleClickListener) :
        BaseRecyclerViewAdapter<List<CouponData.RuleData>, RuleAdapter.ViewHolder>(ruleContext,ruleList,ruleThemeIsLight) {
    override fun setItemLayout(viewType: Int) = R.layout.item_coupons_rule

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun setItemData(holder: ViewHolder, data: List<CouponData.RuleData>, position: Int) {
        setItemRuleText(ruleContext,data,holder.tvShow)
        // The dot is filled with the same deep grey whatever theme flag was passed to the
        // constructor.
        ShapeUtil.getInstance().setFillViewHalfRadio(ruleContext, holder.vDot, R.color.bic_deep_grey_color)
    }

    /**
     * Fragments with null or empty content are skipped, and fragments without an href stay plain
     * text. For fragments "Read " and "terms" (with href) the text becomes "Read terms", and only
     * "terms" gets the link color and click.
     */
    private fun setItemRuleText(context: Context,data: List<CouponData.RuleData>,tvShow:TextView){
        val buffer = StringBuffer()
        val list = ArrayList<BlueTextFlag>()
        data.forEach {
            if (!TextUtils.isEmpty(it.content)) {
                buffer.append(it.content!!)
                val openData = it.href
                if (openData != null) {
                    list.add(
                        BlueTextFlag(
                            it.content,
                            ContextCompat.getColor(context, R.color.bic_color),
                            object : BlueTextUtil.OnBlueTextClickListener {
                                override fun onClick() {
                                    rule.ruleJump(openData)
                                }
                            })
                    )
                }
            }
            // Runs after every fragment with the text joined so far, so the last run leaves the
            // full text and all link flags on the view.
            BlueTextUtil.getInstance().setTextViewColors(tvShow, list, buffer.toString())
        }

    }

    interface RuleClickListener {
        fun ruleJump(openData: OpenAppData)
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val tvShow = view.findViewById<TextView>(R.id.tv_item_rule)

        val vDot = view.findViewById<View>(R.id.v_dot)

    }
}
