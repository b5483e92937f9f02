/*
 * Binds EarningItem entries to the pages of a banner carousel. Each page shows a logo, asset name,
 * activity type, flag badge, term, rate and an "n/size" page counter. A themed background drawable
 * and text color are worked out once in the adapter and passed to each holder when it is created.
 * Subscribe taps go to an optional OnBannerListener that the host sets through
 * setOnBannerListener. The click lambda reads that field when the tap happens, so a listener set
 * after binding still receives taps, and taps do nothing while none is set.
 */
package com.dravera.ex.index.earn.home

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.index.earn.EarnType
import com.dravera.ex.index.earn.EarningsData.EarnFlagIcon
import com.dravera.ex.index.earn.EarningsData.EarningItem
import com.dravera.ex.tools.utils.BgColorUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import com.youth.banner.adapter.BannerAdapter

class PopularAdapter(
    val popularContext: Context,
    val isLight: Boolean,
    val list: MutableList<EarningItem>,
) : BannerAdapter<EarningItem, PopularAdapter.BannerViewHolder>(list) {

    /**
     * A fill with a 6dp corner radius in the theme's search background color. This single Drawable
     * instance becomes the background of every page.
     */
    val bgDrawable: Drawable? =
        ShapeUtil.getInstance().getFillViewRadio(
            popularContext,
            if (isLight) R.color.home_search_bg_color_light
            else R.color.home_search_bg_color_dark,
            ScreenUtil.dip2px(popularContext, 6F)
        )
    val textColor: Int = ContextCompat.getColor(
        popularContext,
        if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
    )
    private val requestOptions: RequestOptions = RequestOptions.bitmapTransform(CircleCrop())

    val glide: RequestManager = Glide.with(popularContext)

    private var bannerListener: OnBannerListener? = null

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        // The view is inflated without a parent, so the root's XML layout params are dropped; -1
        // (MATCH_PARENT) in both dimensions is set instead, which makes each page fill the banner.
        val view = LayoutInflater.from(popularContext).inflate(R.layout.item_earn_popular, null)
        view.layoutParams = ViewGroup.LayoutParams(-1, -1)
        return BannerViewHolder(popularContext, view, bgDrawable, textColor)
    }

    override fun onBindView(
        holder: BannerViewHolder,
        data: EarningItem,
        position: Int,
        size: Int
    ) {
        glide.load(data.icon).apply(requestOptions).into(holder.ivLogo)
        holder.tvName.text = data.asset
        // Falls back to "--" when the item has no activity type.
        holder.tvType.text = data.activity_type?.getShowName(popularContext) ?: "--"
        holder.tvEarnType.text = data.flag_name.getShowName(popularContext)
        // The flag badge shows only for a non-null, non-normal flag; otherwise it is GONE, so a
        // recycled page does not keep an old badge.
        if (data.flag_icon != null && data.flag_icon != EarnFlagIcon.normal) {
            holder.ivFlagType.visibility = View.VISIBLE
            holder.ivFlagType.setImageResource(data.flag_icon.showRes)
        } else {
            holder.ivFlagType.visibility = View.GONE
        }
        // Flexible items show the Flexible type name. Other items show the amount and a unit: a
        // term_amount of 1 uses key_common_day_day, and 7 uses key_earn_days.
        holder.tvTerm.text =
            if (data.type == EarnType.Flexible) EarnType.Flexible.getEarnTypeName(popularContext)
            else StringUtil.getInstance().plus(
                data.term_amount.toString(),
                " ",
                popularContext.getString(if (data.term_amount < 2) R.string.key_common_day_day else R.string.key_earn_days)
            )
        // The rate is treated as a fraction: 0.05 becomes 5 before preStatics(…, 3) formats it and
        // "%" is appended.
        holder.tvApr.text =
            StringUtil.getInstance()
                .plus(StringUtil.getInstance().preStatics(data.rate * 100, 3), "%")
        // Positions start at 0, so with four items the third page reads "3" and "/4".
        holder.tvCurIndicator.text = (position + 1).toString()
        holder.tvTotalIndicator.text = "/${list.size}"
        // bannerListener is read when the tap happens, not when the page is bound.
        holder.tvSubscribe.setOnClickListener {
            bannerListener?.onSubscribe(data)
        }
    }

    fun setOnBannerListener(listener: OnBannerListener) {
        bannerListener = listener
    }

    /**
     * Text colors, subscribe button styling and the shared background are applied once when the
     * holder is created, not on each bind.
     */
    class BannerViewHolder(
        context: Context,
        view: View,
        parentDrawable: Drawable?,
        textColor: Int
    ) :
        BaseViewHolder(view) {

        val ivLogo: ImageView = view.findViewById(R.id.iv_earn_ico)
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val tvType: TextView = view.findViewById(R.id.tv_type)
        val tvEarnType: TextView = view.findViewById(R.id.tv_earnings_type)
        val tvApr: TextView = view.findViewById(R.id.tv_apr)
        val ivFlagType: ImageView = view.findViewById(R.id.iv_earn_flag)
        val tvTerm: TextView = view.findViewById(R.id.tv_term)
        val tvCurIndicator: TextView = view.findViewById(R.id.tv_cur_indicators)
        val tvTotalIndicator: TextView = view.findViewById(R.id.tv_total_indicators)
        private val clParent: ConstraintLayout = view.findViewById(R.id.cl_popular_parent)
        val tvSubscribe: TextView = view.findViewById(R.id.tv_subscribe)

        init {
            TextViewUtil.getInstance().setTextColor2(textColor, tvName, tvType, tvApr, tvTerm)
            BgColorUtil.INSTANCE_2.updateMainColorSubmitBtnUI2(context, tvSubscribe)
            clParent.background = parentDrawable
        }

    }

    /**
     * Receives the EarningItem of the page whose subscribe button was tapped.
     */
    interface OnBannerListener {

        fun onSubscribe(data: EarningItem)

    }

}
