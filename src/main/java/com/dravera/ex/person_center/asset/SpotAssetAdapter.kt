/*
 * Binds a generic list of items into rows of one layout, leaving subclasses to pull the icon URL,
 * names, amount, value and an optional earn offer out of each item. setItemData fills each
 * MyViewHolder in turn. It loads the icon through one shared Glide manager with circle cropping
 * and colours the divider and texts from curThemeIsLight. It then either shows an earn banner
 * whose click goes to baseSpotListener or hides that banner. changeAdapterTheme rebinds every row
 * so the colours follow the new theme, and because every view lookup is nullable, a layout lacking
 * an id just skips that field.
 */
package com.dravera.ex.person_center.asset

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.index.earn.EarningsData
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

abstract class SpotAssetAdapter<B>(val baseSpotAssetContext: Context,
                                   baseSpotList: List<B>, assetAdapterIsLight: Boolean,
                                   var baseSpotListener: BaseSpotListener?)
    : BaseRecyclerViewAdapter<B, SpotAssetAdapter.MyViewHolder>(baseSpotAssetContext, baseSpotList, assetAdapterIsLight, null) {

    /**
     * One Glide manager bound to the adapter's context serves all rows, and the circle-crop
     * options are built once and reused for every load.
     */
    private val glideRequestManager: RequestManager = Glide.with(baseSpotAssetContext)
    private val requestOptions = RequestOptions.bitmapTransform(CircleCrop())

    /**
     * Colours are resolved once at construction; setItemData picks the light or dark value of each
     * pair on every bind from curThemeIsLight.
     */
    private var textLightColor: Int = ContextCompat.getColor(baseSpotAssetContext, R.color.bic_text_color_light)
    private var textDarkColor: Int = ContextCompat.getColor(baseSpotAssetContext, R.color.bic_text_color_dark)
    private var lineLightColor: Int = ContextCompat.getColor(baseSpotAssetContext, R.color.bic_new_input_bg_color_light)
    private var lineDarkColor: Int = ContextCompat.getColor(baseSpotAssetContext, R.color.bic_new_input_bg_color_dark)

    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        // A full refresh is needed because colours are applied only in setItemData, so rows
        // already bound would otherwise keep the old theme.
        notifyDataSetChanged()
    }

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_fund_spot
    }

    abstract fun getItemIconUrl(data: B): String
    abstract fun getCoinName(data: B): String
    abstract fun getCoinFullName(data: B): String
    /**
     * Returns a View visibility constant; the default shows the arrow on every row.
     */
    open fun getArrowIconVis(data: B): Int{
        return View.VISIBLE
    }
    /**
     * Returning null makes setItemData hide the earn banner and clear its click listener for that
     * row.
     */
    abstract fun getEarnClick(data: B): EarningsData.EarningItem?
    abstract fun getAmount(data: B): String
    abstract fun getValue(data: B): String

    override fun setItemData(holder: MyViewHolder, data: B, position: Int) {
        val itemIconUrl: String = getItemIconUrl(data)
        // An empty URL starts no load, and the ImageView is left as it is.
        if(itemIconUrl.isNotEmpty()){
            holder.ivIcon?.let { glideRequestManager.load(itemIconUrl).apply(requestOptions).into(it) }
        }
        holder.vLine?.setBackgroundColor(if (curThemeIsLight) lineLightColor else lineDarkColor)
        holder.tvName?.text = getCoinName(data)
        holder.tvFullName?.text = getCoinFullName(data)
        holder.ivArrow?.visibility = getArrowIconVis(data)
        getEarnClick(data)?.let { earnItem ->
            holder.llEarnInfo?.visibility = View.VISIBLE
            holder.vEarnAd?.visibility = View.VISIBLE
            // The rate is scaled by 100 before formatting, so a rate of 0.05 is shown as 5
            // followed by a percent sign, with rounding left to StringUtil.preStatics.
            val percent = StringUtil.getInstance().preStatics(earnItem.rate * 100, 2, true) + "%"
            holder.tvEarn?.text = StringUtil.getInstance()
                    .plus(baseSpotAssetContext.getString(R.string.key_earn_savings), " ", percent)
            // The listener field is read when the click happens, so assigning a new
            // baseSpotListener also affects rows that are already bound.
            holder.vEarnAd?.setOnClickListener {
                baseSpotListener?.toEarnPage(earnItem)
            }
            ShapeUtil.getInstance().setFillViewRadio(baseSpotAssetContext, holder.llEarnInfo, null,
                    R.color.earn_ad_border_color, ScreenUtil.dip2px(baseSpotAssetContext, 2f))
        } ?: let {
            holder.llEarnInfo?.visibility = View.GONE
            holder.vEarnAd?.visibility = View.GONE
            holder.vEarnAd?.setOnClickListener(null)
        }
        holder.tvTotalQuantity?.text = getAmount(data)
        holder.tvTotalValue?.text = getValue(data)
        // Only the name and the quantity take the theme colour here; the full name and the value
        // keep the colours from the layout.
        TextViewUtil.getInstance().setTextColor2(if (curThemeIsLight)
            textLightColor else textDarkColor, holder.tvName, holder.tvTotalQuantity)
    }

    override fun onSetViewHolder(view: View, viewType: Int): MyViewHolder {
        return MyViewHolder(view)
    }

    class MyViewHolder(view: View) : BaseViewHolder(view) {
        val ivIcon: ImageView? = view.findViewById(R.id.iv_icon)
        val tvName: TextView? = view.findViewById(R.id.tv_name)
        val tvTotalQuantity: TextView? = view.findViewById(R.id.tv_total_quantity)
        val tvTotalValue: TextView? = view.findViewById(R.id.tv_total_value)
        val tvFullName: TextView? = view.findViewById(R.id.tv_full_name)
        val tvEarn: TextView? = view.findViewById(R.id.tv_earn_savings)
        val llEarnInfo: LinearLayout? = view.findViewById(R.id.ll_earn_info)
        val vLine: View? = view.findViewById(R.id.v_item_line)
        val ivArrow: ImageView? = view.findViewById(R.id.iv_into)
        val vEarnAd: View? = view.findViewById(R.id.v_earn_ad)
    }

    interface BaseSpotListener {
        fun toEarnPage(earn: EarningsData.EarningItem)
    }
}
