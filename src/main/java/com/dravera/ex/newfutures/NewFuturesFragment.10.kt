package com.dravera.ex.newfutures

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListFragment
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.newfutures.list.positions.PositionsFragment
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.view.bic.PercentProgressView
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMarginModeAndLeverageDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderBookDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesSimpleAdjustLeverageDialog
import com.dravera.ex.ws.future.FuturesWebSocketManager
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.StringUtil
import kotlin.Pair

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment : BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(),
    INewFuturesView {
    private var marginModeSimpleDialog: FuturesSimpleAdjustLeverageDialog? = null
    private var pOrderBookProgress: PercentProgressView? = null
    private var orderBookDialog: FuturesOrderBookDialog? = null
    private var needRefreshDepth: Boolean = false
    private val originTop20BuyDepth = mutableListOf<ItemDepthData>()
    private val originTop20SellDepth = mutableListOf<ItemDepthData>()
    private val bidsDepth = mutableListOf<ItemDepthData>()
    private val asksDepth = mutableListOf<ItemDepthData>()

    private var originTop20SellTotalNum = 0.0
    private var originTop20BuyTotalNum = 0.0

    private var tvBuyOrderBookPercent: TextView? = null
    private var tvSellOrderBookPercent: TextView? = null
    private var currentGear: String = ""
    private var positionFragment: PositionsFragment? = null
    private var openOrderFragment: OpenOrdersListFragment? = null

    private var tvLongMarginLeverage: TextView? = null
    private var tvShortMarginLeverage: TextView? = null
    private var tpSlPriceConfig: Pair<OpenType, Pair<PriceConfig, PriceConfig>>? = null

    private var tvMarginModeSimple: TextView? = null
    private var tvLeverageSimple: TextView? = null
    private var marginModeAndChangeLeverageDialog: FuturesMarginModeAndLeverageDialog? = null

    private fun updateDepthListUI(depthData: DepthData) {
        val maxAsksSize = asksDepth.count()
        asksDepth.clear()
        // The bar ratio of each row is measured against the largest quantity among the first
        // getDepthItemCount(true) asks. The comparison set is only the rows this list shows, not
        // the whole book, so a row can get a ratio above 1 when it lies beyond that window. When
        // the max is 0 or the list is empty, every ratio is 0, which avoids dividing by zero.
        val sellListMax = depthData.asks.take(getDepthItemCount(true)).map { it[1] }.maxOrNull() ?: 0.0
        originTop20SellDepth.clear()
        originTop20SellTotalNum = 0.0
        depthData.asks.forEachIndexed { index, list ->
            if (list.size == 3) {
                val itemDepthData = ItemDepthData(list[0], list[1], list[2], if (sellListMax > 0) list[1].div(sellListMax) else 0.0)
                asksDepth.add(itemDepthData)
                // Indexes 0..19 are the first 20 raw entries. They are copied with copySelf so the
                // ratios rescaled below do not change the rows that asksDepth still holds.
                if (index <= 19) {
                    originTop20SellTotalNum += itemDepthData.depthNumber
                    originTop20SellDepth.add(itemDepthData.copySelf())
                }
            }
        }
        // 根据top20 sell 产生的depth 去计算大小条
        val top20SellMax = originTop20SellDepth.map { it.depthNumber }.maxOrNull() ?: 0.0
        // The dialog's copies are rescaled against the top-20 maximum. For example, quantities 2,
        // 5 and 10 give ratios 0.2, 0.5 and 1.0.
        originTop20SellDepth.forEach {
            it.ratio = if (top20SellMax > 0) it.depthNumber.div(top20SellMax) else 0.0
        }

        // Read before asksDepth is refilled. maxAsksSize holds the previous row count, so 15 old
        // rows and 12 new rows give an offset of 3.
        val offsetAsksSize = maxAsksSize - asksDepth.count()

        val maxBidsSize = bidsDepth.count()
        bidsDepth.clear()
        val buyListMax = depthData.bids.take(getDepthItemCount(false)).map { it[1] }.maxOrNull() ?: 0.0
        originTop20BuyDepth.clear()
        originTop20BuyTotalNum = 0.0
        depthData.bids.forEachIndexed { index, list ->
            if (list.size == 3) {
                val itemDepthData = ItemDepthData(list[0], list[1], list[2], if (buyListMax > 0) list[1].div(buyListMax) else 0.0)
                bidsDepth.add(itemDepthData)
                if (index <= 19) {
                    originTop20BuyTotalNum += itemDepthData.depthNumber
                    originTop20BuyDepth.add(itemDepthData.copySelf())
                }
            }
        }
        // 根据top20 buy 产生的depth 去计算大小条
        val top20BuyMax = originTop20BuyDepth.map { it.depthNumber }.maxOrNull() ?: 0.0
        originTop20BuyDepth.forEach {
            it.ratio = if (top20BuyMax > 0) it.depthNumber.div(top20BuyMax) else 0.0
        }
        val offsetBidsSize = maxBidsSize - bidsDepth.count()

        //深度百分比
        val priceRatioTxt = getDepthRatio(originTop20BuyTotalNum, originTop20SellTotalNum)
        // The depth callback can arrive off the main thread, so the views are written on the UI
        // thread. The values passed in are captured before posting, except the totals: those are
        // fields and are read when the block runs.
        ThreadUtils.runOnUIThread {
            tvBuyOrderBookPercent?.text = priceRatioTxt.first
            tvSellOrderBookPercent?.text = priceRatioTxt.second
            pOrderBookProgress?.setValues(originTop20BuyTotalNum.toFloat(), originTop20SellTotalNum.toFloat())
        }

        //刷新完整深度列表
        orderBookDialog?.resetDepthList(originTop20BuyTotalNum, originTop20SellTotalNum,
            priceRatioTxt.first, priceRatioTxt.second, originTop20BuyDepth, originTop20SellDepth)

        // Both offsets are "old list size minus new list size", so they are positive only when the
        // new snapshot has fewer rows than the previous one. The boolean passed on is true only
        // when neither side has shrunk. When the fragment is in the background, the redraw is
        // deferred through needRefreshDepth instead of being done now.
        if (isOnFront()) {
            refreshDepthOnce(offsetAsksSize <= 0 && offsetBidsSize <= 0)
        } else {
            needRefreshDepth = true
        }
    }

    override fun onDepthList(depthData: DepthData) {
        updateDepthListUI(depthData)

        //重新订阅新档
        if (currentFuturesData == null || TextUtils.isEmpty(currentFuturesData?.coin?.symbol) || TextUtils.isEmpty(
                currentGear
            )
        ) return
        // This resubscribes with the stored gear after every depth update. It does nothing while
        // there is no futures data, no symbol, or no gear selected.
        FuturesWebSocketManager.futuresWebSocketInstance?.subscribeDepthStep(currentFuturesData?.coin?.symbol ?: "", currentGear)
    }

    override fun onMarginLeverage(longData: MarginLeverageData, shortData: MarginLeverageData) {
        // Each side's max-open amount is recalculated right after its own leverage is stored, and
        // the UI is refreshed only after both sides are set, so it never shows a mix of old and
        // new data.
        longMarginLeverage = longData
        calculateLongMaxOpen()
        shortMarginLeverage = shortData
        calculateShortMaxOpen()
        updateMarginLeverageUI()
    }

    override fun onPositionMarginLeverage(positionData: PositionShowData, itemMarginLeverage: MarginLeverageData) {
        positionFragment?.marginLeverageRequestCallback(positionData, itemMarginLeverage)
    }

    /**
     * Simple mode means long and short share both the leverage and the margin mode. A difference
     * in either one makes it Advance.
     */
    private fun isSimpleMarginMode(longData: MarginLeverageData, shortData: MarginLeverageData): Boolean {
        return shortData.leverage == longData.leverage && shortData.marginMode == longData.marginMode
    }

    override fun onPositionLvgChange(positionData: PositionsData, longData: MarginLeverageData, shortData: MarginLeverageData) {
        val futuresInfo = findFuturesById(positionData.symbol)
        if (futuresInfo != null) {
            // A shared setting opens the single simple dialog. Otherwise the dialog is opened for
            // the position's own side. Other open types show nothing, and nothing happens either
            // when the symbol is not found.
            if (isSimpleMarginMode(longData, shortData)) {
                showChangeSimpleLeverage(longData, futuresInfo)
            } else {
                when (positionData.openType_2) {
                    OpenType.Long -> {
                        showChangeMarginModeAndLeverageDialog(futuresInfo, OpenType.Long, longData)
                    }
                    OpenType.Short -> {
                        showChangeMarginModeAndLeverageDialog(futuresInfo, OpenType.Short, shortData)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onLimitOpenOrderMarginLeverage(orderData: OpenOrderLimitData, itemMarginLeverage: MarginLeverageData) {
        openOrderFragment?.limitMarginLeverageRequestCallback(orderData, itemMarginLeverage)
    }

    override fun onConditionOpenOrderMarginLeverage(orderData: OpenOrderConditionalData, itemMarginLeverage: MarginLeverageData) {
        openOrderFragment?.conditionMarginLeverageRequestCallback(orderData, itemMarginLeverage)
    }

    private var longMarginLeverage: MarginLeverageData? = null
    private var shortMarginLeverage: MarginLeverageData? = null
    private var llMarginLeverageSimple: LinearLayout? = null
    private var llMarginLeverageAdvance: LinearLayout? = null

    /**
     * Having no data on either side counts as Simple, which uses the default. Having only one side
     * counts as Advance, because the two sides cannot be shown to match.
     */
    private fun currentLeverageMode(): LeverageMode {
        return if (longMarginLeverage == null) {
            if (shortMarginLeverage == null) {
                LeverageMode.Simple
            } else {
                LeverageMode.Advance
            }
        } else {
            if (shortMarginLeverage == null) {
                LeverageMode.Advance
            } else {
                // Both sides are non-null on this branch, so the non-null assertions cannot fail
                // here.
                if (isSimpleMarginMode(longMarginLeverage!!, shortMarginLeverage!!)) {
                    LeverageMode.Simple
                } else {
                    LeverageMode.Advance
                }
            }
        }
    }

    //更新简单/复杂杠杆UI
    private fun updateMarginLeverageUI() {
        // This is skipped when the fragment is not attached, since requireActivity would throw.
        // Both layouts are hidden first so that exactly one of them becomes visible.
        if (isAdded) requireActivity().runOnUiThread {
            llMarginLeverageAdvance?.visibility = View.GONE
            llMarginLeverageSimple?.visibility = View.GONE
            when (currentLeverageMode()) {
                LeverageMode.Simple -> {
                    llMarginLeverageSimple?.visibility = View.VISIBLE
                    // With no server data yet, the simple view shows the default, which is
                    // isolated margin at 20X.
                    if (longMarginLeverage == null && shortMarginLeverage == null) {
                        val marginModeAndLeverage = getDefaultMarginModeAndLeverage()
                        tvMarginModeSimple?.text = getString(marginModeAndLeverage.first.showRes)
                        tvLeverageSimple?.text = StringUtil.getInstance()
                            .plus(marginModeAndLeverage.second.toString(), "X")
                    } else {
                        //有值,检查下是不是简单模式，否则就报错
                        if (checkSimpleMode()) {
                            tvMarginModeSimple?.text = getString(shortMarginLeverage!!.marginMode.showRes)
                            tvLeverageSimple?.text = StringUtil.getInstance()
                                .plus(shortMarginLeverage!!.leverage.toString(), "X")
                        } else {
                            tvMarginModeSimple?.text = getString(R.string.error)
                            tvLeverageSimple?.text = getString(R.string.error)
                        }
                    }
                }
                LeverageMode.Advance -> {
                    llMarginLeverageAdvance?.visibility = View.VISIBLE
                    // A missing side falls back to the same isolated 20X text as the simple
                    // default.
                    if (longMarginLeverage == null) {
                        tvLongMarginLeverage?.text = StringUtil.getInstance()
                            .plus(getString(R.string.key_futures_isolated), ".20X")
                    } else {
                        tvLongMarginLeverage?.text = StringUtil.getInstance()
                            .plus(getString(longMarginLeverage!!.marginMode.showRes), ".", longMarginLeverage!!.leverage.toString(), "X")
                    }

                    if (shortMarginLeverage == null) {
                        tvShortMarginLeverage?.text = StringUtil.getInstance()
                            .plus(getString(R.string.key_futures_isolated), ".20X")
                    } else {
                        tvShortMarginLeverage?.text = StringUtil.getInstance()
                            .plus(getString(shortMarginLeverage!!.marginMode.showRes), ".", shortMarginLeverage!!.leverage.toString(), "X")
                    }
                }
            }
        }
    }

    //默认简单模式的逐仓20X
    private fun getDefaultMarginModeAndLeverage(): Pair<MarginMode, Int> {
        return Pair(MarginMode.Isolated, 20)
    }

    lateinit var limitTimeType: LimitTimeType
    lateinit var conditionalTimeType: ConditionalTimeType
    var currentFuturesData: FuturesDataWrapper? = null
    private var tvTimeInForce: TextView? = null
    private var tvValidTime: TextView? = null

    fun updateLimitTimeInForceUI() {
        tvTimeInForce?.text = limitTimeType.showStr
    }

    fun updateConditionalValidTimeUI() {
        tvValidTime?.text = getString(conditionalTimeType.showTime)
    }

    override fun onChangeMarginModeAndLeverageSuccess() {
        marginModeAndChangeLeverageDialog?.dismiss()
        marginModeSimpleDialog?.dismiss()
        // Both dialogs are closed on success, whichever one was open, and the risk limit is
        // requested again because the leverage has changed.
        needGetRiskLimit()
    }

    override fun onOrderSuccess() {
        showSuccessToastMsg(getString(R.string.key_common_success))
        // A successful order clears the TP/SL setup and closes any close-position dialogs, so the
        // next order starts without those values.
        tpSlPriceConfig = null
        updateTpSlInputUI()
        positionFragment?.dismissClosePositionDialog()
        positionFragment?.dismissFlashClosePositionDialog()
    }
}
