package com.dravera.ex.newfutures

import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.core.db.futures.coin.FuturesCoinManager
import com.dravera.ex.index.kline.futures.FuturesKLineFragment
import com.dravera.ex.newfutures.kline.WsKLineData
import com.dravera.ex.newfutures.list.openorders.GenericNotifyData
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.OpenOrderType
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListFragment
import com.dravera.ex.newfutures.list.positions.PositionChangeType
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.newfutures.list.positions.PositionsFragment
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMarginModeAndLeverageDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2
import com.dravera.ex.widget.dialog.bottom.custom.FuturesSimpleAdjustLeverageDialog
import com.dravera.ex.ws.WSBaseListener
import com.dravera.ex.ws.future.FuturesWebSocketManager
import com.dravera.ex.ws.future.listener.WsFutureConditionalOrderChangeListener
import com.dravera.ex.ws.future.listener.WsFutureDepthChangeListener
import com.dravera.ex.ws.future.listener.WsFutureFundingRateListener
import com.dravera.ex.ws.future.listener.WsFutureKLineChangeListener
import com.dravera.ex.ws.future.listener.WsFutureLimitOrderChangeListener
import com.dravera.ex.ws.future.listener.WsFutureLimitTpSlChangeListener
import com.dravera.ex.ws.future.listener.WsFuturePositionChangeListener
import com.dravera.ex.ws.future.listener.WsFuturePositionGenericNotifyChangeListener
import com.dravera.ex.ws.future.listener.WsFuturePriceChangeListener
import com.dravera.ex.ws.future.listener.WsFutureRiskChangeListener
import com.dravera.ex.ws.future.listener.WsFutureSubscribeKlineChangeListener
import com.dravera.ex.ws.future.listener.WsFutureTPSLOrderChangeListener
import com.dravera.ex.ws.future.listener.WsFutureTickersChangeListener
import com.dravera.ex.ws.future.listener.WsFuturesPositionLiquidateRisk
import com.ice.work.lib.R
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.ShapeUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment :
    BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(),
    INewFuturesView {

    internal var currentFuturesData: FuturesDataWrapper? = null

    // Adjust margin mode/leverage related parameters
    private var marginModeAndChangeLeverageDialog: FuturesMarginModeAndLeverageDialog? = null
    private var marginModeSimpleDialog: FuturesSimpleAdjustLeverageDialog? = null
    private var openOrderFragment: OpenOrdersListFragment? = null
    private var positionFragment: PositionsFragment? = null
    private var tpSlDialog: FuturesOrderTpAndSlDialog2? = null

    private val REQUEST_CODE_TRANSFER = 8002
    private val REQUEST_CODE_CALCULATOR = 8004

    /**
     * Empty until a funding settlement time is known.
     */
    private var fundingRateNextSettlementStr: String = ""

    // Futures data related parameters
    private val openOrderTypeCount = mutableMapOf<OpenOrderType, Int>()
    private val allTickers = mutableListOf<FuturesTickerData>()
    private val allProducts = mutableListOf<NewFuturesData>()
    /**
     * Concurrent map because it is written from socket callbacks and DB or query executors while
     * the UI reads it; keyed by symbol.
     */
    val allFuturesList = ConcurrentHashMap<String, FuturesDataWrapper>()//读取futures所有数据

    // Depth config
    private val asksDepth = mutableListOf<ItemDepthData>()
    private val bidsDepth = mutableListOf<ItemDepthData>()

    // Top 20 buy and sell depth entries
    private val originTop20BuyDepth = mutableListOf<ItemDepthData>()
    private val originTop20SellDepth = mutableListOf<ItemDepthData>()

    //Open order related types
    private var openType = OrderType.Limit
    private var priceType = PriceType.Limit
    private var numInputType = NumInputType.Input
    private var tradeType = OperationType.Open
    private var depthType = DepthType.Default

    //Trigger price type
    private var triggerPriceType = TriggerPriceType.NewPrice

    // Quantity unit type, contracts by default
    private var numtype = NumType.Cont

    // Condition order duration type
    internal var conditionalTimeType = ConditionalTimeType.Long

    // Limit order duration type
    internal var limitTimeType = LimitTimeType.GTC

    //Gear number, default is ""
    private var currentGear: String = ""


    private var tabTitles = mutableListOf<String>()
    // Single-thread executors for coin checks and DB writes, cached pool for queries
    private val ensureCoinExecutors = Executors.newSingleThreadExecutor()
    private val saveFuturesToDBExecutor = Executors.newSingleThreadExecutor()
    private val queryExecutors = Executors.newCachedThreadPool()


    // Button style related parameters
    private val radio = ScreenUtil.dpToPx(App.getContext(), 6f)
    private var upColor = ContextCompat.getColor(App.getContext(), R.color.ups_main)
    private var downColor = ContextCompat.getColor(App.getContext(), R.color.downs_main)
    private val inputDisableLight = ShapeUtil.getInstance().getFillViewRadio(App.getContext(),
        com.dravera.ex.R.color.bic_btn_disable_bg_color_light, radio)
    private val inputDisableDark = ShapeUtil.getInstance().getFillViewRadio(App.getContext(),
        com.dravera.ex.R.color.radio_select_bg_color_dark, radio)

    /**
     * -1 means no price has been seen yet, so the first real price is never equal to it.
     */
    private var lastCurrentPrice = -1.00

    // Price type of the displayed kline
    private var klinePriceType = TriggerPriceType.NewPrice

    //ws data listener
    //futuresLimitOrderChangeListener
    private var futuresLimitOrderChangeListener: WsFutureLimitOrderChangeListener =
        object : WsFutureLimitOrderChangeListener {
            override fun onOrderChange(order: OpenOrderLimitData) {
                openOrderFragment?.onLimitOrderChange(order)
            }
        }


    //futureConditionalOrderChangeListener
    private val futureConditionalOrderChangeListener: WsFutureConditionalOrderChangeListener =
        object : WsFutureConditionalOrderChangeListener {
            override fun onConditionalChange(order: OpenOrderConditionalData) {
                openOrderFragment?.onConditionalOrderChange(order)
            }

        }

    //     futurePositionChangeListener
    private val futurePositionChangeListener: WsFuturePositionChangeListener =
        object : WsFuturePositionChangeListener {
            override fun onPositionChange(positionData: PositionsData) {
                positionFragment?.onPositionChange(positionData)
            }
        }

    //     futureRiskChangeListener
    private val futureRiskChangeListener: WsFutureRiskChangeListener =
        object : WsFutureRiskChangeListener {
            override fun onRiskChange() {
                needGetRiskLimit()
            }
        }

    //     futurePositionGenericNotifyChangeListener
    private val futurePositionGenericNotifyChangeListener: WsFuturePositionGenericNotifyChangeListener =
        object : WsFuturePositionGenericNotifyChangeListener {
            override fun onGenericNotify(position: GenericNotifyData) {
                // Only type 1 notices are handled; notifyType 1 shows the liquidation notice and 2
                // the liquidation alert, and any other value is ignored.
                if (position.type == 1) {
                    when (position.param.notifyType) {
                        1 -> {
                            // 风险提示推送
                            pushLiquidation(com.dravera.ex.R.string.key_futures_contract_setting_liquidation_notice, com.dravera.ex.R.string.key_futures_noti_liquidation_notice_msg, position)
                        }
                        2 -> {
                            //风险告警推送
                            pushLiquidation(com.dravera.ex.R.string.key_futures_contract_setting_liquidation_alert, com.dravera.ex.R.string.key_futures_noti_liquidation_alert_msg, position)
                        }
                        else -> {

                        }
                    }
                }
            }
        }

    //futuresTPSLOrderChangeListener
    private var futuresTPSLOrderChangeListener: WsFutureTPSLOrderChangeListener =
        object : WsFutureTPSLOrderChangeListener {
            override fun onTpSlChange(order: OpenOrderTpSlData) {
                openOrderFragment?.onTpSlOrderChange(order)
            }

        }

    //futureLiquidateRiskListener
    private var futureLiquidateRiskListener: WsFuturesPositionLiquidateRisk =
        object : WsFuturesPositionLiquidateRisk {
            override fun onLiquidateRisk(data: LiquidateRiskData) {
                positionFragment?.onPositionLiquidateRiskChange(data)
            }

        }

    //futuresFairChangeListener
    private var futuresFairChangeListener: WsFuturePriceChangeListener =
        object : WsFuturePriceChangeListener {
            override fun onPriceChange(price: FuturesWebSocketManager.PriceEntity) {
                // The DB write goes through the single-thread executor so fair-price writes land
                // in arrival order and never block the socket callback; the in-memory update below
                // runs straight away and does not wait for it.
                saveFuturesToDBExecutor.execute { FuturesCoinManager.getInstance().updateFairPrice(price) }
                //以下为内存刷新
                allFuturesList[price.symbol]?.ticker?.fairPrice = price.price
                currentFuturesData?.let {
                    // Fair-price pushes for other contracts only update the cached wrapper; the
                    // mark price UI and dependent lists refresh only when the push matches the
                    // selected contract.
                    if (it.ticker.symbol == price.symbol) {
                        updateMarkPriceUI()
                        positionFragment?.onTickerUpdate(it.ticker, it)
                        positionFragment?.needPositionUpdate(PositionChangeType.PriceChange)
                        openOrderFragment?.onTickerUpdate(it.ticker)
                    }
                }

            }
        }

    //futuresTickersChangeListener
    private var futuresTickersChangeListener: WsFutureTickersChangeListener =
        object : WsFutureTickersChangeListener {
            override fun onTickersChange(tickersList: List<FuturesTickerData>) {

                //行情还存储在DB
                saveFuturesToDBExecutor.execute { FuturesCoinManager.getInstance().saveAllTicker(tickersList) }
                //以下为内存刷新
                tickersList.forEach {
                    // A ticker for a symbol not yet in allFuturesList is skipped for the cache but
                    // is still passed, with a null wrapper, to the position list.
                    val wrapper = allFuturesList[it.symbol]
                    wrapper?.ticker?.modifyFiled(it)
                    // The symbol is re-read from currentFuturesData on every ticker, so a symbol
                    // switch mid-batch affects only the remaining entries; only the selected
                    // contract triggers the price, max-open, cost and max-close recalculations,
                    // while every ticker still reaches the position and open-order lists below.
                    if (currentFuturesData != null && currentFuturesData!!.ticker.symbol == it.symbol) {
                        updateCurrentPriceUI()
                        updateMarkPriceUI()
                        calculateLongMaxOpen()
                        calculateShortMaxOpen()
                        calculateCostAndActual()
                        updateMaxCloseUI()
                        // The open leverage dialogs show a current price, so they are refreshed
                        // only while showing and only for the selected contract; the TP/SL dialog
                        // below gets every ticker and filters on its own.
                        if (marginModeAndChangeLeverageDialog != null && marginModeAndChangeLeverageDialog!!.isShowing){
                            marginModeAndChangeLeverageDialog!!.updateCurPrice()
                        }
                        if (marginModeSimpleDialog != null && marginModeSimpleDialog!!.isShowing){
                            marginModeSimpleDialog!!.updateCurPrice()
                        }
                    }
                    positionFragment?.onTickerUpdate(it, wrapper)
                    openOrderFragment?.onTickerUpdate(it)
                    if (tpSlDialog != null && tpSlDialog!!.isShowing){
                        tpSlDialog!!.onTickerUpdate(it)
                    }
                }
                // Positions are told to refresh once per batch rather than once per ticker, so a
                // push of N tickers costs one position update instead of N.
                positionFragment?.needPositionUpdate(PositionChangeType.TickerChange)
            }

        }

    // futuresBaseListener
    private val futuresBaseListener: WSBaseListener = object : WSBaseListener {

        // After every socket (re)connect the fair-price and depth subscriptions are renewed and
        // open orders, positions, local kline and funding rate are requested again, since pushes
        // missed while disconnected are not replayed.
        override fun onOpen() {
            needSubscribeFairPriceSocket()
            needSubscribeDepthSocket()
            openOrderFragment?.needRequestOpenOrdersList()
            positionFragment?.needRequestPositionList()
            mvpPresenter?.queryLocalKLine()
            currentFuturesData?.coin?.symbol?.let {
                // The funding rate request is made only when a non-empty symbol is selected; a
                // blank symbol skips it.
                if (!TextUtils.isEmpty(it)) {
                    mvpPresenter?.requestFuturesFundingRate(it)
                }
            }
        }

    }

    //     futureFundingRateChangeListener
    private val futureFundingRateChangeListener: WsFutureFundingRateListener =
        object : WsFutureFundingRateListener {
            override fun onFundingRateChange(fundRate: FundingRateData) {
                // The rate is stored before the UI is set, on the calling thread, unlike ticker
                // and fair-price writes which go through the executor.
                FuturesCoinManager.getInstance().saveTickerFundRate(fundRate.symbol, fundRate.fundingRate)
                setFundingRateUI(fundRate)
            }
        }

    //     futureLimitTpSlChangeListener
    private val futureLimitTpSlChangeListener: WsFutureLimitTpSlChangeListener =
        object : WsFutureLimitTpSlChangeListener {
            override fun onLimitTpSlChange(limitStopLossAndTakeProfitData: LimitStopLossAndTakeProfitData) {
                openOrderFragment?.onLimitOrderTpSlChange(limitStopLossAndTakeProfitData)
            }
        }

    //     futureDepthChangeListener
    private val futureDepthChangeListener: WsFutureDepthChangeListener =
        object : WsFutureDepthChangeListener {
            override fun onDepthChange(symbolName: String, depthData: DepthData) {
                currentFuturesData?.let {
                    // Depth pushes for any contract other than the selected one are dropped, so a
                    // late push for the previous symbol cannot overwrite the book after a switch.
                    if (symbolName == it.coin.symbol) {
                        updateDepthListUI(depthData)
                    }
                }
            }
        }

    //     wsSubscribeKlineListener
    private var subScribeKlineDataList: MutableList<FuturesKLineFragment.SubscribedKlineData> =
        arrayListOf<FuturesKLineFragment.SubscribedKlineData>()
    private val wsSubscribeKlineListener: WsFutureSubscribeKlineChangeListener =
        object : WsFutureSubscribeKlineChangeListener {
            // A subscription is recorded only when a date type and a non-empty symbol are both set
            // at confirmation time; the symbol and type come from the current selection, not from
            // the subscription request.
            override fun onKlineSubscribeSuccess(priceType: TriggerPriceType) {
                val type = currentDateType
                val symbol = currentFuturesData?.coin?.symbol
                if (type != null && !TextUtils.isEmpty(symbol)) {
                    subScribeKlineDataList.add(
                        FuturesKLineFragment.SubscribedKlineData(
                            symbol!!,
                            type,
                            priceType
                        )
                    )
                }
            }
        }

    //     wsKLineUpdateListener
    private val wsKLineUpdateListener: WsFutureKLineChangeListener =
        object : WsFutureKLineChangeListener {
            override fun onKline(data: WsKLineData, priceType:TriggerPriceType) {
                // Kline pushes are ignored while the fragment is not in front, and otherwise only
                // accepted when symbol, resolution and price type all match the chart being shown.
                if (!isOnFront) return
                val currentSymbol = currentFuturesData?.coin?.symbol
                if (!TextUtils.isEmpty(currentSymbol) && !TextUtils.isEmpty(data.symbol) && currentSymbol == data.symbol) {
                    val currentKlineDateType = currentDateType
                    val kLineDateType = data.dateType
                    if (currentKlineDateType != null && kLineDateType != null &&
                        kLineDateType.getNewFuturesResolution() == currentKlineDateType.getNewFuturesResolution()
                    ) {
                        // The same symbol and resolution can be subscribed for several price
                        // types, so a bar for a different price type than klinePriceType is
                        // dropped instead of being drawn onto the chart.
                        if (klinePriceType!=priceType){
                            return
                        }
                        dealKLineData(data.h, data.o, data.l, data.c, data.q, data.a, data.t)
                    }
                }
            }
        }


    companion object {

        // 保留4位小数
        const val marginScale = 4


    }

}
