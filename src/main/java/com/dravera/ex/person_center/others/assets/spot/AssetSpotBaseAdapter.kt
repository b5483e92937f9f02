/*
 * Binds asset rows (icon, code and full name) into one fixed item layout, while subclasses supply
 * their own view holder type. Text colors are resolved once per adapter from the light/dark flag,
 * and subclasses pass them into each ViewHolder, which applies them when it is created. Icons load
 * through a single Glide request manager with a shared circle-crop option.
 */
package com.dravera.ex.person_center.others.assets.spot

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

abstract class AssetSpotBaseAdapter<VH : AssetSpotBaseAdapter.ViewHolder>(
    assetSpotBaseContext: Context,
    assetSpotThemeIsLight: Boolean ,
    val list: List<NewAssetData>
)
    : BaseRecyclerViewAdapter<NewAssetData, VH>(assetSpotBaseContext, list, assetSpotThemeIsLight)
{

    /**
     * Resolved once at construction, so a theme change needs a new adapter to take effect.
     */
    val assetBaseTitleColor: Int = ContextCompat.getColor(assetSpotBaseContext, if (assetSpotThemeIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
    val assetBaseTipColor = ContextCompat.getColor(assetSpotBaseContext, if (assetSpotThemeIsLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color)

    /**
     * Glide ties these loads to the lifecycle of the context given here.
     */
    private var glideRequestManager: RequestManager = Glide.with(assetSpotBaseContext)
    private var requestOptions = RequestOptions.bitmapTransform(CircleCrop())

    /**
     * viewType is ignored, so every row uses the same layout.
     */
    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_select_search_base_deposit_withddraw
    }

    /**
     * Each view is nullable, and a view missing from the layout is skipped rather than causing a
     * failure.
     */
    override fun setItemData(holder: VH, data: NewAssetData, position: Int) {
        if (holder.ivLogo != null) {
            glideRequestManager.load(data.asset_icon).apply(requestOptions).into(holder.ivLogo)
        }

        holder.tvName?.text = data.asset_code

        holder.tvFullName?.text = data.asset_fullname

    }

    /**
     * findViewById returns null when an id is absent, hence the nullable fields.
     */
    open class ViewHolder(view: View, titleColor: Int, tipColor: Int) : BaseViewHolder(view) {

        val ivLogo: ImageView? = view.findViewById(R.id.iv_logo)
        val tvName: TextView? = view.findViewById(R.id.tv_name)
        val tvFullName: TextView? = view.findViewById(R.id.tv_name_full)

        /**
         * Colors are applied once per holder rather than on every bind.
         */
        init {
            tvName?.setTextColor(titleColor)
            tvFullName?.setTextColor(tipColor)
        }

    }

}
