/*
 * Drives the futures candlestick screen for one contract: it keeps maps of candles, order history,
 * open limit orders, TP/SL orders, conditional orders and positions. Presenter callbacks such as
 * onKlineData, onOrderHistory and onPositionList fill these maps. Websocket listeners, registered
 * in onKLineFragmentCreated and removed in onDestroyView, keep them current. Every open-order or
 * position change ends in dealEntrustListData, which rebuilds the chart's order overlay, while
 * candle and history changes end in dealKlineData, which tags candles with buy/sell summaries on a
 * worker pool before handing them to the base chart. Positions are painted directly in
 * onDrawOtherView. The current contract and quantity unit are read through the listener from
 * setKLineListener, and a one-second timer refreshes the header from the coin cache.
 */
package com.dravera.ex.index.kline.futures

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.list.BaseFuturesListData
import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.ex.index.kline.BaseKChartActivity
import com.dravera.ex.index.kline.BaseKChartFragment
import com.dravera.ex.newfutures.DepthData
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesTickerData
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.ItemDepthData
import com.dravera.ex.newfutures.KLineTpSlData
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.TpSlOrderState
import com.dravera.ex.newfutures.TriggerPriceType
import com.dravera.ex.newfutures.kline.KLinePositionData
import com.dravera.ex.newfutures.kline.NewFutureRecentTradesData
import com.dravera.ex.newfutures.kline.NewFuturesKLineDepthAdapter
import com.dravera.ex.newfutures.kline.WsKLineData
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.OrderStateType
import com.dravera.ex.newfutures.list.openorders.VolType
import com.dravera.ex.newfutures.list.positions.PositionState
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.newfutures.record.NewFuturesRecordActivity
import com.dravera.ex.newfutures.record.order.ConditionalStatus
import com.dravera.ex.tools.utils.PriceType
import com.dravera.ex.tools.utils.RateUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.FuturesKLineSettingListener
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.KLineChartSettingListener
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.bottom.KLineChartSettingFuturesDialog
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.right.KLineChartSettingFuturesRightDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionalTriggerPriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.ws.WSBaseListener
import com.dravera.ex.ws.future.FuturesWebSocketManager
import com.dravera.ex.ws.future.listener.WsFutureConditionalOrderChangeListener
import com.dravera.ex.ws.future.listener.WsFutureDealChangeListener
import com.dravera.ex.ws.future.listener.WsFutureDepthChangeListener
import com.dravera.ex.ws.future.listener.WsFutureKLineChangeListener
import com.dravera.ex.ws.future.listener.WsFutureLimitOrderChangeListener
import com.dravera.ex.ws.future.listener.WsFuturePositionChangeListener
import com.dravera.ex.ws.future.listener.WsFuturePriceChangeListener
import com.dravera.ex.ws.future.listener.WsFutureSubscribeKlineChangeListener
import com.dravera.ex.ws.future.listener.WsFutureTPSLOrderChangeListener
import com.dravera.ex.ws.future.listener.WsFutureTickersChangeListener
import com.dravera.klinelib.DateType
import com.dravera.klinelib.KLineEntity
import com.dravera.klinelib.entity.IEntrustInfo
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.NumberFormatUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Generic arguments bind the base chart fragment to FuturesDataWrapper as the coin type,
 * ItemDepthData rows and NewFuturesKLineDepthAdapter. The members below override its hooks and
 * implement the IFuturesKLineView callbacks that the presenter calls with fetched data.
 */
