/*
 * Shows paired buy and sell depth rows for the K-line area. Each item is a Pair whose first value
 * is the buy entry and whose second is the sell entry, and either one may be null. Subclasses turn
 * each non-null entry into two strings plus a double for the row view. The adapter always reports
 * 20 rows whatever the list size. Before each bind, it picks the amount text colour from the
 * current theme.
 */
package com.dravera.ex.base.kline

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.view.bic.KlineDepthItemView
import kotlin.math.pow

/**
 * k线区域用的买卖档深度adapter
 */
abstract class KLineDepthAdapter<T : IBaseDepth>(
    context: Context,
    val list: List<Pair<T?, T?>>,
    klineDepthIsLight: Boolean
) : BaseRecyclerViewAdapter<Pair<T?, T?>, KLineDepthAdapter.ViewHolder>(context, list, klineDepthIsLight) {
    abstract fun getBuyInfo(data: T): Triple<String, String, Double>
    abstract fun getSellInfo(data: T): Triple<String, String, Double>

    //买入fisrt 卖出sencond
    private val selfMaxCount = 20
    var pricePrecision = 4
    var numPrecision = 4
    /**
     * 10^-4 gives 0.0001, matching the default precision of 4.
     */
    var kLineGearValue = 10.0.pow(-4.0)
    private var black: Int = ContextCompat.getColor(mContext, R.color.bic_text_color_light)
    private var white: Int = ContextCompat.getColor(mContext, R.color.bic_text_color_dark)

    init {
        setSupportNoData(false)
    }

    /**
     * Sets both precisions and the gear value together. Nothing here rebinds the rows afterwards.
     */
    fun setPrecision(pricePrecision: Int, numPrecision: Int, priceGearValue: Double) {
        this.pricePrecision = pricePrecision
        this.numPrecision = numPrecision
        kLineGearValue = priceGearValue
    }

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_depth_kline
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun setNullItemData(holder: ViewHolder, position: Int) {
        // A dark theme uses white and a light theme uses black, and the colour is set before the
        // row is blanked.
        holder.viewItem?.setAmountTextColorNoInvalidate(if (!getCurThemeIsLight()) white else black)
        holder.viewItem?.ofNull()
    }

    override fun setItemData(holder: ViewHolder, data: Pair<T?, T?>, position: Int) {
        holder.viewItem?.setAmountTextColorNoInvalidate(if (!getCurThemeIsLight()) white else black)
        // A missing side becomes empty strings and 0.0, so only that half of the row shows blank.
        val buyInfo = data.first?.let { getBuyInfo(it) } ?: Triple("", "", 0.0)
        val sellInfo = data.second?.let { getSellInfo(it) } ?: Triple("", "", 0.0)
        holder.viewItem?.setItemData(
            buyInfo.first, buyInfo.second, buyInfo.third,
            sellInfo.first, sellInfo.second, sellInfo.third
        )
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val viewItem: KlineDepthItemView? = itemView.findViewById<KlineDepthItemView>(R.id.k_depth_view)
    }

    override fun getItemCount(): Int {
        super.getItemCount()
        // Always 20 rows, so rows the base adapter cannot fill are expected to go through
        // setNullItemData.
        return selfMaxCount
    }


    fun notifyList() {
        super.notifyDataSetChanged()
    }

    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        // Rebinds every row so the new theme colour is applied.
        notifyList()
    }

}
