/*
 * Binds coupon rows for a RecyclerView through the base adapter's layout, holder and bind hooks.
 * Each bind recomputes every view's text, color, image, visibility and click listener from the
 * coupon's validity, jump_type, rules, details and the current theme, so recycled rows carry
 * nothing over. Taps on the rule strip, the trade button and the left area go to CouponsListener
 * with the matching data. Each holder owns a list that a nested CouponInfoAdapter reads; every
 * bind refills that list in place and then notifies the nested adapter.
 */
package com.dravera.ex.index.coupons

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.view.bic.LineView
import com.valdanix.meet.util.ShapeUtil

class CouponsAdapter(

    private val couponsContext: Context,
    private val couponsThemeIsLight: Boolean,
    val list: MutableList<CouponData>,
    val couponListener: CouponsListener

) : BaseRecyclerViewAdapter<CouponData, CouponsAdapter.ViewHolder>
    (couponsContext, list, couponsThemeIsLight) {

    /**
     * Every view type uses the same row layout; viewType is ignored.
     */
    override fun setItemLayout(viewType: Int): Int {

        return R.layout.item_coupons
    }

    /**
     * The context and theme flag are passed so the holder can build its nested info adapter once,
     * when it is created.
     */
    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {

        return ViewHolder(view, couponsContext, couponsThemeIsLight)
    }

    /**
     * Every branch either sets or clears each view's state and listener, because a recycled holder
     * still holds the previous coupon's values.
     */
    override fun setItemData(holder: ViewHolder, data: CouponData, position: Int) {

        val currentRuleList = data.getCurrentRuleList()
        // Only the first rule group is summarized in the row, but the whole rule list is handed to
        // onRuleClick.
        val ruleContent = getFirstRuleContent(currentRuleList)
        if (!TextUtils.isEmpty(ruleContent)) {

            holder.llRule?.visibility = View.VISIBLE
            holder.lineView?.visibility = View.VISIBLE
            holder.tvRule?.text = ruleContent
            holder.llRule?.setOnClickListener {

                couponListener.onRuleClick(currentRuleList)
            }
        } else {

            holder.llRule?.visibility = View.GONE
            holder.lineView?.visibility = View.GONE
            // Removing the listener as well as hiding the strip keeps a recycled row from
            // reporting the previous coupon's rules.
            holder.llRule?.setOnClickListener(null)
        }

        holder.tvTrade?.text = data.button_name
        val tradeTextColorRes: Int
        val rightBgRes: Int
        val tradeColorRes: Int
        val tradeButtonTextRes: Int
        val onClickListener: View.OnClickListener?
        val expTimeColor: Int
        // Valid coupons use normal title and expiry colors and the regular right background.
        // Invalid ones get grey text, a theme-specific unavailable background and a disabled,
        // untappable button.
        if (data.valid) {

            tradeTextColorRes =
                if (getCurThemeIsLight()) R.color.bic_text_color_light else R.color.bic_text_color_dark
            expTimeColor = if (getCurThemeIsLight()) {
                R.color.bic_deep_grey_color
            } else {
                R.color.bic_light_grey_color
            }
            rightBgRes = R.mipmap.bg_coupon_item_right
            val jumpType = data.jump_type
            // A valid coupon with a null jump_type keeps the valid colors and background but gets
            // the disabled button colors and no listener, so its button looks and behaves like an
            // expired one.
            if (jumpType != null) {

                tradeColorRes = R.color.bic_bg_color_light
                tradeButtonTextRes = R.color.bic_text_color_light
                // The lambda captures the local non-null jumpType, so onTradeClick never receives
                // null.
                onClickListener = View.OnClickListener {

                    couponListener.onTradeClick(data, jumpType)
                }
            } else {

                tradeColorRes = R.color.bic_btn_disable_bg_color_light
                tradeButtonTextRes = R.color.bic_light_grey_color
                onClickListener = null
            }
        } else {

            tradeTextColorRes = if (getCurThemeIsLight()) {
                R.color.bic_light_grey_color
            } else {
                R.color.bic_deep_grey_color
            }
            // On expired coupons the expiry date takes the same grey as the title.
            expTimeColor = tradeTextColorRes
            rightBgRes = if (getCurThemeIsLight()) {
                R.mipmap.bg_coupon_item_unavailable_right_light
            } else {
                R.mipmap.bg_coupon_item_unavailable_right_dark
            }
            tradeColorRes = R.color.bic_btn_disable_bg_color_light
            tradeButtonTextRes = R.color.bic_light_grey_color
            onClickListener = null
        }

        holder.tvTrade?.setTextColor(
            ContextCompat.getColor(
                couponsContext,
                tradeButtonTextRes
            )
        )
        // Passing null removes any listener left from an earlier bind.
        holder.tvTrade?.setOnClickListener(onClickListener)

        ShapeUtil.getInstance().setViewHalfRadioDrawable2(
            couponsContext,
            holder.tvTrade,
            ContextCompat.getColor(
                couponsContext,
                tradeColorRes
            ), null
        )

        holder.tvExpTime?.text = data.getExpTimeStr(
            couponsContext
        )
        holder.tvAmount?.text = data.bonus
        holder.tvUnit?.text = data.currency
        holder.tvTitle?.text = data.type
        // When title is empty, the text is cleared and the view hidden, so an old title cannot
        // remain on a reused row.
        if (!TextUtils.isEmpty(data.title)) {

            holder.tvRightTitle?.text = data.title
            holder.tvRightTitle?.visibility = View.VISIBLE
        } else {

            holder.tvRightTitle?.text = ""
            holder.tvRightTitle?.visibility = View.GONE
        }

        holder.tvTitle?.setTextColor(
            ContextCompat.getColor(
                couponsContext,
                tradeTextColorRes
            )
        )

        val expTimeColorInt = ContextCompat.getColor(
            couponsContext,
            expTimeColor
        )
        holder.tvExpTime?.setTextColor(expTimeColorInt)

        // The rule text color depends only on the theme, not on whether the coupon is valid.
        holder.tvRule?.setTextColor(
            ContextCompat.getColor(
                couponsContext,
                if (getCurThemeIsLight()) {
                    R.color.bic_light_grey_color
                } else {
                    R.color.bic_deep_grey_color
                }
            )
        )

        // The listener is cleared first and is set again only when details is non-null and
        // non-empty.
        holder.vLeftClick?.setOnClickListener(null)
        val details = data.details
        if (details != null && details.isNotEmpty()) {

            holder.vLeftClick?.setOnClickListener {

                couponListener.onItemClick(data, details)
            }
        }

        holder.ivLeftBg?.setImageResource(
            if (getCurThemeIsLight()) {
                R.mipmap.bg_coupon_item_left_light
            } else {
                R.mipmap.bg_coupon_item_left_dark
            }
        )

        holder.ivRightBg?.setImageResource(rightBgRes)
        holder.lineView?.setColor(
            ContextCompat.getColor(
                couponsContext,
                if (getCurThemeIsLight()) {
                    R.color.bic_btn_disable_bg_color_light
                } else {
                    R.color.bic_btn_disable_bg_color_dark
                }
            )
        )

        holder.ivRuleArrowDown?.setImageResource(
            if (getCurThemeIsLight()) {
                R.mipmap.icon_arrow_down_01_light
            } else {
                R.mipmap.icon_arrow_down_01_dark
            }
        )

        // The list is mutated rather than replaced because the nested adapter holds this same
        // instance. An item with name "A" and value "5" becomes "A: 5", paired with the expiry
        // color. When items is null, the list stays empty.
        holder.couponInfoList.clear()
        val items = data.items
        if (items != null) {

            holder.couponInfoList.addAll(items.map {

                return@map Pair("${it.name}: ${it.value}", expTimeColorInt)
            })
        }
        holder.rvCouponInfo?.adapter?.notifyDataSetChanged()
    }

    /**
     * Joins the non-empty content of each rule in the first group with no separator: contents "a",
     * "", "b" give "ab". Returns "" when there are no groups or every content is empty.
     */
    private fun getFirstRuleContent(currentRuleList: MutableList<MutableList<CouponData.RuleData>>): String {
        if (currentRuleList.isNotEmpty()) {

            val firstRule = currentRuleList[0]
            val tempContent = StringBuffer()
            for (eachRule in firstRule) {

                if (!TextUtils.isEmpty(eachRule.content)) {

                    tempContent.append(eachRule.content)
                }
            }

            val ruleContent = tempContent.toString()
            if (!TextUtils.isEmpty(ruleContent)) {
                return ruleContent
            }
        }

        return ""
    }

    /**
     * The view lookups can return null, so binding goes through safe calls and tolerates a layout
     * that lacks a view.
     */
    class ViewHolder(

        view: View,
        holderContext: Context,
        themeIsLight: Boolean

    ) : BaseViewHolder(view) {

        val tvTitle: TextView? = view.findViewById(R.id.tv_title)
        val llRule: LinearLayout? = view.findViewById(R.id.ll_rule)
        val tvRule: TextView? = view.findViewById(R.id.tv_des_flag)
        val lineView: LineView? = view.findViewById(R.id.l_view)
        val tvAmount: TextView? = view.findViewById(R.id.tv_amount)
        val tvUnit: TextView? = view.findViewById(R.id.tv_amount_unit)
        val tvTrade: TextView? = view.findViewById(R.id.tv_trade)
        val tvExpTime: TextView? = view.findViewById(R.id.tv_exp_time_flag)

        val ivRightBg: ImageView? = view.findViewById(R.id.iv_bg_right)
        val ivLeftBg: ImageView? = view.findViewById(R.id.iv_bg_left)
        val vLeftClick: View? = view.findViewById(R.id.v_left_click)
        val ivRuleArrowDown: ImageView? = view.findViewById(R.id.iv_arrow_down_rule)
        val rvCouponInfo: RecyclerView? = view.findViewById(R.id.rv_coupon_info)
        val tvRightTitle: TextView? = view.findViewById(R.id.tv_right_title)
        /**
         * This is the same list handed to CouponInfoAdapter in init; setItemData refills it on
         * each bind.
         */
        val couponInfoList = mutableListOf<Pair<String, Int>>()

        init {

            rvCouponInfo?.also {

                it.adapter = CouponInfoAdapter(
                    holderContext,
                    couponInfoList,
                    themeIsLight
                )
            }
            // The nested list scrolls vertically and is not reversed.
            rvCouponInfo?.layoutManager = LinearLayoutManager(holderContext, LinearLayoutManager.VERTICAL, false)
        }
    }

    interface CouponsListener {

        fun onRuleClick(rules: MutableList<MutableList<CouponData.RuleData>>)
        /**
         * jumpType is passed through untyped, exactly as it was taken from the coupon.
         */
        fun onTradeClick(couponData: CouponData, jumpType: Any)
        fun onItemClick(data: CouponData, detailList: MutableList<CouponInfoData>)
    }
}
