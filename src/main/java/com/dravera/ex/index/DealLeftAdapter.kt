/*
 * Binds market rows of a left-side deal list, whose items are any IMarketData, into the
 * item_left_spot layout. setItemData fills each reused ViewHolder from one item: the favorite icon
 * as the listener directs, a spot or futures label chosen by the item's concrete type, and the
 * name, volume, price and change text. Text colors come from four colors resolved at construction.
 * getShowColor picks the neutral one from the base adapter's curThemeIsLight, and
 * changeAdapterTheme rebinds every row so that a theme switch takes effect.
 */
package com.dravera.ex.index

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.PriceChangeType
import com.dravera.ex.tools.bean.HomeCoin
import com.ice.work.lib.R
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

class DealLeftAdapter<T :IMarketData>(private val dealContext: Context,
                                      list: List<T>,
                                      dealLeftThemeIsLight: Boolean,
                                      private val clickListener: OnDealSelectListener<T>) :
        BaseRecyclerViewAdapter<T, DealLeftAdapter.ViewHolder>(dealContext, list, dealLeftThemeIsLight, clickListener) {
    /**
     * These are resolved once here; a theme switch does not resolve them again, it only changes
     * which of the two neutral colors getShowColor returns.
     */
    private var upColor: Int = ContextCompat.getColor(dealContext, R.color.ups_main)
    private var downColor: Int = ContextCompat.getColor(dealContext, R.color.downs_main)
    private var showLightColor: Int = ContextCompat.getColor(dealContext, com.dravera.ex.R.color.bic_black_color)
    private var showDarkColor: Int = ContextCompat.getColor(dealContext, com.dravera.ex.R.color.bic_white_color)
    /**
     * The base theme change runs first so that curThemeIsLight is already updated when
     * notifyDataSetChanged rebinds all rows with the new icons and colors.
     */
    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        notifyDataSetChanged()
    }

    override fun setItemLayout(viewType: Int): Int {
        return com.dravera.ex.R.layout.item_left_spot
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun setItemData(holder: ViewHolder, data: T, position: Int) {
        // The listener decides on each bind whether the favorite control is shown at all.
        if (clickListener.isShowFavorite()){
            holder.ivCoinFavorite?.visibility = View.VISIBLE
            // currentIsFavorite() is called inside the lambda, so a click reports the item's state
            // at click time, not at bind time.
            holder.ivCoinFavorite?.setOnClickListener { clickListener.onFavoriteClick(data.currentIsFavorite(),data) }
            // A favorited item gets the checked icon; otherwise it gets the unchecked icon that
            // matches the theme.
            holder.ivCoinFavorite?.setImageResource(
                    if (data.currentIsFavorite()) com.dravera.ex.R.mipmap.icon_checkbox7_checked
                    else if (curThemeIsLight) com.dravera.ex.R.mipmap.icon_checkbox7_normal_light
                    else com.dravera.ex.R.mipmap.icon_checkbox7_normal_dark
            )
        }else{
            // Holders are reused, so hiding the icon also clears any listener set by an earlier
            // bind.
            holder.ivCoinFavorite?.visibility = View.GONE
            holder.ivCoinFavorite?.setOnClickListener(null)
        }
        // Both labels are hidden first so that a reused row shows at most the one that fits the
        // current item; other IMarketData types show neither.
        holder.tvSpotSubjectName?.visibility = View.GONE
        holder.tvFuturesSubjectName?.visibility = View.GONE
        if (data is HomeCoin){
            holder.tvSpotSubjectName?.visibility = View.VISIBLE
            holder.tvSpotSubjectName?.text = data.marketSubjectName
        }else if (data is FuturesDataWrapper){
            holder.tvFuturesSubjectName?.visibility = View.VISIBLE
            // For the futures label, only its visibility and a filled background with a 2dp corner
            // radius are set here.
            ShapeUtil.getInstance().setFillViewRadio(
                    dealContext,
                    holder.tvFuturesSubjectName,
                    com.dravera.ex.R.color.bic_05_color,
                    ScreenUtil.dip2px(dealContext, 2f)
            )
        }
        holder.tvCoinVol?.text = data.marketVolStr()
        holder.tvCoinName?.text = data.marketName
        holder.tvCoinPrice?.text = data.selectCoinPriceStr()
        val changeType = data.changeType
        val showColor = getShowColor()
        // This local shadows the field of the same name. Example: Rise gives the up color, Fall
        // gives the down color, and NONE gives the neutral theme color, such as showLightColor in
        // a light theme.
        val upColor = when(changeType){
            PriceChangeType.Rise -> upColor
            PriceChangeType.Fall -> downColor
            PriceChangeType.NONE -> showColor
        }
        holder.tvIncrease?.apply {
            setTextColor(upColor)
        }
        //设置文本信息
        holder.tvIncrease?.text = data.changePercentStr
        // Name and price always use the neutral theme color, whatever the change direction.
        holder.tvCoinName?.setTextColor(showColor)
        holder.tvCoinPrice?.setTextColor(showColor)
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        var tvCoinName: TextView? = itemView.findViewById(com.dravera.ex.R.id.tv_coin_name)
        var ivCoinFavorite: ImageView? = itemView.findViewById(com.dravera.ex.R.id.iv_favorite_deal)
        var tvCoinVol: TextView? = itemView.findViewById(com.dravera.ex.R.id.tv_vol)
        var tvSpotSubjectName : TextView? = itemView.findViewById(com.dravera.ex.R.id.tv_spot_subject_name)
        var tvFuturesSubjectName: TextView? = itemView.findViewById(com.dravera.ex.R.id.tv_futures_subject_name)
        var tvCoinPrice: TextView? = itemView.findViewById(com.dravera.ex.R.id.tv_deal_price)
        var tvIncrease: TextView? = itemView.findViewById(com.dravera.ex.R.id.tv_increase)
    }

    private fun getShowColor():Int{
        return if (curThemeIsLight) showLightColor else showDarkColor
    }
    /**
     * The host supplies these callbacks; besides item clicks from the base listener, it handles
     * favorite taps and says whether favorites are shown.
     */
    interface OnDealSelectListener<B> :BaseRecyclerViewAdapter.OnItemClickListener<B>{
        fun onFavoriteClick(currentIsFavorite:Boolean,data:B)
        fun isShowFavorite():Boolean
    }
}
