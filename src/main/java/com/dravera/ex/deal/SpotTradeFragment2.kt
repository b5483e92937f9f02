/*
 * Runs the spot trading screen. It loads the selected trading pair from Hawk storage and the local
 * coin database on a worker pool, then fills the order form, order book, price header and K-line
 * on the UI thread. WebSocket listeners registered in onCreate feed depth, recent trades, K-line
 * candles and order changes. Depth goes through the presenter, which calls back onDepthNotify so
 * the two depth adapters are redrawn. The price, amount and total inputs recompute one another
 * through text watchers guarded by isEditing, and market mode swaps what the amount and total
 * fields hold. onPause drops the stream subscriptions, and onResume re-creates them by calling
 * initData after a short delay.
 */
package com.dravera.ex.deal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.base.SubClickListener
import com.dravera.ex.base.kline.BaseTradeDepthAdapter
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.base.trade.KLineOnTradePos
import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.data.limit.LimitListener
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.LoginStateChangeData
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.deal.fund.FundFragment
import com.dravera.ex.deal.kline.SpotKChartActivity
import com.dravera.ex.deal.kline.SpotTradeDepthAdapter
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.ex.deal.record.SpotTradeHistoryActivity
import com.dravera.ex.deal.record.open_orders.SpotOpenOrdersData
import com.dravera.ex.deal.record.open_orders.SpotRecordOpenOrdersFragment
import com.dravera.ex.index.MainActivity
import com.dravera.ex.index.transfer.TransferActivity
import com.dravera.ex.newfutures.DepthType
import com.dravera.ex.newfutures.PriceChangeType
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.bean.DealBean
import com.dravera.ex.tools.bean.DepthBean
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.IntroMap
import com.dravera.ex.tools.utils.RateUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.view.bic.CountdownLayout
import com.dravera.ex.view.bic.PercentProgressView
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.dravera.ex.widget.dialog.bottom.custom.BaseMoreBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.OrderBookDialog
import com.dravera.ex.widget.dialog.bottom.custom.SportMoreBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.SpotOrderBookDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.SpotChangeOrderGearDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.SpotChangePriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.select.SelectCoinBottomSheetDialog
import com.dravera.ex.widget.dialog.bottom.select.SpotSelectCoinDialog
import com.dravera.ex.widget.dialog.bottom.tutorial.TutorialSpotTradingDialog
import com.dravera.ex.widget.dialog.bottom.unify.select.ChangeTypeSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.unify.select.base.SelectDepositCoinBottomDialog
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.dravera.ex.widget.percent_slide.PercentSlide2
import com.dravera.ex.ws.WSBaseListener
import com.dravera.ex.ws.spot.SpotKLineData
import com.dravera.ex.ws.spot.SpotTradeOpenOrderData
import com.dravera.ex.ws.spot.SpotWebSocketManager
import com.dravera.ex.ws.spot.listener.WSSpotDepthListener
import com.dravera.ex.ws.spot.listener.WSSpotKLineUpdateListener
import com.dravera.ex.ws.spot.listener.WSSpotOrderUpdateListener
import com.dravera.ex.ws.spot.listener.WSSpotRecentTradeListener
import com.dravera.klinelib.DateType
import com.dravera.klinelib.KLineChartView
import com.dravera.klinelib.KLineEntity
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.ViewUtil
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.edittext.CustomTextInput2
import com.valdanix.meet.util.NumberFormatUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.pow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the ISpotTradeView2 for the presenter. The presenter reads the order form through
 * getters such as getPrice, getAmount, getSide and getMarket. It reports results back through
 * onDepthNotify, onBuySuccess, onCountDownInfo, onUpdatePrice and cleanAsset. The child tabs for
 * open orders and funds talk back through the two listener objects held below.
 */
