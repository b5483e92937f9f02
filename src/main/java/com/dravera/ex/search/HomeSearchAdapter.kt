/*
 * Binds market search rows, such as the top-search list, showing name, price, change percentage
 * and a favourite star for any IMarketData item. Subclasses shape each row by position through
 * three hooks: getOrderText for a rank label, getHotIconRes for a hot icon and isFirstRank for
 * highlighting the rank. Spot coins also show a subject name, while futures items show a futures
 * flag instead. Star taps go to a listener set through setHomeListener, and a theme change rebinds
 * all rows.
 */
package com.dravera.ex.search

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.tools.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

abstract class HomeSearchAdapter<D : IMarketData>(
    val context: Context, homeSearchList: List<D>,
    homeSearchThemeIsLight: Boolean
) : BaseRecyclerViewAdapter<D, HomeSearchAdapter.ViewHolder>(
    context, homeSearchList,
    homeSearchThemeIsLight
) {

    /**
     * Stays null until setHomeListener is called, and until then star taps are ignored.
     */
    private var homeSearchListener: HomeSearchListener<D>? = null

    fun setHomeListener(listener: HomeSearchListener<D>) {
        this.homeSearchListener = listener
    }

    /**
     * These colours are read once from the application context, and the theme only chooses among
     * them at bind time.
     */
    private val mainColor = ContextCompat.getColor(App.getContext(), R.color.bic_color)
    private val name01LightColor = ContextCompat.getColor(App.getContext(), R.color.bic_text_color_light)
    private val name01DarkColor = ContextCompat.getColor(App.getContext(), R.color.bic_text_color_dark)
    private val name02DarkColor = ContextCompat.getColor(App.getContext(), R.color.bic_deep_grey_color)

    /**
     * 在第几个位置显示第几个
     */
    open fun getOrderText(position: Int): String {
        // An empty string hides the order label for that row.
        return ""
    }

    /**
     * 热点Icon
     */
    open fun getHotIconRes(position: Int): Int {
        // setItemData treats -1 as the marker for no hot icon.
        return -1
    }

    /**
     * 是否排在第一
     */
    open fun isFirstRank(position: Int): Boolean {
        return false
    }

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_search_top_search
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun setItemData(holder: ViewHolder, data: D, position: Int) {

        // The label is hidden first because holders are recycled, so a row without order text
        // would otherwise keep the label of the item bound before it. For example, if a subclass
        // returns "1" and isFirstRank true for position 0, that row shows 1 in the main colour,
        // while a row returning "2" shows it in deep grey.
        holder.tvOrder?.visibility = View.GONE
        val orderText = getOrderText(position)
        if (!TextUtils.isEmpty(orderText)) {
            holder.tvOrder?.visibility = View.VISIBLE
            holder.tvOrder?.text = orderText
            holder.tvOrder?.setTextColor(if (isFirstRank(position)) mainColor else name02DarkColor)
        }

        val hotIconRes = getHotIconRes(position)
        if (hotIconRes == -1) {
            holder.ivHot?.visibility = View.GONE
        } else {
            holder.ivHot?.visibility = View.VISIBLE
            holder.ivHot?.setImageResource(hotIconRes)
        }

        holder.tvName01?.text = data.marketName
        holder.tvName01?.setTextColor(if (curThemeIsLight) name01LightColor else name01DarkColor)

        holder.tvPrice?.text = data.getTradeLeftPrice()
        holder.tvPrice?.setTextColor(if (curThemeIsLight) name01LightColor else name01DarkColor)

        holder.tvPercent?.text = data.changePercentStr

        // Each row shows at most one of the futures flag and the second name line, and items that
        // are neither kind hide both.
        if (data is HomeCoin) {
            holder.tvFuturesFlag?.visibility = View.GONE
            holder.tvName02?.visibility = View.VISIBLE
            holder.tvName02?.text = data.marketSubjectName
        } else if (data is FuturesDataWrapper) {
            holder.tvFuturesFlag?.visibility = View.VISIBLE
            holder.tvName02?.visibility = View.GONE
            ShapeUtil.getInstance().setFillViewRadio(getMContext(), holder.tvFuturesFlag, null,
                R.color.bic_05_color, ScreenUtil.dpToPx(getMContext(), 2.0f)
            )
        } else {
            holder.tvFuturesFlag?.visibility = View.GONE
            holder.tvName02?.visibility = View.GONE
        }

        // The favourite state is captured at bind time, so a click passes the state as last bound
        // until the row is rebound.
        val favorites = data.currentIsFavorite()
        holder.tvPercent?.setTextColor(data.getTextRiseDownColor(context, curThemeIsLight))
        holder.ivStar?.setImageResource(
            if (favorites) R.mipmap.icon_checkbox7_checked else if (curThemeIsLight)
                R.mipmap.icon_checkbox7_normal_light else R.mipmap.icon_checkbox7_normal_dark
        )
        holder.ivStar?.setOnClickListener {
            homeSearchListener?.onStarClick(favorites, data)
        }
    }

    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val tvOrder: TextView? = view.findViewById(R.id.tv_order)
        val tvName01: TextView? = view.findViewById(R.id.tv_name01)
        val tvName02: TextView? = view.findViewById(R.id.tv_name02)
        val tvFuturesFlag: TextView? = view.findViewById(R.id.tv_futures_flag)
        val ivHot: ImageView? = view.findViewById(R.id.iv_hot)
        val tvPrice: TextView? = view.findViewById(R.id.tv_search_price)
        val tvPercent: TextView? = view.findViewById(R.id.tv_percent)
        val ivStar: ImageView? = view.findViewById(R.id.iv_star)
    }


    interface HomeSearchListener<T : IMarketData> {
        fun onStarClick(favorites: Boolean, data: T)
    }

}
