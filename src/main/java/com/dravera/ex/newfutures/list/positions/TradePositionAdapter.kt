/*
 * Binds one futures position row for the trading screen on top of PositionAdapter. The base class
 * fills the shared fields first. setItemData then wires each action button and info label to click
 * handlers supplied by PositionListener, styles the leverage and margin controls by side and
 * margin mode, and builds the take-profit/stop-loss summary. Whole-position orders
 * (VolType.Entire) and partial orders (VolType.Partial) are each shown or hidden by their own
 * setter. The partial half shows the earliest-triggering prices from
 * findPartialTpSlFirstTriggerInfo. Colours and backgrounds are resolved once at construction,
 * while the theme is read from curThemeIsLight on every bind.
 */
package com.dravera.ex.newfutures.list.positions

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.VolType
import com.ice.work.lib.utils.ScreenUtil
import com.ice.work.lib.utils.ViewUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

import kotlin.Pair

/**
 * The listener is kept here as well as passed to the base class, so this subclass can ask it for
 * the extra handlers that the trading row needs.
 */
class TradePositionAdapter(
    val tradeContext: Context,
    tradeTheme: Boolean,
    tradeList: MutableList<PositionShowData>,
    private val tradePositionListener: PositionListener
) : PositionAdapter(tradeContext, tradeTheme, tradeList, tradePositionListener) {
    /**
     * The two border colours for the TP/SL container are resolved once, and setItemData picks one
     * by theme on each bind.
     */
    private var tpSlBorderColorLight = ContextCompat.getColor(positionContext, R.color.bic_border_color_light)
    private var tpSlBorderColorDark = ContextCompat.getColor(positionContext, R.color.bic_border_color_dark)
    private var grayColor = ContextCompat.getColor(tradeContext, R.color.new_gray)
    /**
     * These translucent side colours fill the leverage chip background, while the solid
     * upColor/downColor colour its text.
     */
    private var upColorAlpha = ContextCompat.getColor(tradeContext, com.ice.work.lib.R.color.c_green_l)
    private var downColorAlpha = ContextCompat.getColor(tradeContext, com.ice.work.lib.R.color.c_red_l)
    /**
     * The 4dp corner radius is converted to pixels once and shared by both button backgrounds
     * below.
     */
    val radius1 = ScreenUtil.dip2px(tradeContext, 4f).toFloat()
    /**
     * One drawable per theme is built here, and the same object is assigned to the four action
     * buttons of every bound row.
     */
    private var lightBg = ShapeUtil.getInstance().getFillViewRadio2(tradeContext, lineLightColor, radius1)
    private var darkBg = ShapeUtil.getInstance().getFillViewRadio2(tradeContext, lineDarkColor, radius1)

    /**
     * After the base binding, each view touched here is set in both the shown and hidden cases, so
     * nothing from an earlier binding of the same holder survives.
     */
    override fun setItemData(holder: ViewHolder, data: PositionShowData, position: Int) {
        super.setItemData(holder, data, position)
        // Only OpenType.Long takes the up colours, so any other side, including NULL, is drawn
        // with the down colours.
        val textColor = if (data.openType == OpenType.Long) upColor else downColor
        val alphaColor = if (data.openType == OpenType.Long) upColorAlpha else downColorAlpha

        // onTitleClick returns nothing, unlike the other listener methods, so the click lambda is
        // built here and forwards the display data.
        holder.vChangeCoin?.setOnClickListener {
            tradePositionListener.onTitleClick(data)
        }
        holder.ivShare?.setImageResource(
            if (curThemeIsLight) {
                R.mipmap.icon_new_futures_share02_light
            } else {
                R.mipmap.icon_new_futures_share02_dark
            }
        )
        holder.ivArrow?.visibility = View.VISIBLE
        holder.llTradeLeverage?.visibility = View.VISIBLE
        holder.tvTradeMarginMode?.text = mContext.getString(data.marginMode.showRes)
        holder.ivPositionEdit?.setImageResource(if (data.openType == OpenType.Long) R.mipmap.icon_futures_position_leverage_long else R.mipmap.icon_futures_position_leverage_short)
        holder.tvTradeLeverage?.text =
            StringUtil.getInstance().plus(data.leverageStr, "X")
        holder.llTradeLeverage?.setBackgroundColor(alphaColor)
        holder.tvTradeLeverage?.setTextColor(textColor)
        // The listener supplies the click handler itself, and a new one is requested on every
        // bind.
        holder.llTradeLeverage?.setOnClickListener(tradePositionListener.onChangeLvg(data))

        //保证金修改
        tradePositionListener.onMarginAdjust(data)?.let {
            // When onMarginAdjust returns null, margin can't be adjusted, so the else branch
            // clears the click and hides the icon instead of keeping a handler from a previous
            // row.
            holder.llMargin?.setOnClickListener(it)
            holder.ivAdjustMargin?.visibility = View.VISIBLE
        } ?: kotlin.run {
            holder.llMargin?.setOnClickListener(null)
            holder.ivAdjustMargin?.visibility = View.GONE
        }

        //自动追加保证金 (只有逐仓) UI
        if (data.marginMode == MarginMode.Isolated) {
            // The auto-add-margin switch applies to isolated margin only, and its icon reflects
            // isAutoAddMargin. Its handler receives the raw PositionsData rather than the display
            // wrapper.
            holder.llAutoIncreaseMargin?.visibility = View.VISIBLE
            holder.ivAutoIncreaseMargin?.visibility = View.VISIBLE

            holder.ivAutoIncreaseMargin?.setImageResource(
                if (data.isAutoAddMargin)
                    R.mipmap.icon_switch_02_on
                else R.mipmap.icon_switch_02_off

            )
            //自动追加保证金点击事件回调原始数据
            holder.ivAutoIncreaseMargin?.setOnClickListener(
                tradePositionListener.onChangeAutoAdditionMargin(data.originData)
            )
        } else {
            // For every other margin mode, both the row and the switch are hidden; the old click
            // listener stays attached but cannot be reached.
            holder.llAutoIncreaseMargin?.visibility = View.GONE
            holder.ivAutoIncreaseMargin?.visibility = View.GONE
        }

        // Close, reverse and flash-close receive the raw originData, whereas share and TP/SL
        // receive the PositionShowData wrapper.
        holder.tvReverse?.setOnClickListener(tradePositionListener.onReverse(data.originData))
        holder.tvClose?.setOnClickListener(tradePositionListener.onClose(data.originData))
        holder.ivShare?.setOnClickListener(tradePositionListener.onShareClick(data))
        holder.tvFlashClose?.setOnClickListener(tradePositionListener.onFlashClose(data.originData))
        holder.tvTpSlBtn?.setOnClickListener(tradePositionListener.onTpSl(data, data.tpSlOrders))
        holder.tvReverse?.visibility = View.VISIBLE
        holder.tvClose?.visibility = View.VISIBLE
        holder.ivShare?.visibility = View.VISIBLE
        holder.tvFlashClose?.visibility = View.VISIBLE
        holder.tvTpSlBtn?.visibility = View.VISIBLE
        // The theme is checked on each bind, so rows rebound after a theme change pick up the
        // matching background.
        val bg = if (curThemeIsLight) {
            lightBg
        } else {
            darkBg
        }
        holder.tvTpSlBtn?.background = bg
        holder.tvReverse?.background = bg
        holder.tvClose?.background = bg
        holder.tvFlashClose?.background = bg

        //未实现盈亏等数据点击
        holder.tvUnRealizedPNLFlag?.setOnClickListener(tradePositionListener.onUnRealizedPNLClick(data))
        // The info labels open explanations or history. onLiqPriceFlagClick may return null, which
        // removes any click handler on that label.
        holder.tvMarginPriceFlag?.setOnClickListener(tradePositionListener.showMarginAdjustmentHistory(data))
        holder.tvMarginRatioFlag?.setOnClickListener(tradePositionListener.onMarginRatioClick(data.originData))
        holder.tvRoeFlag?.setOnClickListener(tradePositionListener.onRoeFlagClick())
        holder.tvSizeFlag?.setOnClickListener(tradePositionListener.onSizeFlagClick())
        holder.tvEntryPriceFlag?.setOnClickListener(tradePositionListener.onEntryPriceFlagClick())
        holder.tvMarkPriceFlag?.setOnClickListener(tradePositionListener.onMarkPriceFlagClick())
        holder.tvLiqPriceFlag?.setOnClickListener(tradePositionListener.onLiqPriceFlagClick(data))

        //止盈止损单
        val entireList = data.tpSlOrders(VolType.Entire)
        val partialList = data.tpSlOrders(VolType.Partial)
        // Each half of the TP/SL summary is shown only when its list is non-empty.
        val showEntire = entireList.isNotEmpty()
        val showPartial = partialList.isNotEmpty()
        // There are four cases (both, entire only, partial only, neither). Each branch still calls
        // both setters, passing an empty list for a missing half so that its views are hidden and
        // its click cleared.
        if (showEntire) { //全仓有数据要显示
            holder.clTpSlParent?.visibility = View.VISIBLE
            // The container border is redrawn with the theme's colour each time the container is
            // shown.
            ShapeUtil.getInstance().setFillViewRadio2(
                tradeContext,
                holder.clTpSlParent,
                null,
                if (curThemeIsLight) tpSlBorderColorLight else tpSlBorderColorDark,
                com.valdanix.meet.util.ScreenUtil.dip2px(tradeContext, 4f)
            )
            // In both branches the partial setter ends up with an empty list when there are no
            // partial orders, since partialList is empty then.
            if (showPartial) { //部分都有数据要显示
                setEntireTpSlOrder(holder, data, entireList)
                setPartialTpSlOrder(holder, data, partialList)
            } else { //部分没数据要隐藏
                setEntireTpSlOrder(holder, data, entireList)
                setPartialTpSlOrder(holder, data, mutableListOf())
            }
        } else if (showPartial) { //全仓没有数据要隐藏
            holder.clTpSlParent?.visibility = View.VISIBLE
            ShapeUtil.getInstance().setFillViewRadio2(
                tradeContext,
                holder.clTpSlParent,
                null,
                if (curThemeIsLight) tpSlBorderColorLight else tpSlBorderColorDark,
                com.valdanix.meet.util.ScreenUtil.dip2px(tradeContext, 4f)
            )
            setEntireTpSlOrder(holder, data, mutableListOf())
            setPartialTpSlOrder(holder, data, partialList)
        } else {
            // With no orders the container is hidden, but both setters still run to reset the
            // child views and their clicks.
            holder.clTpSlParent?.visibility = View.GONE
            setEntireTpSlOrder(holder, data, mutableListOf())
            setPartialTpSlOrder(holder, data, mutableListOf())
        }
    }

    //设置全部止盈止损单
    private fun setEntireTpSlOrder(
        holder: ViewHolder,
        positionData: PositionShowData,
        tpSlOrder: List<OpenOrderTpSlData>
    ) {
        // An empty list hides the flag, text, arrow and click area together and drops the click
        // handler.
        if (tpSlOrder.isEmpty()) {
            ViewUtil.setViewVisibility(
                View.GONE,
                holder.tvEntireFlag,
                holder.tvEntire,
                holder.ivEntireArrow,
                holder.vEntireClick
            )
            holder.vEntireClick?.setOnClickListener(null)
        } else {
            ViewUtil.setViewVisibility(
                View.VISIBLE,
                holder.tvEntireFlag,
                holder.tvEntire,
                holder.ivEntireArrow,
                holder.vEntireClick
            )
            // Only the first whole-position order is displayed, but the click below hands the full
            // list to onTpSlClick.
            val data = tpSlOrder[0]
            //展示数据
            val coinInfo = tradePositionListener.getSymbolInfo(data.symbol)
            // Take-profit and stop-loss use the same price scale. If getSymbolInfo returns null, a
            // null scale is passed to the show-price getters.
            val tpScale = coinInfo?.coin?.priceScale()
            val tpShowPrice = data.getTpShowPrice(tpScale)
            val slScale = coinInfo?.coin?.priceScale()
            val slShowPrice = data.getSlShowPrice(slScale)
            // The plain string must equal the segments below joined in order, because BlueTextUtil
            // colours it piece by piece. For example, TP 65000 and SL 60000 give "65000 / 60000"
            // in up, gray and down colours.
            val str = StringUtil.getInstance().plus(tpShowPrice, " / ", slShowPrice)

            val strList = mutableListOf<BlueTextFlag>()
            strList.add(BlueTextFlag(tpShowPrice, upColor, null))
            strList.add(BlueTextFlag(" / ", grayColor, null))
            strList.add(BlueTextFlag(slShowPrice, downColor, null))

            BlueTextUtil.getInstance().setTextViewColors(
                holder.tvEntire, strList, str
            )
            holder.vEntireClick?.setOnClickListener {
                tradePositionListener.onTpSlClick(VolType.Entire, positionData, tpSlOrder)
            }
        }
    }


    //设置部分止盈止损单
    private fun setPartialTpSlOrder(
        holder: ViewHolder,
        positionData: PositionShowData,
        tpSlOrder: List<OpenOrderTpSlData>
    ) {
        // This works like the whole-position setter, except that it summarises every partial order
        // instead of only the first.
        if (tpSlOrder.isEmpty()) {
            ViewUtil.setViewVisibility(
                View.GONE,
                holder.tvPartialFlag,
                holder.tvPartial,
                holder.ivPartialArrow,
                holder.vPartialClick
            )
            holder.vPartialClick?.setOnClickListener(null)
        } else {
            ViewUtil.setViewVisibility(
                View.VISIBLE,
                holder.tvPartialFlag,
                holder.tvPartial,
                holder.ivPartialArrow,
                holder.vPartialClick
            )
            //展示数据
            val firstTriggerInfo = findPartialTpSlFirstTriggerInfo(
                tradePositionListener.getSymbolInfo(positionData.originData.symbol),
                positionData.originData,
                tpSlOrder
            )
            // The count covers all partial orders, so three orders give "(3)".
            val countInfo = StringUtil.getInstance().plus("(", tpSlOrder.size.toString(), ")")
            // With a first TP of 68000 and SL of 62000 across three orders, the text reads "68000
            // / 62000 (3)".
            val str = StringUtil.getInstance().plus(firstTriggerInfo.first, " / ", firstTriggerInfo.second, " ", countInfo)

            val strList = mutableListOf<BlueTextFlag>()
            strList.add(BlueTextFlag(firstTriggerInfo.first, upColor, null))
            strList.add(BlueTextFlag(" / ", grayColor, null))
            strList.add(BlueTextFlag(firstTriggerInfo.second, downColor, null))
            // The count is drawn in the theme's normal text colour rather than a side colour.
            strList.add(BlueTextFlag(countInfo, if (curThemeIsLight) lightTextColor else darkTextColor, null))

            BlueTextUtil.getInstance().setTextViewColors(
                holder.tvPartial, strList, str
            )
            holder.vPartialClick?.setOnClickListener {
                tradePositionListener.onTpSlClick(VolType.Partial, positionData, tpSlOrder)
            }
        }
    }

    //找到当前仓位止盈止损单中最先触发,止盈和止损
    private fun findPartialTpSlFirstTriggerInfo(
        coinInfo: FuturesDataWrapper?,
        position: PositionsData,
        tpSlOrder: List<OpenOrderTpSlData>
    ): Pair<String, String> {
        // Without symbol info there is no price scale, so both halves show the localized error
        // string.
        if (coinInfo == null) {
            val error = tradeContext.getString(R.string.error)
            return Pair(error, error)
        }
        // The side comes from the raw position's openType_2, and a NULL side cannot decide which
        // price triggers first.
        val openType = position.openType_2
        if (openType == OpenType.NULL) {
            val error = tradeContext.getString(R.string.error)
            return Pair(error, error)
        }

        var firstTpPriceConfig: PriceConfig? = null //第一个触发的止盈之
        var firstSlPriceConfig: PriceConfig? = null //第一个触发的止损价
        // A long position's take-profit is hit first at the lowest price, and its stop-loss first
        // at the highest. For example, TPs at 70000 and 68000 give 68000, and SLs at 60000 and
        // 62000 give 62000.
        if (openType == OpenType.Long) { //多仓
            tpSlOrder.forEach { tp ->
                val curTpPrice = tp.tpConfig
                val curSlPrice = tp.slConfig
                if (curTpPrice != null) {
                    // The first non-null config seeds the running value, and comparing the seed
                    // with itself leaves it unchanged.
                    if (firstTpPriceConfig == null) firstTpPriceConfig = curTpPrice
                    firstTpPriceConfig = if (curTpPrice.price < firstTpPriceConfig!!.price) {
                        curTpPrice
                    } else {
                        firstTpPriceConfig
                    }
                }
                if (curSlPrice != null) { //多仓止损单,下标小, 触发价大,也就是坐标越靠左,触发的触发越高
                    if (firstSlPriceConfig == null) firstSlPriceConfig = curSlPrice
                    firstSlPriceConfig = if (curSlPrice.price > firstSlPriceConfig!!.price) {
                        curSlPrice
                    } else {
                        firstSlPriceConfig
                    }
                }
            }
        } else { //空仓
            // A short position is the reverse: the highest take-profit and the lowest stop-loss
            // trigger first. For example, TPs at 50000 and 52000 give 52000.
            tpSlOrder.forEach { tp ->
                val curTpPrice = tp.tpConfig
                val curSlPrice = tp.slConfig
                if (curTpPrice != null) {
                    if (firstTpPriceConfig == null) firstTpPriceConfig = curTpPrice
                    firstTpPriceConfig = if (curTpPrice.price > firstTpPriceConfig!!.price) {
                        curTpPrice
                    } else {
                        firstTpPriceConfig
                    }
                }
                if (curSlPrice != null) { //空仓止损单,下标小, 触发价小,也就是坐标越靠左,触发的触发越小
                    if (firstSlPriceConfig == null) firstSlPriceConfig = curSlPrice
                    firstSlPriceConfig = if (curSlPrice.price < firstSlPriceConfig!!.price) {
                        curSlPrice
                    } else {
                        firstSlPriceConfig
                    }
                }
            }
        }

        // The chosen price is formatted with the symbol's price scale. When no order carries a
        // take-profit, "--" is shown instead.
        val tpTriggerPrice = firstTpPriceConfig?.let {
            StringUtil.getInstance().formatDecimalToString(
                it.price,
                coinInfo.coin.priceScale(),
                true
            )
        } ?: kotlin.run {
            "--"
        }

        // The stop-loss is handled in the same way, falling back to "--" when no order has a
        // stop-loss config.
        val slTriggerPrice = firstSlPriceConfig?.let {
            kotlin.run {
                val stop = StringUtil.getInstance().formatDecimalToString(
                    it.price,
                    coinInfo.coin.priceScale(),
                    true
                )
                stop
            }
        } ?: kotlin.run {
            "--"
        }

        // The first value of the pair is coloured as take-profit and the second as stop-loss by
        // setPartialTpSlOrder.
        return Pair(tpTriggerPrice, slTriggerPrice)
    }

    /**
     * Most methods return a click listener built for the given row, which the adapter attaches
     * directly. Actions on the position itself receive the raw PositionsData.
     */
    interface PositionListener : PositionBaseListener {
         fun onFlashClose(data: PositionsData): View.OnClickListener
        fun onClose(data: PositionsData): View.OnClickListener
        fun onReverse(data: PositionsData): View.OnClickListener
        fun onTpSl(data: PositionShowData, tpSlOrders: List<OpenOrderTpSlData>): View.OnClickListener
        fun onTitleClick(data: PositionShowData)
        fun onShareClick(data: PositionShowData): View.OnClickListener
        fun onMarginRatioClick(data: PositionsData): View.OnClickListener

        //点击改变杠杆倍数
        fun onChangeLvg(data: PositionShowData): View.OnClickListener

        //仅逐仓模式有效, 点击改变是否自动追加保证金
        fun onChangeAutoAdditionMargin(data: PositionsData): View.OnClickListener

        //显示保证金调整历史
        fun showMarginAdjustmentHistory(data: PositionShowData): View.OnClickListener

        //点击具体止盈止损单
        fun onTpSlClick(type: VolType, positionData: PositionShowData, tpSlOrder: List<OpenOrderTpSlData>)
        /**
         * A null return makes the partial summary show error text and leaves the whole-position
         * prices without a scale.
         */
        fun getSymbolInfo(symbol: String): FuturesDataWrapper?

        //返回 null 表示不可调
        fun onMarginAdjust(data: PositionShowData): View.OnClickListener?
        fun onUnRealizedPNLClick(data: PositionShowData): View.OnClickListener
        /**
         * These handlers take no row data, so their label explanations are the same for every row.
         */
        fun onRoeFlagClick(): View.OnClickListener
        fun onSizeFlagClick(): View.OnClickListener
        fun onEntryPriceFlagClick(): View.OnClickListener
        fun onMarkPriceFlagClick(): View.OnClickListener
        /**
         * Unlike the other flag handlers, this one may return null, which leaves the
         * liquidation-price label without a click.
         */
        fun onLiqPriceFlagClick(data: PositionShowData): View.OnClickListener?
        val currentQtyType: NumType
    }
}