@CreatePresenter(SpotTradePresenter2::class)
class SpotTradeFragment2 :
    BaseTradeFragment<HomeCoin, ISpotTradeView2, SpotTradePresenter2>(),
    View.OnClickListener, ISpotTradeView2 {

    /**
     * Limit mode takes the order price from etPrice. Market mode makes getPrice return
     * currentMarketPrice, which is the last traded price, and hides the price input.
     */
    enum class PriceType(val priceType: Int, private val textShowRes: Int) {
        Limit(1, R.string.key_futures_limit),
        Market(2, R.string.key_futures_market);

        val priceTypeValue: Int get() = priceType

        /**
         * Resolves the label shown in mSpinner when setOnExchangeListener rebuilds the form.
         */
        fun getShowTextStr(context: Context): String {
            return context.getString(textShowRes)
        }
    }

    /**
     * showTextStrRes prefixes the trade button text, for example the buy label plus the base
     * asset. tradeBtnRes is a colour resource that setOnExchangeListener uses as the button's
     * rounded fill.
     */
    enum class SpotTradeType(
        val sideValue: Int,
        val showTextStrRes: Int,
        val tradeBtnRes: Int
    ) {
        Buy(2, R.string.key_spot_buy, com.ice.work.lib.R.color.ups_main),
        Sell(1, R.string.key_spot_sell, com.ice.work.lib.R.color.downs_main)
    }

    /**
     * Callbacks the host must supply. Fund-tab events are forwarded here by fundFragmentListener.
     * checkDepositKyc must call onNext before the deposit dialog is shown.
     */
    interface SpotTradeListener : BaseTradeFragment.BaseTradeFragmentListener<HomeCoin> {
        fun onFundItemClick(data: NewAssetData)
        fun fundAssetToDollarStr(data: NewAssetData): String?
        fun toEarnWallet()
        fun checkDepositKyc(listener: LimitListener)
        fun needDepositAsset(assetCode: String)
    }

    /**
     * The trading pair in use. It is null until initData finds one. It is written on a worker
     * thread in initData and on the presenter callback in onUpdatePrice, so most readers use safe
     * calls.
     */
    var currentCoin: HomeCoin? = null
    /**
     * Re-entrancy flag shared by the amount and total watchers. Each watcher returns at once while
     * the other is writing, so a write made by one does not run the other's recalculation.
     */
    private var isEditing = false
    /**
     * The last price drawn in the header. -1.0 means no earlier price, so getCurrentCoinPriceInfo
     * reports NONE and no rise or fall arrow is shown. initData resets it on every pair load.
     */
    private var lastCurrentPrice = -1.0
    /**
     * Passed to TransferActivity and matched again in onActivityResult.
     */
    private val REQUEST_CODE_TRANSFER = 2201
    /**
     * Decimal places used when currentCoin is null or has no precision.
     */
    private val defaultPrecision = 4
    /**
     * The price used for market-mode estimates. initData sets it from detail.last, and so does
     * onUpdatePrice.
     */
    private var currentMarketPrice = 0.0

    /**
     * Set when depth data arrives while the page is not in front. setUserVisibleHint clears it by
     * calling refreshDepthOnce.
     */
    private var needRefreshDepth = false

    // 持仓Fragment
    private var positionFragment: SpotRecordOpenOrdersFragment? = null

    // 资产Fragment
    private var fundFragment: FundFragment? = null

    private var tvName01: TextView? = null
    private var tvName02: TextView? = null
    private var tvName01Flag: TextView? = null
    private var tvName02Flag: TextView? = null
    private var tvAvailable: TextView? = null
    private var tvAvailableUnit: TextView? = null
    private var tvCurrentPrice: TextView? = null
    private var tvCurrentDollar: TextView? = null

    // 待用的余额
    private var mAvailableLeft = 0.0
    /**
     * mAvailableLeft holds the base asset's available balance and mAvailableRight the quote
     * asset's. The percent controls scale one of them, quote when buying and base when selling.
     * cleanAsset resets both to zero.
     */
    private var mAvailableRight = 0.0
    private var rvSellList: RecyclerView? = null
    private var rvBuyList: RecyclerView? = null    // 买盘的深度图列表
    private var mBuyTView: TextView? = null    // 买按钮
    private var mSpinner: TextView? = null

    /**
     * Changed only through the buy and sell radio group or checkType. It decides which balance is
     * shown and which formulas the watchers use.
     */
    private var mSaleType = SpotTradeType.Buy
    private var rgExchangeType: RadioGroup? = null
    private var rbBuy: RadioButton? = null
    private var rbSell: RadioButton? = null

    // 限价 ，市价
    private var priceType = PriceType.Limit
    private var priceTypeListData: Array<PriceType>? = null
    /**
     * Both adapters wrap the presenter's own depth lists. Presenter updates therefore appear after
     * notifyDataSetChanged, with no copying here.
     */
    private var askAdapter: SpotTradeDepthAdapter? = null
    private var bidAdapter: SpotTradeDepthAdapter? = null
    private var etPrice: CustomTextInput2? = null
    private var etAmount: CustomTextInput2? = null
    private var etTotal: CustomTextInput2? = null
    private var percentSlide: CusBubbleSeekBar? = null
    private var percentBlock: PercentSlide2? = null
    private var countDownLayout: CountdownLayout? = null

    private var llOrderGear: LinearLayout? = null // 买卖盘逐档显示
    private var tvOrderGear: TextView? = null

    private var ivDepthType: ImageView? = null // buy Sell 显示
    private var ivOrderBookGearFlag: ImageView? = null // order Book
    private var ivOrderPriceTypeFlag: ImageView? = null // price type
    private var ivCurrentPriceRiseDown: ImageView? = null
    private var spEntrustPriceType: SpotChangePriceTypeDialog? = null
    private var selectOrderGear: SpotChangeOrderGearDialog? = null
    private var ivPricePlus: ImageView? = null
    private var ivPriceReduce: ImageView? = null
    private var ivGoRecord: ImageView? = null
    private var tvMarketPrice: TextView? = null
    private var llPrice: LinearLayout? = null
    private var vPriceFlag: View? = null
    private var llPriceType: LinearLayout? = null
    private var tbKlineView: NewTabLayout3? = null
    private var kLineView: KLineChartView? = null
    private var vKlineTopLine1: View? = null
    private var vKlineTopLine2: View? = null
    private var vKlineTopLine3: View? = null
    private var tvPercentSlide: TextView? = null
    private var rlPercentSlide: RelativeLayout? = null

    private var tvDepthBuyPercent: TextView? = null
    private var tvDepthSellPercent: TextView? = null
    private var pbDepthProgress: PercentProgressView? = null
    private var llKLine: LinearLayout? = null
    private var ivAmountPlus: ImageView? = null
    private var ivAmountReduce: ImageView? = null
    private var llAmount: LinearLayout? = null
    /**
     * A fixed pool of four threads that runs the database lookups in initData off the main thread.
     */
    private var scheduledExecutorService: ExecutorService = Executors.newFixedThreadPool(4)
    private var contentView: View? = null

    /**
     * Cycles Default, Asks, Bids on each tap of the depth-type icon. It sets which depth list is
     * visible and how many rows getDepthItemCount allows.
     */
    private var depthType = DepthType.Default
    private var orderBookDialog: SpotOrderBookDialog? = null
    /**
     * The price step used to merge order-book levels. It is sent with each depth subscription,
     * passed to both adapters, and saved per symbol under "SPOT_DEPTH_STEP_<symbol>". It stays 0.0
     * until setGearData runs.
     */
    private var currentSpotGearValue = 0.0
    private var sportTradingTutorialDialog: TutorialSpotTradingDialog? = null

    /**
     * Loaded from R.array.exchange_array in onCreateView. Index 0 titles the open-orders tab and
     * index 1 the fund tab. getPageInfo falls back to an empty title when an index is missing.
     */
    private var tabTitles: List<String> = ArrayList()

    /**
     * Bridge used by the open-orders child fragment. It reads the current pair, pushes its order
     * count into the tab title, and asks for prices rounded to the current depth step.
     */
    private var positionParentDataListener =
        object : SpotRecordOpenOrdersFragment.ParentDataListener {
            override val currentData: HomeCoin?
                get() = currentCoin

            override fun calculateTotalSize(totalSize: Int) {
                setTabText(totalSize)
            }

            // Tapping an order from another market stores that market under "spot_local".
            // initData(true) then reads the key back and switches the whole screen to that pair.
            override fun onListItemNameClick(data: SpotOpenOrdersData) {
                val coin = currentCoin
                if (coin != null && coin.symbol == data.market) {
                    // 当前的symbol不需要切换symbol
                    return
                }
                Hawk.put("spot_local", data.market)
                initData(true)
            }

            // Delegates to the presenter with currentSpotGearValue. It returns 0.0 when no
            // presenter is attached.
            override fun mergePrice(price: Double): Double {
                return mvpPresenter?.mergePrice2(price, currentSpotGearValue) ?: 0.0
            }

            override fun onFront(): Boolean {
                return isOnFront()
            }
        }

    /**
     * Shared by both depth adapters. Row counts follow depthType, a tapped level copies its price
     * into the limit input, and the open-orders fragment decides whether a level holds one of the
     * user's orders.
     */
    private val depthListener =
        object : BaseTradeDepthAdapter.DepthListener<DepthBean> {
            override fun getItemCount(isAsks: Boolean): Int {
                return getDepthItemCount(isAsks)
            }

            override fun onItemClick(data: DepthBean, pos: Int) {
                setLimitInputPrice(data.price)
            }

            override fun isSameOrder(item: DepthBean, orderDirection: SpotDirection): Boolean {
                return positionFragment?.isSameOrder(item, orderDirection) ?: false
            }
        }

    /**
     * Any order push re-queries the open-orders tab. The update's type and data are not inspected.
     */
    private val orderListener = object : WSSpotOrderUpdateListener {
        override fun onChange(type: Int, itemData: SpotTradeOpenOrderData) {
            queryPosition()
        }
    }
    /**
     * Runs on each socket open. Depth, trades and the K-line reload happen only when the host
     * MainActivity reports this as the front page. The open-orders request is made in every case.
     */
    private val baseListener = object : WSBaseListener {
        override fun onOpen() {
            if (requireActivity() is MainActivity && (requireActivity() as MainActivity).currentActivityIsFrontPage()) {
                // 需要判断是否是在首页
                subscribeDepth()
                subscribeTrade()
                mvpPresenter?.queryLocalKLine()
            }
            positionFragment?.requestOpenOrders()
        }
    }
    /**
     * Passes the raw price-to-quantity maps, the isUpdateAll flag and the symbol to the presenter
     * unchanged. The presenter rebuilds the depth lists and answers through onDepthNotify.
     */
    private val depthWsListener = object : WSSpotDepthListener {
        override fun onDepth(
            listBuy: Map<Double, Double>,
            listSale: Map<Double, Double>,
            isUpdateAll: Boolean,
            symbol: String
        ) {
            mvpPresenter?.onDepthUpdate(symbol, listBuy, listSale, isUpdateAll)
        }
    }

    /**
     * Treats the first deal in the batch as the latest trade. It writes that price into
     * currentCoin.detail.last only for the current symbol, and redraws only when the page is in
     * front. currentMarketPrice is not changed here.
     */
    private val wsRecentListListener = object : WSSpotRecentTradeListener {
        override fun onDList(symbol: String, lis: ArrayList<DealBean>) {
            if (lis.isEmpty() || TextUtils.isEmpty(symbol)) {
                return
            }
            val currentDeals = lis[0]
            currentCoin?.let {
                if (symbol == it.symbol) {
                    it.detail.last = currentDeals.price
                    if (isOnFront()) {
                        updatePrice()
                    }
                }
            }
        }
    }

    /**
     * Applies pushed candles to the chart while the page is in front. A candle with the same
     * timestamp as the last one replaces it. A newer candle is appended only when it is at least
     * one full interval later. A symbol mismatch returns from the whole callback, not only from
     * that item.
     */
    private val klineUpdateWsListener = object : WSSpotKLineUpdateListener {
        override fun onKlineUpdate(kLineEntity: MutableList<SpotKLineData>) {
            if (!isOnFront()) {
                return
            }
            kLineEntity.forEach { ws ->
                val last = getKlineLastData() ?: return@forEach
                val currentCoin = currentCoin
                val currentSymbol = currentCoin?.symbol
                if (TextUtils.isEmpty(currentSymbol) || currentSymbol != ws.symbol) {
                    return
                }
                val kLineData = KLineEntity(
                    ws.date,
                    ws.openPrice,
                    ws.closePrice,
                    ws.highPrice,
                    ws.lowPrice,
                    ws.vol,
                    ws.amount
                )
                if (ws.date == last.Date) {
                    updateLastData(kLineData)
                } else if (ws.date > last.Date) {
                    val timeSpan = ws.date - last.Date
                    val currentDateType = currentDateType
                    // Example: with a five-minute interval, totalSeconds is 300, so the threshold
                    // is 300000. A candle 300000 after the last one is appended, while one 120000
                    // after it is ignored.
                    if (currentDateType != null && timeSpan >= currentDateType.totalSeconds * 1000) {
                        addKLineDataToLast(kLineData)
                    }
                }
            }
        }
    }

    internal var spotRefreshListener: SpotTradeListener? = null

    /**
     * Stores the listener for this class and also registers it with the base fragment, which uses
     * the shared callbacks.
     */
    fun setSpotTradeListener(listener: SpotTradeListener) {
        spotRefreshListener = listener
        setBaseTradeFragmentListener(listener)
    }

    /**
     * Inflates the trade layout with no parent, binds every view, and wires the click targets to
     * onClick. It hands the K-line views to the base class before super.getContentLayout runs. The
     * returned view is the same contentView that was just inflated.
     */
    override fun getContentLayout(): View {
        // 开始挂载上层布局
        contentView = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_spot_trade, null)
        contentView?.let { itemView ->
            llOrderGear = itemView.findViewById(R.id.ll_order_gear)
            tvOrderGear = itemView.findViewById(R.id.tv_order_gear)

            ivDepthType = itemView.findViewById(R.id.iv_depth_type)
            ivOrderBookGearFlag = itemView.findViewById(R.id.iv_order_gear)
            ivOrderPriceTypeFlag = itemView.findViewById(R.id.iv_price_type)
            etPrice = itemView.findViewById(R.id.et_price)
            tvMarketPrice = itemView.findViewById(R.id.tv_market_price)
            countDownLayout = itemView.findViewById(R.id.cd_countdown)

            tvCurrentPrice = itemView.findViewById(R.id.tv_current_price)
            ivCurrentPriceRiseDown =
                itemView.findViewById(R.id.iv_price_rise_down)
            tvCurrentDollar = itemView.findViewById(R.id.tv_current_price_dollar)
            tvName02 = itemView.findViewById(R.id.tv_name_02)
            tvName01 = itemView.findViewById(R.id.tv_name_01)
            tvName01Flag = itemView.findViewById(R.id.tv_top_name01_flag)
            tvName02Flag = itemView.findViewById(R.id.tv_top_name02_flag)

            rgExchangeType = itemView.findViewById(R.id.rg_exchange)
            rbBuy = itemView.findViewById(R.id.rb_exchange_buy)
            rbSell = itemView.findViewById(R.id.rb_exchange_sale)

            etAmount = itemView.findViewById(R.id.et_amount)
            etTotal = itemView.findViewById(R.id.et_total)
            ivPriceReduce =
                itemView.findViewById(R.id.iv_price_reduce)
            ivPricePlus = itemView.findViewById(R.id.iv_price_plus)
            mSpinner = itemView.findViewById(R.id.spinner)
            rvBuyList = itemView.findViewById(R.id.rv_buy_list)
            rvSellList = itemView.findViewById(R.id.rv_sell_list)

            llPrice = itemView.findViewById(R.id.ll_price)
            vPriceFlag = itemView.findViewById(R.id.v_price_flag)
            tvAvailableUnit = itemView.findViewById(R.id.tv_available_unit)
            mBuyTView = itemView.findViewById(R.id.tv_buy)
            percentSlide = itemView.findViewById(R.id.percent_slide)
            percentBlock = itemView.findViewById(R.id.percent_block)
            llPriceType = itemView.findViewById(R.id.ll_price_type)
            llAmount = itemView.findViewById(R.id.ll_amount)
            tvAvailable = itemView.findViewById(R.id.tv_available)
            rlPercentSlide = itemView.findViewById(R.id.rl_percent_slide_helper)
            tvPercentSlide = itemView.findViewById(R.id.tv_percent_slide_helper)
            itemView.findViewById<View>(R.id.ll_order_book_percent)?.setOnClickListener(this)
            tvDepthBuyPercent = itemView.findViewById(R.id.tv_buy_percent)
            tvDepthSellPercent = itemView.findViewById(R.id.tv_sell_percent)
            pbDepthProgress = itemView.findViewById(R.id.pv_progress)
            itemView.findViewById<View>(R.id.iv_depth_arrow)?.setOnClickListener(this)

            llOrderGear?.setOnClickListener(this)
            ivDepthType?.setOnClickListener(this)
            tvCurrentPrice?.setOnClickListener(this)
            ivPriceReduce?.setOnClickListener(this)
            ivPricePlus?.setOnClickListener(this)
            llPriceType?.setOnClickListener(this)
            itemView.findViewById<View>(R.id.iv_transfer)?.setOnClickListener(this)

            ivAmountPlus = itemView.findViewById(R.id.iv_amount_plus)
            ivAmountReduce = itemView.findViewById(R.id.iv_amount_reduce)
            ivAmountPlus?.setOnClickListener(this)
            ivAmountReduce?.setOnClickListener(this)

            // The default animators are removed from both depth lists, so row refreshes from
            // frequent depth pushes draw without change animations.
            rvSellList?.let {
                if (it.itemAnimator != null && it.itemAnimator is SimpleItemAnimator) {
                    rvSellList?.itemAnimator = null
                }
            }
            rvBuyList?.let {
                if (it.itemAnimator != null && it.itemAnimator is SimpleItemAnimator) {
                    rvBuyList?.itemAnimator = null
                }
            }

            // K线
            llKLine = itemView.findViewById(R.id.ll_K_line_spot)
            tbKlineView = itemView.findViewById(R.id.tb_kline_spot)
            kLineView = itemView.findViewById(R.id.k_chart_view_spot)

            vKlineTopLine1 = itemView.findViewById(R.id.v_spot_trade_kline_top_line_01)
            vKlineTopLine2 = itemView.findViewById(R.id.v_spot_trade_kline_top_line_02)
            vKlineTopLine3 = itemView.findViewById(R.id.v_spot_trade_kline_top_line_03)

            // Passes the K-line container, chart, interval tabs and the three divider views to the
            // base class. The base class owns the chart behaviour for those views.
            initTradeTopKLineView(
                llKLine,
                kLineView,
                tbKlineView,
                vKlineTopLine1,
                vKlineTopLine2,
                vKlineTopLine3
            )

            // Moving the block-style percent selector refills amount and total from the available
            // balance, the same way the slider does.
            percentBlock?.setChangeListener(object : PercentSlide2.OnChangeListener {
                override fun onChange(percent: Double) {
                    updateInputUI()
                }
            })
        }
        super.getContentLayout()
        return contentView!!
    }

    /**
     * Creates new open-orders and fund fragments on each call and replaces the fields that point
     * to them. The first tab starts with " (0)", which setTabText later replaces with the real
     * count.
     */
    override fun getPageInfo(): List<FragmentTabData> {
        val list = ArrayList<FragmentTabData>()
        positionFragment = SpotRecordOpenOrdersFragment()
        fundFragment = FundFragment()
        positionFragment?.apply {
            list.add(FragmentTabData(this, if (tabTitles.isNotEmpty()) tabTitles[0] + " (0)" else ""))
            this.setParentDataListener(positionParentDataListener)
        }
        fundFragment?.apply {
            list.add(FragmentTabData(this, if (tabTitles.size > 1) tabTitles[1] else ""))
            this.setFundListener(fundFragmentListener)
        }
        return list
    }

    /**
     * Forwards fund-tab actions to the host. isCoin and isDollar mark the assets equal to the
     * current pair's base and quote, and both return false when no pair is loaded.
     */
    private var fundFragmentListener = object : FundFragment.FundFragmentListener {
        override fun onItemCoinClick(data: NewAssetData) {
            spotRefreshListener?.onFundItemClick(data)
        }

        override fun toEarnWallet() {
            spotRefreshListener?.toEarnWallet()
        }

        override fun toDollar(data: NewAssetData): String? {
            return spotRefreshListener?.fundAssetToDollarStr(data)
        }

        override fun onFront(): Boolean {
            return isOnFront()
        }

        override fun isCoin(item: NewAssetData): Boolean {
            val baseAsset = currentCoin?.getBase_asset()
            return baseAsset != null && baseAsset == item.asset_code
        }

        override fun isDollar(item: NewAssetData): Boolean {
            val quoteAsset = currentCoin?.getQuote_asset()
            return quoteAsset != null && quoteAsset == item.asset_code
        }
    }

    /**
     * Keys of "more" menu features this page reports as used. The base class reads them for its
     * new-feature badges.
     */
    override fun allMoreFunUsedKey(): List<String> {
        return mutableListOf("futures_more_alert_is_used")
    }


    /**
     * tabTitles is filled before the base view is built because getPageInfo and setTabText read
     * it. After that the presenter is told the view exists, and the form, depth lists and input
     * watchers are wired.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        tabTitles = resources.getStringArray(R.array.exchange_array).toMutableList()
        val result = super.onCreateView(inflater, container, savedInstanceState)
        mvpPresenter?.onViewCreate()
        priceTypeListData =
            arrayOf(PriceType.Limit, PriceType.Market)
        // When the trading countdown ends, the pair is reloaded without the change flag so the
        // form and countdown state refresh.
        countDownLayout?.setListener(object : CountdownLayout.CountDownListener {
            override fun onComplete() {
                initData(false)
            }
        })
        // 切换交易
        rgExchangeType?.setOnCheckedChangeListener { _, checkedId ->
            mSaleType =
                if (checkedId == R.id.rb_exchange_buy) SpotTradeType.Buy else SpotTradeType.Sell
            // Switching sides zeroes the slider. setOnExchangeListener then clears amount and
            // total and relabels the form for the new side.
            percentSlide?.setProgress(0f)
            setOnExchangeListener()
        }
        // 设置深度图
        // 卖盘
        rvSellList?.layoutManager = object : LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                // 禁止RecyclerView滑动
                return false
            }
        }
        // Both adapters get the same theme flag and depthListener. The third argument is true for
        // the sell (ask) side and false for the buy (bid) side.
        val isLight = App.getApp().isLight
        askAdapter = SpotTradeDepthAdapter(
            requireContext(),
            mvpPresenter.sellDepthBeanList,
            true,
            isLight,
            depthListener)
        // 买盘
        bidAdapter = SpotTradeDepthAdapter(
            requireContext(),
            mvpPresenter.buyDepthBeanList,
            false,
            isLight,
            depthListener
        )
        rvSellList?.adapter = askAdapter
        rvBuyList?.layoutManager = object : LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                // 禁止RecyclerView滑动
                return false
            }
        }
        rvBuyList?.adapter = bidAdapter

        // 设置买点击
        mBuyTView?.setOnClickListener(object : SubClickListener("", 1000) {
            override fun singleClick() {
                // buy() disables the button after validation. The presenter re-enables it later
                // through refreshBtnEnable.
                buy()
            }
        })
        // Applies the initial depthType icon and list visibility. It also queues the height
        // measurement each adapter needs.
        upDateFilterTypeUI()
        updateOrderBookUI()

        initSlidePercentView(percentSlide)

        // In limit mode, any price edit recomputes the total as price times amount. For example, a
        // price of 25000.5 and an amount of 0.2 give 5000.1. Market mode ignores price edits
        // because the price field is hidden.
        etPrice?.setListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (priceType == PriceType.Limit) {
                    // 限价买卖
                    if (mSaleType == SpotTradeType.Buy
                    ) {
                        // 买
                        setAmountInput(
                            etTotal,
                            getPrice() * getAmount(),
                            currentCoin?.base_asset_precision
                        )
                    } else {
                        // 卖
                        setAmountInput(
                            etTotal,
                            getPrice() * getAmount(),
                            currentCoin?.base_asset_precision
                        )
                    }
                }
            }
        })
        // Focus changes only restyle the price box border through updatePriceParentUI.
        etPrice?.setSelfOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                updatePriceParentUI()
            }
        })
        etAmount?.setListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // From here until isEditing is cleared, the etTotal watcher sees the flag and
                // returns, so it does not recompute etAmount from the value written below.
                if (isEditing) return
                isEditing = true
                // 更新真实数量
                if (mSaleType == SpotTradeType.Buy) {
                    // 买时，
                    if (priceType == PriceType.Limit) {
                        // 显示的总价
                        setAmountInput(
                            etTotal,
                            getPrice() * getAmount(),
                            currentCoin?.quote_asset_precision
                        )
                    } else {// 市价
                        // In market mode, etAmount holds the quote amount to spend and etTotal
                        // shows the estimated base quantity, amount divided by the market price.
                        // For example, 100 at price 25 gives 4. The field is left unchanged when
                        // the price is 0, so no division by zero occurs.
                        val price = getPrice()
                        if (price > 0) {
                            setAmountInput(
                                etTotal,
                                getAmount() / price,
                                currentCoin?.base_asset_precision
                            )
                        }
                    }
                } else {
                    // 卖
                    if (priceType == PriceType.Limit) {
                        setAmountInput(
                            etTotal,
                            getPrice() * getAmount(),
                            currentCoin?.quote_asset_precision
                        )
                    } else {
                        // 市价 就显示约算总价
                        var price = getPrice()
                        // Market sell uses the same rule: the estimated base quantity is amount
                        // divided by the market price, and it is skipped while the price is 0.
                        if (price > 0) {
                            setAmountInput(
                                etTotal,
                                getAmount() / price,
                                currentCoin?.base_asset_precision
                            )
                        }
                    }
                }
                isEditing = false
            }
        })
        etAmount?.setSelfOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                updateAmountUI()
            }
        })
        etTotal?.setListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (isEditing) return
                // Mirror of the amount watcher. While this watcher writes etAmount, the amount
                // watcher sees isEditing and does nothing.
                isEditing = true
                // 更新真实数量
                if (mSaleType == SpotTradeType.Buy) {
                    // 买
                    if (priceType == PriceType.Limit) {
                        // Limit mode turns a typed total back into a base quantity. For example,
                        // 500 at a price of 25 gives 20. The amount is left as is while the price
                        // is 0.
                        val price = getPrice()
                        if (price > 0) {
                            setAmountInput(
                                etAmount,
                                getInputTotal() / price,
                                currentCoin?.base_asset_precision
                            )
                        }
                    } else {
                        // 市价
                        setAmountInput(
                            etAmount,
                            getInputTotal() * getPrice(),
                            currentCoin?.quote_asset_precision
                        )
                    }
                } else {
                    // 卖
                    if (priceType == PriceType.Limit) {
                        val price = getPrice()
                        if (price > 0) {
                            setAmountInput(
                                etAmount,
                                getInputTotal() / price,
                                currentCoin?.base_asset_precision
                            )
                        }
                    } else {
                        // 市价
                        setAmountInput(
                            etAmount,
                            getInputTotal() * getPrice(),
                            currentCoin?.quote_asset_precision
                        )
                    }
                }
                isEditing = false
            }
        })
        etTotal?.setSelfOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                updateTotalUI()
            }
        })
        // Choosing a depth step saves it per symbol and drops the current depth subscription.
        // changeGearLever then clears the book and subscribes again with the new step. With no
        // symbol loaded, only an error toast is shown.
        selectOrderGear = SpotChangeOrderGearDialog(requireContext(), object : BaseCustomSelectBottomDialog.SelectListener<Double> {
            override fun onSelected(data: Double) {
                val symbol = currentCoin?.symbol ?: ""
                if (symbol.isEmpty()) {
                    showToast(requireContext().getString(R.string.error))
                    return
                }
                val key = "SPOT_DEPTH_STEP_${symbol}"
                // A choice equal to the stored step changes nothing, so no resubscription happens.
                // -1.0 is the value read when nothing is stored yet.
                if (Hawk.get<Double>(key, -1.0) == data) {
                    return
                }
                Hawk.put(key, data)
                currentSpotGearValue = data
                unSubscribeDepth()
                changeGearLever()
            }

            override fun showToast(msg: String) {
                showFailToastMsg(msg)
            }
        })
        // The slider runs from 0 to 100, so its progress is used directly as the percentage in
        // updateInputUI.
        percentSlide?.setMinimumValue(0f)
        percentSlide?.setMaximumValue(100f)
        ShapeUtil.getInstance().setFillViewRadio(requireContext(), tvPercentSlide, R.color.bic_color, ScreenUtil.dpToPx(requireContext(), 2f).toFloat())
        return result
    }

    /**
     * Touching the slider moves focus to the total box. Releasing it hides the percent bubble.
     */
    override fun onSlideTouch(touch: Boolean) {
        etTotal?.requestSelfFocus()
        if (!touch) {
            rlPercentSlide?.visibility = View.GONE
        }
    }

    /**
     * Recomputes the inputs and then places the percent bubble over the thumb. The posts delay the
     * width reads until the bubble's new text has been laid out. The bubble becomes visible only
     * while the slider is being touched.
     */
    override fun onSlideProgressChanged(progress: Int, percent: Float) {
        if (isAdded()) {
            updateInputUI()
            tvPercentSlide?.text = StringUtil.getInstance().plus(progress.toString(), "%")
            rlPercentSlide?.let {
                it.post {
                    val parentW = rlPercentSlide?.width ?: 0
                    tvPercentSlide?.let { tv ->
                        tv.post {
                            if (percentSlide?.currentSelfIsTouch == true) {
                                rlPercentSlide?.visibility = View.VISIBLE
                            }
                            val tvW: Int = tvPercentSlide?.width ?: 0
                            // The bubble is centred on the thumb and clamped to the container. For
                            // example, with a 300 px container and a 40 px bubble, 50% gives 130,
                            // 0% gives -20 and is clamped to 0, and 100% gives 280 and is clamped
                            // to 260.
                            var start =
                                percent / 100f * parentW.toFloat() - tvW.toFloat() / 2f
                            if (start < 0) {
                                start = 0f
                            }
                            val end = parentW.toFloat() - tvW.toFloat()
                            if (start > end) {
                                start = end
                            }
                            tvPercentSlide?.translationX = start
                        }
                    }

                }
            }
        }
    }

    /**
     * The K-line intervals offered in the chart tabs, in display order.
     */
    override fun getLocalDateList(): List<DateType> {
        val mIntervals = ArrayList<DateType>()
        mIntervals.add(DateType.Line)
        mIntervals.add(DateType.sec)
        mIntervals.add(DateType.min1)
        mIntervals.add(DateType.min5)
        mIntervals.add(DateType.min15)
        mIntervals.add(DateType.min30)
        mIntervals.add(DateType.hour1)
        mIntervals.add(DateType.hour4)
        mIntervals.add(DateType.hour12)
        mIntervals.add(DateType.day1)
        mIntervals.add(DateType.week1)
        mIntervals.add(DateType.month1)
        return mIntervals
    }

    /**
     * Hawk key under which the base class remembers the chosen K-line interval for spot.
     */
    override fun klineCurrentDateSPKey(): String {
        return "spot_local_time_type"
    }

    override fun getCurCoinData(): HomeCoin? {
        return currentCoin
    }

    /**
     * Fills the inputs from a percentage of the available balance. Buying uses the quote balance
     * and selling uses the base balance. The block selector's percent is truncated to an Int, so
     * 33.9 becomes 33.
     */
    private fun updateInputUI() {
        val percent = if (currentPercentModeIsSlide()) {
            percentSlide?.progress ?: 0
        } else {
            percentBlock?.getCurrentPercent()?.toInt() ?: 0
        }
        val right = mAvailableRight * percent / 100
        val left = mAvailableLeft * percent / 100
        if (mSaleType == SpotTradeType.Buy) {
            // 若是买，按可用的计价币余额填充
            if (priceType == PriceType.Limit) {
                // 只要是限价根据价格来算数量
                setAmountInput(etTotal, right, currentCoin?.quote_asset_precision)
                val price = getPrice()
                var amount =
                    if (price > 0) right / price else 0.0
                setAmountInput(etAmount, amount, currentCoin?.base_asset_precision)
            } else {
                // 市价
                setAmountInput(etAmount, right, currentCoin?.quote_asset_precision)
                val price = getPrice()
                var amount =
                    if (price > 0) right / price else 0.0
                setAmountInput(etTotal, amount, currentCoin?.base_asset_precision)
            }

        } else {
            // 若是卖，按可用的币种余额填充
            if (priceType == PriceType.Limit) {
                // Limit sell example: 2 of the base asset at 50% puts 1 into the amount, and the
                // total becomes 1 times the price.
                setAmountInput(etAmount, left, currentCoin?.base_asset_precision)
                var total = left * getPrice()
                setAmountInput(etTotal, total, currentCoin?.quote_asset_precision)
            } else {
                // Market sell keeps the swapped layout: the base quantity goes into etTotal, and
                // its quote value at the market price goes into etAmount.
                setAmountInput(etTotal, left, currentCoin?.base_asset_precision)
                var total = left * getPrice()
                setAmountInput(etAmount, total, currentCoin?.quote_asset_precision)
            }

        }
    }

    /**
     * Formats the value without scientific notation at the given precision, falling back to 4
     * places when the precision is null. If the formatted text is exactly "0",
     * setEditTextInputContent clears the field so its hint shows.
     */
    private fun setAmountInput(et: CustomTextInput2?, amount: Double, precision: Int?) {
        setEditTextInputContent(
            et,
            StringUtil.getInstance()
                .formatDecimalToStringRemoveScientific(
                    amount,
                    precision ?: defaultPrecision
                )
        )
    }


    /**
     * Applies currentSpotGearValue to both depth adapters. It sends empty buy and sell maps with
     * the full-update flag so the presenter drops the levels built with the old step. It then
     * shows the step, formatted with up to 20 decimals, and subscribes to depth again. Callers
     * drop the old depth subscription first.
     */
    private fun changeGearLever() {  // 改变买卖盘逐比档
        bidAdapter?.setGearPrecision(currentSpotGearValue)
        askAdapter?.setGearPrecision(currentSpotGearValue)
        currentCoin?.let {
            mvpPresenter?.onDepthUpdate(
                it.symbol,
                LinkedHashMap(),
                LinkedHashMap(),
                true
            )
            tvOrderGear?.text = StringUtil.getInstance().preStatics(currentSpotGearValue, 20)
        }
        subscribeDepth()
    }

    /**
     * Recolours every themed view, child fragment and dialog for the light or dark theme. Child
     * fragments are themed only once they are added. It ends by redrawing the price header and the
     * title percentage.
     */
    override fun reLoadTheme() {
        super.reLoadTheme()
        val isLight: Boolean = App.getApp().isLight
        val arrowDownRes = if (isLight) R.mipmap.icon_arrow_down_light else R.mipmap.icon_arrow_down_dark
        ivOrderBookGearFlag?.setImageResource(arrowDownRes)
        ivOrderPriceTypeFlag?.setImageResource(arrowDownRes)
        TextViewUtil.getInstance().setTextColor2(ContextCompat.getColor(App.getContext(), if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark),mSpinner,tvAvailableUnit,tvAvailable,tvOrderGear)
        val bgColor = if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
        val radio = ScreenUtil.dpToPx(requireContext(), 6f).toFloat()
        ShapeUtil.getInstance().setFillViewRadio(requireContext(), llPriceType, bgColor, radio)
        updatePriceParentUI()
        etPrice?.reloadTheme(isLight)
        updateAmountUI()
        updateTotalUI()
        ShapeUtil.getInstance().setFillViewRadio(requireContext(), etTotal, bgColor, radio)
        askAdapter?.changeAdapterTheme(!isLight);
        bidAdapter?.changeAdapterTheme(!isLight);
        positionFragment?.let {
            if (it.isAdded) {
                positionFragment?.reLoadTheme()
            }
        }
        fundFragment?.let {
            if (it.isAdded) {
                fundFragment?.reLoadTheme()
            }
        }
        percentSlide?.setTheme(isLight)

        ShapeUtil.getInstance().setFillViewRadio2(
            App.getContext(),
            rgExchangeType,
            ContextCompat.getColor(requireContext(), if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark),
            radio
        )

        val colorChecked = ContextCompat.getColor(App.getContext(), R.color.bic_text_color_dark)
        val colorDefault = ContextCompat.getColor(App.getContext(), R.color.new_gray)
        // Both radio buttons share the checked and unchecked text colours. Buy uses the rising
        // colour as its fill and sell uses the falling colour.
        rbBuy?.let {
            BgColorUtil.setRadioButtonColor(it, colorChecked, colorDefault)
            BgColorUtil.setRadioButtonDrawable(
                it,
                ShapeUtil.getInstance()
                    .getFillViewRadio(App.getContext(), com.ice.work.lib.R.color.ups_main, radio), null
            )
        }
        rbSell?.let {
            BgColorUtil.setRadioButtonColor(it, colorChecked, colorDefault)
            BgColorUtil.setRadioButtonDrawable(
                it,
                ShapeUtil.getInstance()
                    .getFillViewRadio(App.getContext(), com.ice.work.lib.R.color.downs_main, radio), null
            )
        }
        ShapeUtil.getInstance().setFillViewRadio(requireContext(), llOrderGear, bgColor, ScreenUtil.dpToPx(requireContext(), 4f).toFloat())
        ShapeUtil.getInstance().setFillViewRadio(requireContext(), ivDepthType, bgColor, ScreenUtil.dpToPx(requireContext(), 4f).toFloat())
        etAmount?.reloadTheme(isLight)
        etTotal?.reloadTheme(isLight)
        countDownLayout?.setTheme(isLight)
        spEntrustPriceType?.reloadTheme(isLight)
        ivGoRecord?.setImageResource(if (isLight) R.mipmap.icon_record_trade_light else R.mipmap.icon_record_trade_dark)
        percentBlock?.reloadTheme(isLight)
        updatePrice()
        sportMoreBottomDialog?.reloadTheme(isLight)
        sportTradingTutorialDialog?.reloadTheme(isLight)
        sportDepositDialog?.reloadTheme(isLight)
        selectOrderGear?.reloadTheme(isLight)
        val plus3 = if (isLight) R.mipmap.icon_plus3_light else R.mipmap.icon_plus3_dark
        val reduce3 = if (isLight) R.mipmap.icon_reduce3_light else R.mipmap.icon_reduce3_dark
        ivPricePlus?.setImageResource(plus3)
        ivPriceReduce?.setImageResource(reduce3)
        ivAmountPlus?.setImageResource(plus3)
        ivAmountReduce?.setImageResource(reduce3)
        orderBookDialog?.reloadTheme(isLight)
        pbDepthProgress?.reloadTheme(isLight)
    }

    /**
     * Adds a 24 dp trade-history icon to the title row. Tapping it opens SpotTradeHistoryActivity.
     */
    override fun addSlideTitle(typeParentView: LinearLayout?) {
        ivGoRecord = ImageView(requireContext())
        val wrap = ScreenUtil.dpToPx(requireContext(), 24f)
        ivGoRecord?.layoutParams = LinearLayout.LayoutParams(wrap, wrap)
        ivGoRecord?.setOnClickListener {
            SpotTradeHistoryActivity.open(
                this
            )
        }
        typeParentView?.addView(ivGoRecord)
    }

    /**
     * 登录状态改变
     */
    fun onLoginChange(loginState: LoginStateChangeData) {
        // Only the state value of the login event reaches the presenter.
        mvpPresenter.onLoginChange(loginState.state)
    }

    override fun onPageRefresh() {
        mvpPresenter.onRefresh()
    }

    /**
     * Reloads the pair stored under "spot_local" with the change flag set.
     */
    fun reloadSymbol() {
        initData(true)
    }

    // 计算限价 总数
    private fun calculateTotal() {
        val price = getPrice()
        val amount = getAmount()
        if (priceType == PriceType.Limit) {
            // 总和=价格*数量
            val total = price * amount
            if (getInputTotal() != total) {
                setEditTextInputContent(
                    etTotal, StringUtil.getInstance().preStatics(total, currentCoin?.quote_asset_precision
                            ?: defaultPrecision
                    )
                )
            }
        } else {
            // 市价，总和 = 数量 / 价格
            if (price == 0.0) {
                setEditTextInputContent(
                    etTotal, StringUtil.getInstance().preStatics(0.0, currentCoin?.base_asset_precision
                            ?: defaultPrecision
                    )
                )
            } else {
                val total = amount / price
                if (getInputTotal() != total) {
                    setEditTextInputContent(
                        etTotal, StringUtil.getInstance().preStatics(total, currentCoin?.base_asset_precision
                                ?: defaultPrecision
                        )
                    )
                }
            }
        }
    }

    /**
     * 买
     */
    private fun buy() {
        if (isLogin()) {
            val amountStr = getAmountStr()
            // 判空
            if (priceType == PriceType.Limit) {
                val priceStr = getPriceStr()
                if (TextUtils.isEmpty(amountStr) || TextUtils.isEmpty(
                        priceStr
                    )
                ) {
                    showToast(getString(R.string.exchange_not_null), false)
                    return
                }
                //判断是否为0
                if (getAmount() == 0.0 || getInputPrice() == 0.0) {
                    showToast(getString(R.string.exchange_not_zero), false)
                    return
                }
            } else {
                if (TextUtils.isEmpty(amountStr)) {
                    showToast(getString(R.string.exchange_not_null), false)
                    return
                }
                //判断是否为0
                if (getAmount() == 0.0) {
                    showToast(getString(R.string.exchange_not_zero), false)
                    return
                }
            }
            // The button stays disabled so the order cannot be sent twice. The presenter calls
            // refreshBtnEnable to turn it back on.
            mBuyTView?.isEnabled = false
            mvpPresenter.buy()

        } else {
            goLoginActivity()
        }
    }


    private fun setTabText(size: Int) {
        // Builds the open-orders tab title as the first title, a space, and the count in
        // parentheses.
        changeTabLayoutText(0, StringUtil.getInstance().plus(tabTitles[0], " ", StringUtil.getInstance().addParenthesis(size.toString())))
    }

    private fun unSubscribeDepth() {
        SpotWebSocketManager.spotWebSocketInstance?.senUndDepth()
    }

    private fun unSubscribeDeals() {
        SpotWebSocketManager.spotWebSocketInstance?.sendUnRecentTrade()
    }

    /**
     * Subscribes depth for the current symbol with the current step. Nothing is sent when no pair
     * is loaded or the socket instance is null.
     */
    private fun subscribeDepth() {
        currentCoin?.let {
            SpotWebSocketManager.spotWebSocketInstance?.sendNewDepth(it.symbol, currentSpotGearValue, 20)
        }
    }

    // 取消订阅
    override fun onPause() {
        // Leaving the page drops the K-line, depth and recent-trade subscriptions and hides the
        // countdown. onResume re-creates them through initData.
        super.onPause()
        unSubscribeKLine()
        cleanCountDownInfo(null)
        unSubscribeDepth()
        unSubscribeDeals()
    }


    /**
     * 初始化数据
     */
    private fun initData(onChange: Boolean) {
        unSubscribeDepth()
        unSubscribeDeals()
        val local = Hawk.get<String>("spot_local") ?: ""
        scheduledExecutorService.execute {
            var localCoin: HomeCoin? = SpotCoinManager.instance.queryCoinByName(local)
            if (localCoin == null) {
                val all = SpotCoinManager.instance.querySpotAllList()
                if (all.isNotEmpty()) {
                    localCoin = all.first()
                }
            }
            if (localCoin != null) {
                currentCoin = localCoin
                // currentCoin is set on the worker thread before the UI block runs. Listeners that
                // fire in between already see the new pair.
                changeCoin(onChange,localCoin)
                changeKLinePrecision(
                    localCoin.quote_asset_precision,
                    localCoin.base_asset_precision,
                    localCoin.quote_asset_precision
                )
                if (isAdded) {
                    requireActivity().runOnUiThread {
                        changeTitleNameStr(StringUtil.getInstance().plus(localCoin.symbol.replace("_","/")," "))
                        etPrice?.setInputPrecision(localCoin.quote_asset_precision)
                        cleanCountDownInfo(null)
                        percentSlide?.setProgress(0f)
                        tvName01?.text =
                            StringUtil.getInstance().addParenthesis(localCoin.getQuote_asset())
                        tvName02?.text =
                            StringUtil.getInstance().addParenthesis(localCoin.getBase_asset())
                        fundFragment?.onchange()
                        positionFragment?.onchange()
                        mvpPresenter?.requestCountDown(localCoin.symbol)
                        // Reset so the first price of the new pair is not compared with the
                        // previous pair's price, which would show a false rise or fall arrow.
                        lastCurrentPrice = -1.0
                        currentMarketPrice = localCoin.detail.last
                        updatePrice()
                        bidAdapter?.setPrecision(
                            localCoin.quote_asset_precision,
                            localCoin.base_asset_precision
                        )
                        askAdapter?.setPrecision(
                            localCoin.quote_asset_precision,
                            localCoin.base_asset_precision
                        )
                        // Relabels the form and clears amount and total before the balances are
                        // read. upDateCoinAmount then shows the balance for the current side.
                        setOnExchangeListener()
                        upDateCoinAmount()
                        setGearData(localCoin)
                        sportDepositDialog?.let { dialog -> changeDepositDialog(localCoin, dialog) }
                        subscribeTrade()
                    }
                }
            }
        }
    }

    /**
     * Builds the depth step choices as powers of ten starting at the quote asset's smallest unit.
     * For example, precision 2 with gear 3 gives 0.01, 0.1 and 1.0. A gear of 0 or less is treated
     * as 1. The unit is passed through a string and BigDecimal so each product comes from a
     * decimal value.
     */
    private fun setGearData(symbolData: HomeCoin) {
        val gear = if (symbolData.gear <= 0) 1 else symbolData.gear
        val quotePre = symbolData.quote_asset_precision // 此处需要传递币种精度
        val unit = minUnit(quotePre)  // 最小单位
        val list: MutableList<Double> = ArrayList()
        var multiplier = 1
        for (i in 1..gear) {
            // 需要单位
            list.add(
                BigDecimal(StringUtil.getInstance().preStatics(unit, 20))
                    .multiply(BigDecimal(multiplier)).toDouble()
            )
            // multiplier is an Int, so a very large gear would overflow it.
            multiplier *= 10
        }
        selectOrderGear?.addAllList(list)
        var default = Hawk.get(
            "SPOT_DEPTH_STEP_${symbolData.symbol}",
            -1.0
        )
        // -1.0 means no step is stored for this symbol. A stored step that is not in the new list
        // also falls back to the smallest step.
        if(default == -1.0){
            default = list[0]
        }else{
            if(!list.contains(default)){
                default = list[0]
            }
        }
        // The chosen step is applied to the picker and the adapters, and changeGearLever
        // resubscribes depth with it.
        currentSpotGearValue = default
        selectOrderGear?.changeSelect(default)
        //切换深度档位
        changeGearLever()
    }

    override fun getCloseAnnouncementIdKey(): String {
        return "spot_announcement_id"
    }

    /**
     * Shown from the "more" menu's deposit item after the host's KYC check. changeDepositDialog
     * refreshes its choices on every pair load.
     */
    var sportDepositDialog: SelectDepositCoinBottomDialog? = null

    /**
     * Offers the pair's base asset first and then its quote asset.
     */
    internal fun changeDepositDialog(
        currentCoinData: HomeCoin,
        dialog: ChangeTypeSelectBottomDialog<String>
    ) {
        val list: MutableList<String> = ArrayList()
        list.add(currentCoinData.getBase_asset())
        list.add(currentCoinData.getQuote_asset())
        dialog.addAllList(list)
    }

    // 设置交易的标题和限价、市价
    private fun setOnExchangeListener() {
        if (isAdded()) {
            requireActivity().runOnUiThread {
                var leftEt: String
                var rightEt: String
                if (priceType == PriceType.Limit) {
                    // The limit price is pre-filled with the last traded price at quote precision,
                    // or 0 when no pair is loaded.
                    val curP = StringUtil.getInstance().preStatics(
                            currentCoin?.detail?.last ?: 0.0, currentCoin?.quote_asset_precision
                            ?: defaultPrecision
                        )
                    var et01 =
                        StringUtil.getInstance().plus(
                            getString(com.dravera.klinelib.R.string.key_common_price),
                            " ",
                            StringUtil.getInstance().addParenthesis(currentCoin?.getQuote_asset())
                        )
                    leftEt = StringUtil.getInstance().plus(
                        getString(R.string.key_common_amount),
                        " ",
                        StringUtil.getInstance().addParenthesis(currentCoin?.getBase_asset())
                    )
                    rightEt =
                        StringUtil.getInstance().plus(
                            getString(R.string.key_spot_total)
                            , " ", StringUtil.getInstance().addParenthesis(currentCoin?.getQuote_asset())
                        )
                    setEditTextInputContent(etPrice, curP)
                    etPrice?.setHint(et01)
                    tvMarketPrice?.visibility = View.GONE
                    ViewUtil.setViewVisibility(
                        View.VISIBLE,
                        vPriceFlag,
                        ivPricePlus,
                        ivPriceReduce,
                        etPrice
                    )
                } else {
                    leftEt = StringUtil.getInstance().plus(getString(R.string.key_spot_total), " ", StringUtil.getInstance().addParenthesis(currentCoin?.getQuote_asset()))
                    rightEt = StringUtil.getInstance().plus(getString(R.string.key_spot_est), " ", StringUtil.getInstance().addParenthesis(currentCoin?.getBase_asset()))
                    ViewUtil.setViewVisibility(
                        View.GONE,
                        vPriceFlag,
                        ivPricePlus,
                        ivPriceReduce,
                        etPrice
                    )
                    tvMarketPrice?.visibility = View.VISIBLE
                    tvMarketPrice?.let {
                        it.text =
                            StringUtil.getInstance().plus(getString(R.string.key_futures_market_market_price), " ",
                                StringUtil.getInstance().addParenthesis(currentCoin?.getQuote_asset())
                            )
                    }
                }
                mSpinner?.let {
                    it.text = priceType.getShowTextStr(requireContext())
                }
                etAmount?.setHint(leftEt)
                etTotal?.setHint(rightEt)

                updatePriceParentUI()
                // The available-balance unit follows the side: the quote asset when buying and the
                // base asset when selling.
                tvAvailableUnit?.text =
                    (if (mSaleType == SpotTradeType.Buy) currentCoin?.getQuote_asset() else currentCoin?.getBase_asset()) ?: ""

                mBuyTView?.let {
                    it.text = StringUtil.getInstance().plus(getString(mSaleType.showTextStrRes), " ",
                            currentCoin?.getBase_asset() ?: ""
                        )
                }
                ShapeUtil.getInstance().setFillViewRadio(
                    App.getContext(),
                    mBuyTView,
                    mSaleType.tradeBtnRes,
                    ScreenUtil.dpToPx(App.getContext(), 6f).toFloat()
                )
                // 买 显示可买币对USDT、卖显示可卖Coin
                updateAvailableUI()

                // Writing "0" clears both fields, so their hints show and the watchers see an
                // empty value, which parses as 0.
                setEditTextInputContent(etTotal, "0")
                setEditTextInputContent(etAmount, "0")
            }
        }
    }

    /**
     * Writes text with the cursor moved to the end. "0" clears the field instead. Any error from
     * setSelection is swallowed here.
     */
    private fun setEditTextInputContent(et: EditText?, content: String) {
        if (et == null) {
            return
        }
        if (content == "0") {
            et.setText("")
        } else {
            et.setText(content)
            try {
                et.setSelection(content.length)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Same rule for the custom input. Calls that pass the CustomTextInput2 fields resolve to this
     * overload.
     */
    private fun setEditTextInputContent(et: CustomTextInput2?, content: String) {
        if (et == null) {
            return
        }
        if (content == "0") {
            et.setText("")
        } else {
            et.setText(content)
            et.setSelection(content.length)
        }
    }


    // 调整输入框的 + - 调整价格
    private fun adjustPrice(isPlus: Boolean) {
        // Steps the limit price by one unit of quote precision and never goes below 0. For
        // example, at precision 2, 10.05 becomes 10.06 or 10.04, and 0.00 minus a unit stays 0. In
        // market mode nothing happens.
        if (priceType == PriceType.Limit) {
            val inputPrice = getInputPrice()
            val minUnit =
                minUnit(currentCoin?.quote_asset_precision ?: defaultPrecision)
            var tempPrice =
                inputPrice + if (isPlus) minUnit else -minUnit
            if (tempPrice < 0) {
                tempPrice = 0.0
            }
            setEditTextInputContent(
                etPrice,
                StringUtil.getInstance()
                    .preStatics(tempPrice, currentCoin?.quote_asset_precision ?: defaultPrecision)
            )
        }
    }

    private fun getInputPrice(): Double {
        return parseDouble(getPriceStr())
    }

    // 调整数量
    private fun adjustAmount(isPlus: Boolean) {
        // Steps the amount by one unit. Limit mode uses base precision. Market mode uses quote
        // precision because etAmount then holds the quote amount. For example, 1.23 at precision 2
        // becomes 1.24. The result never goes below 0.
        val amount = getAmount()
        val precise =
            if (priceType == PriceType.Limit) currentCoin?.base_asset_precision
                ?: defaultPrecision else currentCoin?.quote_asset_precision ?: defaultPrecision
        val minUnit = minUnit(precise)

        var tempAmount =
            amount + if (isPlus) minUnit else -minUnit
        if (tempAmount < 0) {
            tempAmount = 0.0
        }
        setEditTextInputContent(
            etAmount,
            StringUtil.getInstance()
                .preStatics(tempAmount, precise)
        )
    }

    /**
     * Creates the limit and market picker on first use and preselects the current type only at
     * that time. A selection relabels the form, which clears amount and total, and resets the
     * slider.
     */
    private fun showEntrustPriceSpinner() {
        if (spEntrustPriceType == null) {
            val context = requireContext()
            spEntrustPriceType =
                SpotChangePriceTypeDialog(context, object : BaseCustomSelectBottomDialog.SelectListener<PriceType> {
                    override fun onSelected(data: PriceType) {
                        priceType = data
                        setOnExchangeListener()
                        percentSlide?.setProgress(0f)
                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }
                })
            spEntrustPriceType?.changeSelect(priceType)
        }
        spEntrustPriceType?.show()
    }

    // 精度
    private fun minUnit(precision: Int): Double {
        return if (precision > 0) {
            val sb = StringBuilder()
            sb.append("0.")
            for (i in 0 until precision) {
                sb.append(if (i == precision - 1) "1" else "0")

            }
            sb.toString().toDouble()
        } else {
            1.0
        }
    }

    // 更新可用余额 UI
    private fun updateAvailableUI() {
        // The displayed precision comes from IntroMap for the asset on the current side. An exact
        // zero is shown as "0.00". The text is posted to the UI thread because EventBus may call
        // this on a background thread.
        val precise =
            if (mSaleType == SpotTradeType.Buy) IntroMap.queryAssetPrecision(
                currentCoin?.quote_asset
            ) else IntroMap.queryAssetPrecision(currentCoin?.base_asset)
        val value =
            if (mSaleType == SpotTradeType.Buy) mAvailableRight else mAvailableLeft
        val availableStr = if (value == 0.0) "0.00" else StringUtil.getInstance()
            .preStatisc(StringUtil.getInstance().formatDecimal(value, precise), precise)
        requireActivity().runOnUiThread { tvAvailable?.text = availableStr }
    }

    // 切换币种后，币的持有数量也进行变化
    private fun upDateCoinAmount() {
        // Reads the base and quote balances from IntroMap. A balance that cannot be found leaves
        // the previous value in place. The quote balance is rounded to its asset precision before
        // it is stored.
        val left = IntroMap.getSpotAssetByCode(currentCoin?.getBase_asset() ?: "")
        if (left != null) {
            mAvailableLeft = left.available.toDouble()
            updateAvailableUI()
        }
        val right =
            IntroMap.getSpotAssetByCode(currentCoin?.getQuote_asset() ?: "")
        if (right != null) {
            mAvailableRight = StringUtil.getInstance().formatDecimal(
                    right.available.toDouble(), IntroMap.queryAssetPrecision(
                        currentCoin?.getQuote_asset()
                    )
                )
            updateAvailableUI()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The socket listeners stay registered for the fragment's whole lifetime and are removed
        // in onDestroy. If the socket instance is null at this point, none of them are added.
        super.onCreate(savedInstanceState)
        SpotWebSocketManager.spotWebSocketInstance?.addBaseListener(baseListener)
        SpotWebSocketManager.spotWebSocketInstance?.addOrdersListener(orderListener)
        SpotWebSocketManager.spotWebSocketInstance?.addDepthListener(depthWsListener)
        SpotWebSocketManager.spotWebSocketInstance?.addRecentTradeListener(wsRecentListListener)
        SpotWebSocketManager.spotWebSocketInstance?.addKlineUpdateListener(klineUpdateWsListener)
    }

    override fun onDestroy() {
        // Mirrors onCreate: it removes every listener added there and clears the countdown before
        // the fragment is destroyed.
        unSubscribeKLine()
        SpotWebSocketManager.spotWebSocketInstance?.removeBaseListener(baseListener)
        SpotWebSocketManager.spotWebSocketInstance?.removeOrdersListener(orderListener)
        SpotWebSocketManager.spotWebSocketInstance?.removeDepthListener(depthWsListener)
        SpotWebSocketManager.spotWebSocketInstance?.removeRecentTradeListener(wsRecentListListener)
        SpotWebSocketManager.spotWebSocketInstance?.removeKlineUpdateListener(klineUpdateWsListener)

        cleanCountDownInfo(null)
        super.onDestroy()
    }

    override fun onResume() {
        // Reloads the pair half a second after resume. This re-creates the subscriptions that
        // onPause dropped.
        super.onResume()
        Handler().postDelayed({
            initData(false)
        }, 500)
    }

    /**
     * Subscribes recent trades for the current symbol. wsRecentListListener receives them and
     * updates the last price.
     */
    private fun subscribeTrade() {
        currentCoin?.let { coin ->
            SpotWebSocketManager.spotWebSocketInstance?.sendRecentTrade(coin.symbol)
        }
    }

    /**
     * A non-null pair of allowAt and current time shows the countdown with those values. Null
     * hides the countdown and resets it.
     */
    private fun cleanCountDownInfo(countInfo: Pair<Long, Long>?) {
        if (countInfo != null) {
            countDownLayout?.visibility = View.VISIBLE
            countDownLayout?.setValue(countInfo.first, countInfo.second)
        } else {
            countDownLayout?.visibility = View.GONE
            countDownLayout?.clean()
        }
    }

    /**
     * EventBus runs this on a background thread. The asset and alert branches call methods that
     * post their own UI work, and the K-line branch switches to the UI thread itself.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveEventMessage(message: BicMessage) {
        when (message.messageType) {
            MessageType.SpotAssetChange -> {
                upDateCoinAmount()
            }
            MessageType.PRICE_ALERT_USE_CHANGE -> {
                refreshMoreIconNewFun()
            }
            MessageType.KLINE_SPOT_DATE_TYPE -> {
                if (isAdded) {
                    requireActivity().runOnUiThread {
                        val data = message.messageData
                        if (data != null && data is DateType) {
                            needChangeKlineDateType(data)
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Shows the icon that matches the current depthType.
     */
    private fun upDateFilterTypeUI() {
        ivDepthType?.setImageResource(depthType.typeRes)
    }


    private fun getPriceStr(): String {
        return etPrice?.getText() ?: ""
    }

    /**
     * Removes thousands separators, so "1,234.5" becomes 1234.5. An empty string, a lone ".", or
     * any text that does not parse gives 0.0.
     */
    private fun parseDouble(s: String): Double {
        if (TextUtils.isEmpty(s)) {
            return 0.0
        }
        val s1 = s.replace(",", "")
        if (s1 == ".") {
            return 0.0
        }
        return s1.toDoubleOrNull() ?: 0.0
    }

    /**
     * Only a weak reference is kept. Opening the picker dismisses any earlier instance that still
     * exists before showing a new one.
     */
    private var selectCoinDialog: WeakReference<SpotSelectCoinDialog>? = null

    private fun showSelectSpotCoin() {
        selectCoinDialog?.let {
            val dialog = it.get()
            dialog?.dismiss()
            selectCoinDialog = null
        }
        val dialog = SpotSelectCoinDialog()
        dialog.setSelectCoinListener(object :
            SelectCoinBottomSheetDialog.OnBaseCoinSelectListener<HomeCoin> {
            // Picking the pair already shown does nothing. Otherwise initData(true) reloads from
            // the "spot_local" key, not from the picked item.
            override fun onItemCoinClick(data: HomeCoin) {
                if (currentCoin != null && currentCoin!!.symbol == data.symbol) {
                    return
                }
                initData(true)
            }

            override fun onItemFavoriteChange(t: HomeCoin) {
                needChangeFavorite(t)
            }

            override fun currentPageIsLight(): Boolean {
                return App.getApp().isLight
            }
        })
        selectCoinDialog = WeakReference(dialog)
        selectCoinDialog?.get()?.show(requireActivity().supportFragmentManager, "SpotTradeTag")
    }

    override fun onTitleClick() {
        showSelectSpotCoin()
    }

    /**
     * The chart screen needs a symbol. Until a pair is loaded, a loading toast is shown instead.
     */
    override fun onTitleKChartClick() {
        if (currentCoin == null || TextUtils.isEmpty(currentCoin?.symbol)) {
            showToastMsg(getString(R.string.loadding))
            return
        }
        SpotKChartActivity.startKChartActivity(this, currentCoin!!.symbol)
    }

    override fun onTitleMoreClick() {
        showMoreDialog()
    }

    /**
     * Waits for the next layout of each depth list and gives its measured height to its adapter.
     * Each listener removes itself on first call, so it runs once per request.
     */
    private fun reloadDepthHeight() {
        rvSellList?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val height = rvSellList?.height ?: 0
                rvSellList?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                refreshAskDepth(true, height)
            }
        })
        rvBuyList?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val height = rvBuyList?.height ?: 0
                rvBuyList?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                refreshAskDepth(false, height)
            }
        })
    }

    /**
     * Tells the ask or bid adapter the height it can fill, on the UI thread, and only while the
     * fragment is added.
     */
    private fun refreshAskDepth(isAsks: Boolean, height: Int) {
        if (isAdded) {
            requireActivity().runOnUiThread {
                val adapter = if (isAsks) askAdapter else bidAdapter
                adapter?.refreshListHeight(height, false)
            }
        }
    }

    /**
     * Bids mode hides the sell list, Asks mode hides the buy list, and Default shows both. Heights
     * are measured again because the visible list's size changes.
     */
    private fun updateOrderBookUI() {
        rvSellList?.visibility =
            if (depthType === DepthType.Bids) View.GONE else View.VISIBLE
        rvBuyList?.visibility =
            if (depthType === DepthType.Asks) View.GONE else View.VISIBLE
        reloadDepthHeight()
    }

    /**
     * Opens the full order book for the loaded pair. It is built on first use and fed the
     * presenter's last unmerged lists and totals, the buy and sell ratio, and the header price
     * text. The arrow in the header price is drawn against lastCurrentPrice.
     */
    private fun showOrderBookDialog() {
        if (currentCoin == null) {
            showFailToastMsg(R.string.error)
            return
        }
        if (!isAdded || context == null) {
            return
        }
        if (orderBookDialog == null) {
            context?.let {
                orderBookDialog =
                    SpotOrderBookDialog(it, object : OrderBookDialog.OrderBookListener {
                        override fun onProcessClick() {
                            showOrderBookTipDialog()
                        }
                    })
            }
        }
        val amountUnit = StringUtil.getInstance().plus(
                getString(R.string.key_futures_adjust_margin_qty), if (TextUtils.isEmpty(
                        currentCoin!!.getBase_asset()
                    )
                ) "" else StringUtil.getInstance().addParenthesis(currentCoin!!.getBase_asset())
            )
        val buyOrigin = mvpPresenter?.lastBuyOriginList ?: ArrayList()
        val sellOrigin = mvpPresenter?.lastSellOriginList ?: ArrayList()
        val buyTotalAmount = mvpPresenter?.lastBuyOriginTotalAmount ?: 0.0
        val sellTotalAmount = mvpPresenter?.lastSellOriginTotalAmount ?: 0.0
        val ratio = getDepthRatio(buyTotalAmount, sellTotalAmount)
        orderBookDialog?.show(
            currentCoin!!.quote_asset_precision,
            currentSpotGearValue,
            currentCoin!!.base_asset_precision,
            amountUnit,
            buyOrigin,
            sellOrigin,
            buyTotalAmount,
            sellTotalAmount,
            ratio.first,
            ratio.second,
            currentCoin?.let { getCurrentCoinPriceInfo(it) }
        )
    }

    private var sportMoreBottomDialog: SportMoreBottomDialog? = null
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            // Opens the depth step picker that setGearData filled for the current pair.
            R.id.ll_order_gear -> {// 档位，弹出切换档位的
                selectOrderGear?.show()
            }
            R.id.iv_depth_type -> {  // 买卖方向深度
                // Each tap advances Default, Asks, Bids and back to Default, then refreshes the
                // icon, the lists and their heights.
                depthType = when (depthType) {
                    DepthType.Default -> {
                        DepthType.Asks
                    }
                    DepthType.Asks -> {
                        DepthType.Bids
                    }
                    DepthType.Bids -> {
                        DepthType.Default
                    }
                }
                upDateFilterTypeUI()
                updateOrderBookUI()
            }
            R.id.tv_current_price -> {
                // 将当前价格放入限价中
                setLimitInputPrice(currentCoin?.detail?.last ?: 0.0)
            }
            R.id.iv_transfer -> {
                // 划转
                toTransfer()
            }
            R.id.ll_order_book_percent -> {
                showOrderBookTipDialog()
            }
            R.id.iv_depth_arrow -> {
                showOrderBookDialog()
            }
            R.id.iv_price_reduce -> {
                adjustPrice(false)
            }
            R.id.iv_price_plus -> {
                adjustPrice(true)
            }
            R.id.ll_price_type -> {
                // 选择价格类型
                showEntrustPriceSpinner()
            }
            R.id.iv_amount_reduce -> {
                adjustAmount(false)
            }
            R.id.iv_amount_plus -> {
                adjustAmount(true)
            }
        }
    }

    /**
     * Builds the "more" sheet on first use. The sheet is dismissed after each action, except a
     * deposit tap while logged out, which returns after sending the user to login. A deposit while
     * logged in opens the deposit dialog only after the host's KYC check calls onNext.
     */
    private fun showMoreDialog() {
        if (sportMoreBottomDialog == null) {
            val context = requireContext()
            sportMoreBottomDialog = SportMoreBottomDialog(context, object : BaseMoreBottomDialog.BaseMoreListener<SportMoreBottomDialog.SportMore> {
                override fun onItemClick(data: SportMoreBottomDialog.SportMore) {
                    when (data) {
                        SportMoreBottomDialog.SportMore.Preferences -> {
                            toPreferencePage(SpotTradeSettingsActivity::class.java)
                        }
                        SportMoreBottomDialog.SportMore.Tutorial -> {
                            if (sportTradingTutorialDialog == null) {
                                sportTradingTutorialDialog =
                                    TutorialSpotTradingDialog(requireContext())
                            }
                            sportTradingTutorialDialog?.show()
                        }
                        SportMoreBottomDialog.SportMore.Recorder -> {
                            SpotTradeHistoryActivity.open(
                                this@SpotTradeFragment2
                            )
                        }
                        SportMoreBottomDialog.SportMore.Deposit -> {
                            if (!isLogin()) {
                                goLoginActivity()
                                return
                            }
                            spotRefreshListener?.checkDepositKyc(object : LimitListener {
                                override fun onNext() {
                                    sportDepositDialog?.show()
                                }
                            })
                        }
                        SportMoreBottomDialog.SportMore.Transfer -> {
                            // 独立账户划转
                            toTransfer()
                        }
                        SportMoreBottomDialog.SportMore.Favorite -> {
                            if (currentCoin == null) {
                                showFailToastMsg(getString(R.string.error))
                            } else {
                                needChangeFavorite(currentCoin!!)
                            }
                        }
                        SportMoreBottomDialog.SportMore.Alert -> {
                            if (currentCoin == null) {
                                showFailToastMsg(getString(R.string.error))
                            } else {
                                spotRefreshListener?.onAlertAdd(currentCoin!!)
                            }
                        }
                        else -> {
                        }
                    }
                    dismissDialog(sportMoreBottomDialog)
                }

                override fun currentFavorite(): Boolean {
                    return currentCoin?.isFavor ?: false
                }
            })
        }
        sportMoreBottomDialog?.show()
    }

    /**
     * Needs a login and a loaded pair. It opens a fixed USDT transfer from the futures account to
     * the spot account, and onActivityResult handles the result.
     */
    private fun toTransfer() {
        if (isLogin()) {
            if (currentCoin != null) {
                TransferActivity.OPEN.startTransfer(
                    this,
                    "USDT",
                    TransferActivity.TransferAccountType.future,
                    TransferActivity.TransferAccountType.spot,
                    REQUEST_CODE_TRANSFER
                )
            }
        } else {
            goLoginActivity()
        }
    }

    /**
     * Switches between the slider and the block percent selector. It sets the total box's top
     * margin to 12 dp for the slider or 9 dp for the block.
     */
    override fun updatePercentModeUI(percentMode: Boolean) {
        val radio: Float
        if (percentMode) {
            radio = 12f
            percentSlide?.visibility = View.VISIBLE
            percentBlock?.visibility = View.GONE
        } else {
            radio = 9f
            percentBlock?.visibility = View.VISIBLE
            percentSlide?.visibility = View.GONE
        }
        val layoutParams = etTotal?.layoutParams as RelativeLayout.LayoutParams?
        layoutParams?.setMargins(0, ScreenUtil.dpToPx(requireContext(), radio), 0, 0)
        etTotal?.layoutParams = layoutParams
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on a successful transfer. The "from" and "to" extras count only when they are
        // TransferAccountType values. Each affected account gets its refresh event posted, and
        // both are posted when the transfer touched both accounts.
        if (requestCode == REQUEST_CODE_TRANSFER && resultCode == Activity.RESULT_OK && data != null) {
            val transferType = data.getBooleanExtra("transfer_status", false)
            if (transferType) {
                var account01 =
                    data.getSerializableExtra("from")
                var account02 = data.getSerializableExtra("to")
                if (account01 != null && account01 is TransferActivity.TransferAccountType) {

                } else {
                    account01 = null
                }
                if (account02 != null && account02 is TransferActivity.TransferAccountType) {

                } else {
                    account02 = null
                }
                if (account01 == null && account02 == null) {
                    return
                }
                if (account01 == TransferActivity.TransferAccountType.future || account02 == TransferActivity.TransferAccountType.future) {
                    // 刷新永续数据
                    EventBus.getDefault().post(BicMessage(MessageType.RequestFuturesAsset))
                }
                if (account01 == TransferActivity.TransferAccountType.spot || account02 == TransferActivity.TransferAccountType.spot) {
                    // 刷新现货数据
                    EventBus.getDefault().post(BicMessage(MessageType.RequestSpot))
                }
            }
        }
    }

    /**
     * A null etAmount turns into the text "null", which parseDouble reads as 0.0.
     */
    private fun getAmountStr(): String {
        return etAmount?.getText().toString().trim()
    }

    private fun getTotalStr(): String {
        return etTotal?.getText().toString()
    }

    override fun getBuyType(): PriceType {
        return priceType
    }

    override fun getSide(): SpotTradeType {
        return mSaleType
    }

    override fun getAmount(): Double {
        return parseDouble(getAmountStr())
    }

    override fun getInputTotal(): Double {
        return parseDouble(getTotalStr())
    }

    /**
     * Limit orders use the typed price. Market orders use currentMarketPrice, so every market
     * estimate depends on how recently that value was set.
     */
    override fun getPrice(): Double {
        // 如果是限价交易才获取用户自己的价格
        return if (priceType == PriceType.Limit) getInputPrice() else currentMarketPrice
    }

    override fun getMarket(): String {
        return currentCoin?.symbol ?: ""
    }

    override fun pricePrecision(): Int {
        return currentCoin?.quote_asset_precision ?: defaultPrecision
    }

    override fun amountPrecision(): Int {
        return currentCoin?.base_asset_precision ?: defaultPrecision
    }

    override fun inFont(): Boolean {
        return isOnFront()
    }

    /**
     * Only limit mode accepts an injected price. The input is animated and vibrated so the change
     * is noticed.
     */
    private fun setLimitInputPrice(price: Double) {
        if (priceType === PriceType.Limit) {
            startAnimationAndVibrate(etPrice?.inputEditText)
            setEditTextInputContent(
                etPrice,
                StringUtil.getInstance()
                    .preStatics(price, currentCoin?.quote_asset_precision ?: defaultPrecision)
            )
        }
    }

    /**
     * Default shows 5 levels per side. Asks or Bids mode shows 10 levels on the chosen side and
     * none on the other.
     */
    fun getDepthItemCount(isAsks: Boolean): Int {
        return when (depthType) {
            DepthType.Default -> {
                5
            }
            DepthType.Asks -> {
                if (isAsks) 10 else 0
            }
            DepthType.Bids -> {
                if (isAsks) 0 else 10
            }
        }
    }


    /**
     * Checking a radio button runs the group's listener, which resets the slider and relabels the
     * form.
     */
    fun checkType(isBuy: Boolean) {
        rgExchangeType?.check(if (isBuy) R.id.rb_exchange_buy else R.id.rb_exchange_sale)
    }

    override fun getCurrentChooseCoin(): HomeCoin? {
        return currentCoin
    }

    override fun useLogin(): Boolean {
        return super.isLogin()
    }

    /**
     * The K-line show state saved while the countdown hides the chart. Null means nothing is
     * waiting to be restored.
     */
    private var localSelfKLineStatus: KLineShowStatus? = null

    /**
     * While a state is saved, a change of chart position updates it to the hidden variant of the
     * new position, so the restore later uses that position.
     */
    override fun notifyReloadKlinePos(klineShowPosition: KLineOnTradePos) {
        super.notifyReloadKlinePos(klineShowPosition)
        if (localSelfKLineStatus != null) {
            localSelfKLineStatus = when (klineShowPosition) {
                KLineOnTradePos.Top -> {
                    KLineShowStatus.TopHide
                }
                KLineOnTradePos.Bottom -> {
                    KLineShowStatus.BottomHide
                }
                else -> KLineShowStatus.Hide
            }
        }
    }

    /**
     * An allowAt in the future starts the countdown. For example, allowAt 1000 and now 900 gives a
     * countdown, while allowAt 0 or a past time gives none. During the countdown a visible chart
     * is hidden and its state saved. When the countdown ends, the saved state is restored once and
     * cleared.
     */
    override fun onCountDownInfo(
        allowAt: Long,
        nowTime: Long
    ) {
        val countInfo = if (allowAt > 0 && allowAt > nowTime) Pair(allowAt, nowTime) else null
        cleanCountDownInfo(countInfo)
        if (countInfo == null) {
            if (localSelfKLineStatus != null && localSelfKLineStatus != KLineShowStatus.Hide) {
                requestChangeKlineStatus(localSelfKLineStatus!!)
                localSelfKLineStatus = null
            }
        } else {
            if (getCurrentKLineShowStatus() != null && getCurrentKLineShowStatus() != KLineShowStatus.Hide) {
                localSelfKLineStatus = getCurrentKLineShowStatus()
                requestChangeKlineStatus(KLineShowStatus.Hide)
            }
        }
    }

    /**
     * Called by the presenter once an order request has finished, undoing the disable done in
     * buy().
     */
    override fun refreshBtnEnable() {
        mBuyTView?.isEnabled = true
    }


    /**
     * Caps the rows the presenter builds for the sell side at the count for the current depthType.
     */
    override fun getSellMaxCount(): Int {
        return getDepthItemCount(true)
    }

    override fun getBuyMaxCount(): Int {
        return getDepthItemCount(false)
    }

    /**
     * Writes the ratio labels and progress bar on the UI thread and passes the new lists to an
     * open order-book dialog. The depth adapters are redrawn at once only while the page is in
     * front. Otherwise needRefreshDepth defers the redraw until the page becomes visible.
     */
    override fun onDepthNotify(
        buyTotalAmout: Double,
        sellTotalAmount: Double,
        buyResult: List<DepthBean>,
        sellResult: List<DepthBean>,
        buyDepthBeanList: CopyOnWriteArrayList<DepthBean>,
        sellDepthBeanList: CopyOnWriteArrayList<DepthBean>
    ) {
        val depth = getDepthRatio(buyTotalAmout, sellTotalAmount)
        ThreadUtils.runOnUIThread {
            tvDepthBuyPercent?.setText(depth.first)
            tvDepthSellPercent?.setText(depth.second)
            pbDepthProgress?.setValues(buyTotalAmout.toFloat(), sellTotalAmount.toFloat())
        }
        orderBookDialog?.resetDepthList(
            buyTotalAmout,
            sellTotalAmount,
            depth.first,
            depth.second,
            buyResult,
            sellResult
        )
        if (isOnFront()) {
            refreshDepthOnce()
        } else {
            needRefreshDepth = true
        }
    }

    /**
     * Runs on logout or asset reset. It zeroes both balances, updates the available text, and
     * clears both child lists.
     */
    override fun cleanAsset() {
        requireActivity().runOnUiThread {
            mAvailableLeft = 0.0
            mAvailableRight = 0.0
            updateAvailableUI()
            positionFragment?.cleanList()
            fundFragment?.cleanList()
        }
    }

    /**
     * Returns the formatted last price, its converted value, and its direction against
     * lastCurrentPrice. For example, a previous price of 100 and a last price of 101 give Rise,
     * and 99 gives Fall. With no previous price, the direction is NONE.
     */
    private fun getCurrentCoinPriceInfo(coinData: HomeCoin): Triple<String, String, PriceChangeType> {
        val lastPrice = coinData.detail.last
        val pre = coinData.quote_asset_precision
        val unit = coinData.quote_asset
        val currentStr: String = NumberFormatUtil.priceFormat(lastPrice, pre)
        val value = priceToShowDollar(unit, lastPrice, pre)
        val type = if (lastCurrentPrice == -1.0) {
            PriceChangeType.NONE
        } else {
            val valueDiff = lastPrice - lastCurrentPrice
            if (valueDiff > 0) {
                PriceChangeType.Rise
            } else if (valueDiff < 0) {
                PriceChangeType.Fall
            } else {
                PriceChangeType.NONE
            }
        }
        return Triple(currentStr, value, type)
    }

    /**
     * Draws the header price, converted value, arrow and colour, and mirrors them into the
     * order-book dialog. lastCurrentPrice is stored only after drawing, so the next update
     * compares against the value just shown.
     */
    private fun updateCurrentPriceUI() {
        if (!isAdded || context == null) {
            return
        }
        requireActivity().runOnUiThread {
            val coinData = currentCoin
            if (coinData != null) {
                // 当前的价格 = 最新成交价
                val triple = getCurrentCoinPriceInfo(coinData)
                tvCurrentPrice?.text = triple.first
                tvCurrentDollar?.text = triple.second
                val type = triple.third
                if (type.arrow != null) {
                    ivCurrentPriceRiseDown?.visibility = View.VISIBLE
                    ivCurrentPriceRiseDown?.setImageResource(type.arrow!!)
                } else {
                    ivCurrentPriceRiseDown?.visibility = View.GONE
                }
                val colorValue = type.getShowColor(requireContext(), App.getApp().isLight)
                tvCurrentPrice?.setTextColor(
                    colorValue
                )
                orderBookDialog?.setPriceInfo(triple.first, triple.second, colorValue)
                lastCurrentPrice = coinData.detail.last
            }
        }

    }

    /**
     * Converts the quote amount to the app's display currency through RateUtil. A non-positive
     * input gives "≈ " plus the currency symbol and zero. A converted value below one unit at the
     * given precision is shown as "< " plus that unit. For example, at precision 2, a value of
     * 0.004 shows as "< 0.01" with the symbol.
     */
    private fun priceToShowDollar(
            quoteName: String,
            number: Double,
            precision: Int
        ): String {
            val type = App.getApp().priceType
            if (number <= 0) {
                return StringUtil.getInstance().plus("≈ ", type.priceSimple, StringUtil.getInstance().preStatisc(0.0, type.precision, true))
            }
            val left =
                RateUtil.INSTANCE.getValue(quoteName, type.priceName, number)
            val right = if (precision == 0) 0.0 else 10.0.pow(-precision)
            return if (left < right) {
                StringUtil.getInstance().plus("< ", type.priceSimple, NumberFormatUtil.priceFormat(right, precision))
            } else StringUtil.getInstance().plus("≈ ", type.priceSimple, NumberFormatUtil.priceFormat(left, precision))
        }


    /**
     * After an order is created, the amount and slider are cleared and RequestSpot is posted so
     * the balances are fetched again.
     */
    override fun onBuySuccess() {
        showSuccessToastMsg(getString(R.string.key_common_order_created))
        setEditTextInputContent(etAmount, "0")
        percentSlide?.setProgress(0f)
        //重新获取余额信息
        EventBus.getDefault().post(BicMessage(MessageType.RequestSpot))
    }


    override fun queryPosition() {
        positionFragment?.query()
    }


    /**
     * Replaces currentCoin with the presenter's object and takes its last price as the market
     * price for market-mode estimates.
     */
    override fun onUpdatePrice(homeCoin: HomeCoin) {
        currentCoin = homeCoin
        currentMarketPrice = currentCoin?.detail?.last ?: 0.0
        updatePrice()
    }

    private fun updatePrice() {
        updateCurrentPriceUI()
        updatePriceUI()
    }

    private fun updatePriceUI() {
        if (!isAdded) return
        requireActivity().runOnUiThread {
            currentCoin?.let {
                changeTitlePercent(it)
            }
        }
    }

    /**
     * onpause 情况下刷新数据
     */
    private fun refreshDepthOnce() {
        if (isAdded) {
            requireActivity().runOnUiThread {
                needRefreshDepth = false
                bidAdapter?.notifyDataSetChanged()
                askAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * When the page becomes visible, any depth update skipped while hidden is drawn. Both child
     * tabs also get a chance to refresh.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (needRefreshDepth) {
                refreshDepthOnce()
            }
            positionFragment?.checkRefreshPage()
            fundFragment?.checkRefreshPage()
        }
    }

    // 当汇率改变时
    fun onCurrencyChange() {
        updateCurrentPriceUI()
        fundFragment?.onCurrencyChange()
    }

    fun onEarnProductSuccess() {
        fundFragment?.onEarnProductSuccess()
    }

    override fun unSubscribeKLine() {
        SpotWebSocketManager.spotWebSocketInstance?.unSubscribeKLine()
    }

    /**
     * Drops the live K-line subscription whenever the base class sends a new K-line query.
     */
    override fun whenSendKlineQuery() {
        super.whenSendKlineQuery()
        unSubscribeKLine()
    }


    /**
     * In limit mode the price box gets the normal input background, with a highlight colour while
     * etPrice has focus. In market mode it gets the disabled background.
     */
    private fun updatePriceParentUI() {
        val isLight = App.getApp().isLight
        val radio =
            ScreenUtil.dpToPx(context, 6f).toFloat()
        if (priceType == PriceType.Limit) {
            val defaultColor =
                if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
            val focusColor =
                if (etPrice?.currentIsFocus == true) R.color.bic_color else null
            ShapeUtil.getInstance().setFillViewRadio(requireContext(), llPrice, defaultColor, focusColor, radio)
        } else {
            ShapeUtil.getInstance().setFillViewRadio(
                requireContext(),
                llPrice,
                if (isLight) R.color.bic_btn_disable_bg_color_light else R.color.radio_select_bg_color_dark,
                radio
            )
        }
    }

    /**
     * Colours the amount box background, highlighting it while etAmount has focus.
     */
    private fun updateAmountUI() {
        val isLight = App.getApp().isLight
        val radio = ScreenUtil.dpToPx(context, 6f).toFloat()
        val defaultColor =
            if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
        val focusColor = if (etAmount?.currentIsFocus == true) R.color.bic_color else null
        ShapeUtil.getInstance().setFillViewRadio(requireContext(), llAmount, defaultColor, focusColor, radio)
    }

    /**
     * Applies the same focus colouring to the total box.
     */
    private fun updateTotalUI() {
        val isLight = App.getApp().isLight
        val radio = ScreenUtil.dpToPx(context, 6f).toFloat()
        val defaultColor =
            if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
        val focusColor = if (etTotal?.currentIsFocus == true) R.color.bic_color else null
        ShapeUtil.getInstance().setFillViewRadio(requireContext(), etTotal, defaultColor, focusColor, radio)
    }

    /**
     * Returns the requested refresh state unchanged.
     */
    override fun enableRefresh(isRefresh: Boolean): Boolean {
        return isRefresh
    }

    /**
     * Tells the base K-line setup to draw the volume area for spot charts.
     */
    override fun klineNeedDrawVolFiled(): Boolean {
        return true
    }
}