@CreatePresenter(FuturesKLinePresenter::class)
class FuturesKLineFragment :
    BaseKChartFragment<IFuturesKLineView, FuturesKLinePresenter, FuturesDataWrapper, ItemDepthData, NewFuturesKLineDepthAdapter>(),
    IFuturesKLineView {
    /**
     * Source of the current contract and quantity unit, since currentCoin and currentNumType read
     * through it, and receiver of fair prices and refreshed coins. While it is null, currentCoin
     * is null too, symbol filters compare against an empty name, and unit-dependent text falls
     * back to the error string.
     */
    private var selfListener: FuturesKLineListener? = null

    /**
     * Header views are bound either from the inflated layout in getTopView or from the landscape
     * views in setLandscapeView; update methods write to whichever set was bound last, and skip
     * silently while a view is null.
     */
    private var tvPrice: TextView? = null
    private var tvPriceSec: TextView? = null
    private var tvPercent: TextView? = null
    private var tvMarkPrice: TextView? = null
    private var tvMarkPriceFlag: TextView? = null
    private var tvHigh: TextView? = null
    private var tvLow: TextView? = null
    private var llPriceType: LinearLayout? = null
    private var tvPriceType: TextView? = null
    private var ivPriceType: ImageView? = null
    private var tvVolCoinFlag: TextView? = null
    private var tvVolCoin: TextView? = null
    private var tvVolQuoteFlag: TextView? = null
    private var tvVolQuote: TextView? = null

    /**
     * Registers the same object with the base fragment and keeps it here, so futures-only calls
     * such as selfCurrentNumType, updateFairPrice and setCurrentCoin can reach it.
     */
    fun setKLineListener(listener: FuturesKLineListener) {
        setBaseKLineListener(listener)
        selfListener = listener
    }


    //K线数据列表
    private val futuresKList: ConcurrentMap<Int, KLineEntity> = ConcurrentHashMap()
    /**
     * Order history keyed by its index in the last onOrderHistory result; dealKlineData matches
     * each entry to a candle by updateTime to build that candle's buy and sell tags.
     */
    private val futuresOpenOrderHistory: ConcurrentMap<Int, OpenOrderLimitData> =
        ConcurrentHashMap()

    //全部数据
    private val originLimitDataList = ConcurrentHashMap<String, OpenOrderLimitData>()

    //止盈止损数据
    private val originTpSlDataList = ConcurrentHashMap<Long, OpenOrderTpSlData>()
    /**
     * Conditional orders keyed by id. Like the limit map (keyed by orderId) and the TP/SL map
     * (keyed by numeric id), it is replaced wholesale by its list callback and then patched by its
     * websocket listener. The list callbacks store every symbol they receive, so
     * dealEntrustListData filters by the current symbol.
     */
    private val originConditionalDataList = ConcurrentHashMap<String, OpenOrderConditionalData>()

    /**
     * The once-per-second header refresh scheduled in onKLineFragmentCreated; onDestroyView
     * cancels it together with its Timer.
     */
    private var queryCoinTimerTask: TimerTask? = null
    /**
     * Each dealKlineData call submits one task here, so up to ten rebuilds can run at once over
     * the shared concurrent maps.
     */
    private val fixedDepthThreadPool = Executors.newFixedThreadPool(10)
    /**
     * After onDestroyView cancels this Timer, it rejects any further schedule call.
     */
    private val queryCoinTimer = Timer()

    /**
     * 本地是否绘制开仓委托
     */
    private var localFuturesOpenOrderDraw = true

    /**
     * 本地是否绘制历史委托
     */
    private var localFuturesHistoryOrderDraw = true
    /**
     * Whether position labels are painted in onDrawOtherView. Like the other two draw flags, it
     * starts true and is recomputed by its update method from the saved setting and
     * localPriceType.
     */
    private var localFuturesPositionOrderDraw = true

    //持仓数量文字画笔
    private val positionVolTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    //全部合约
    private val allFuturesList = ConcurrentHashMap<String, FuturesDataWrapper>()

    /**
     * Scratch bounds reused by onDrawOtherView for both the PnL text and the volume text; each
     * getTextBounds call overwrites it, so every width and height must be read before the next
     * measurement.
     */
    private val tempPositionLeftRect = Rect()

    /**
     * Opens the record screen for the current contract, limited to the pressed candle's time
     * window and to the buy or sell side. Without a contract or quantity unit from the listener,
     * it only shows an error toast.
     */
    override fun onKLineLongWindowClick(isBuy: Boolean, startTime: Long, endTime: Long) {
        val futureDetail = currentCoin
        val numType = selfListener?.selfCurrentNumType()
        if (futureDetail == null || numType == null) {
            showFailToastMsg(getString(R.string.error))
        } else {
            NewFuturesRecordActivity.open(
                this,
                futureDetail.coin.symbol,
                numType,
                startTime,
                endTime,
                isBuy
            )
        }
    }


    /**
     * Open orders are drawn only when the setting is on and the price type is the latest price.
     * The setting counts as on when nothing is stored.
     */
    fun updateOpenOrderIsShow() {
        // The result is also pushed to the base chart, so switching the price type away from
        // NewPrice hides open orders even when the setting is on.
        localFuturesOpenOrderDraw =
            Hawk.get(
                "kline_setting_futures_open_order",
                true
            ) && localPriceType == TriggerPriceType.NewPrice
        setCurrentEntrustDraw(localFuturesOpenOrderDraw)
    }

    /**
     * Only updates the flag and does not repaint; callers such as the position-setting switch and
     * the price-type dialog call invalidateKLine themselves.
     */
    fun updatePositionOrderIsShow() {
        localFuturesPositionOrderDraw =
            Hawk.get(
                "kline_setting_futures_position_order",
                true
            ) && localPriceType == TriggerPriceType.NewPrice
    }

    /**
     * Same rule as for open orders: the saved setting (true when absent) applies only on the
     * latest-price chart, and the result goes to the base chart through setHistoryOrderDraw.
     */
    fun updateHistoryOrderIsShow() {
        localFuturesHistoryOrderDraw =
            Hawk.get(
                "kline_setting_futures_history_order",
                true
            ) && localPriceType == TriggerPriceType.NewPrice
        setHistoryOrderDraw(localFuturesHistoryOrderDraw)
    }

    /**
     * Applies a pushed candle only when its symbol, price type and resolution all match what is on
     * screen; pushes with a null dateType are ignored.
     */
    private val wsKLineUpdateListener = object : WsFutureKLineChangeListener {
        override fun onKline(data: WsKLineData, priceType: TriggerPriceType) {
            if (getCurrentSymbolName() == data.symbol && priceType == localPriceType
                && data.dateType != null
                && data.dateType?.newFuturesResolution == getCurDateType().newFuturesResolution
            ) {
                dealKLineData(
                    data.h,
                    data.o,
                    data.l,
                    data.c,
                    data.q,
                    data.a,
                    data.t
                )
            }
        }
    }

    /**
     * One K-line subscription, recorded on confirmation so unSubscribeKLine can later send an
     * unsubscribe with the same symbol, resolution and price type.
     */
    data class SubscribedKlineData(
        var symbol: String,
        var formatData: DateType,
        var priceType: TriggerPriceType
    )

    /**
     * Filled by wsSubscribeKlineListener and emptied by unSubscribeKLine. Only the price type
     * comes from the confirmation; the symbol and resolution are read from the screen state when
     * the confirmation arrives.
     */
    private val subScribeKlineDataList = mutableListOf<SubscribedKlineData>()


    //订阅数据,用于销毁时统一反订阅
    private val subscribedFairPriceSymbols = mutableSetOf<String>()
    /**
     * Depth symbols subscribed by this fragment. Together with subscribedFairPriceSymbols, they
     * are unsubscribed in onDestroyView, except for empty names and the symbol saved under
     * futures_new_local.
     */
    private val orderDepthSymbols = mutableSetOf<String>()

    //档位选中数据
    private var currentGearValue = "0.0001"

    /**
     * 标记价格
     */
    private val wsSubscribeFairPriceListener = object : WsFuturePriceChangeListener {
        // Every fair-price push goes to the listener, whatever its symbol; the header is redrawn
        // only when the push is for the contract on screen.
        override fun onPriceChange(price: FuturesWebSocketManager.PriceEntity) {
            selfListener?.updateFairPrice(price.symbol, price.price)
            if (currentCoin?.ticker?.symbol == price.symbol) {
                updateTopPriceInfo()
            }
        }
    }


    private val wsSubscribeKlineListener = object : WsFutureSubscribeKlineChangeListener {
        // Uses an empty symbol when no contract is set. Each confirmation adds a new entry, so
        // repeated confirmations produce repeated unsubscribes later.
        override fun onKlineSubscribeSuccess(priceType: TriggerPriceType) {
            subScribeKlineDataList.add(
                SubscribedKlineData(
                    currentCoin?.coin?.symbol ?: "",
                    getCurDateType(), priceType
                )
            )
        }
    }


    /**
     * The price series shown on the chart and in the header. It is saved under kline_price_type
     * and restored in onKLineFragmentCreated. Any value other than NewPrice hides all three order
     * overlays and the long-press volume, and clears the candle buy/sell tags.
     */
    var localPriceType: TriggerPriceType = TriggerPriceType.NewPrice

    /**
     * Converts at most the first 20 rows into depth items, passing each row's three numbers to
     * ItemDepthData in order. Rows without exactly three values are skipped and count as 0 toward
     * the maximum. The progress value is the row's second number divided by the largest second
     * number among those rows; for example, 2, 5 and 10 give 0.2, 0.5 and 1.0. When the maximum is
     * 0, every progress is 0.
     */
    private fun dealDepthData(allList: List<List<Double>>, rList: MutableList<ItemDepthData>) {
        val dataList3 = allList.take(20)
        val maxVol = dataList3.maxOfOrNull {
            if (it.size == 3) it[1] else 0.0
        } ?: 0.0
        dataList3.forEach { data ->
            if (data.size == 3) {
                val vol = data[1]
                val preProgress = if (maxVol > 0) {
                    vol / maxVol.toDouble()
                } else {
                    0.0
                }
                rList.add(
                    ItemDepthData(
                        data[0],
                        data[1],
                        data[2].toDouble(),
                        preProgress
                    )
                )
            }
        }
    }

    /**
     * Rebuilds the chart's order overlay from scratch on every call. It takes the current
     * contract's limit orders, then the TP/SL markers whose position is known, then the
     * conditional orders, and passes them to setCurrentEntrustList in that order. With no
     * contract, every filter compares against an empty symbol, so the overlay ends up empty.
     */
    private fun dealEntrustListData() {
        val allEntrustList = mutableListOf<IEntrustInfo>()
        //1.限价订单
        val limitList = originLimitDataList.values.filter { internal ->
            internal.symbol == currentCoin?.coin?.symbol ?: ""
        }
        // kLineVol is written onto the stored order objects. The order's vol is treated as
        // contracts and converted into the listener's unit (contracts when none is set), using the
        // latest price for units that depend on price.
        limitList.forEach { internal ->
            internal.kLineVol = FuturesUtil.getQtyShowAmount(
                NumType.Cont,
                currentNumType ?: NumType.Cont,
                currentCoin?.coin?.faceValue() ?: 0.0,
                currentCoin?.ticker?.curPrice ?: 0.0,
                internal.vol,
                currentCoin?.coin
            )
        }
        allEntrustList.addAll(limitList)

        //2.止盈止损
        val slList = mutableListOf<KLineTpSlData>()
        val limitSlConfigList = originTpSlDataList.values.filter { internal ->
            internal.symbol == currentCoin?.coin?.symbol ?: ""
        }

        // A single TP/SL order can produce both a stop-loss and a take-profit marker. Each
        // marker's profit is estimated at its trigger price against the linked position's average
        // price; orders whose position is not in allPositionList add no marker.
        limitSlConfigList.forEach { filedData ->
            filedData.apply {
                slConfig?.let { config ->
                    val positionData = getCurrentPositionDataByTpAndSl(this)
                    if (positionData != null) {
                        // Entire uses the whole position volume, Partial uses stopLossVol (0 when
                        // null), and any other volType_2 gives 0, so that marker shows zero
                        // profit.
                        val vol = when (volType_2) {
                            VolType.Entire -> {
                                positionData.totalVol
                            }
                            VolType.Partial -> {
                                stopLossVol ?: 0.0
                            }
                            else -> {
                                0.0
                            }
                        }
                        val openPrice = positionData.holdAvgPrice
                        // Example: long at 100, stop at 95, volume 2 and face value 0.01 give (95
                        // − 100) × 2 × 0.01 = −0.1. The value is formatted to 4 decimals, and
                        // profitSymbol is set because it is negative.
                        val realPNL = getPnlByTriggerPrice(
                            openPrice = openPrice,
                            price = config.price,
                            totalVol = vol,
                            faceValue = currentCoin?.coin?.faceValue() ?: 0.0,
                            openType = positionData.openType_2
                        )
                        slList.add(
                            KLineTpSlData(
                                type = OpenOrderTpSlData.TpSlType.SL,
                                profit = StringUtil.instance.formatDecimalToString(realPNL, 4),
                                profitSymbol = realPNL < 0.0,
                                price = config.price.toFloat()
                            )
                        )
                    }
                }
                // Mirrors the stop-loss branch, except that Partial orders use takeProfitVol.
                tpConfig?.let { config ->
                    val positionData = getCurrentPositionDataByTpAndSl(this)
                    if (positionData != null) {
                        val vol = when (volType_2) {
                            VolType.Entire -> {
                                positionData.totalVol
                            }
                            VolType.Partial -> {
                                takeProfitVol ?: 0.0
                            }
                            else -> {
                                0.0
                            }
                        }
                        val openPrice = positionData.holdAvgPrice
                        val realPNL = getPnlByTriggerPrice(
                            openPrice = openPrice,
                            price = config.price,
                            totalVol = vol,
                            faceValue = currentCoin?.coin?.faceValue() ?: 0.0,
                            openType = positionData.openType_2
                        )
                        slList.add(
                            KLineTpSlData(
                                type = OpenOrderTpSlData.TpSlType.TP,
                                profit = StringUtil.instance.formatDecimalToString(realPNL, 4),
                                profitSymbol = realPNL < 0.0,
                                price = config.price.toFloat()
                            )
                        )
                    }
                }
            }
        }

        allEntrustList.addAll(slList)

        //3.条件单
        val conditionalOrder = originConditionalDataList.values.filter {
            it.symbol == currentCoin?.coin?.symbol ?: ""
        }
        // Conditional orders get the same contract-to-unit conversion of vol as limit orders.
        conditionalOrder.forEach { internal ->
            internal.kLineVol = FuturesUtil.getQtyShowAmount(
                NumType.Cont,
                currentNumType ?: NumType.Cont,
                currentCoin?.coin?.faceValue() ?: 0.0,
                currentCoin?.ticker?.curPrice ?: 0.0,
                internal.vol,
                currentCoin?.coin
            )
        }
        allEntrustList.addAll(conditionalOrder)


        setCurrentEntrustList(allEntrustList)
    }

    /**
     * Finds the position a TP/SL order belongs to: the position id, compared as text, must equal
     * positionId, and symbol and openType_2 must also match. When several positions match,
     * ConcurrentHashMap iteration order decides which one comes first.
     */
    private fun getCurrentPositionDataByTpAndSl(data: OpenOrderTpSlData): PositionsData? {
        val limitPositionList = allPositionList.filter { entity ->
            entity.value.originData.id.toString() == data.positionId && entity.value.originData.symbol == data.symbol
                    && entity.value.originData.openType_2 == data.openType_2
        }
        return if (limitPositionList.isEmpty()) {
            null
        } else {
            limitPositionList.values.first().originData
        }
    }

    /**
     * Linear profit if the position were closed at price: a long gains when price is above
     * openPrice, a short when it is below. Example: short at 200, price 190, volume 3 and face
     * value 0.1 give (200 − 190) × 3 × 0.1 = 3. A null or NULL open type gives 0.
     */
    private fun getPnlByTriggerPrice(
        openPrice: Double,
        price: Double,
        totalVol: Double,
        faceValue: Double,
        openType: OpenType?
    ): Double {
        return if (openType == null || openType == OpenType.NULL) {
            0.0
        } else {
            if (openType == OpenType.Long) {
                (price - openPrice) * totalVol * faceValue
            } else {
                (openPrice - price) * totalVol * faceValue
            }
        }
    }

    /**
     * Returns an empty string when no contract is set, so the websocket listeners' symbol checks
     * then match no real symbol.
     */
    private fun getCurrentSymbolName(): String {
        return currentCoin?.coin?.symbol ?: ""
    }

    /**
     * Reads the contract cache that onKLineFragmentCreated loads once in the background; it
     * returns null until that load has stored the symbol.
     */
    private fun getFuturesBySymbol(symbol: String): FuturesDataWrapper? {
        return allFuturesList[symbol]
    }

    /**
     * Posts its work through ThreadUtils.runOnUIThread, so the timer task and the websocket
     * listeners can call it. The main price follows localPriceType, and the secondary line
     * converts that price from the quote currency with RateUtil using the app's PriceType. The
     * second price view shows the getRevers type, which matches the label set in
     * updatePriceTypeUI.
     */
    fun updateTopPriceInfo() {
        ThreadUtils.runOnUIThread {
            currentCoin?.let { currentCoin ->
                val priceType: PriceType = App.getApp().priceType
                val price = getPrice(currentCoin.ticker, localPriceType)
                tvPrice?.setText(
                    StringUtil.instance.formatDecimalToString(
                        price,
                        currentCoin.coin.priceScale(),
                        true
                    )
                )
                val cnyPrice =
                    RateUtil.INSTANCE.getValue(currentCoin.coin.quote(), priceType.priceName, price)
                tvPriceSec?.setText(
                    StringUtil.instance.plus(
                        "≈ ",
                        priceType.priceSimple,
                        StringUtil.instance.formatDecimalToString(
                            cnyPrice,
                            currentCoin.coin.priceScale(),
                            true
                        )
                    )
                )
                val markPrice = getPrice(currentCoin.ticker, localPriceType.getRevers())
                tvMarkPrice?.setText(
                    StringUtil.instance.formatDecimalToString(
                        markPrice,
                        currentCoin.coin.priceScale(),
                        true
                    )
                )
            }
        }
    }

    /**
     * Maps a price type to its ticker field; any other TriggerPriceType gives 0.
     */
    private fun getPrice(priceData: FuturesTickerData, priceType: TriggerPriceType): Double {
        return when (priceType) {
            TriggerPriceType.NewPrice -> {
                priceData.curPrice
            }
            TriggerPriceType.FairPrice -> {
                priceData.fairPrice
            }
            TriggerPriceType.IndexPrice -> {
                priceData.indexPrice
            }
            else -> {
                0.0
            }
        }
    }

    /**
     * Refreshes the whole header from currentCoin's ticker; the timer calls it each second after
     * handing the refreshed coin to the listener.
     */
    fun updateTopInfo() {
        ThreadUtils.runOnUIThread {
            currentCoin?.let { currentCoin ->
                updateTopPriceInfo()
                tvHigh?.setText(
                    StringUtil.instance.formatDecimalToString(
                        currentCoin.ticker.highest24Price,
                        currentCoin.coin.priceScale()
                    )
                )
                tvLow?.setText(
                    StringUtil.instance.formatDecimalToString(
                        currentCoin.ticker.lowest24Price,
                        currentCoin.coin.priceScale()
                    )
                )
                tvPercent?.setText(currentCoin.changePercentStr)
                tvVolQuoteFlag?.setText(
                    StringUtil.instance.plus(
                        getString(com.dravera.klinelib.R.string.key_kline_vol),
                        " ",
                        StringUtil.instance.addParenthesis(currentCoin.coin.quote())
                    )
                )
                // The quote-side field already shows amount24, so Quote is switched to Base for
                // the coin-side field. volume24 is treated as contracts and converted into that
                // unit before unitConversion2 formats it with 3 decimals.
                var numType = selfListener?.selfCurrentNumType()
                if (numType == null) {
                    tvVolCoin?.setText(getString(R.string.error))
                    tvVolCoinFlag?.setText(getString(R.string.error))
                } else {
                    if (numType == NumType.Quote) {
                        numType = NumType.Base
                    }
                    val quoteByBase = FuturesUtil.getQtyAmount(
                        NumType.Cont,
                        numType,
                        currentCoin.coin.faceValue(),
                        currentCoin.ticker.curPrice,
                        currentCoin.ticker.volume24
                    )
                    tvVolCoin?.setText(
                        StringUtil.instance.unitConversion2(
                            quoteByBase,
                            3
                        )
                    )

                    tvVolCoinFlag?.setText(
                        StringUtil.instance.plus(
                            getString(com.dravera.klinelib.R.string.key_kline_vol),
                            " ",
                            StringUtil.instance.addParenthesis(numType.getShowLab(requireContext(), currentCoin.coin))
                        )
                    )
                }
                tvVolQuote?.setText(
                    StringUtil.instance.unitConversion2(
                        currentCoin.ticker.amount24,
                        3
                    )
                )
                // The price and the percent take the rise or fall colour for the current theme.
                TextViewUtil.instance.setTextColor2(
                    currentCoin.getTextRiseDownColor(
                        requireContext(),
                        curIsLight()
                    ), tvPrice, tvPercent
                )
            }
        }
    }

    /**
     * Labels the main price with the selected type and the secondary price with its getRevers
     * counterpart, the same pairing that updateTopPriceInfo uses for the values.
     */
    fun updatePriceTypeUI() {
        tvPriceType?.setText(localPriceType.showTextRes)
        tvMarkPriceFlag?.setText(localPriceType.getRevers().showTextRes)
    }

    /**
     * Each push for the current contract replaces the depth list through onFuturesDepthData;
     * pushes for other symbols are ignored.
     */
    private val wsDepthFullListener = object : WsFutureDepthChangeListener {
        override fun onDepthChange(
            symbolName: String,
            depthData: DepthData,
        ) {
            if (getCurrentSymbolName() != symbolName) {
                return
            }
            onFuturesDepthData(depthData)
        }
    }
    /**
     * Appends pushed trades for the current contract only.
     */
    private val wsTradesOrderListener =
        object : WsFutureDealChangeListener {
            override fun onDealChange(
                symbolName: String?,
                dealData: NewFutureRecentTradesData
            ) {
                if (getCurrentSymbolName() != symbolName) {
                    return
                }
                appendTradeList(dealData)
            }
        }

    //WS合约条件单通知
    private val futureConditionalOrderChangeListener =
        object : WsFutureConditionalOrderChangeListener {
            // For known orders, NEW updates the order in place, while CANCELED, EXECUTED and
            // FAILED remove it. An unknown order is added only when NEW, so a terminal status for
            // an order never seen is ignored. Each handled status rebuilds the overlay; other
            // statuses change nothing.
            override fun onConditionalChange(order: OpenOrderConditionalData) {
                if (getCurrentSymbolName() != order.symbol) {
                    return
                }
                val data = originConditionalDataList[order.id]
                if (data != null) {
                    when (order.orderStatus) {
                        ConditionalStatus.CANCELED -> {
                            //撤销
                            originConditionalDataList.remove(order.id)
                            dealEntrustListData()
                        }
                        ConditionalStatus.NEW -> {
                            //订单状态更新
                            data.modify(order)
                            dealEntrustListData()
                        }
                        ConditionalStatus.EXECUTED -> {
                            //执行
                            originConditionalDataList.remove(order.id)
                            dealEntrustListData()
                        }
                        ConditionalStatus.FAILED -> {
                            //失败
                            originConditionalDataList.remove(order.id)
                            dealEntrustListData()
                        }
                        else -> {}
                    }
                } else {
                    when (order.orderStatus) {
                        ConditionalStatus.NEW -> {
                            originConditionalDataList[order.id] = order
                            dealEntrustListData()
                        }
                        else -> {}
                    }
                }
            }
        }

    /**
     * After a reconnect, reloads the current contract with webSocketReOpen true. This keeps the
     * depth step and precision, and it applies the saved-contract check before subscribing to fair
     * price and depth again.
     */
    private val baseListener = object : WSBaseListener {
        override fun onOpen() {
            currentCoin?.let {
                needLoadCoin(it, onCreate = false, webSocketReOpen = true)
            }
        }
    }

    /**
     * First copies every pushed ticker into the cached contract list. Then, if the current
     * contract is in the push, it sets that fair price on each of the contract's positions, which
     * the PnL labels read.
     */
    private val wsFuturesTickerListener = object : WsFutureTickersChangeListener {
        override fun onTickersChange(tickersList: List<FuturesTickerData>) {
            tickersList.forEach { data ->
                getFuturesBySymbol(data.symbol)?.let { futures ->
                    futures.ticker.modifyFiled(data)
                }
            }
            var isNeedRefresh = false
            tickersList.forEach { data ->
                if (getCurrentSymbolName() == data.symbol) {
                    allPositionList.filter { entity ->
                        entity.value.originData.symbol == getCurrentSymbolName()
                    }.forEach { entry ->
                        entry.value.fairPrice = data.fairPrice
                        isNeedRefresh = true
                    }
                }
            }
            // Repaints only while position labels are drawn.
            if (isNeedRefresh) {
                if (localFuturesPositionOrderDraw) {
                    invalidateKLine()
                }
            }
        }
    }


    //WS合约止盈止损通知
    private val futuresTPSLOrderChangeListener = object : WsFutureTPSLOrderChangeListener {
        // For a known order, New updates it in place, while Canceled, Triggered and NotTriggered
        // remove it. An unknown order is stored only when New, and each handled case rebuilds the
        // overlay.
        override fun onTpSlChange(order: OpenOrderTpSlData) {
            if (getCurrentSymbolName() != order.symbol) {
                return
            }
            val data = originTpSlDataList[order.id]
            if (data != null) {
                when (order.orderStatus) {
                    TpSlOrderState.New -> {
                        data.modify(order)
                        dealEntrustListData()
                    }
                    TpSlOrderState.Canceled -> {
                        originTpSlDataList.remove(order.id)
                        dealEntrustListData()
                    }
                    TpSlOrderState.Triggered -> {
                        originTpSlDataList.remove(order.id)
                        dealEntrustListData()
                    }
                    TpSlOrderState.NotTriggered -> {
                        originTpSlDataList.remove(order.id)
                        dealEntrustListData()
                    }
                    else -> {}
                }
            } else {
                when (order.orderStatus) {
                    TpSlOrderState.New -> {
                        originTpSlDataList[order.id] = order
                        dealEntrustListData()
                    }
                    else -> {}
                }
            }
        }
    }


    //WS合约限价委托通知
    private val futuresLimitOrderChangeListener = object : WsFutureLimitOrderChangeListener {
        // WAIT updates a known order or adds a new one. CANCELLED and FINISHED remove a known
        // order, and all other statuses are ignored.
        override fun onOrderChange(order: OpenOrderLimitData) {
            if (getCurrentSymbolName() != order.symbol) {
                return
            }
            val data = originLimitDataList[order.orderId]
            if (data != null) {
                when (order.orderStatus) {
                    OrderStateType.CANCELLED -> {
                        originLimitDataList.remove(order.orderId)
                        dealEntrustListData()
                    }
                    OrderStateType.FINISHED -> {
                        originLimitDataList.remove(order.orderId)
                        dealEntrustListData()
                    }
                    OrderStateType.WAIT -> {
                        data.modify(order)
                        dealEntrustListData()
                    }
                    else -> {}
                }
            } else {
                when (order.orderStatus) {
                    OrderStateType.WAIT -> {
                        originLimitDataList[order.orderId] = order
                        dealEntrustListData()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Positions keyed by id, each carrying the fair price and face value used for its PnL label.
     * dealEntrustListData reads them for TP/SL markers, and onDrawOtherView paints them.
     */
    private val allPositionList = ConcurrentHashMap<Long, KLinePositionData>()

    private val futurePositionChangeListener = object : WsFuturePositionChangeListener {
        // HOLDING updates a known position or adds a new one, and CLOSED removes a known one.
        // Adding or closing also asks the presenter for the symbol's order history, which later
        // retags the candles through onOrderHistory.
        override fun onPositionChange(positionData: PositionsData) {
            if (getCurrentSymbolName() != positionData.symbol) {
                return
            }
            val data = allPositionList[positionData.id]
            if (data?.originData != null) {
                when (positionData.positionStatus) {
                    PositionState.HOLDING -> {
                        allPositionList[positionData.id]?.apply {
                            this.originData.modifyFiled(positionData)
                        }
                        dealEntrustListData()
                        // Repaints here only when position labels are shown and open orders are
                        // hidden.
                        if (!localFuturesOpenOrderDraw && localFuturesPositionOrderDraw) {
                            invalidateKLine()
                        }
                    }
                    PositionState.CLOSED -> {
                        allPositionList.remove(positionData.id)
                        dealEntrustListData()
                        if (!localFuturesOpenOrderDraw && localFuturesPositionOrderDraw) {
                            invalidateKLine()
                        }
                        mvpPresenter?.requestOrderHistory(positionData.symbol)
                    }
                    else -> {}
                }
            } else {
                when (positionData.positionStatus) {
                    PositionState.HOLDING -> {
                        // A new position takes its fair price and face value from the cached
                        // contract list, or 0 when the symbol is not loaded yet. With a face value
                        // of 0, its label shows zero PnL.
                        val dataWrapper = getFuturesBySymbol(positionData.symbol)
                        allPositionList[positionData.id] =
                            KLinePositionData(
                                positionData,
                                dataWrapper?.ticker?.fairPrice ?: 0.0,
                                dataWrapper?.coin?.faceValue() ?: 0.0
                            )
                        dealEntrustListData()
                        if (!localFuturesOpenOrderDraw && localFuturesPositionOrderDraw) {
                            invalidateKLine()
                        }
                        mvpPresenter?.requestOrderHistory(positionData.symbol)
                    }
                    else -> {}
                }
            }
        }
    }

    override fun getDepthAdapter(): NewFuturesKLineDepthAdapter {
            return NewFuturesKLineDepthAdapter(
                requireContext(),
                depthOrderBookList,
                curIsLight(),
                futuresOrderListener
            )
        }
    override fun getSelfPriceAlertSpKey(): String = "kline_setting_futures_price_alert"


    private val futuresOrderListener =
        object : NewFuturesKLineDepthAdapter.FuturesKlineOrderDepthListener {
            // Converts a depth row's contract amount into the listener's unit at that row's price,
            // then formats it with the unit's precision. Returns the error text when the unit or
            // the contract is unknown.
            override fun toAmount(price: Double, cont: Double): String {
                val selfCurrentNumType = selfListener?.selfCurrentNumType()
                val futureCurrency = currentCoin
                return if (selfCurrentNumType == null || futureCurrency == null) {
                    getString(R.string.error)
                } else {
                    val totalCont = FuturesUtil.getQtyAmount(
                        NumType.Cont,
                        selfCurrentNumType,
                        futureCurrency.coin.faceValue(),
                        price,
                        cont
                    )
                    NumberFormatUtil.formatWithUnit(
                        totalCont, selfCurrentNumType.getPrecision3(futureCurrency.coin)
                    )
                }
            }
        }

    /**
     * 绘制K线上的持仓标签
     */
    override fun onDrawOtherView(canvas: Canvas) {
        // Nothing is drawn when the position setting is off or the price type is not NewPrice.
        if (!localFuturesPositionOrderDraw) {
            return
        }
        // For each position: the entry-price y is clamped into the main chart area, a price tag is
        // drawn on the right, a PnL pill at the left margin and a volume pill beside it, and
        // dashed lines join the pieces.
        getKlineMainRect()?.let { mainRect ->
            allPositionList.forEach { entry ->
                val originData = entry.value.originData
                // Entry prices outside the visible range are pinned to the top or bottom edge of
                // the main area.
                var openCenterY = getKLineMainY(originData.holdAvgPrice.toFloat())
                if (openCenterY > mainRect.bottom) {
                    openCenterY = mainRect.bottom
                }
                if (openCenterY < mainRect.top) {
                    openCenterY = mainRect.top
                }
                // PnL is measured against the position's fair price, not the last price.
                val (realPNLStr, _, value) = calculatePNL(
                    originData.holdAvgPrice,
                    entry.value.fairPrice,
                    originData.openType_2,
                    entry.value.faceValue,
                    originData.totalVol,
                    originData.oim
                )
                // Values above 0 get a leading plus sign. The colour flag passed below is true for
                // a loss and false for zero or a profit.
                val pnlStr = (if (value > 0.0) "+" else "") + realPNLStr
                val isGreen = value < 0.0

                val isShort = originData.openType_2 == OpenType.Short
                val fillPaint = getRightUnifiedPaint(isGreen, false)
                val strokePaint = getRightUnifiedPaint(isGreen, true)

                val label = StringUtil.instance.preStatisc(originData.holdAvgPrice, currentCoin?.coin?.priceScale() ?: 4, true)
                val path = Path()
                val priceFrame = drawRightUnifiedFrame(label, isShort, canvas, openCenterY)
                val kLineUnifiedPadding = kLineUnifiedPadding ?: 0.0f
                val kLineUnifiedMargin = kLineUnifiedMargin ?: 0.0f
                fillPaint?.getTextBounds(pnlStr, 0, pnlStr.length, tempPositionLeftRect)
                // The pill height is the text height plus padding on both sides, and height2 (half
                // of it) is the radius of the rounded end. Example: text 20 px high with padding 4
                // gives height 28 and radius 14, and the width becomes text width + 4 + 14.
                val height = tempPositionLeftRect.height() + kLineUnifiedPadding * 2.0f
                val height2 = height * 0.5f

                val limitWidth = tempPositionLeftRect.width() + kLineUnifiedPadding + height2
                // left holds the pill's top y, half a height above openCenterY, so the pill is
                // centred vertically on the price line.
                val left = openCenterY - height2
                val right = kLineUnifiedMargin + limitWidth

                // The path starts at the bottom of the left arc and sweeps 180° from 90° through
                // the left side to the top. It then runs right and down and closes, which gives a
                // pill rounded on the left, spanning from the margin to right.
                path.moveTo(kLineUnifiedMargin + height2, left + height)
                path.arcTo(
                    kLineUnifiedMargin, left, kLineUnifiedMargin + height,
                    left + height, 90f, 180f, false
                )
                path.lineTo(right, left)
                path.lineTo(right, left + height)
                path.close()
                // The stroke is drawn before the background fill, so the fill covers the stroke's
                // inner half.
                if (strokePaint != null) {
                    canvas.drawPath(path, strokePaint)
                }
                unifiedBgPaint?.let {
                    canvas.drawPath(path, it)
                }

                // The text is centred horizontally in the pill and vertically through
                // findCenterLocation.
                val centerX = (kLineUnifiedMargin + right) * 0.5f
                if (fillPaint != null) {
                    canvas.drawText(
                        pnlStr,
                        centerX - tempPositionLeftRect.width() / 2,
                        findCenterLocation(
                            tempPositionLeftRect.height() / 2 + left + kLineUnifiedPadding,
                            fillPaint
                        ),
                        fillPaint
                    )
                }


                // Position volume converted from contracts into the listener's unit. It stays
                // empty, which draws an empty pill, when the contract or the unit is unknown.
                val currentCoin = currentCoin
                val numType = selfListener?.selfCurrentNumType()
                var volStr = ""
                if (currentCoin != null && numType != null) {
                    volStr = FuturesUtil.getQtyShowAmount(
                        NumType.Cont,
                        numType,
                        currentCoin.coin.faceValue(),
                        currentCoin.ticker.curPrice,
                        originData.totalVol,
                        currentCoin.coin
                    )
                }
                // The volume pill is coloured by side (short or not), while the PnL pill is
                // coloured by result.
                val labPath = getRightUnifiedPaint(isShort, false)
                val labPath2 = getRightUnifiedPaint(isShort, true)
                positionVolTextPaint.getTextBounds(volStr, 0, volStr.length, tempPositionLeftRect)
                val tempLimitWidth = tempPositionLeftRect.width() + kLineUnifiedPadding + height2
                // The volume pill starts one stroke width past the PnL pill's right edge. It
                // reuses the PnL pill's height, so both pills line up.
                val tempMargin = right + (strokePaint?.strokeWidth ?: 0.0f)
                path.reset()
                // Mirror of the first path: the arc starts at 270° (the top) and sweeps through
                // the right side, so the pill is rounded on the right and square on the left.
                path.moveTo(tempMargin + tempLimitWidth - height2, left)
                path.arcTo(
                    tempMargin + tempLimitWidth - 2 * height2, left, tempMargin + tempLimitWidth,
                    left + height, 270f, 180f, false
                )
                path.lineTo(tempMargin, left + height)
                path.lineTo(tempMargin, left)
                path.close()
                if (labPath != null) {
                    canvas.drawPath(path, labPath)
                }
                if (labPath2 != null) {
                    canvas.drawPath(path, labPath2)
                }
                canvas.drawText(
                    volStr,
                    tempMargin + tempLimitWidth * 0.5f - tempPositionLeftRect.width() * 0.5f,
                    findCenterLocation(
                        left + tempPositionLeftRect.height() * 0.5f + kLineUnifiedPadding,
                        positionVolTextPaint
                    ),
                    positionVolTextPaint
                )

                // The first dashed line runs from the volume pill to the right-hand price tag, or
                // to the chart's right edge minus the margin when no tag frame is returned. The
                // second runs from x 0 to the left margin.
                getKLineDashedLine(isShort)?.let { paint ->
                    canvas.drawLine(
                        tempMargin + tempLimitWidth,
                        openCenterY,
                        priceFrame?.left ?: ((mainRect.right) - kLineUnifiedMargin),
                        openCenterY,
                        paint
                    )
                    canvas.drawLine(
                        0.0f,
                        openCenterY,
                        kLineUnifiedMargin,
                        openCenterY,
                        paint
                    )
                }
            }
        }
    }

    /**
     * Same direction rule as getPnlByTriggerPrice, but computed in BigDecimal, and any type other
     * than Long, including null, counts as short. Returns the PnL text (4 decimals), the return on
     * oim as a percentage (2 decimals) and the raw value. Example: long at 100, close 110, face
     * value 0.01, volume 5 give (110 − 100) × 0.01 × 5 = 0.5; with oim 10 the rate is 5%. With oim
     * 0 the division is not finite.
     */
    private fun calculatePNL(
        openAvgPriceValue: Double,
        closePriceValue: Double,
        openType: OpenType?,
        faceValue: Double,
        vol: Double,
        oim: Double,
    ): Triple<String, String, Double> {
        val openAveragePrice_BD =
            BigDecimal(StringUtil.instance.preStatics(openAvgPriceValue))
        val assumeClosePrice_BD =
            BigDecimal(StringUtil.instance.preStatics(closePriceValue))
        val priceChange_BD = when (openType) {
            OpenType.Long -> {
                assumeClosePrice_BD.subtract(openAveragePrice_BD)
            }
            else -> {
                openAveragePrice_BD.subtract(assumeClosePrice_BD)
            }
        }
        // Holds price change × face value × volume, which is the total rather than a per-contract
        // value, rounded half-up to 20 places.
        val PNLPerCont_BD =
            priceChange_BD.multiply(BigDecimal(StringUtil.instance.preStatics(faceValue, 20)))
                .multiply(BigDecimal(StringUtil.instance.preStatics(vol, 20)))
                .setScale(20, RoundingMode.HALF_UP)
        val dealPNL = PNLPerCont_BD.toDouble()
        val realPNL = StringUtil.instance.formatDecimalToString(dealPNL, 4, true)
        val rate = StringUtil.instance
            .formatDecimalToString(dealPNL / oim * 100, 2) + "%"
        return Triple(realPNL, rate, dealPNL)
    }

    /**
     * Returns the baseline that centres this paint's text on y. Because ascent is negative,
     * (descent − ascent) / 2 − descent is half the text height minus the descent. Example: ascent
     * −20 and descent 5 give y + 12.5 − 5 = y + 7.5.
     */
    private fun findCenterLocation(y: Float, paint: Paint): Float {
        val fontMetrics = paint.fontMetrics
        return y + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent
    }

    /**
     * Default rebuild with showEnd true; only loading older candles in onKlineData passes false.
     */
    private fun dealKlineData() {
        dealKlineData(true)

    }

    /**
     * An order time belongs to a candle when date ≤ orderTime < date + period, all in
     * milliseconds. Example: with 60 totalSeconds and a candle at 1,000,000, times from 1,000,000
     * to 1,059,999 match.
     */
    private fun isBelongKline(date: Long, dateType: DateType, orderTime: Long): Boolean {
        //分别为当前K线的初始时间和结束时间
        val maxTime = date + 1000L * dateType.totalSeconds
        val minTime = date
        return orderTime < maxTime && orderTime >= minTime
    }
    /**
     * Formats a candle tag as the volume-weighted average fill price, the order count in
     * parentheses and a trailing " >". Example: fills of 2 at 100 and 3 at 110 give (200 + 330) /
     * 5 = 106, shown with ps decimals (4 when unknown) followed by (2). A total filled volume of 0
     * gives the fixed "0.0(0) >" text, and a non-numeric dealAvgPriceStr counts as 0.
     */
    private fun showOrderInfo(orderList: List<OpenOrderLimitData>) : String {
        var totalAmount = 0.0
        orderList.forEach {
            totalAmount += it.dealVol
        }
        if (orderList.isEmpty() || totalAmount <= 0.0) {
            return "0.0(0)" + " >"
        } else {
            var dealAmount = 0.0
            orderList.forEach {
                dealAmount += (it.dealAvgPriceStr.toDoubleOrNull() ?: 0.0) * it.dealVol
            }
            val pri = (currentCoin?.coin?.ps ?: 4)
            val text =
                StringUtil.instance.formatDecimal(dealAmount / totalAmount, pri)
            return StringUtil.instance.preStatisc(text, pri, true) +
                    StringUtil.instance.addParenthesis(orderList.size.toString()) +
                    " >"
        }
    }
    /**
     * Runs on the worker pool. On the latest-price chart, every candle gets buy and sell tags from
     * the history entries whose updateTime falls inside it, and entries with direction All are
     * left out. For other price types, all tags are cleared. In both cases the whole candle map
     * goes to upDataKlineList, and the work grows with candles × history entries.
     */
    private fun dealKlineData(showEnd: Boolean) {
        fixedDepthThreadPool.execute {
            //1.合并委托记录
            if (localPriceType == TriggerPriceType.NewPrice) {
                val dateType = getCurDateType()
                val buyDataList = mutableListOf<OpenOrderLimitData>()
                val sellDataList = mutableListOf<OpenOrderLimitData>()
                futuresKList.forEach { kLineData ->
                    sellDataList.clear()
                    buyDataList.clear()
                    futuresOpenOrderHistory.forEach { orderInfo ->
                        val spotDirection = orderInfo.value.orderDirection
                        val data = when (spotDirection) {
                            SpotDirection.Sell -> {
                                sellDataList
                            }
                            SpotDirection.Buy -> {
                                buyDataList
                            }
                            SpotDirection.All -> {
                                null
                            }
                        }
                        if (isBelongKline(kLineData.value.date, dateType, orderInfo.value.updateTime)
                        ) {
                            data?.add(orderInfo.value)
                        }
                    }
                    kLineData.value.buyInfo =
                    if (buyDataList.size > 0) {
                        showOrderInfo(buyDataList)
                    } else {
                        null
                    }
                    kLineData.value.sellInfo =
                    if (sellDataList.size > 0) {
                        showOrderInfo(sellDataList)
                    } else {
                       null
                    }
                }
            } else {
                futuresKList.forEach { kLineData ->
                    kLineData.value.apply {
                        buyInfo = null
                        sellInfo = null
                    }
                }
            }
            upDataKlineList(futuresKList.values.toMutableList(), showEnd)
        }
    }

    /**
     * Builds a candle from a push, and its volume depends on the unit. Quote and QuoteByCost use
     * amount, Cont uses quoteVolume as it is, and Base converts quoteVolume from contracts with
     * price 0. A candle with the same time as the last one replaces it, and any other is appended.
     * When no candle is loaded yet, the push is dropped, and futuresKList is not touched here.
     */
    private fun dealKLineData(
        high: Float,
        open: Float,
        low: Float,
        close: Float,
        quoteVolume: Float,
        amount: Float,
        time: Long
    ) {
        val type = currentNumType ?: NumType.Cont
        val vol = when (type) {
            NumType.Quote, NumType.QuoteByCost -> {
                amount.toDouble()
            }
            NumType.Cont -> {
                quoteVolume.toDouble()
            }
            NumType.Base -> {
                FuturesUtil.getQtyAmount(
                    NumType.Cont,
                    NumType.Base,
                    currentCoin?.coin?.faceValue() ?: 0.0,
                    0.0,
                    quoteVolume.toDouble()
                )
            }
        }

        val entity = KLineEntity(time, open, close, high, low, vol.toFloat(), amount)
        getKLineLastData()?.let { last ->
            if (time == last.date) {
                updateLastData(entity)
            } else {
                addKLineDataToLast(entity)
            }
        }
    }

    /**
     * Sends an unsubscribe for every recorded subscription and then forgets them all. It runs on
     * pause and before each new K-line query.
     */
    fun unSubscribeKLine() {
        subScribeKlineDataList.forEach {
            FuturesWebSocketManager.getFuturesWebSocketInstance()?.unSubscribeKLine(
                it.symbol,
                it.formatData,
                it.priceType
            )
        }
        subScribeKlineDataList.clear()
    }

    /**
     * Subscribes to pushes for the current contract, resolution and price type when both the
     * symbol and the resolution are known; this pairs with the unsubscribe in onPause.
     */
    override fun onResume() {
        super.onResume()
        val currentSymbolName = getCurrentSymbolName()
        val type = curDateType()
        if (!TextUtils.isEmpty(currentSymbolName) && type != null) {
            FuturesWebSocketManager.getFuturesWebSocketInstance()
                ?.subscribeKLine(currentSymbolName, type, localPriceType)
        }
    }

    /**
     * Unsubscribes before the base class handles the pause.
     */
    override fun onPause() {
        unSubscribeKLine()
        super.onPause()
    }

    /**
     * Removes every listener added in onKLineFragmentCreated. Then it unsubscribes the recorded
     * fair-price and depth symbols, skipping empty names and the symbol saved under
     * futures_new_local, stops the refresh timer and clears all data.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.removeBaseListener(baseListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.removeKLineListener(wsKLineUpdateListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.removeDepthStepChangeListener(wsDepthFullListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.removeDealChangeListener(wsTradesOrderListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.removePositionChangeListener(futurePositionChangeListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.removeConditionalOrderChangeListener(futureConditionalOrderChangeListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.removeLimitOrderChangeListener(futuresLimitOrderChangeListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.removeTpSlOrderChangeListener(futuresTPSLOrderChangeListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.removeTickersListener(wsFuturesTickerListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.removeSubscribeKlineListener(wsSubscribeKlineListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.removeFairPriceListener(wsSubscribeFairPriceListener)

        val currentSymbol = Hawk.get<String>("futures_new_local")
        subscribedFairPriceSymbols.forEach subUnFair@{
            if (it.isEmpty() || it == currentSymbol) {
                return@subUnFair
            }
            FuturesWebSocketManager.getFuturesWebSocketInstance()?.unSubscribeFairPrice(it)
        }
        orderDepthSymbols.forEach subUnDepth@{
            if (it.isEmpty() || it == currentSymbol) {
                return@subUnDepth
            }
            FuturesWebSocketManager.getFuturesWebSocketInstance()?.unSubscribeDepthStep(it)
        }
        queryCoinTimerTask?.cancel()
        queryCoinTimer.cancel()
        queryCoinTimerTask = null
        cleanAllData()
    }

    /**
     * The host's side of the screen: it supplies the current coin (through the base listener) and
     * the quantity unit, receives fair prices, and accepts the refreshed coin from the timer.
     */
    interface FuturesKLineListener : BaseKChartFragment.IBaseKLineListener<FuturesDataWrapper> {
        fun updateFairPrice(symbol: String, price: Double)
        fun selfCurrentNumType(): NumType?
        fun setCurrentCoin(queryAllFutures: FuturesDataWrapper)
    }

    /**
     * Clears both the base chart's candles and this fragment's copy of them.
     */
    fun selfCleanKLineData() {
        cleanKLineData()
        futuresKList.clear()
    }

    /**
     * Read through the listener on each access and never stored, so two reads within one method
     * can differ; several methods copy it to a local first.
     */
    override val currentCoin get() = selfListener?.getCurrentCoin()

    override val currentNumType get() = selfListener?.selfCurrentNumType()

    /**
     * Does nothing without a current contract. Otherwise it stops the trade subscription and
     * clears candles, trades, the order book, token info, positions, history and all three order
     * maps, then rebuilds the now-empty overlay.
     */
    fun cleanAllData() {
        val currentCoin = currentCoin
        if (currentCoin != null) {
            FuturesWebSocketManager.getFuturesWebSocketInstance()
                ?.unSubscribeDeal(currentCoin.coin.symbol)
            selfCleanKLineData()
            cleanRecentTradesData()
            cleanOrderBooksData()
            cleanTokenInfoData()
            cleanPositionOrder()
            cleanKLineOrderHistoryOrder()
            originLimitDataList.clear()
            originTpSlDataList.clear()
            originConditionalDataList.clear()
            dealEntrustListData()
        }
    }
    private fun cleanPositionOrder() {
        allPositionList.clear()
        invalidateKLine()
    }

    /**
     * Clearing the history reruns dealKlineData, so the candle tags disappear as well.
     */
    private fun cleanKLineOrderHistoryOrder() {
        futuresOpenOrderHistory.clear()
        dealKlineData()
    }
    /**
     * True only for a non-empty value that appears in the contract's step list.
     */
    private fun stepValidate(defaultValue: String, stepList: List<String>): Boolean {
        return !TextUtils.isEmpty(defaultValue) && stepList.contains(defaultValue)
    }
    /**
     * 按本地币对判断是否订阅标记价格
     */
    private fun diffFairSubscribe(it: FuturesDataWrapper) {
        // With no saved contract, it subscribes every time. With one, it subscribes only when the
        // saved contract is found and neither its coin symbol nor its ticker symbol equals this
        // contract's; when the saved name is not found, nothing is subscribed.
        val localFuturesFavoritesAlias =
            Hawk.get<String>("futures_new_local")
        if (localFuturesFavoritesAlias.isNullOrEmpty()) {
            subscribedFairPriceSymbols.add(it.coin.symbol)
            FuturesWebSocketManager.getFuturesWebSocketInstance()
                ?.subscribeFairPrice(it.coin.symbol)
        } else {
            val newLocal =
                FuturesCoinManager.instance.queryCoinByName(localFuturesFavoritesAlias)
            if (newLocal != null && (newLocal.coin.symbol != it.coin.symbol && newLocal.ticker.symbol != it.ticker.symbol)) {
                subscribedFairPriceSymbols.add(it.coin.symbol)
                FuturesWebSocketManager.getFuturesWebSocketInstance()
                    ?.subscribeFairPrice(it.coin.symbol)
            }
        }
    }
    /**
     * Same rule as diffFairSubscribe, applied to depth with the current step value.
     */
    private fun diffDepthSubscribe(symbol: String) {
        val localFuturesFavoritesAlias =
            Hawk.get<String>("futures_new_local")
        if (localFuturesFavoritesAlias.isNullOrEmpty()) {
            orderDepthSymbols.add(symbol)
            FuturesWebSocketManager.getFuturesWebSocketInstance()
                ?.subscribeDepthStep(symbol, currentGearValue)
        } else {
            val newLocal =
                FuturesCoinManager.instance.queryCoinByName(
                    localFuturesFavoritesAlias
                )
            if (newLocal != null && (newLocal.coin.symbol != symbol && newLocal.ticker.symbol != symbol)) {
                orderDepthSymbols.add(symbol)
                FuturesWebSocketManager.getFuturesWebSocketInstance()
                    ?.subscribeDepthStep(symbol, currentGearValue)
            }
        }
    }
    /**
     * Loads everything for a contract. Unless reconnecting, it picks the depth step (the saved
     * value if it is still in the list, otherwise the first step, so the list must not be empty)
     * and sets precision and axis labels. Fair price is subscribed directly only on a plain
     * switch; on create or reconnect it goes through the saved-contract check. It then requests
     * depth and trades, retags candles, and when logged in requests history, positions and the
     * three order lists.
     */
    fun needLoadCoin(
        data: FuturesDataWrapper,
        onCreate: Boolean,
        webSocketReOpen: Boolean
    ) {
        val type = currentNumType ?: NumType.Cont
        // Amount precision for the chosen unit, which defaults to contracts.
        val pri = type.getPrecision3(data.coin)
        if (!webSocketReOpen) {
            val key = "FUTURES_CONTRACT_DEPTH_STEP_" + data.coin.symbol
            val defaultDepth = Hawk.get<String>(key, "")
            val stepList = data.coin.depthStepList()
            val newDepth =
                if (stepValidate(defaultDepth, stepList)) defaultDepth else stepList.get(0)
            currentGearValue = newDepth
            setPrecision(data.coin.priceScale(), pri, 3, newDepth.toDouble())
            setBottomTagText(data.coin.base(), data.coin.quote())
        }
        // Runs on the IO thread, where diffFairSubscribe reads Hawk and FuturesCoinManager.
        ThreadUtils.runOnIoThread {
            if (webSocketReOpen) {
                diffFairSubscribe(data)
            } else {
                if (onCreate) {
                    diffFairSubscribe(data)
                }else{
                    subscribedFairPriceSymbols.add(data.coin.symbol)
                    FuturesWebSocketManager.getFuturesWebSocketInstance()
                        ?.subscribeFairPrice(data.coin.symbol)
                }
            }
        }
        // Local candles are queried only when the fragment is not being created.
        if (!onCreate) {
            //本地数据
            mvpPresenter.queryLocalKLine()
        }
        //币对数据
        mvpPresenter?.requestDepthList(data.coin.symbol, currentGearValue, onCreate, webSocketReOpen)
        mvpPresenter?.requestDealsList(data.coin.symbol)
        // Retags candles with the history already held, before any new history arrives.
        dealKlineData()
        if (isLogin()) {
            //历史委托与持仓
            mvpPresenter?.requestOrderHistory(data.coin.symbol)
            mvpPresenter?.sendPositionRequest(data.coin.symbol)
            //止盈止损状态
            mvpPresenter?.sendTPSLRequest()
            mvpPresenter?.sendLimitRequest()
            mvpPresenter?.sendConditionalRequest()
        }
    }

    /**
     * Ignores data for another symbol or another resolution. A reset replaces the candle map with
     * the list indexed from 0, rebuilds and subscribes to pushes. Otherwise the list is placed
     * before the existing candles and everything is reindexed: 3 new candles on top of 5 give keys
     * 0–2 for the new ones and 3–7 for the old ones, rebuilt with showEnd false.
     */
    override fun onKlineData(
        symbol: String,
        dateType: DateType,
        list: List<KLineEntity>,
        isReset: Boolean
    ) {
        val currentSymbolName = currentCoin?.coin?.symbol ?: ""
        if (!TextUtils.isEmpty(currentSymbolName) && currentSymbolName == symbol && dateType == getCurDateType()) {
            if (isReset) {
                resetKlineNoMoreData()
                futuresKList.clear()
                list.forEachIndexed { index, kLineEntity -> futuresKList[index] = kLineEntity }
                dealKlineData()
                FuturesWebSocketManager.getFuturesWebSocketInstance()
                    ?.subscribeKLine(symbol, dateType, localPriceType)
            } else {
                val tempList = mutableListOf<KLineEntity>()
                list.forEach { data -> tempList.add(data) }
                tempList.addAll(futuresKList.values)
                futuresKList.clear()
                tempList.forEachIndexed { index, internal -> futuresKList[index] = internal }
                dealKlineData(false)
            }
        }
    }

    /**
     * Shows the fetched book, then subscribes to depth pushes with the same create/reconnect rule
     * that needLoadCoin uses for fair price.
     */
    override fun onDepthList(
        symbol: String,
        depthData: DepthData,
        onCreate: Boolean,
        onWebSocketReOpen: Boolean
    ) {
        onFuturesDepthData(depthData)
        if (onWebSocketReOpen) {
            diffDepthSubscribe(symbol)
        } else {
            if (onCreate) {
                diffDepthSubscribe(symbol)
            }else{
                orderDepthSymbols.add(symbol)
                FuturesWebSocketManager.getFuturesWebSocketInstance()?.subscribeDepthStep(symbol, currentGearValue)
            }
        }
    }

    /**
     * Asks become the sell side and bids the buy side, each cut to 20 rows with its own progress
     * scale.
     */
    private fun onFuturesDepthData(depthData: DepthData) {
        //处理委卖
        val sellList = mutableListOf<ItemDepthData>()
        dealDepthData(depthData.asks, sellList)

        //处理委买
        val buyList = mutableListOf<ItemDepthData>()
        dealDepthData(depthData.bids, buyList)

        //刷新数据
        resetDepthList(buyList.toMutableList(), sellList.toMutableList())
    }
    /**
     * Returns 0 when there is no contract.
     */
    override val currentFaceValue: Double get() {
        return currentCoin?.coin?.faceValue() ?: 0.0
    }
    /**
     * Shows the fetched trades and then subscribes, so pushed trades are appended after the
     * snapshot; data for another symbol is ignored.
     */
    override fun onTradeData(symbol: String, tradeDataList: List<NewFutureRecentTradesData>) {
        val currentSymbolName = currentCoin?.coin?.symbol ?: ""
        if (currentSymbolName == symbol) {
            appendTradeList(tradeDataList.toMutableList())
            //设置订阅
            FuturesWebSocketManager.getFuturesWebSocketInstance()?.subscribeDeal(symbol)
        }
    }

    override val currentPriceType: TriggerPriceType get() {
        return localPriceType
    }

    override fun getCoinInfo(): FuturesDataWrapper? {
        return selfListener?.getCurrentCoin()
    }
    /**
     * Drops the existing push subscriptions before a query; onKlineData subscribes again on reset.
     */
    override fun onStartQueryKLine() {
        //开始请求k线,需要反订阅k线通知
        unSubscribeKLine()
    }

    /**
     * Replaces the history with the new result indexed from 0, empty when resultList is null, and
     * retags the candles.
     */
    override fun onOrderHistory(info: BaseFuturesListData<OpenOrderLimitData>) {
        futuresOpenOrderHistory.clear()
        info.resultList?.forEachIndexed { index, openOrderLimitData ->
            futuresOpenOrderHistory[index] = openOrderLimitData
        }
        dealKlineData()
    }

    /**
     * Replaces all positions with the list, for any symbol it contains, enriching each from the
     * cached contract list, then rebuilds the overlay. Repaints when open orders are hidden.
     */
    override fun onPositionList(list: MutableList<PositionsData>) {
        allPositionList.clear()
        list.forEach {
            val dataWrapper = getFuturesBySymbol(it.symbol)
            allPositionList[it.id] =
                KLinePositionData(
                    it,
                    dataWrapper?.ticker?.fairPrice ?: 0.0,
                    dataWrapper?.coin?.faceValue() ?: 0.0
                )
        }
        dealEntrustListData()
        if (!localFuturesOpenOrderDraw) {
            invalidateKLine()
        }
    }

    /**
     * Replace, then rebuild, the same as the TP/SL and conditional lists below; later websocket
     * events patch these maps.
     */
    override fun onLimitDataList(list: MutableList<OpenOrderLimitData>) {
        originLimitDataList.clear()
        list.forEach {
            originLimitDataList[it.orderId] = it
        }
        dealEntrustListData()
    }

    override fun onTpSlDataList(list: MutableList<OpenOrderTpSlData>) {
        originTpSlDataList.clear()
        list.forEach {
            originTpSlDataList[it.id] = it
        }
        dealEntrustListData()
    }

    override fun onConditionalDataList(list: MutableList<OpenOrderConditionalData>) {
        originConditionalDataList.clear()
        list.forEach {
            originConditionalDataList[it.id] = it
        }
        dealEntrustListData()
    }

    /**
     * The amount column label: a fixed caption followed by the unit in parentheses, or the error
     * text when the contract or the unit is unknown.
     */
    override fun getNumTagStr(bName: String, pName: String): String {
        val futureCurrency = currentCoin
        val numType = selfListener?.selfCurrentNumType()
        var numStr = if (futureCurrency == null || numType == null) {
            getString(R.string.error)
        } else {
            StringUtil.instance.addParenthesis(numType.getShowLab(requireContext(), futureCurrency.coin))
        }
        return StringUtil.instance.plus(
            getString(R.string.key_futures_adjust_margin_qty), numStr
        )
    }

    /**
     * Inflates the portrait header and binds the header fields. The price-type row opens a
     * selection dialog that is created on the first tap and reused afterwards.
     */
    override fun getTopView(): View {
        val fLayout = LayoutInflater.from(requireContext()).inflate(R.layout.activity_kchart_future, null)
        tvPrice = fLayout.findViewById<TextView>(R.id.tv_price)
        tvPriceSec = fLayout.findViewById<TextView>(R.id.tv_price_sec)
        tvPercent = fLayout.findViewById<TextView>(R.id.tv_percent)
        tvMarkPrice = fLayout.findViewById<TextView>(R.id.tv_mark_price)
        tvMarkPriceFlag = fLayout.findViewById<TextView>(R.id.tv_mark_price_flag)
        tvHigh = fLayout.findViewById<TextView>(R.id.tv_high)
        tvLow = fLayout.findViewById<TextView>(R.id.tv_low)
        llPriceType = fLayout.findViewById<LinearLayout>(R.id.ll_price_type)
        tvPriceType = fLayout.findViewById<TextView>(R.id.tv_price_type_flag)
        ivPriceType = fLayout.findViewById<ImageView>(R.id.iv_price_type_flag)
        tvVolCoinFlag = fLayout.findViewById<TextView>(R.id.tv_vol_coin_flag)
        tvVolCoin = fLayout.findViewById<TextView>(R.id.tv_vol_coin)
        tvVolQuoteFlag = fLayout.findViewById<TextView>(R.id.tv_vol_quote_flag)
        tvVolQuote = fLayout.findViewById<TextView>(R.id.tv_vol_quote)

        llPriceType?.setOnClickListener {
            if (changePriceTypeDialog == null) {
                changePriceTypeDialog =
                    FuturesChangeConditionalTriggerPriceTypeDialog(
                        requireContext(),
                        //价格类型切换
                        object : BaseCustomSelectBottomDialog.SelectListener<TriggerPriceType> {
                            // A new price type reapplies all three overlay flags, repaints and
                            // refreshes the header and trades. It then saves the choice and retags
                            // the candles, which clears the tags unless the type is NewPrice.
                            override fun onSelected(data: TriggerPriceType) {
                                localPriceType = data
                                updatePriceTypeUI()
                                updateHistoryOrderIsShow()
                                updateOpenOrderIsShow()
                                updatePositionOrderIsShow()
                                invalidateKLine()
                                updateTopPriceInfo()
                                mvpPresenter?.requestDealsList(getCurrentSymbolName())
                                Hawk.put("kline_price_type", data)
                                dealKlineData()
                                changePriceTypeDialog?.dismiss()
                            }

                            override fun showToast(msg: String) {
                                showFailToastMsg(msg)
                            }
                        }
                    )
                changePriceTypeDialog?.changeSelect(localPriceType)
            }
            changePriceTypeDialog?.show()
            changePriceTypeDialog?.reloadTheme(curIsLight())
        }
        return fLayout
    }

    private var changePriceTypeDialog: FuturesChangeConditionalTriggerPriceTypeDialog? = null

    /**
     * Seeds the dialog with the saved switches, falling back to the current flags. Each switch
     * change is saved and its flag recomputed, so a switch that is turned on still draws nothing
     * unless the price type is NewPrice. Full-screen pages get the right-side dialog.
     */
    override fun getSettingDialog(
        priceAlertIsOpen: Boolean,
        listener: KLineChartSettingListener
    ): AppCompatDialog {
        val klineSetting =
            Hawk.get<Boolean>(
                "kline_setting_futures_position_order",
                localFuturesPositionOrderDraw
            )
        val openOrderSetting: Boolean =
            Hawk.get<Boolean>(
                "kline_setting_futures_open_order",
                localFuturesOpenOrderDraw
            )
        val historyOrderSetting: Boolean =
            Hawk.get<Boolean>(
                "kline_setting_futures_history_order",
                localFuturesHistoryOrderDraw
            )
        val kLineSettingListener = object : FuturesKLineSettingListener {
            override fun onOpenChange(open: Boolean) {
                Hawk.put(
                    "kline_setting_futures_open_order",
                    open
                )
                updateOpenOrderIsShow()
            }

            // Only the position switch repaints here; the other two switches push their flags to
            // the base chart through their update methods.
            override fun onPositionChange(open: Boolean) {
                Hawk.put(
                    "kline_setting_futures_position_order",
                    open
                )
                updatePositionOrderIsShow()
                invalidateKLine()
            }

            override fun onHistoryChange(open: Boolean) {
                Hawk.put(
                    "kline_setting_futures_history_order",
                    open
                )
                updateHistoryOrderIsShow()
            }

            override fun onThemeChange(theme: BaseKChartActivity.ThemeType) {
                listener.onThemeChange(theme)
            }

            override fun onPriceAlertChange(open: Boolean) {
                listener.onPriceAlertChange(open)
            }

            override fun getCurrentThemeIsLight(): Boolean = listener.getCurrentThemeIsLight()
        }
        val fullScreen = currentPageIsFull()
        return if (fullScreen) {
            KLineChartSettingFuturesRightDialog(
                requireContext(),
                priceAlertIsOpen,
                klineSetting,
                openOrderSetting,
                historyOrderSetting,
                kLineSettingListener
            )
        } else {
            KLineChartSettingFuturesDialog(
                requireContext(),
                priceAlertIsOpen,
                klineSetting,
                openOrderSetting,
                historyOrderSetting,
                kLineSettingListener
            )
        }
    }

    override fun klineFrontSPKey(): String {
        return "futures_kline_font"
    }

    override fun klineCurrentDateSPKey(): String = "futures_local_time_type"
    /**
     * Builds a new list on each call, in the order the resolutions are offered.
     */
    override fun getAllDateType(): List<DateType> {
        val futuresDateType = mutableListOf<DateType>()
        futuresDateType.add(DateType.Line)
        futuresDateType.add(DateType.sec)
        futuresDateType.add(DateType.min1)
        futuresDateType.add(DateType.min5)
        futuresDateType.add(DateType.min15)
        futuresDateType.add(DateType.min30)
        futuresDateType.add(DateType.hour1)
        futuresDateType.add(DateType.hour4)
        futuresDateType.add(DateType.hour8)
        futuresDateType.add(DateType.week1)
        futuresDateType.add(DateType.day1)
        futuresDateType.add(DateType.month1)
        return futuresDateType
    }

    /**
     * The secondary header text uses the theme's text colour, and the position-volume paint uses
     * the opposite colour because it is drawn on the coloured volume pills.
     */
    override fun refreshAllUI() {
        super.refreshAllUI()
        var color = ContextCompat.getColor(
            requireContext(),
            if (curIsLight()) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        TextViewUtil.instance.setTextColor2(
            color,
            tvVolCoin,
            tvVolQuote,
            tvHigh,
            tvLow,
            tvPriceSec,
            tvMarkPrice
        )
        positionVolTextPaint.color = ContextCompat.getColor(
            requireContext(),
            if (curIsLight()) R.color.bic_text_color_dark else R.color.bic_text_color_light
        )
    }

    /**
     * Restores the price type before the base setup runs and loads all contracts into
     * allFuturesList on the IO dispatcher. It then prepares the 8 dp volume paint, computes the
     * overlay flags and registers every websocket listener. Finally it starts a timer that, while
     * the page is in front, refetches the current contract from FuturesCoinManager, hands it to
     * the listener and refreshes the header.
     */
    override fun onKLineFragmentCreated() {
        localPriceType = Hawk.get<TriggerPriceType>("kline_price_type", localPriceType)
        updatePriceTypeUI()
        super.onKLineFragmentCreated()
        // Until this finishes, getFuturesBySymbol returns null, and positions added in the
        // meantime get a fair price and face value of 0.
        lifecycleScope.launch(Dispatchers.IO) {
            FuturesCoinManager.instance.queryFuturesList("", null).forEach {
                allFuturesList[it.coin.symbol] = it
            }
        }
        setKLinePaint(positionVolTextPaint)
        positionVolTextPaint.textSize = ScreenUtil.dpToPx(requireContext(), 8.0f).toFloat()

        updateOpenOrderIsShow()
        updateHistoryOrderIsShow()
        updatePositionOrderIsShow()
        //注册推送监听
        FuturesWebSocketManager.getFuturesWebSocketInstance()?.addBaseListener(baseListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.addKLineListener(wsKLineUpdateListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.addDepthStepChangeListener(wsDepthFullListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.addDealChangeListener(wsTradesOrderListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.addPositionChangeListener(futurePositionChangeListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.addConditionalOrderChangeListener(futureConditionalOrderChangeListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.addLimitOrderChangeListener(futuresLimitOrderChangeListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.addTpSlOrderChangeListener(futuresTPSLOrderChangeListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.addTickersListener(wsFuturesTickerListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.addSubscribeKlineListener(wsSubscribeKlineListener)
        FuturesWebSocketManager.getFuturesWebSocketInstance()
            ?.addFairPriceListener(wsSubscribeFairPriceListener)
        val task = object : TimerTask() {
            override fun run() {
                // Runs on the Timer thread; updateTopInfo posts its own work to the UI thread.
                if (currentIsFrontPage) {
                    currentCoin?.let {
                        if (!TextUtils.isEmpty(it.coin.symbol)) {
                            val coinByName: FuturesDataWrapper? =
                                FuturesCoinManager.instance.queryCoinByName(it.coin.symbol)
                            if (coinByName == null) {
                                showFailToastMsg(getString(R.string.error))
                            } else {
                                //替换到自己
                                selfListener?.setCurrentCoin(coinByName)
                                updateTopInfo()
                            }
                        }
                    }
                }
            }
        }
        queryCoinTimerTask = task
        // The first run is immediate, then it repeats every 1000 ms.
        queryCoinTimer.schedule(task, 0, 1000L)
    }

    override fun changeKChartTheme(theme: BaseKChartActivity.ThemeType) {
        super.changeKChartTheme(theme)
        // Keeps the price-type dialog, if it was created, in step with the chart theme.
        changePriceTypeDialog?.reloadTheme(theme == BaseKChartActivity.ThemeType.Light)
    }

    /**
     * The long-press volume is shown only on the latest-price chart.
     */
    override fun needDrawLongPressVol(): Boolean {
        return localPriceType == TriggerPriceType.NewPrice
    }

    /**
     * Points the header fields at the landscape views, so later updates write there, and makes the
     * mark-price view visible. The price-type row and the mark-price label keep their portrait
     * views.
     */
    override fun setLandscapeView(tvPrice1: TextView, tvPrice2: TextView, tvPrice3: TextView, tvPrice4: TextView, tvHigh: TextView, tvLow: TextView, tvVol1Flag: TextView, tvVol1: TextView, tvVol2Flag: TextView, tvVol2: TextView) {
        tvPrice4.visibility = View.VISIBLE
        this.tvPrice = tvPrice1
        this.tvPriceSec = tvPrice2
        this.tvPercent = tvPrice3
        this.tvMarkPrice = tvPrice4
        this.tvHigh = tvHigh
        this.tvLow = tvLow
        this.tvVolCoin = tvVol1
        this.tvVolQuote = tvVol2
        this.tvVolCoinFlag = tvVol1Flag
        this.tvVolQuoteFlag = tvVol2Flag
    }
}
