/*
 * Shows the margin adjustment history of one futures position in a bottom sheet list. show() fills
 * the header with symbol, direction and leverage, stores the position in currentPositionData,
 * refreshes the estimated liquidation price, then fetches history rows with a GET request and
 * hands the parsed rows to the list on the UI thread. Each row binding reads currentPositionData
 * to look up the coin, which gives the quote precision and unit for the amount. The host supplies
 * loading, errors, threading, coin lookup and the available coupon value through
 * AdjustmentHistoryListener; later position updates are applied only while the dialog shows that
 * same position.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.list.BaseFuturesListData
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.widget.dialog.bottom.custom.list.base.BaseCustomListBottomDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.util.StringUtil

import java.util.Date

/**
 * isLight is a var because reloadTheme overwrites it; row binding reads it on every bind.
 */
class FuturesMarginAdjustmentHistoryDialog(
    private val historyContext: Context,
    var isLight: Boolean,
    val adjustHistoryListener: AdjustmentHistoryListener
) : BaseCustomListBottomDialog<FuturesMarginAdjustmentHistoryDialog.AdjustHistoryData, FuturesMarginAdjustmentHistoryDialog.AdjustmentHistoryViewHolder>(
    historyContext
) {

    /**
     * Callbacks the host must supply; the dialog itself does no coin lookup, threading or error
     * display.
     */
    interface AdjustmentHistoryListener {

        fun showLoading(show: Boolean)

        fun showError(msg: String)

        fun runOnUIThread(run: Runnable)

        /**
         * Passed to getLiqPriceShowInfo each time the liquidation price is refreshed.
         */
        val couponAvailable: Double

        /**
         * Can return null; callers then fall back to empty quote text and precision derived from a
         * null coin.
         */
        fun queryCoinBySymbol(symbol: String): FuturesDataWrapper?

        fun showDialog(titleRes: Int, textRes: Int)
    }

    /**
     * Set in addHeadView and null before that, so every write to them is null-safe.
     */
    private var tvSymbol: TextView? = null
    private var tvEstLiqPrice: TextView? = null

    /**
     * Position shown by the dialog; row binding and the liquidation price both read it, and only
     * show or a same-position update replaces it.
     */
    private var currentPositionData: PositionShowData? = null
    /**
     * Resolved once at construction; increases use upColor, decreases downColor.
     */
    private val upColor = ContextCompat.getColor(historyContext, com.ice.work.lib.R.color.ups_main)
    private val downColor = ContextCompat.getColor(historyContext, com.ice.work.lib.R.color.downs_main)

    override fun addHeadView(): View {
        val headView = LayoutInflater.from(context)
            .inflate(R.layout.layout_futures_margin_adjustment_history_top, null)

        tvSymbol = headView.findViewById(R.id.tv_type)
        tvEstLiqPrice = headView.findViewById(R.id.tv_price)
        // Nullable lookup, so a header layout without the flag view simply has no click handler.
        headView.findViewById<View?>(R.id.tv_price_flag)?.setOnClickListener {
            //弹窗提示 预计爆仓价
            adjustHistoryListener.showDialog(
                R.string.key_futures_est_liq_price_1,
                R.string.key_futures_open_long_estimated_liquidation_price_toast
            )
        }

        return headView
    }

    override fun getTitleStr(): String {
        return context.getString(R.string.key_futures_margin_adjustment_history)
    }

    override fun baseListItemLayout(): Int {
        return R.layout.item_futures_margin_adjustment_history
    }

    override fun baseListViewHolder(itemView: View): AdjustmentHistoryViewHolder {
        return AdjustmentHistoryViewHolder(itemView)
    }

    override fun baseListItemData(
        holder: AdjustmentHistoryViewHolder,
        data: AdjustHistoryData,
        position: Int
    ) {
        // Recomputed on every bind, so reloadTheme followed by notifyDataSetChanged recolours
        // existing rows.
        val textColor =
            if (isLight) ContextCompat.getColor(historyContext, R.color.bic_text_color_light) else ContextCompat.getColor(
                historyContext,
                R.color.bic_text_color_dark
            )

        holder.tvType?.setTextColor(textColor)
        holder.tvTime?.setTextColor(textColor)
        // ADD, AUTO_ADD, LEV_ADD and ISO_TO_CRO_ADD use upColor; SUB, LEV_SUB and ISO_TO_CRO_SUB
        // use downColor.
        holder.tvQty?.setTextColor(if (data.type.isIncreased()) upColor else downColor)

        holder.tvType?.text = historyContext.getString(data.type.showRes)

        // The coin comes from the stored position, not from the row, so every row shares one
        // precision and quote unit.
        val currentDataWrapper =
            adjustHistoryListener.queryCoinBySymbol(currentPositionData?.originData?.symbol ?: "")
        val currentData = currentDataWrapper?.coin

        // The sign comes from the type, not from amount; for example, SUB with amount 12.5 shows
        // "-" followed by 12.5 formatted to the quote precision.
        holder.tvQty?.text = StringUtil.getInstance().plus(
            if (data.type.isIncreased()) "+" else "-",
            StringUtil.getInstance().formatDecimalToString(
                data.amount,
                NumType.Quote.getPrecision3(currentData)
            )
        )
        // Label followed by the quote asset name, or an empty string when the coin is unknown,
        // passed to addParenthesis.
        holder.tvQtyFlag?.text = StringUtil.getInstance().plus(
            historyContext.getString(R.string.key_futures_adjust_margin_qty),
            StringUtil.getInstance().addParenthesis(currentData?.quote() ?: "")
        )


        // addTime goes into Date(Long), so it is read as epoch milliseconds.
        holder.tvTime?.text = DateUtil.getSimpleDateFormatByPattern(
            DateUtil.dateFormat_pattern_ymdhms02
        ).format(Date(data.addTime))

        holder.vLine?.setBackgroundColor(
            ContextCompat.getColor(
                historyContext,
                if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
            )
        )
    }

    /**
     * The base class reloads its own theme first; the rebind then applies the new text and divider
     * colours to the rows.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        this.isLight = isLight
        notifyDataSetChanged()
    }

    /**
     * The base dialog is shown before the header texts are set.
     */
    fun show(data: PositionShowData) {
        super.show()

        val dataWrapper = adjustHistoryListener.queryCoinBySymbol(data.originData.symbol)

        val priceScale = dataWrapper?.coin?.priceScale() ?: 0
        val symbol = dataWrapper?.coin?.quote() ?: ""

        // Example: showSymbol "BTCUSDT" with leverage 20 gives "BTCUSDT", the perpetual label,
        // "/", the open type text, then "20X".
        tvSymbol?.text = StringUtil.getInstance().plus(
            data.originData.showSymbol,
            " ",
            context.getString(R.string.key_futures_perpetual),
            " / ",
            context.getString(data.originData.openType_2.textRes),
            " ",
            data.originData.leverage.toString(),
            "X"
        )
        tvSymbol?.setTextColor(
            ContextCompat.getColor(
                context,
                if (data.originData.openType_2 == OpenType.Long) com.ice.work.lib.R.color.ups_main else com.ice.work.lib.R.color.downs_main
            )
        )
        // Must be stored before updateLiqPriceUI, which reads this field rather than a parameter.
        currentPositionData = data
        updateLiqPriceUI()

        requestHistory(data.originData)
    }

    /**
     * Posted to the UI thread, so callers on any thread may use it; the field is read when the
     * task runs, so the latest stored position wins.
     */
    private fun updateLiqPriceUI() {
        ThreadUtils.runOnUIThread {
            if (currentPositionData == null) {
                tvEstLiqPrice?.text = "--"
            } else {
                val currentDataWrapper =
                    adjustHistoryListener.queryCoinBySymbol(currentPositionData!!.originData.symbol)
                val currentData = currentDataWrapper?.coin

                // Only the third element of the liquidation info, the display text, is used here.
                val liqPriceText =
                    currentPositionData!!.getLiqPriceShowInfo(adjustHistoryListener.couponAvailable).third
                tvEstLiqPrice?.text = StringUtil.getInstance().plus(
                    liqPriceText,
                    " ",
                    currentData?.quote() ?: ""
                )
            }
        }
    }

    /**
     * Each value carries the string resource shown as its row type.
     */
    enum class AdjustDirection(val showRes: Int) {
        ADD(R.string.key_futures_margin_manual_addition),
        SUB(R.string.key_futures_margin_manual_reduction),
        AUTO_ADD(R.string.key_futures_margin_auto_addition),
        LEV_ADD(R.string.key_futures_margin_leverage_adjustment_addition),
        LEV_SUB(R.string.key_futures_margin_leverage_adjustment_reduction),
        ISO_TO_CRO_ADD(R.string.key_futures_margin_isolated_to_cross_addition),
        ISO_TO_CRO_SUB(R.string.key_futures_margin_isolated_to_cross_reduction)
        ;

        fun isIncreased(): Boolean {
            return this == ADD ||
                    this == AUTO_ADD ||
                    this == LEV_ADD ||
                    this == ISO_TO_CRO_ADD
        }

        /**
         * Only ADD and SUB have their own resources; every other value maps to R.string.error.
         */
        fun getShowTestStrRes(): Int {
            return when (this) {
                ADD -> R.string.key_futures_add
                SUB -> R.string.key_futures_remove
                else -> {
                    R.string.error
                }
            }
        }

        fun getMaxShowTextStrRes(): Int {
            return when (this) {
                ADD -> R.string.key_futures_max_addable
                SUB -> R.string.key_futures_max_removable
                else -> {
                    R.string.error
                }
            }
        }

        fun getAdjustAfterFlagStrRes(): Int {
            return when (this) {
                ADD -> R.string.key_futures_est_liq_price_after_increase
                SUB -> R.string.key_futures_est_liq_price_after_reduction
                else -> {
                    R.string.error
                }
            }
        }

        /**
         * ADD and SUB map to their own names; every other value maps to the literal "ERROR".
         */
        fun getRequestParams(): String {
            return when (this) {
                ADD -> "ADD"
                SUB -> "SUB"
                else -> {
                    "ERROR"
                }
            }
        }
    }

    /**
     * Filled by Gson from resultList, so the JSON field names must match these property names and
     * type must match an enum constant name.
     */
    data class AdjustHistoryData(
        val id: Long,
        val type: AdjustDirection,
        val addTime: Long,
        val amount: Double,
    )

    /**
     * The views are looked up once per holder and reused on each bind.
     */
    class AdjustmentHistoryViewHolder(convertView: View) : BaseViewHolder(convertView) {
        val tvQtyFlag = convertView.findViewById<TextView>(R.id.tv_qty_flag)
        val tvType = convertView.findViewById<TextView>(R.id.tv_type)
        val tvQty = convertView.findViewById<TextView>(R.id.tv_qty)
        val vLine = convertView.findViewById<View>(R.id.v_line)
        val tvTime = convertView.findViewById<TextView>(R.id.tv_time)
    }

    override fun baseListItemClick(data: AdjustHistoryData, pos: Int) {

    }

    /**
     * Asks for page 1 with a page size of 50; nothing here requests later pages.
     */
    private fun requestHistory(data: PositionsData) {
        val map = mutableMapOf<String, String>()
        map["positionId"] = data.id.toString()
        map["symbol"] = data.symbol
        map["pageIndex"] = "1"
        map["pageSize"] = "50"

        // Paired with showLoading(false) in onComplete.
        adjustHistoryListener.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_POSITION_CHANGE_MARGIN_HISTORY)
            .setMthod(HttpMethod.GET)
            .setMap(map).setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // Parsing happens inside the callback; only the list update is moved to the UI
                    // thread.
                    val parse: BaseFuturesListData<AdjustHistoryData> = Gson().fromJson(
                        t,
                        object : TypeToken<BaseFuturesListData<AdjustHistoryData>>() {}.type
                    )
                    adjustHistoryListener.runOnUIThread {
                        // A null resultList becomes an empty list, so the call never receives
                        // null.
                        addAllList(parse.resultList ?: arrayListOf())
                    }
                }

                override fun onFailed(msg: String) {
                    adjustHistoryListener.showError(msg)
                }

                override fun onComplete() {
                    // Hides the loading state after either success or failure, then runs the
                    // default completion.
                    adjustHistoryListener.showLoading(false)
                    super.onComplete()
                }
            }).build().executeIt()
    }

    /**
     * Dismisses only when the dialog is showing the same position as the given data.
     */
    fun closeCheck(positionData: PositionsData) {
        if (currentPositionData?.isSamePosition(positionData) == true && isShowing) {
            dismiss()
        }
    }

    /**
     * Ignored unless the dialog is showing and the data is for the same position; then the stored
     * data and liquidation price are refreshed.
     */
    fun changePositionData(positionData: PositionShowData) {
        if (currentPositionData?.isSamePosition(positionData) == true && isShowing) {
            currentPositionData = positionData
            updateLiqPriceUI()
        }
    }

    /**
     * Same guard and effect as changePositionData.
     */
    fun updateLiq(data: PositionShowData) {
        if (currentPositionData?.isSamePosition(data) == true && isShowing) {
            currentPositionData = data
            updateLiqPriceUI()
        }
    }

}
