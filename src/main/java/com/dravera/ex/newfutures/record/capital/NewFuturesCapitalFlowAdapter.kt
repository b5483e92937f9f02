/*
 * Binds each CapitalData record to one row of item_futures_capital_flow: its time, type text,
 * symbol, signed and colored amount, and an optional extra line. Theme colors are resolved once at
 * construction and picked per row through curThemeIsLight. The record's CapitalType decides
 * whether the extra line is a perpetual trading pair, an event remark or nothing.
 * setTradingPairsView hides that line before it fills it, so a recycled row never keeps stale
 * text.
 */
package com.dravera.ex.newfutures.record.capital

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import java.util.Date

class NewFuturesCapitalFlowAdapter(
    private val positionHistoryContext: Context,
    isLight: Boolean,
    orderHistoryList: List<CapitalData>
) : BaseRecyclerViewAdapter<CapitalData, NewFuturesCapitalFlowAdapter.ViewHolder>(
    positionHistoryContext, orderHistoryList, isLight
) {

    /**
     * These four theme colors are resolved once in init rather than on every bind.
     */
    private var lightColor: Int
    private var darkColor: Int
    private var bgLightColor: Int
    private var bgDarkColor: Int

    init {
        lightColor =
            ContextCompat.getColor(positionHistoryContext, R.color.bic_text_color_light)
        darkColor =
            ContextCompat.getColor(positionHistoryContext, R.color.bic_text_color_dark)
        bgLightColor =
            ContextCompat.getColor(positionHistoryContext, R.color.bic_input_bg_color_light)
        bgDarkColor =
            ContextCompat.getColor(positionHistoryContext, R.color.bic_input_bg_color_dark)
    }

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_futures_capital_flow
    }

    override fun setItemData(holder: ViewHolder, data: CapitalData, position: Int) {
        // The divider background follows the current theme.
        holder.vLine?.setBackgroundColor(if (curThemeIsLight) bgLightColor else bgDarkColor)

        // The three label views get the theme text color; the amount is colored separately below.
        TextViewUtil.getInstance().setTextColor2(
            if (curThemeIsLight) lightColor else darkColor,
            holder.tvTradingPairs,
            holder.tvType, holder.tvSymbol
        )

        // Date(long) takes updateTime as epoch milliseconds and formats it with the month-day-time
        // pattern.
        holder.tvDate?.text = DateUtil.getSimpleDateFormatByPattern(
            DateUtil.dateFormat_pattern_mdhms01
        ).format(Date(data.updateTime))

        val capitalType = data.getCapitalType()
        holder.tvType?.text = data.showCapitalTypeStr(positionHistoryContext)
        holder.tvSymbol?.text = data.c
        // A value above zero gets a "+" prefix, while zero and negative values get none. The
        // number is formatted with 4 passed as the decimal argument.
        holder.tvAmount?.text = StringUtil.getInstance().plus(
            if (data.a > 0) "+" else "",
            StringUtil.getInstance().formatDecimalToString(data.a, 4)
        )
        // Above zero uses ups_main and below zero uses downs_main; exactly zero falls back to the
        // theme text color.
        holder.tvAmount?.setTextColor(
            ContextCompat.getColor(
                positionHistoryContext, if (data.a > 0) {
                    com.ice.work.lib.R.color.ups_main
                } else if (data.a < 0) {
                    com.ice.work.lib.R.color.downs_main
                } else {
                    if (curThemeIsLight) {
                        R.color.bic_text_color_light
                    } else {
                        R.color.bic_text_color_dark
                    }
                }
            )
        )

        // This stays null for any type not listed below, which makes setTradingPairsView hide the
        // extra line.
        var tradingPairsContent: Pair<String, String>? = null
        when (capitalType) {
            // 永续
            CapitalType.LiquidationClear,
            CapitalType.FundingFee,
            CapitalType.Fee,
            CapitalType.RealizedPNL,
            CapitalType.ADL -> {
                // For perpetual types, the title is the trading-pairs label and the content is the
                // symbol, a space and the perpetual label.
                val titleStr = mContext.getString(R.string.key_spot_history_trading_pairs)
                val subTitleStr = StringUtil.getInstance().plus(
                    data.getShowSymbol(), " ",
                    positionHistoryContext.getString(R.string.key_home_search_perpetual)
                )
                tradingPairsContent = Pair(titleStr, subTitleStr)
            }
            CapitalType.Transfer, CapitalType.Bonus -> {
                val remark = data.getBonusRemark()
                // Transfer and Bonus rows show the event line only when the remark is non-empty;
                // otherwise the line stays hidden.
                if (!TextUtils.isEmpty(remark)) {
                    val titleStr = mContext.getString(R.string.key_futures_home_event_card_futures_event)
                    val subTitleStr = remark as String
                    tradingPairsContent = Pair(titleStr, subTitleStr)
                }
            }
            else -> {}
        }

        setTradingPairsView(
            tradingPairsContent,
            holder.tvTradingPairsFlag, holder.tvTradingPairs
        )
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * @param contentStr  first 标题 second 显示内容
     */
    private fun setTradingPairsView(
        contentStr: Pair<String, String>?,
        tvFlag: TextView?,
        tvShow: TextView?
    ) {
        // Hiding both views first resets recycled rows, and they are shown again only when there
        // is content.
        tvFlag?.visibility = View.GONE
        tvShow?.visibility = View.GONE

        if (contentStr != null) {
            tvFlag?.visibility = View.VISIBLE
            tvShow?.visibility = View.VISIBLE
            tvFlag?.text = contentStr.first
            tvShow?.text = contentStr.second
        }
    }

    /**
     * Each view is looked up once per holder, and the fields stay nullable because findViewById
     * returns null when the layout lacks that id.
     */
    open class ViewHolder(view: View) : BaseViewHolder(view) {

        var tvSymbol: TextView? = null
        var tvDate: TextView? = null
        var tvType: TextView? = null
        var tvTradingPairsFlag: TextView? = null
        var tvTradingPairs: TextView? = null
        var tvAmount: TextView? = null
        val vLine: View?

        init {
            tvSymbol = view.findViewById(R.id.tv_symbol)
            tvDate  = view.findViewById(R.id.tv_date)
            tvType = view.findViewById(R.id.tv_type)
            tvTradingPairsFlag = view.findViewById(R.id.tv_trading_pairs_flag)
            tvTradingPairs = view.findViewById(R.id.tv_trading_pairs)
            tvAmount = view.findViewById(R.id.tv_amount)
            vLine = view.findViewById(R.id.v_line)
        }
    }
}
