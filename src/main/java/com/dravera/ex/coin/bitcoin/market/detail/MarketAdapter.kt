/*
 * Binds a list of IMarketData rows into item_market2 views. Each row gets its name, quote, volume,
 * price and fiat price text, plus a rounded background behind the change percentage chosen by
 * rise, fall or none. Backgrounds and text colors are built once when the adapter is created and
 * reused for every row. Choices that depend on the theme read the base adapter's curThemeIsLight
 * at bind time. changeAdapterTheme then rebinds all rows so a theme switch shows at once.
 */
package com.dravera.ex.coin.bitcoin.market.detail

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.data.CoinType
import com.dravera.ex.newfutures.PriceChangeType
import com.dravera.ex.tools.utils.ScreenUtil
import com.ice.work.lib.R
import com.valdanix.meet.util.ShapeUtil

class MarketAdapter(
    marketContext: Context,
    isLight: Boolean,
    listData: List<IMarketData>,
) : BaseRecyclerViewAdapter<IMarketData, MarketAdapter.ViewHolder>(marketContext, listData, isLight) {

    /**
     * Built once from the constructor context with a 6dp corner radius and reused for every bound
     * row rather than created per bind.
     */
    private var upDrawableBg: Drawable? = ShapeUtil.INSTANCE.getInstance().getFillViewRadio(marketContext, R.color.ups_main, ScreenUtil.dpToPx(marketContext, 6f))
    private var downDrawableBg: Drawable? = ShapeUtil.INSTANCE.getInstance().getFillViewRadio(marketContext, R.color.downs_main, ScreenUtil.dpToPx(marketContext, 6f))

    //涨跌为 NONE 时的背景图片
    private var defaultDrawableLightBg: Drawable? = ShapeUtil.INSTANCE.getInstance().getFillViewRadio(marketContext, com.dravera.ex.R.color.bic_light_grey_color, ScreenUtil.dpToPx(marketContext, 6f))
    private var defaultDrawableDarkBg: Drawable? = ShapeUtil.INSTANCE.getInstance().getFillViewRadio(marketContext, com.dravera.ex.R.color.bic_btn_disable_bg_color_dark, ScreenUtil.dpToPx(marketContext, 6f))

    //default Text Color
    private var lightTextColor: Int? = ContextCompat.getColor(marketContext, com.dravera.ex.R.color.bic_text_color_light)
    private var darkTextColor: Int? = ContextCompat.getColor(marketContext, com.dravera.ex.R.color.bic_text_color_dark)

    override fun setItemLayout(viewType: Int): Int {
        return com.dravera.ex.R.layout.item_market2
    }

    /**
     * Sets every field on every bind, so a recycled holder never keeps the previous row's text,
     * background or badge state.
     */
    override fun setItemData(holder: ViewHolder, data: IMarketData, position: Int) {
        holder.tvPercent?.text = data.changePercentStr
        holder.tvName?.text = data.marketName
        holder.tvQuote?.text = data.marketSubjectName

        holder.tvVol?.text = data.marketVolStr()
        holder.tvPrice?.text = data.marketPriceStr()

        // Fiat conversion uses the app-wide price type read at bind time, so a change to it
        // appears on the next rebind.
        holder.tvPriceDollar?.text = data.marketCurrencyPriceStr(App.getInstance().priceType)

        // Rise maps to the ups_main fill and Fall to the downs_main fill; only NONE also depends
        // on the current theme.
        holder.tvPercent?.background = when (data.changeType) {
            PriceChangeType.Rise -> {
                upDrawableBg
            }
            PriceChangeType.Fall -> {
                downDrawableBg
            }
            PriceChangeType.NONE -> {
                if (curThemeIsLight) {
                    defaultDrawableLightBg
                } else {
                    defaultDrawableDarkBg
                }
            }
        }
        // The theme flag is read per bind, so rows follow whatever the base adapter holds when
        // they are drawn.
        val textColor = if (curThemeIsLight) {
            lightTextColor
        } else {
            darkTextColor
        }

        //设置颜色
        textColor?.let {
            // Only name and price follow the theme; the percent text keeps the color from the
            // layout.
            holder.tvName?.setTextColor(it)
            holder.tvPrice?.setTextColor(it)
            //涨跌幅不变
        }

        // The futures badge shows only when the alert code is Futures; GONE removes it from layout
        // for all other rows.
        holder.tvFuturesFlag?.visibility = if (data.priceAlertCode == CoinType.Futures) View.VISIBLE else View.GONE
        // The badge fill with a 2dp radius is applied on every bind, including rows where the
        // badge is hidden.
        ShapeUtil.INSTANCE.getInstance().setFillViewRadio(mContext, holder.tvFuturesFlag, null, com.dravera.ex.R.color.bic_05_color, ScreenUtil.dpToPx(mContext, 2f))
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        // Views are looked up only for TYPE_NORMAL; other view types get a holder whose fields
        // stay null, and the ?. calls in setItemData then skip them.
        return ViewHolder(view, viewType == TYPE_NORMAL)
    }

    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)

        // A full refresh rebinds every visible row, so theme-dependent backgrounds and text colors
        // are chosen again.
        notifyDataSetChanged()
    }

    /**
     * View references are nullable so that a holder for a non-normal row can exist with no views
     * found.
     */
    class ViewHolder(
        view: View,
        normalType: Boolean,
    ) : BaseViewHolder(view) {
        var tvName: TextView? = null
        var tvQuote: TextView? = null
        var tvVol: TextView? = null
        var tvPrice: TextView? = null
        var tvPriceDollar: TextView? = null
        var tvPercent: TextView? = null
        var tvFuturesFlag: TextView? = null

        init {
            if (normalType) {
                tvName = view.findViewById(com.dravera.ex.R.id.tv_base)
                tvQuote = view.findViewById(com.dravera.ex.R.id.tv_quote)
                tvVol = view.findViewById(com.dravera.ex.R.id.tv_vol)
                tvPrice = view.findViewById(com.dravera.ex.R.id.tv_price)
                tvPriceDollar = view.findViewById(com.dravera.ex.R.id.tv_price_dollar)
                tvPercent = view.findViewById(com.dravera.ex.R.id.tv_percent)
                tvFuturesFlag = view.findViewById(com.dravera.ex.R.id.tv_futures_flag)
            }
        }
    }
}
