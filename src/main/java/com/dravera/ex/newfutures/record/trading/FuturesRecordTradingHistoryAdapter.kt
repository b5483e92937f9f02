/*
 * Shows a user's filled futures trades as list rows, binding each FilledHistoryData item into the
 * item_futures_order_history_filled layout. For each row, setItemData asks the host, through the
 * listener, for the product that matches the trade's symbol. That product's coin then drives the
 * price precision, the quantity conversion and the quantity unit label. ViewHolder looks up its
 * views once and sets the theme colours at creation. Per-item binding only fills in text and the
 * colours that depend on the trade's side.
 */
package com.dravera.ex.newfutures.record.trading

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.record.order.entity.FilledHistoryData
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

import java.util.Date

class FuturesRecordTradingHistoryAdapter(
    private val recordTradingHistoryContext: Context,
    val numType: NumType,
    isLight: Boolean,
    orderHistoryList: MutableList<FilledHistoryData>,
    val orderHistoryListener: FuturesRecordTradingHistoryListener
): BaseRecyclerViewAdapter<FilledHistoryData, FuturesRecordTradingHistoryAdapter.ViewHolder>(recordTradingHistoryContext, orderHistoryList, isLight) {
    /**
     * Lets the adapter resolve a symbol to product data it does not hold; a null result still
     * binds, with face value falling back to 1.0 and a null coin passed on to the precision and
     * label helpers.
     */
    interface FuturesRecordTradingHistoryListener{
        fun findProductBySymbol(symbol: String): FuturesDataWrapper?
    }

    override fun setItemLayout(viewType: Int): Int = R.layout.item_futures_order_history_filled
    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder = ViewHolder(recordTradingHistoryContext, curThemeIsLight, view)

    override fun setItemData(holder: ViewHolder, data: FilledHistoryData, position: Int) {
        // Looked up once per bind and reused for price, quantity and unit label.
        val findProduct = orderHistoryListener.findProductBySymbol(data.symbol)
        holder.tvFeeUnit?.text = StringUtil.instance.addParenthesis(data.feeCurrency)
        // The PNL unit label also shows feeCurrency, so fee and PNL always carry the same unit
        // text.
        holder.tvPNLUnit?.text = StringUtil.instance.addParenthesis(data.feeCurrency)
        // Fee and PNL use a fixed 4 decimals, while price below takes its precision from the
        // product's quote settings.
        holder.tvFee?.text = StringUtil.instance.formatDecimalToString(data.fee, 4)
        holder.tvPrice?.text = StringUtil.instance.formatDecimalToString(data.price, NumType.Quote.getPrecision2(findProduct?.coin))
        holder.tvRole?.text = data.getRoleShowStr(recordTradingHistoryContext)
        holder.tvSymbol?.text = data.getShowSymbolStr()
        // The trade volume is treated as contracts (NumType.Cont) and converted into the unit the
        // user chose in numType, using the trade price and the coin's face value.
        holder.tvFilledQty?.text = FuturesUtil.getQtyShowAmount(NumType.Cont, numType, findProduct?.coin?.faceValue() ?: 1.0, data.price, data.vol, findProduct?.coin)
        holder.tvQtyUnit?.text = StringUtil.instance.addParenthesis(numType.getShowLab(recordTradingHistoryContext, findProduct?.coin))
        holder.tvPNL?.text = StringUtil.instance.formatDecimalToString(data.profit, 4)

        // The side's background colour is shared by both tags, and its flagColor is used for their
        // text.
        val openTypeColor = ContextCompat.getColor(recordTradingHistoryContext, FuturesSide.findType(data.side).bgColor)
        holder.tvOpenType?.setBackgroundColor(openTypeColor)
        holder.tvMarginMode?.setBackgroundColor(openTypeColor)
        TextViewUtil.instance.setTextColor2(ContextCompat.getColor(recordTradingHistoryContext, FuturesSide.findType(data.side).flagColor),
            holder.tvMarginMode, holder.tvOpenType)
        holder.tvOpenType?.text = recordTradingHistoryContext.getString(FuturesSide.findType(data.side).showRes)
        // Joins the margin-mode label and leverage; for example, a leverage of 20 gives "<mode>
        // 20X".
        holder.tvMarginMode?.text = "${recordTradingHistoryContext.getString(data.getMarginMode().showRes)} ${data.leverage}X"
        // Date(Long) reads timestamp as epoch milliseconds.
        holder.tvDate?.text = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_mdhms01).format(Date(data.timestamp))
    }
    /**
     * Views are nullable, so a layout without an id just skips that field. Theme colours are fixed
     * when the holder is created, so a theme change only shows on newly created holders.
     */
    open class ViewHolder(context: Context, isLight: Boolean, view: View) : BaseViewHolder(view) {
        val vLine: View? = view.findViewById(R.id.v_line)
        val tvSymbol: TextView? = view.findViewById(R.id.tv_symbol)
        /**
         * Only coloured here; setItemData never sets its text.
         */
        private val tvPerpetualFlag: TextView? = view.findViewById(R.id.tv_perpetual_flag)
        val tvOpenType: TextView? = view.findViewById(R.id.tv_open_type)
        val tvMarginMode: TextView? = view.findViewById(R.id.tv_margin_mode)
        val tvDate: TextView? = view.findViewById(R.id.tv_date)
        val tvQtyUnit: TextView? = view.findViewById(R.id.tv_qty_unit)
        val tvFeeUnit: TextView? = view.findViewById(R.id.tv_fee_unit)
        val tvPNLUnit: TextView? = view.findViewById(R.id.tv_pnl_unit)

        val tvRole: TextView? = view.findViewById(R.id.tv_role)
        val tvFilledQty: TextView? = view.findViewById(R.id.tv_filled_qty)//成交量
        val tvPrice: TextView? = view.findViewById(R.id.tv_price)//成交价格
        val tvFee: TextView? = view.findViewById(R.id.tv_fee)//手续费
        val tvPNL: TextView? = view.findViewById(R.id.tv_pnl)
        init {
            vLine?.setBackgroundColor(ContextCompat.getColor(context, if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark))
            TextViewUtil.instance.setTextColor2(ContextCompat.getColor(context,
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark), tvPNL, tvFee, tvPrice, tvFilledQty, tvRole, tvPerpetualFlag, tvSymbol)
        }
    }
}
