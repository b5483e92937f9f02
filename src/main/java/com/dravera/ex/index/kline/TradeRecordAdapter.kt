/*
 * Binds trade records into rows of price, volume and time. Price is tinted by trade side, and the
 * other cells follow the light or dark theme. Precision given through setPrecision is read each
 * time a row binds, and a theme change rebinds every row.
 */
package com.dravera.ex.index.kline

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.ice.work.lib.R as LibR
import com.valdanix.meet.util.TextViewUtil

class TradeRecordAdapter(
    context: Context,
    list: MutableList<ITradesData>,
    isLight: Boolean
) : BaseRecyclerViewAdapter<ITradesData, TradeRecordAdapter.ViewHolder>(

    context,
    list,
    isLight
) {

    /**
     * Decimal places handed to the trade's price and volume formatters, 4 by default; setPrecision
     * does not redraw, so new values appear only on the next bind.
     */
    private var pricePrecision = 4
    private var numPrecision = 4


    init {
        supportNoData = false

    }

    fun setPrecision(pricePrecision: Int, numPrecision: Int) {
        this.pricePrecision = pricePrecision
        this.numPrecision = numPrecision
    }

    /**
     * Resolved once, when the adapter is built; setItemData and setNullItemData then pick between
     * these two cached colors.
     */
    private var black = ContextCompat.getColor(mContext, R.color.bic_black_color)
    private var white = ContextCompat.getColor(mContext, R.color.bic_white_color)

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_traderecord
    }

    override fun setItemData(holder: ViewHolder, data: ITradesData, position: Int) {
        holder.tvPrice?.text = data.getKLineRecentTradesPrice(pricePrecision)
        // Sell trades take the down color and buys take the up color.
        holder.tvPrice?.setTextColor(
            ContextCompat.getColor(
                mContext,
                if (data.isSell()) LibR.color.downs_main else LibR.color.ups_main
            )
        )
        holder.tvNum?.text = data.getKLineRecentTradesVol(numPrecision)
        holder.tvTime?.text = data.showTime()

        // Volume and time follow the theme rather than the trade side.
        TextViewUtil.getInstance().setTextColor2(
            if (curThemeIsLight) black else white,
            holder.tvNum,
            holder.tvTime
        )
    }

    override fun setNullItemData(holder: ViewHolder, position: Int) {

        holder.tvPrice?.text = "----"
        holder.tvNum?.text = "----"
        holder.tvTime?.text = "----"

        // Price is recolored here too, because a recycled row may still carry an up or down tint
        // from an earlier trade.
        TextViewUtil.getInstance().setTextColor2(
            if (curThemeIsLight) black else white,
            holder.tvPrice,
            holder.tvNum,
            holder.tvTime
        )
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        // A full rebind is needed because colors are applied only while rows bind.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Fixed at 20 rows whatever the list size.
        return 20
    }


    class ViewHolder(view: View) : BaseViewHolder(view) {
        var tvPrice: TextView? = view.findViewById(R.id.tv_price)
        var tvNum: TextView? = view.findViewById(R.id.tv_num)
        var tvTime: TextView? = view.findViewById(R.id.tv_time)
    }
}
