/*
 * Shows newly listed coins as rows with a round logo, the base asset name, the quote asset and the
 * time trading was allowed. The text color is kept in a field that starts from the constructor's
 * theme flag and is recomputed on each theme change before all rows are rebound. Logos load
 * through one Glide request manager tied to the adapter's context, with a shared circle-crop
 * option.
 */
package com.dravera.ex.index

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.tools.utils.IntroMap
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import java.util.Date

class HomeNewAdapter(
    private val homeNewContext: Context,
    homeNewList: MutableList<HomeCoin>,
    homeNewThemeIsLight: Boolean
) : BaseRecyclerViewAdapter<HomeCoin, HomeNewAdapter.ViewHolder>(
    homeNewContext, homeNewList, homeNewThemeIsLight
) {
    var textColor = ContextCompat.getColor(
        homeNewContext,
        if (homeNewThemeIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
    )

    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        // textColor must be updated before notifyDataSetChanged, because the rebinding pass reads
        // it in setItemData.
        textColor = ContextCompat.getColor(
            homeNewContext,
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        notifyDataSetChanged()
    }

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_home_new
    }

    /**
     * Both are created once with the adapter and reused for every row rather than rebuilt on each
     * bind.
     */
    private val requestManager: RequestManager = Glide.with(homeNewContext)
    private val requestOptions: RequestOptions = RequestOptions.bitmapTransform(CircleCrop())
    override fun setItemData(holder: ViewHolder, data: HomeCoin, position: Int) {
        requestManager
            .load(IntroMap.getIconUrlByName(data.base_asset))
            .apply(requestOptions)
            .into(holder.ivLogo)
        holder.tvName.text = data.base_asset
        holder.tvQuote.text = StringUtil.getInstance().plus("/", data.quote_asset)
        // allowdeal_at is treated as seconds and widened to Long before multiplying, so the
        // product is computed in Long. A value of 60 becomes 60000 ms, one minute after the epoch.
        holder.tvTime.text =
            DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhm01)
                .format(Date(data.allowdeal_at.toLong() * 1000))
        // Only the name and the time take the theme color; the quote text keeps the color set in
        // its layout.
        TextViewUtil.getInstance().setTextColor2(textColor, holder.tvName, holder.tvTime)
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val ivLogo: ImageView = view.findViewById(R.id.iv_logo)
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val tvQuote: TextView = view.findViewById(R.id.tv_quote)
        val tvTime: TextView = view.findViewById(R.id.tv_time)
    }
}
