package com.dravera.ex.newfutures

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.SoundPool
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.LoginStateChangeData
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.ex.index.MainActivity
import com.dravera.ex.index.kline.futures.FuturesKLineFragment
import com.dravera.ex.index.transfer.TransferActivity
import com.dravera.ex.newfutures.calculator.FuturesCalculatorActivity
import com.dravera.ex.newfutures.copy_trading.CopyTradingFragment
import com.dravera.ex.newfutures.kline.NewFuturesKChartActivity
import com.dravera.ex.newfutures.kline.NewFuturesTradeDepthAdapter
import com.dravera.ex.newfutures.kline.WsKLineData
import com.dravera.ex.newfutures.list.openorders.GenericNotifyData
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.OpenOrderType
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListFragment
import com.dravera.ex.newfutures.list.openorders.VolType
import com.dravera.ex.newfutures.list.positions.PositionChangeType
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.newfutures.list.positions.PositionsFragment
import com.dravera.ex.newfutures.record.NewFuturesRecordActivity
import com.dravera.ex.newfutures.settings.FuturesSettingsFragment
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.view.bic.PercentProgressView
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.widget.dialog.bottom.custom.AlertDialog
import com.dravera.ex.widget.dialog.bottom.custom.BaseMoreBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesAvailableBalanceDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMarginModeAndLeverageDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMoreBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMoreBottomDialog.FutureMore
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderBookDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2.CurrentResult
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2.TpSlOrderType
import com.dravera.ex.widget.dialog.bottom.custom.FuturesSimpleAdjustLeverageDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionPriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionValidTimeConfirmBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionalTriggerPriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeLimitTimeInForceConfirmBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeOpenOrderType
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeOrderGearDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesContractUnitTradeCloseDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesContractUnitTradeOpenDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesMarginModeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesPriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.select.FuturesSelectCoinDialog
import com.dravera.ex.widget.dialog.bottom.select.FuturesSettingTpAndSlDialog2
import com.dravera.ex.widget.dialog.bottom.select.SelectCoinBottomSheetDialog
import com.dravera.ex.widget.dialog.bottom.tutorial.TutorialFuturesTradingDialog
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.dravera.ex.widget.percent_slide.PercentSlide2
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
import com.dravera.klinelib.DateType
import com.dravera.klinelib.KLineChartView
import com.dravera.klinelib.KLineEntity
import com.hjq.window.EasyWindow
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.DateUtil
import com.ice.work.lib.utils.LogUtil
import com.ice.work.lib.utils.ViewUtil
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.edittext.CustomTextInput2
import com.valdanix.meet.edittext.MeetEditTextView
import com.valdanix.meet.util.NumberFormatUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil
import java.lang.ref.WeakReference
import java.util.Comparator
import java.util.Date
import java.util.PriorityQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.Pair
import kotlin.Triple
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Futures trading screen. The presenter is bound through the CreatePresenter annotation, and the
 * view state is carried as FuturesDataWrapper.
 *
 * The base class and this view interface are bound to NewFuturesPresenter through this annotation.
 * The presenter class has to stay in step with the type arguments.
 *
 * Futures trade screen. It builds the quantity line "=long/short unit" from typed or percent
 * input, and switches price, trigger and time controls by order type.
 */
@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment : BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(), INewFuturesView {
    /**
     * Extends the base trade listener with one extra callback, which receives the position list
     * each time the positions tab reports an update through onPositionUpdate in getPageInfo.
     */
    interface FuturesListener : BaseTradeFragment.BaseTradeFragmentListener<FuturesDataWrapper> {
        fun onPositionList(listBaseData: List<PositionShowData>)
    }

    /**
     * Icon and sort weight of a pushed notice. PushTypeComparator sorts by priority in ascending
     * order, and PriorityQueue.poll returns the smallest element, so a queued Normal notice (1) is
     * shown before a queued Warning notice (2).
     */
    enum class PushType(val iconRes: Int, val priority: Int) {
        Normal(com.dravera.ex.R.mipmap.icon_future_push_normal, 1),
        Warning(com.dravera.ex.R.mipmap.icon_future_push_warning, 2)
    }

    // Orders pushes by priority, then by the second and third values.
    class PushTypeComparator : Comparator<Triple<PushType, String, String>> {
        /**
         * Ties on priority fall back to the title and then the description, compared as plain
         * strings. Two pushes with an identical triple compare as 0, and the queue keeps both of
         * them, so a repeated notice is shown twice.
         */
        override fun compare(o1: Triple<PushType, String, String>, o2: Triple<PushType, String, String>): Int {
            val compare = o1.first.priority.compareTo(o2.first.priority)
            if (compare != 0) {
                return compare
            }
            val compareTo = o1.second.compareTo(o2.second)
            if (compareTo != 0) {
                return compareTo
            }
            return o1.third.compareTo(o2.third)
        }
    }

    /**
     * Bottom-sheet alert dialog that is only rethemed here; the fields that follow hold views
     * found in the content layout and dialogs that are built lazily on first use, so any of them
     * may be null before initViews or before the first tap.
     */
    private var alertDialog: AlertDialog? = null
    private var askAdapter: NewFuturesTradeDepthAdapter? = null
    private var asksRv: RecyclerView? = null
    private var bidAdapter: NewFuturesTradeDepthAdapter? = null
    private var bidsRv: RecyclerView? = null
    private var changMarginModeDialog: FuturesMarginModeDialog? = null
    private var changeConditionValidTimeDialog: FuturesChangeConditionValidTimeConfirmBottomDialog? = null
    private var changeLimitTimeInForceDialog: FuturesChangeLimitTimeInForceConfirmBottomDialog? = null
    private var changeQtyTypeCloseDialog: FuturesContractUnitTradeCloseDialog? = null
    private var changeQtyTypeOpenDialog: FuturesContractUnitTradeOpenDialog? = null
    private var closeOrderDialog: BicDialog? = null
    private var contentViewParent: View? = null
    private var copyTradingFragment: CopyTradingFragment? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Contract on screen, with its static data (coin) and live ticker. It stays null until
     * reloadPage finds one, and the max, cost and label code returns zeros or skips while it is
     * null. Internal so other classes in the module can read it.
     */
    internal var currentFuturesData: FuturesDataWrapper? = null
    /**
     * Contracts held on each side of the current symbol, read from the positions tab by
     * updateMaxCloseUI. They are the 100% base for a percent close and what getQtyMaxAmount
     * reports for CloseLong and CloseShort.
     */
    private var currentMaxLongClose = 0.0
    private var currentMaxShortClose = 0.0
    /**
     * Index of the bottom tab in view: 0 positions, 1 open orders, 2 copy trading. It picks the
     * cancel-all label, whether that button shows, and what the confirm dialog acts on.
     */
    private var currentPosition = 0
    /**
     * Whether the take-profit and stop-loss inputs belong to the open form. The checkbox toggles
     * it, updateTopType resets it to false on every open/close switch, and while it is true the
     * depth list gets two more rows.
     */
    private var enableTPSL = false

    /**
     * Set while a five-second retry of reloadPage is queued on ensureCoinExecutors, so a burst of
     * reloads that all find no contract queues one retry instead of many.
     */
    private var ensureCoinExecuting = false

    private var etPriceConditionalLimit: CustomTextInput2? = null
    private var etPriceLimit: CustomTextInput2? = null
    private var etQtyInput: CustomTextInput2? = null
    private var etStopLoss: MeetEditTextView? = null
    private var etTakeProfit: MeetEditTextView? = null
    private var etTriggerPrice: CustomTextInput2? = null
    private var fixHideOtherPairsView: View? = null
    private var fundingRateBicDialog: BicDialog? = null
    /**
     * Last funding rate as a fraction. Its sign picks the plus prefix and which of the two tip
     * texts the funding rate dialog shows.
     */
    private var fundingRateValue = 0.0
    private var futuresAvailableBalanceDialog: FuturesAvailableBalanceDialog? = null
    private var futuresListener: FuturesListener? = null

    private var futuresMarketTipDialog: BicDialog? = null

    private var ibTimeInForce: ImageView? = null

    /**
     * When true, the positions and open-orders tabs and both cancel-all actions are limited to the
     * current symbol; the tabs read it live through their listener getters.
     */
    private var isHideOther = false

    private var ivActivityEntrance: ImageView? = null
    private var ivCurrentPriceRiseDown: ImageView? = null
    private var ivDepthType: ImageView? = null
    private var ivEntrustPriceType: ImageView? = null
    private var ivGoRecord: ImageView? = null
    private var ivHideStatus: ImageView? = null
    private var ivOrderBookArrow: ImageView? = null
    private var ivOrderGear: ImageView? = null
    private var ivPriceConditionalLimitChangeType: ImageView? = null
    private var ivPriceConditionalMarketChangeType: ImageView? = null
    private var ivPriceLimitPlus: ImageView? = null
    private var ivPriceLimitReduce: ImageView? = null
    private var ivQtyType: ImageView? = null
    private var ivTpSLStatusNew: ImageView? = null
    private var ivTpSlAdvancedFlag: ImageView? = null
    private var ivTransfer: ImageView? = null
    private var ivTriggerPriceChange: ImageView? = null
    private var ivValidTime: ImageView? = null
    private var kLineView: KLineChartView? = null
    private var llAllContent: LinearLayout? = null
    private var llHideOtherPairs: LinearLayout? = null
    private var llKLine: LinearLayout? = null
    private var llLongMarginLeverage: LinearLayout? = null
    private var llMarginLeverageAdvance: LinearLayout? = null
    private var llMarginLeverageSimple: LinearLayout? = null
    private var llOrderBookPercent: LinearLayout? = null
    private var llOrderGear: LinearLayout? = null
    private var llPriceConditionalLimit: LinearLayout? = null
    private var llPriceConditionalLimitChangeType: LinearLayout? = null
    private var llPriceConditionalMarket: LinearLayout? = null
    private var llPriceConditionalMarketChangeType: LinearLayout? = null
    private var llPriceLimit: LinearLayout? = null
    private var llQtyParent: LinearLayout? = null
    private var llQtyPercentParent: LinearLayout? = null
    private var llQtyTypeChange: LinearLayout? = null
    private var llShortMarginLeverage: LinearLayout? = null
    private var llTpSlInputParent: LinearLayout? = null
    private var llTriggerPrice: LinearLayout? = null
    private var llTriggerPriceChange: LinearLayout? = null
    /**
     * Margin mode, leverage, mmr and risk-limit volume for the long side, delivered by
     * onMarginLeverage. It is null before that callback and after logout, and then the long max
     * open is 0 and the leverage row falls back to the isolated 20X text.
     */
    private var longMarginLeverage: MarginLeverageData? = null
    private var marginModeAndChangeLeverageDialog: FuturesMarginModeAndLeverageDialog? = null
    private var marginModeSimpleDialog: FuturesSimpleAdjustLeverageDialog? = null
    /**
     * Largest openable size per side in contracts, computed by calculateLongMaxOpen and
     * calculateShortMaxOpen. It is the 100% base for percent opening and what getQtyMaxAmount
     * reports for the opening sides.
     */
    private var maxOpenLongContValue = 0.0
    private var maxOpenShortContValue = 0.0
    private var moreDialog: FuturesMoreBottomDialog? = null

    /**
     * Set when a depth update arrives while the page is not in front. setUserVisibleHint then runs
     * one adapter refresh when the page becomes visible again.
     */
    private var needRefreshDepth = false

    private var normalBicDialog: BicDialog? = null
    private var openOrderFragment: OpenOrdersListFragment? = null
    private var orderBookDialog: FuturesOrderBookDialog? = null

    /**
     * Summed size of the first 20 levels on each side. These feed the buy/sell percentage text,
     * the progress bar and the order book dialog.
     */
    private var originTop20BuyTotalNum = 0.0
    private var originTop20SellTotalNum = 0.0

    private var pOrderBookProgress: PercentProgressView? = null
    private var percentBlock: PercentSlide2? = null
    private var percentSlide: CusBubbleSeekBar? = null
    private var positionFragment: PositionsFragment? = null
    /**
     * Main-looper handler, assigned in onViewCreated; onDestroyView removes pushTaskRunnable from
     * it, so both must be set by the time the view is destroyed.
     */
    private lateinit var pushTaskHandler: Handler //推送计时器
    private lateinit var pushTaskRunnable: Runnable

    private var rbTradeClose: RadioButton? = null
    private var rbTradeOpen: RadioButton? = null
    private var rgTradeType: RadioGroup? = null
    private var rlEntrustType: LinearLayout? = null
    private var rlPercentSlide: RelativeLayout? = null
    private var selectFuturesCoinDialog: FuturesSelectCoinDialog? = null
    private var selectOpenOrdersType: FuturesChangeOpenOrderType? = null
    private var selectOrderGear: FuturesChangeOrderGearDialog? = null
    /**
     * Held through a WeakReference, so every use goes through get() and tolerates a collected or
     * missing dialog. showTpAndSlDialog and dismissAllDialog dismiss the old instance and clear
     * this field.
     */
    private var settingTpAndSlDialog: WeakReference<FuturesSettingTpAndSlDialog2>? = null
    private var shortMarginLeverage: MarginLeverageData? = null
    /**
     * Sample id loaded into soundPool in onCreateView; the sound plays when a push is shown.
     */
    private var soundId: Int? = null
    private var soundPool: SoundPool? = null
    private var spEntrustPriceType: FuturesPriceTypeDialog? = null
    private var spPriceChange: FuturesChangeConditionPriceTypeDialog? = null
    private var spTriggerPriceChange: FuturesChangeConditionalTriggerPriceTypeDialog? = null
    /**
     * Stream of the last sound played, stopped before the next push plays so sounds never overlap.
     */
    private var streamId: Int? = null
    private var tbKlineView: NewTabLayout3? = null
    private var tpSlDialog: FuturesOrderTpAndSlDialog2? = null
    /**
     * Take-profit and stop-loss chosen in the advanced dialog, tagged with the side they apply to.
     * While it is set, the plain TP/SL fields are replaced by read-only labels; null means the
     * typed fields are used instead. It is cleared on order success, on a coin reload and when
     * TP/SL is toggled.
     */
    private var tpSlPriceConfig: Pair<OpenType, Pair<PriceConfig?, PriceConfig?>>? = null
    private var tutorialDialog: TutorialFuturesTradingDialog? = null
    private var tvAvailable: TextView? = null
    private var tvAvailableFlag: TextView? = null
    private var tvAvailableFlag01: TextView? = null
    private var tvBuyOrderBookPercent: TextView? = null
    private var tvCancelAll: TextView? = null
    private var tvCostOpenLong: TextView? = null
    private var tvCostOpenLongFlag: TextView? = null
    private var tvCostOpenLongUnit: TextView? = null
    private var tvCostOpenShort: TextView? = null
    private var tvCostOpenShortFlag: TextView? = null
    private var tvCostOpenShortUnit: TextView? = null
    private var tvCountDownTime: TextView? = null
    private var tvCurrentPrice: TextView? = null
    private var tvEntrustPriceType: TextView? = null
    private var tvFundCountDowFlag: TextView? = null
    private var tvFundRate: TextView? = null
    private var tvFundRateCountDownFlag: TextView? = null
    private var tvLeverageSimple: TextView? = null
    private var tvLongMarginLeverage: TextView? = null
    private var tvMarginModeSimple: TextView? = null
    private var tvMarkPrice: TextView? = null
    private var tvMaxCloseLong: TextView? = null
    private var tvMaxCloseLongFlag: TextView? = null
    private var tvMaxCloseLongUnit: TextView? = null
    private var tvMaxCloseShort: TextView? = null
    private var tvMaxCloseShortFlag: TextView? = null
    private var tvMaxCloseShortUnit: TextView? = null
    private var tvMaxOpenLong: TextView? = null
    private var tvMaxOpenLongFlag: TextView? = null
    private var tvMaxOpenLongUnit: TextView? = null
    private var tvMaxOpenShort: TextView? = null
    private var tvMaxOpenShortFlag: TextView? = null
    private var tvMaxOpenShortUnit: TextView? = null
    private var tvOperationBottom: TextView? = null
    private var tvOperationTop: TextView? = null
    private var tvOrderGear: TextView? = null
    private var tvPercentSlide: TextView? = null
    private var tvPriceConditionalLimitChangeType: TextView? = null
    private var tvPriceConditionalMarket: TextView? = null
    private var tvPriceConditionalMarketChangeType: TextView? = null
    private var tvPriceMarket: TextView? = null
    private var tvQtyPercent: TextView? = null
    private var tvQtyPercentHit: TextView? = null
    private var tvQtyType: TextView? = null
    private var tvQtyValue: TextView? = null
    private var tvQuantityUnit: TextView? = null
    private var tvSellOrderBookPercent: TextView? = null
    private var tvShortMarginLeverage: TextView? = null
    private var tvStopLoss: TextView? = null
    private var tvTakeProfit: TextView? = null
    private var tvTimeInForce: TextView? = null
    private var tvTimeInForceFlag: TextView? = null
    private var tvTpSlAdvancedFlag: TextView? = null
    private var tvTpSlStatusNew: TextView? = null
    private var tvTriggerPriceChange: TextView? = null
    private var tvValidTime: TextView? = null
    private var tvValidTimeFlag: TextView? = null
    private var userBalance: FuturesBalance? = null
    private var vKlineTopLine1: View? = null
    private var vKlineTopLine2: View? = null
    private var vKlineTopLine3: View? = null
    private var vTimeInForceClick: View? = null
    private var vTpSlAdvancedFlag: View? = null
    private var vValidTimeClick: View? = null
    /**
     * Pending pushed notices. showPopup adds to it from WebSocket and tab callbacks, and
     * pushTaskRunnable removes one per 500 ms tick on the main thread.
     */
    private var pushPriorityQueue = PriorityQueue<Triple<PushType, String, String>>(PushTypeComparator())
    private var soundIsOpen = true
    /**
     * Request codes that onActivityResult checks to tell results from the transfer screen and the
     * calculator apart.
     */
    private val REQUEST_CODE_TRANSFER = 8002
    private val REQUEST_CODE_CALCULATOR = 8004

    /**
     * Formatted next settlement time used in the funding rate dialog text; it stays empty until
     * the first funding rate arrives.
     */
    private var fundingRateNextSettlementStr: String = ""
    /**
     * Open order count per type as reported by the open-orders tab. It feeds the tab title and the
     * counts shown in the order type picker.
     */
    private val openOrderTypeCount: MutableMap<OpenOrderType, Int> = mutableMapOf()
    /**
     * Replaced as a whole by futuresTickers each time the presenter delivers the ticker list.
     */
    private val allTickers: MutableList<FuturesTickerData> = mutableListOf()
    /**
     * Replaced as a whole by futuresProducts each time the presenter delivers the contract list.
     */
    private val allProducts: MutableList<NewFuturesData> = mutableListOf()
    /**
     * Symbol-to-contract map rebuilt from the local database in queryInitCoin. A
     * ConcurrentHashMap, because WebSocket callbacks read and update entries while the query
     * thread clears and refills it.
     */
    private val allFuturesList = ConcurrentHashMap<String, FuturesDataWrapper>()
    /**
     * Backing lists of the two depth adapters. updateDepthListUI clears and refills them in place
     * on the main thread, so the adapters keep the same list objects.
     */
    private val asksDepth: MutableList<ItemDepthData> = mutableListOf()
    private val bidsDepth: MutableList<ItemDepthData> = mutableListOf()
    /**
     * Copies of the first 20 levels per side with their bar ratios rescaled against the top-20
     * maximum; they are handed to the order book dialog.
     */
    private val originTop20BuyDepth: MutableList<ItemDepthData> = mutableListOf()
    private val originTop20SellDepth: MutableList<ItemDepthData> = mutableListOf()

    //Open order related types
    private var openType = OrderType.Limit
    /**
     * Price mode of a conditional order, limit or market. updateOpenType sets it to Limit for
     * limit, post-only and conditional orders and to Market for market orders; only the
     * conditional form lets the user change it.
     */
    private var priceType = PriceType.Limit
    /**
     * Input means the typed quantity is used; Percent means a share of max open or max close taken
     * from the slider or the percent block. changeNumInputType keeps only one of the two sources
     * filled.
     */
    private var numInputType = NumInputType.Input
    /**
     * Open or close tab of the form. It decides which max values, labels, button colors and
     * calculation paths apply.
     */
    private var tradeType = OperationType.Open
    /**
     * Which book side the depth list shows; Default splits the rows in half, Asks or Bids gives
     * all rows to one side.
     */
    private var depthType = DepthType.Default

    //Trigger price type
    private var triggerPriceType = TriggerPriceType.NewPrice

    //数量单位类型
    private var numtype: NumType = NumType.getLocalDefaultType()

    /**
     * Validity of conditional orders sent with the order; updateOpenType resets it to Long each
     * time Conditional is chosen.
     */
    internal var conditionalTimeType = ConditionalTimeType.Long

    // Limit order duration type
    internal var limitTimeType = LimitTimeType.GTC

    //Gear number, default is ""
    private var currentGear: String = ""


    /**
     * Titles from the futures_type string array, index 0 positions, 1 open orders, 2 copy trading.
     * getPageInfo fills it, and the count titles read indexes 0 and 1 from it.
     */
    private var tabTitles = mutableListOf<String>()
    // Single-thread executors for coin checks, DB writes and queries
    private val ensureCoinExecutors = Executors.newSingleThreadExecutor()
    /**
     * One thread each keeps database writes in arrival order and runs reloadPage calls one after
     * another, so two reloads never fill allFuturesList at once.
     */
    private val saveFuturesToDBExecutor = Executors.newSingleThreadExecutor()
    private val queryExecutors = Executors.newSingleThreadExecutor()


    // Button style related parameters
    private val radio = ScreenUtil.dpToPx(App.getContext(), 6f)
    /**
     * Rise and fall colors. Opening paints long in the up color and short in the down color; the
     * close tab swaps them, because closing a long sells.
     */
    private var upColor = ContextCompat.getColor(App.getContext(), com.ice.work.lib.R.color.ups_main)
    private var downColor = ContextCompat.getColor(App.getContext(), com.ice.work.lib.R.color.downs_main)
    /**
     * Disabled-input backgrounds built once for light and dark themes; reLoadTheme assigns one to
     * the market price labels.
     */
    private val inputDisableLight = ShapeUtil.getInstance().getFillViewRadio(App.getContext(),
        com.dravera.ex.R.color.bic_btn_disable_bg_color_light, radio)
    private val inputDisableDark = ShapeUtil.getInstance().getFillViewRadio(App.getContext(),
        com.dravera.ex.R.color.radio_select_bg_color_dark, radio)

    /**
     * The value -1 means there is no previous price, so the first tick after a coin change shows
     * no rise or fall arrow and the neutral color.
     */
    private var lastCurrentPrice = -1.00
    /**
     * Price series the chart shows, read from settings in getContentLayout. K-line pushes for
     * another series are dropped, and volume is drawn only for NewPrice.
     */
    private var klinePriceType = TriggerPriceType.NewPrice

    //ws data listener
    //futuresLimitOrderChangeListener
    private var futuresLimitOrderChangeListener: WsFutureLimitOrderChangeListener =
        object : WsFutureLimitOrderChangeListener {
            // Forwards a pushed limit order change to the open-orders tab; until getPageInfo
            // creates that tab the change is dropped.
            override fun onOrderChange(order: OpenOrderLimitData) {
                openOrderFragment?.onLimitOrderChange(order)
            }
        }


    //futureConditionalOrderChangeListener
    private val futureConditionalOrderChangeListener: WsFutureConditionalOrderChangeListener =
        object : WsFutureConditionalOrderChangeListener {
            // Forwards a pushed conditional order change to the open-orders tab, which owns the
            // conditional list.
            override fun onConditionalChange(order: OpenOrderConditionalData) {
                openOrderFragment?.onConditionalOrderChange(order)
            }

        }

    //     futurePositionChangeListener
    private val futurePositionChangeListener: WsFuturePositionChangeListener =
        object : WsFuturePositionChangeListener {
            // Forwards a pushed position change to the positions tab, which then reports back
            // through onPositionUpdate so balance and max values are redone.
            override fun onPositionChange(positionData: PositionsData) {
                positionFragment?.onPositionChange(positionData)
            }
        }

    //     futureRiskChangeListener
    private val futureRiskChangeListener: WsFutureRiskChangeListener =
        object : WsFutureRiskChangeListener {
            // A risk change only triggers a new leverage and risk-limit request; the data arrives
            // later through onMarginLeverage.
            override fun onRiskChange() {
                needGetRiskLimit()
            }
        }

    //     futurePositionGenericNotifyChangeListener
    private val futurePositionGenericNotifyChangeListener: WsFuturePositionGenericNotifyChangeListener =
        object : WsFuturePositionGenericNotifyChangeListener {
            override fun onGenericNotify(position: GenericNotifyData) {
                // Only notices of type 1 are handled. Within them, notifyType 1 queues the
                // liquidation notice text and 2 the liquidation alert text, both as Warning
                // pushes; any other value is dropped.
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
            // Passes liquidation risk data to the positions tab for its rows.
            override fun onLiquidateRisk(data: LiquidateRiskData) {
                positionFragment?.onPositionLiquidateRiskChange(data)
            }

        }

    //futuresFairChangeListener
    private var futuresFairChangeListener: WsFuturePriceChangeListener =
        object : WsFuturePriceChangeListener {
            // The database write is queued on saveFuturesToDBExecutor while the in-memory wrapper
            // changes at once, so the screen does not wait on storage. Only a fair price for the
            // current symbol refreshes the mark price label and tells both tabs about the new
            // ticker.
            override fun onPriceChange(price: FuturesWebSocketManager.PriceEntity) {
                saveFuturesToDBExecutor.execute { com.dravera.ex.core.db.futures.coin.FuturesCoinManager.getInstance().updateFairPrice(price) }
                //以下为内存刷新
                allFuturesList[price.symbol]?.ticker?.fairPrice = price.price
                currentFuturesData?.let {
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
            // Each ticker updates its wrapper, goes to both tabs and to an open TP/SL dialog. Only
            // the ticker of the current symbol reruns the price labels, max open, cost and max
            // close and updates open leverage dialogs. The positions tab is asked for one update
            // after the whole batch rather than once per ticker.
            override fun onTickersChange(tickersList: List<FuturesTickerData>) {

                //行情还存储在DB
                saveFuturesToDBExecutor.execute { com.dravera.ex.core.db.futures.coin.FuturesCoinManager.getInstance().saveAllTicker(tickersList) }
                //以下为内存刷新
                tickersList.forEach {
                    val wrapper = allFuturesList[it.symbol]
                    // Copies the new values into the existing ticker object in place, so every
                    // holder of this wrapper, including currentFuturesData, sees them.
                    wrapper?.ticker?.modifyFiled(it)
                    if (currentFuturesData != null && currentFuturesData!!.ticker.symbol == it.symbol) {
                        updateCurrentPriceUI()
                        updateMarkPriceUI()
                        calculateLongMaxOpen()
                        calculateShortMaxOpen()
                        calculateCostAndActual()
                        updateMaxCloseUI()
                        // Open leverage dialogs reread the current price so their size and cost
                        // estimates follow the market.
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
                positionFragment?.needPositionUpdate(PositionChangeType.TickerChange)
            }

        }

    // futuresBaseListener
    private val futuresBaseListener: WSBaseListener = object : WSBaseListener {

        // Runs each time the socket opens, including reconnects. It resubscribes fair price and
        // depth for the current symbol, reloads positions and open orders, reloads the local chart
        // and asks for the funding rate, so the page resumes its streams after a drop.
        override fun onOpen() {
            needSubscribeFairPriceSocket()
            needSubscribeDepthSocket()
            openOrderFragment?.needRequestOpenOrdersList()
            positionFragment?.needRequestPositionList()
            mvpPresenter?.queryLocalKLine()
            currentFuturesData?.coin?.symbol?.let {
                if (!TextUtils.isEmpty(it)) {
                    mvpPresenter?.requestFuturesFundingRate(it)
                }
            }
        }

    }

    //     futureFundingRateChangeListener
    private val futureFundingRateChangeListener: WsFutureFundingRateListener =
        object : WsFutureFundingRateListener {
            // Saves the rate on the calling thread, then shows it; setFundingRateUI ignores rates
            // for other symbols.
            override fun onFundingRateChange(fundRate: FundingRateData) {
                com.dravera.ex.core.db.futures.coin.FuturesCoinManager.getInstance().saveTickerFundRate(fundRate.symbol, fundRate.fundingRate)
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
            // Depth for symbols other than the current one is ignored; updateDepthListUI moves
            // itself to the main thread.
            override fun onDepthChange(symbolName: String, depthData: DepthData) {
                currentFuturesData?.let {
                    if (symbolName == it.coin.symbol) {
                        updateDepthListUI(depthData)
                    }
                }
            }
        }
    /**
     * Chart subscriptions the socket has confirmed. unSubscribeKLine undoes each entry and clears
     * the list before a new chart query.
     */
    private var subScribeKlineDataList: MutableList<FuturesKLineFragment.SubscribedKlineData> =
        arrayListOf<FuturesKLineFragment.SubscribedKlineData>()
    private val wsSubscribeKlineListener: WsFutureSubscribeKlineChangeListener =
        object : WsFutureSubscribeKlineChangeListener {
            // Records the confirmed subscription under the current symbol and chart period;
            // nothing is recorded while either is missing, so such a subscription is not undone
            // later.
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
            // Drops bars while the page is not in front, bars for another symbol, for another
            // period (compared by resolution) and for another price series. A matching bar goes to
            // dealKLineData, which updates or extends the chart.
            override fun onKline(data: WsKLineData, priceType:TriggerPriceType) {
                if (!isOnFront) return
                val currentSymbol = currentFuturesData?.coin?.symbol
                if (!TextUtils.isEmpty(currentSymbol) && !TextUtils.isEmpty(data.symbol) && currentSymbol == data.symbol) {
                    val currentKlineDateType = currentDateType
                    val kLineDateType = data.dateType
                    if (currentKlineDateType != null && kLineDateType != null &&
                        kLineDateType.getNewFuturesResolution() == currentKlineDateType.getNewFuturesResolution()
                    ) {
                        if (klinePriceType!=priceType){
                            return
                        }
                        dealKLineData(data.h, data.o, data.l, data.c, data.q, data.a, data.t)
                    }
                }
            }
        }

    /**
     * Builds the strip above the bottom tabs with the hide-other-pairs toggle and the cancel-all
     * button. It seeds every open-order count and the position count with 0, so the tab titles
     * show a zero count before any data arrives.
     */
    override fun getFixTitleOtherView(): View {
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.layout_new_futures_trade_other_slide, null)
        ivHideStatus = view.findViewById(R.id.iv_hide_other_pairs_flag)
        llHideOtherPairs = view.findViewById(R.id.ll_hide_other_pairs)


        tvCancelAll = view.findViewById(R.id.tv_close)
        // Passes the current tab index, so the dialog closes all positions on tab 0 and cancels
        // open orders on tab 1.
        tvCancelAll?.setOnClickListener {
            showCloseDialog(currentPosition)
        }

        llHideOtherPairs?.setOnClickListener {
            // Flipping the flag redraws the checkbox and refreshes both lists, which read the flag
            // through their listener getters.
            isHideOther = !isHideOther
            updateHideOtherUI()
            updateBottomList()
        }

        openOrderTypeCount[OpenOrderType.Limit] = 0
        openOrderTypeCount[OpenOrderType.TpOrSl] = 0
        openOrderTypeCount[OpenOrderType.Conditional] = 0
        updateOpenOrderCountUI()

        updatePositionCountUI(0)

        updateHideOtherUI()
        updateSlideUI()
        fixHideOtherPairsView = view
        return fixHideOtherPairsView!!
    }


    // position 0 closes all positions, position 1 cancels the open orders
    private fun showCloseDialog(position: Int) {
        // The dialog is built once. show receives the tab index, and the confirm handler branches
        // on the extra value: 1 cancels open orders and 0 closes positions, each limited to the
        // current symbol when hide-other is on.
        if (closeOrderDialog == null) {
            closeOrderDialog = BicDialog(requireContext())
            closeOrderDialog?.apply {
                setDialogIconRes(R.mipmap.icon_dialog_cancel)
                setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
                setListener(object : BaseBicDialog.BicDialogListener {
                    override fun onDialogCancel() {
                        dismissDialog(closeOrderDialog)
                    }

                    override fun onDialogConfirm(extra: Any?) {
                        when (extra) {
                            1 -> {
                                openOrderFragment?.cancelAll(
                                    isHideOther,
                                    currentFuturesData?.coin?.symbol ?: ""
                                )
                            }

                            0 -> {
                                positionFragment?.cancelAll(
                                    isHideOther,
                                    currentFuturesData?.coin?.symbol ?: ""
                                )
                            }

                            else -> {}
                        }
                    }
                })
                setOperationStr(getString(R.string.key_common_cancel), getString(R.string.key_common_confirm))
            }
        }

        // Title and content are refreshed on every call, because the tab and the open-order filter
        // may have changed since the dialog was built.
        closeOrderDialog?.setDialogTitle(getCancelAllStr())

        closeOrderDialog?.setDialogContent(
            when (position) {
                0 -> getString(R.string.key_futures_position_close_all_alert)
                1 -> {
                    val openOrderType = openOrderFragment?.currentOrderType
                    // The All filter gets the general cancel-all warning; a single type gets a
                    // warning naming that type, and a null filter names the generic error label.
                    if (openOrderType != null && openOrderType == OpenOrderType.All) {
                        getString(R.string.key_futures_important_cancel_all_orders)
                    } else {
                        getString(
                            R.string.key_futures_order_revoke_all_warning,
                            getString(openOrderType?.showLabText ?: R.string.error)
                        )
                    }
                }
                else -> getString(R.string.error)
            }
        )

        closeOrderDialog?.show(position)

    }


    /**
     * Builds the open-orders tab title from the filter chosen in that tab. A single type shows its
     * own label and count; All or no filter shows the base title with the total, so 2 limit, 1
     * TP/SL and 0 conditional orders give the base title followed by 3 in parentheses.
     */
    private fun updateOpenOrderCountUI() {
        val limitNum = openOrderTypeCount[OpenOrderType.Limit] ?: 0
        val conditionalNum = openOrderTypeCount[OpenOrderType.TpOrSl] ?: 0
        val tpslNum = openOrderTypeCount[OpenOrderType.Conditional] ?: 0
        val pair = when (openOrderFragment?.currentOrderType) {
            OpenOrderType.Limit -> Pair(
                getString(OpenOrderType.Limit.showLabText),
                limitNum
            )
            OpenOrderType.TpOrSl -> Pair(
                getString(OpenOrderType.TpOrSl.showLabText),
                conditionalNum
            )
            OpenOrderType.Conditional -> Pair(
                getString(OpenOrderType.Conditional.showLabText),
                tpslNum
            )
            OpenOrderType.All, null -> Pair(
                tabTitles[1],
                conditionalNum + limitNum + tpslNum
            )
        }

        // Posted to the main thread so callers on any thread can use it; the type picker also
        // redraws to show the new counts.
        requireActivity().runOnUiThread {
            selectOpenOrdersType?.notifyDataSetChanged()
            changeTabLayoutText(
                1, pair.first + StringUtil.getInstance().addParenthesis(pair.second.toString())
            )
        }
    }

    /**
     * Shows the position count in the first tab title, for example the title followed by 4 in
     * parentheses; it reads tabTitles[0].
     */
    private fun updatePositionCountUI(size: Int) {
        requireActivity().runOnUiThread {
            changeTabLayoutText(
                0,
                tabTitles[0] + StringUtil.getInstance().addParenthesis(size.toString())
            )
        }
    }

    private fun updateHideOtherUI() {
        ivHideStatus?.setImageResource(
            if (isHideOther) R.mipmap.icon_checkbox_round_select
            else R.mipmap.icon_checkbox9_normal
        )
    }

    /**
     * Creates the three bottom tabs. The positions and open-orders tabs talk back to this fragment
     * through listener objects whose getters read live state (symbol, unit, hide flag, balances)
     * on each call instead of holding copies, so a coin or unit change is seen without
     * re-registering.
     */
    override fun getPageInfo(): List<FragmentTabData> {
        val list: MutableList<FragmentTabData> = mutableListOf()
        // A title array with fewer entries gives an empty title for the missing tabs.
        val futures =  resources.getStringArray(R.array.futures_type)
        tabTitles = futures.toMutableList()
        positionFragment = PositionsFragment()
        positionFragment!!.setPositionListener(object : PositionsFragment.PositionsFragmentListener {
            override val symbol: String get() {
                return currentFuturesData?.coin?.symbol ?:""
            }

            override fun getSizeUnit(coin: FuturesDataWrapper?): String? {
                return numtype.getShowLab(requireContext(), coin?.coin)
            }

            override fun getFuturesData(coin: String): FuturesDataWrapper? {
                return findFuturesById(coin)
            }

            override val hideOtherSymbol: Boolean get() {
                return isHideOther
            }

            // After a position change, updates the TP/SL dialog, balance, open orders, max close,
            // max open and cost, then hands the list to the host listener. Balance comes first,
            // because available balance subtracts cross-margin losses taken from these positions,
            // and max open and cost depend on it.
            override fun onPositionUpdate(list: MutableList<PositionShowData>, changeType: PositionChangeType) {
                settingTpAndSlDialog?.get()?.onPositionChange(changeType)

                upDateBalanceUI()
                openOrderFragment?.needRefresh()
                updateMaxCloseUI()
                calculateLongMaxOpen()
                calculateShortMaxOpen()
                calculateCostAndActual()

                futuresListener?.onPositionList(list)
            }

            override fun currentQtyType(): NumType {
                return numtype
            }

            override fun getQtyShowStr(coin: FuturesDataWrapper?, numType: NumType, qty: Double): String {
                // Converts a contract count to the requested unit at the ticker's current price; 0
                // is used when the wrapper has no ticker.
                return this@NewFuturesFragment.getQtyShowStr(coin?.coin, coin?.ticker?.curPrice ?:0.0, numType, qty)
            }

            override fun findFuturesById(coin: String): FuturesDataWrapper? {
                return this@NewFuturesFragment.findFuturesById(coin)
            }

            // Balance after cross-margin unrealized losses, as computed by getActualAvailable,
            // never below 0.
            override val availableBalance: Double get() {
                return getActualAvailable()
            }

            override val couponAvailableBalance: Double get() {
                return getCouponAvailable()
            }

            override fun flashClosePosition(bean: PositionsData) {
                mvpPresenter.requestFlashClose(bean)
            }

            override fun changeLvgByPosition(bean: PositionsData) {
                mvpPresenter.requestLvgChangeByPosition(bean)
            }

            // A count change also toggles the cancel-all button, which hides when the visible list
            // is empty.
            override fun onCountChange(count: Int) {
                updatePositionCountUI(count)
                updateCancelBtnUI()
            }

            override fun showBicDialog(title: Int, content: Int) {
                showTipsDialog(title, content)
            }

            override fun isFuturesFragmentOnFront(): Boolean {
                return isOnFront()
            }

            override fun getTpAndSlList(data: PositionsData): List<OpenOrderTpSlData> {
                return getAllTpSlList(data)
            }

            override fun showTpSlDialog(
                data: PositionShowData,
                futuresCoin: FuturesDataWrapper,
                bean: OpenOrderTpSlData?,
                type: VolType,
                isAdding: Boolean,
                pair: Pair<Double, Double>
            ) {
                showTpAndSlDialog(data, futuresCoin, bean, type, isAdding, pair)
            }

            override fun calculatePNL(
                leverage: Int,
                openPrice: Double,
                closePrice: Double,
                openType: OpenType,
                faceValue: Double,
                cont: Double,
                oim: Double
            ): Triple<String, String, Double> {
                return this@NewFuturesFragment.calculatePNL(leverage, openPrice, closePrice, openType, faceValue, cont, oim)
            }

            override fun requestLvg(data: PositionShowData) {
                mvpPresenter?.requestFuturesLvgByPosition(data)
            }

            // Price used to value a market close, chosen by the presenter from best ask and best
            // bid; 0 without a presenter.
            override fun getCloseCalculateMarketPrice(openType: OpenType, data: FuturesDataWrapper): Double {
                return mvpPresenter?.getMarketCalPrice(openType, data.ticker.ask1, data.ticker.bid1) ?: 0.0
            }

            // Price used to value a limit close, chosen by the presenter from the typed price and
            // best ask and bid.
            override fun getCloseCalculateLimitPrice(price: Double, openType: OpenType, data: FuturesDataWrapper): Double {
                return mvpPresenter?.getLimitCalPrice(openType, price, data.ticker.ask1, data.ticker.bid1) ?: 0.0
            }

            override fun onCloseAllOpenOrderSuccess() {
                dismissDialog(closeOrderDialog)
            }

            override fun onSymbolClick(symbol: String) {
                changeSymbolByList(symbol)
            }

            override fun queryLimitOrders(coinId: String): List<OpenOrderLimitData>? {
                // Copies the open-orders tab's limit orders for the coin into a new mutable list;
                // empty if that tab is missing.
                return (openOrderFragment?.getLimitList(coinId,null)?:ArrayList()).toMutableList()
            }

            override fun queryConditionOrders(coinId: String): List<OpenOrderConditionalData>? {
                return openOrderFragment?.getConditional(coinId) ?: ArrayList()
            }

            override fun onClosePosition(
                data: PositionsData,
                closePrice: Double,
                closeVol: Double,
                priceType: PriceType,
                side: FuturesSide,
            ) {

                // The presenter sends the close order; its success comes back through
                // onOrderSuccess, which dismisses the close dialogs.
                mvpPresenter.requestClose(data, closePrice, closeVol, priceType, side)
            }

            override fun showToast(msg: String) {
                showFailToastMsg(msg)
            }
        })

        list.add(
            FragmentTabData(
                positionFragment!!,
                if (tabTitles.size > 0) tabTitles[0] else ""
            )
        )

        openOrderFragment = OpenOrdersListFragment()
        openOrderFragment!!.setOpenOrderListener(object : OpenOrdersListFragment.OpenOrdersListener {
            override fun parentFragmentIsShow(): Boolean {
                return isOnFront()
            }

            override val currentQtyType: NumType? get() {
                return numtype
            }

            override val currentSymbol: String get() {
                return currentFuturesData?.coin?.symbol ?:""
            }

            override fun getFutureContract( coinId: String): FuturesDataWrapper? {
                return findFuturesById(coinId)
            }

            override val hideOtherSymbol: Boolean get() {
                return isHideOther
            }

            override fun onPositionList() {
                updateCancelBtnUI()
            }

            override fun checkPositionTpSlOrder() {
                settingTpAndSlDialog?.get()?.checkPartialModifyDismiss()
            }

            // Stores the count for that type and rebuilds the open-orders tab title; the type
            // picker reads the same map.
            override fun showCalculateOpenOrdersCount(size: Int, openOrderType: OpenOrderType) {
                openOrderTypeCount[openOrderType] = size
                updateOpenOrderCountUI()
            }

            override fun allTpSlRequestList(positionsList: List<OpenOrderTpSlData>) {
                // Positions refresh their TP/SL data, and an open position TP/SL dialog gets the
                // new list.
                positionFragment?.refreshTpSlData()
                settingTpAndSlDialog?.get()?.updateTpSlList(positionsList)
            }

            // Pending opening limit orders use up part of the risk limit in leftMaxOpen, so a new
            // limit list reruns both max open values.
            override fun allLimitRequestList(positionsList: List<OpenOrderLimitData>) {
                calculateLongMaxOpen()
                calculateShortMaxOpen()
            }

            override fun getPositionDataByTpAndSl(data: OpenOrderTpSlData): PositionShowData? {
                return positionFragment?.getCurrentPositionDataByTpAndSl(data)
            }

            override fun showBicDialog(title: Int, content: Int) {
                showTipsDialog(title, content)
            }

          // Partial TP/SL can be edited only while the position still has uncovered volume, and
          // the dialog is then bounded by the remaining pair from getPartialLeftCount. Entire uses
          // the full position volume as both bounds; NONE shows an error toast and other values do
          // nothing.
          override fun onTpSlEdit(data: PositionShowData, coin: FuturesDataWrapper, tpAndSlData: OpenOrderTpSlData) {
              val type = tpAndSlData.volType_2

              when(type){
                  VolType.Partial->{
                      if(data.getPartialHasLeft(tpAndSlData)){

                          val pair = data.getPartialLeftCount(tpAndSlData)

                          showTpAndSlDialog(data, coin, tpAndSlData, type, false, Pair(pair.first,pair.second))
                      }else{
                          showFailToastMsg(R.string.key_futures_tpsl_limit_reached)
                      }
                  }
                  VolType.Entire->{
                      val totalVol = data.originData.totalVol
                      showTpAndSlDialog(data, coin, tpAndSlData, type, false, Pair(totalVol, totalVol))

                  }

                  VolType.NONE->{
                      showFailToastMsg(getString(R.string.error))
                  }

                  else -> {

                  }
              }
            }

            // Max contracts when editing a limit order: the smallest of the risk-limit remainder
            // (this order's own volume excluded by leftMaxOpen), the contract's max volume, and
            // what the balance plus this order's locked margin allows at the given price. The
            // result goes through dealQtyValue3 in contract units.
            override fun getLimitOrderChangeMaxOpen(
                price: Double,
                limitOrder: OpenOrderLimitData,
                limitType: OpenType,
                coin: NewFuturesData,
                lvgData: MarginLeverageData
            ): Double {

                val dealMaxOpen = StringUtil.getInstance().min(
                    getLeverageMaxOpen(lvgData, limitType, limitOrder),
                    coin.maxVol(), //最大张数
                    FuturesUtil.calMaxOpenByAvailable(
                        price,
                        getActualAvailable()+limitOrder.orderMargin/*可用保证金 + 委托中保证金*/,
                        lvgData.leverage,/*杠杆*/
                        limitType,/*方向*/
                        coin,
                        lvgData.mmr/*维持保证金率*/
                    )
                )

                return FuturesUtil.dealQtyValue3(dealMaxOpen,NumType.Cont,coin)
            }

            // Max close for an edited limit order is the position volume held on that side of the
            // symbol, 0 without a positions tab.
            override fun getLimitOrderChangeMaxClose(symbol: String, openType: OpenType): Double {
                return positionFragment?.getTotalVol(symbol, openType) ?: 0.0
            }

            override fun getConditionalCalPrice(
                openType: OpenType,
                orderPriceType: PriceType,
                ask1: Double,
                bid1: Double,
                orderPriceValue: Double,
                triggerPriceValue: Double
            ): Double {
                // Argument order differs between the two methods: price type, order price, trigger
                // price, then ask1 and bid1.
                return getConditionalCalculatePrice(openType, orderPriceType, orderPriceValue, triggerPriceValue, ask1, bid1)
            }


            override fun requestLeverageData(data: OpenOrderLimitData) {
                mvpPresenter?.requestFuturesLvgByLimitOrder(data)
            }

            override fun requestLeverageDataByEditConditionPrice(data: OpenOrderConditionalData) {
                mvpPresenter?.requestFuturesLvgByConditionalOrder(data)
            }

            override fun onCancelAllOpenOrderSuccess() {
                dismissDialog(closeOrderDialog)
            }

            override fun onSymbolClick(symbol: String) {
                changeSymbolByList(symbol)
            }

            // Queued rather than shown at once; pushTaskRunnable shows queued notices one per
            // tick.
            override fun push(type: PushType, title: String, pushStr: String) {
                showPopup(type, title, pushStr)
            }

            override val couponAvailable: Double get() {
                return this@NewFuturesFragment.getCouponAvailable()
            }
        })

        list.add(FragmentTabData(openOrderFragment!!, if(tabTitles.size > 1) tabTitles[1] else ""))


        copyTradingFragment = CopyTradingFragment()

        // Copy trading needs a login; a logged-in tap opens the copy trading web page.
        val copyTradingClick = object : CopyTradingFragment.CopyTradingListener {
            override fun onClickCopyTrading() {
                if (!isLogin) {
                    goLoginActivity()
                    return
                }
                WebActivity.startOpen(requireContext(), Constants.WEBURL_COPY_TRADING)
            }
        }
        copyTradingFragment!!.setCopyTradingListener(copyTradingClick)

        list.add(
            FragmentTabData(
                copyTradingFragment!!,
                if (tabTitles.size > 2) tabTitles[2] else ""                  ))
        return list
    }

    /**
     * 列表切换symbol
     */
    private fun changeSymbolByList(symbol: String) {
        // Empty symbols, the current symbol and symbols missing from allFuturesList are ignored.
        // Otherwise the symbol is saved as the local default and the page reloads as a coin
        // change; reloadPage reads the saved symbol back through queryInitCoin.
        if (TextUtils.isEmpty(symbol)) return
        val currentSymbol = this.currentFuturesData?.coin?.symbol ?: ""
        if (currentSymbol == symbol) return

        val newFuturesCoin = findFuturesById(symbol)
        if (newFuturesCoin != null) {
            Hawk.put("futures_new_local", newFuturesCoin.coin.symbol)
            reloadPage(true)
        }
    }

    /**
     * TP/SL orders attached to this position, taken from the open-orders tab; empty when that tab
     * does not exist.
     */
    fun getAllTpSlList(data: PositionsData): List<OpenOrderTpSlData> = openOrderFragment?.getCurrentTpAndSlList(data) ?: arrayListOf()

    /// region 选择数量 单位 `BTC` `张` `册`
    private fun needChangeNumType(data: NumType) {
        // The typed quantity and percent are cleared because the old number means something else
        // in the new unit. Depth rows, max close, labels, max open, the tab titles and both tabs
        // are then redrawn in the new unit.
        numtype = data
        reloadDepthHeight()
        cleanPercent()
        cleanQty()
        updateMaxCloseUI()
        updateNumberType()
        updateOpenOrderCountUI()
        updateMaxOpenLongUI()
        updateMaxOpenShortUI()
        updateQtyUnitUI()
        positionFragment?.changeQtyUnit()
        openOrderFragment?.needRefresh()
        //important  调整数量精度
        etQtyInput?.setInputPrecision(data.getPrecision3(currentFuturesData?.coin))
    }

    /**
     * 显示止盈止损界面
     */
    private fun showTpAndSlDialog(
        data: PositionShowData,
        futuresCoin: FuturesDataWrapper,
        tpSlData: OpenOrderTpSlData?,
        entire: VolType,
        canChange: Boolean,
        pair: Pair<Double, Double>
    ) {
        // Any earlier position TP/SL dialog is dismissed first, so the weak reference only ever
        // points at the one just opened.
        settingTpAndSlDialog?.get()?.dismiss()
        settingTpAndSlDialog = null
        val topAndSl2 = FuturesSettingTpAndSlDialog2()
        topAndSl2.setSetTpAndSlListener(object : FuturesSettingTpAndSlDialog2.FuturesTpSlPositionListener {
            // Runs the dialog's work on the UI thread only while attached, because requireActivity
            // throws once the fragment is detached.
            override fun getRunnable(function: Runnable) {
                if (isAdded) {
                    requireActivity().runOnUiThread(function)
                }
            }

            override fun showBicDialog(titleRes: Int, contentRes: Int) =
                showTipsDialog(titleRes, contentRes)

            override fun getNumType(): NumType = numtype

            // Both existence checks ask the positions tab and return null when that tab does not
            // exist.
            override fun getCurrentPositionIsExist(data: PositionShowData): Boolean? = positionFragment?.positionExist(data)

            override fun currentOrderIsExist(data: OpenOrderTpSlData): Boolean? = positionFragment?.positionExist(data)


            override fun showToast(isSuccessFul: Boolean, stringRes: String) =
                if (isSuccessFul) showSuccessToastMsg(stringRes) else showFailToastMsg(stringRes)

            override fun showLoading(show: Boolean) = this@NewFuturesFragment.showLoading(show)

            override fun currentPageIsLight(): Boolean {
                return App.getApp().isLight
            }

            override fun getFuturesCouponAvailable(): Double {
               return  getCouponAvailable()
            }

        })
        this.settingTpAndSlDialog = WeakReference(topAndSl2)
        // Shown under the tag FuturesTradeTag with the position, contract, existing TP/SL order,
        // volume type, whether fields may change and the volume bounds.
        this.settingTpAndSlDialog?.get()?.show(requireActivity().supportFragmentManager, "FuturesTradeTag", data,futuresCoin ,tpSlData, entire, canChange, pair)
    }
    /// endregion 选择数量 单位 `BTC` `张` `册`

    //计算出来的结果（高低开收等等）
    private fun dealKLineData(high: Float, open: Float, low: Float, close: Float, q: Float, a: Float, time: Long) {
        // Needs a loaded chart; with no last bar the push is dropped. The volume field follows the
        // unit: Base converts the contract count q by face value, Cont uses q, and the quote and
        // cost units use the amount a. A bar with the same start time as the last one replaces it;
        // any other time is appended.
        val klineLastData = getKlineLastData() ?: return
        val entity = KLineEntity(
            time,
            open,
            close,
            high,
            low,
            when (numtype) {
                NumType.Base -> FuturesUtil.getQtyAmount(
                    NumType.Cont,
                    NumType.Base,
                    currentFuturesData?.coin?.faceValue() ?: 0.0,
                    0.0,
                    q.toDouble()
                )
                NumType.Cont -> q.toDouble()
                else -> a.toDouble()
            }.toFloat(),
            a
        )
        //如果是同一个k线
        if (time == klineLastData.date) {
            updateLastData(entity)
        } else {
            addKLineDataToLast(entity)
        }
    }

    /// endregion 收到ws数据 结束
    override fun onCreate(savedInstanceState: Bundle?) {
        // Listeners are registered before super.onCreate and removed in onDestroy, so they live as
        // long as the fragment rather than its view, and callbacks can arrive while no view
        // exists.
        val futuresWebSocketInstance = FuturesWebSocketManager.getFuturesWebSocketInstance()
        if (futuresWebSocketInstance != null) {
            futuresWebSocketInstance.addBaseListener(futuresBaseListener)
            futuresWebSocketInstance.addFundingRateListener(futureFundingRateChangeListener)
            futuresWebSocketInstance.addLimitTpSlListener(futureLimitTpSlChangeListener)
            futuresWebSocketInstance
                .addDepthStepChangeListener(futureDepthChangeListener)
            futuresWebSocketInstance.addTickersListener(futuresTickersChangeListener)
            futuresWebSocketInstance.addFairPriceListener(futuresFairChangeListener)
            futuresWebSocketInstance.addLiquidateRiskListener(futureLiquidateRiskListener)
            futuresWebSocketInstance.addLimitOrderChangeListener(futuresLimitOrderChangeListener)
            futuresWebSocketInstance.addTpSlOrderChangeListener(futuresTPSLOrderChangeListener)
            futuresWebSocketInstance
                .addConditionalOrderChangeListener(futureConditionalOrderChangeListener)
            futuresWebSocketInstance.addPositionGenericNotifyListener(futurePositionGenericNotifyChangeListener)
            futuresWebSocketInstance.addPositionChangeListener(futurePositionChangeListener)
            futuresWebSocketInstance.addRiskListener(futureRiskChangeListener)
            futuresWebSocketInstance.addSubscribeKlineListener(wsSubscribeKlineListener)
            futuresWebSocketInstance.addKLineListener(wsKLineUpdateListener)
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * After the base view is built, applies the saved quantity unit, the conditional price panes
     * and the tab icon, and loads the trade sound into a SoundPool with one stream, released in
     * onDestroyView.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        needChangeNumType(NumType.getLocalDefaultType())
        updatePriceTypeUI() //市价、预设价
        updateTabOpenOrdersIcon()
        soundPool = SoundPool.Builder().setMaxStreams(1).build()
        soundId = soundPool?.load(
            requireContext(), R.raw.trade_sound, 1
        )
        return view
    }

    /**
     * Counterpart of onCreate; every listener added there is removed here before the base class
     * tears down.
     */
    override fun onDestroy() {
        val futuresWebSocketInstance = FuturesWebSocketManager.getFuturesWebSocketInstance()
        if (futuresWebSocketInstance != null) {
            futuresWebSocketInstance.removeBaseListener(futuresBaseListener)
            futuresWebSocketInstance
                .removeFundingRateListener(futureFundingRateChangeListener)
            futuresWebSocketInstance
                .removeLimitTpSlListener(futureLimitTpSlChangeListener)
            futuresWebSocketInstance
                .removeDepthStepChangeListener(futureDepthChangeListener)
            futuresWebSocketInstance.removeTickersListener(futuresTickersChangeListener)
            futuresWebSocketInstance.removeFairPriceListener(futuresFairChangeListener)
            futuresWebSocketInstance.removeLiquidateRiskListener(futureLiquidateRiskListener)
            futuresWebSocketInstance
                .removeLimitOrderChangeListener(futuresLimitOrderChangeListener)
            futuresWebSocketInstance
                .removeTpSlOrderChangeListener(futuresTPSLOrderChangeListener)
            futuresWebSocketInstance
                .removeConditionalOrderChangeListener(futureConditionalOrderChangeListener)
            futuresWebSocketInstance.removePositionGenericNotifyListener(futurePositionGenericNotifyChangeListener)
            futuresWebSocketInstance
                .removePositionChangeListener(futurePositionChangeListener)
            futuresWebSocketInstance.removeRiskListener(futureRiskChangeListener)
            futuresWebSocketInstance
                .removeSubscribeKlineListener(wsSubscribeKlineListener)
            futuresWebSocketInstance.removeKLineListener(wsKLineUpdateListener)
        }
        super.onDestroy()
    }

    /**
     * Forces a reload that counts as a coin change, so the base class refreshes its coin-dependent
     * parts.
     */
    fun reloadSymbol() {
        reloadPage(true)
    }

    /**
     * Arrow on the open-orders tab. While that tab is selected it points up when the type picker
     * is showing and down otherwise, in light or dark art; on other tabs it is the neutral down
     * arrow.
     */
    private fun updateTabOpenOrdersIcon() {
        val imgRes = when (vpContent?.currentItem) {
            1 -> {
                val show = selectOpenOrdersType?.isShowing ?: false
                if (App.getApp().isLight) if (show) R.mipmap.icon_arrow_up_light else R.mipmap.icon_arrow_down_light
                else if (show) R.mipmap.icon_arrow_up_dark else R.mipmap.icon_arrow_down_dark
            }
            else -> R.mipmap.icon_arrow_down_normal
        }
        newTabLayout?.setItemTabIcon(1, imgRes)
    }

    // 去账单
    override fun addSlideTitle(typeParentView: LinearLayout?) {
        // Adds a 24 dp record icon to the title row; reLoadTheme sets its image and a tap opens
        // the record page after a login check.
        ivGoRecord = ImageView(requireContext())
        val imageSize = ScreenUtil.dpToPx(requireContext(), 24F)
        ivGoRecord?.layoutParams = LinearLayout.LayoutParams(imageSize, imageSize)
        ivGoRecord?.setOnClickListener { toRecordPage() }
        typeParentView?.addView(ivGoRecord)
    }

    /**
     * Releases the sound, closes dialogs, stops the funding countdown and removes the push loop
     * before the views go away. pushTaskHandler is assigned in onViewCreated, which runs before
     * this.
     */
    override fun onDestroyView() {
        soundPool?.release()
        dismissAllDialog()
        countDownTimer?.cancel()
        countDownTimer = null
        pushTaskHandler.removeCallbacks(pushTaskRunnable)
        orderBookDialog?.release()
        super.onDestroyView()
    }
    /**
     * Also runs from onPause, so every dialog closes whenever the page leaves the foreground.
     */
    private fun dismissAllDialog() {
        LogUtil.d("newFuturesFragment", "dismissAllDialog")
        dismissDialog(normalBicDialog)
        dismissDialog(fundingRateBicDialog)
        dismissDialog(futuresMarketTipDialog)
        dismissDialog(marginModeAndChangeLeverageDialog)
        mvpPresenter.dismissOpenConfirmDialog()
        dismissDialog(tpSlDialog)
        dismissDialog(moreDialog)
        settingTpAndSlDialog?.get()?.dismiss()
        settingTpAndSlDialog = null
        dismissDialog(changeQtyTypeOpenDialog)
        dismissDialog(changeQtyTypeCloseDialog)
        dismissDialog(changeConditionValidTimeDialog)
        dismissDialog(changeLimitTimeInForceDialog)
        dismissDialog(closeOrderDialog)
        dismissDialog(tutorialDialog)
        dismissFundingRateDialog()
    }
    /**
     * EventBus delivers on a background thread, so each branch either posts its UI work itself or
     * calls methods that do. A null asset payload clears the balance, as logout posts; a payload
     * of another type keeps the old balance.
     */
    @Subscribe(
        threadMode = ThreadMode.BACKGROUND
    )
    fun onReceiveEventMessage(message: BicMessage) {
        when (message.messageType) {
            MessageType.FuturesAssetChange -> {
                userBalance =  if (message.messageData == null) {
                    null
                } else if (message.messageData is FuturesBalanceWrapper) {
                    (message.messageData as FuturesBalanceWrapper).futuresAssetInfo
                } else {
                    userBalance
                }
                positionFragment?.onFuturesAssetChange()
                upDateBalanceUI()
                calculateLongMaxOpen()
                calculateShortMaxOpen()
            }
            MessageType.RequestFuturesAsset -> {
                if (isLogin()) {
                    mvpPresenter.requestFutureAsset()
                }
            }
            MessageType.NewNeedReLoadFavorite -> {
                // A null payload or the Futures coin type means favorites changed; the current
                // contract copies its favorite flag from the database so the more menu shows it
                // right.
                if (message.messageData == null || (message.messageData is CoinType && message.messageData == CoinType.Futures)) {
                    currentFuturesData?.let {
                        val coin = FuturesCoinManager.getInstance().queryCoinByName(it.coin.symbol)
                        coin?.let { cl->
                            it.coin.favorite = cl.coin.favorite
                        }
                    }
                }
            }
            MessageType.PRICE_ALERT_USE_CHANGE -> {
                refreshMoreIconNewFun()
            }
            // Chart period chosen on another screen; the base class switches the chart to it.
            MessageType.KLINE_FUTURE_DATE_TYPE -> {
                if (message.messageData != null && message.messageData is DateType) {
                    needChangeKlineDateType(message.messageData as DateType)
                }
            }
            else -> Unit
        }
    }

    override fun curFuturesCoin(): FuturesDataWrapper? {
        return currentFuturesData
    }

    /**
     * A non-empty URL shows the activity icon. A tap marks the entrance used and opens the page,
     * and updateActivityEntranceUI then switches from the new-badge art to the plain art.
     */
    override fun onFutureActivityUrl(url: String?) {
        ivActivityEntrance?.let { entrance ->
            if (url != null && !TextUtils.isEmpty(url)) {
                entrance.visibility = View.VISIBLE
                entrance.setOnClickListener {
                    Hawk.put("futures_activity_is_used", true)
                    WebActivity.startOpen(requireContext(), url)
                }
            } else {
                entrance.visibility = View.GONE
                entrance.setOnClickListener(null)
            }
        }
    }

    /**
     * Closes the funding rate dialog only if it is showing.
     */
    internal fun dismissFundingRateDialog() {
        fundingRateBicDialog?.let {
            if (it.isShowing) {
                it.disMiss()
            }
        }
    }

    /**
     * Before a new chart query, drops every confirmed k-line subscription so pushes for the old
     * period stop arriving.
     */
    override fun whenSendKlineQuery() {
        super.whenSendKlineQuery()
        unSubscribeKLine()
    }
    /**
     * Builds the two OK dialogs, puts the page in its logged-out state, starts loading contracts,
     * tickers and assets, and starts the push loop. Data for a logged-in user then arrives through
     * the asset event and onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        normalBicDialog = BicDialog(requireContext()).apply {
            this.setListener(object : BaseBicDialog.BicDialogListener{
                override fun onDialogConfirm(extra: Any?) {
                    disMiss()
                }

            })
            this.setOperationStr("",getString(R.string.key_common_ok))
        }
        futuresMarketTipDialog = BicDialog(requireContext()).apply {
            this.setListener(object : BaseBicDialog.BicDialogListener{
                override fun onDialogConfirm(extra: Any?) {
                    disMiss()
                }


            })
            this.setOperationStr("",getString(R.string.key_common_ok))
        }
        // Starting logged out clears lists, balance and leverage; a logged-in user's data then
        // refills them through the asset request below and the later refresh.
        onLogOut()
        mvpPresenter.requestAllFuturesList()
        mvpPresenter.requestFuturesTicker()
        needGetAssets()
        pushTaskHandler = Handler(Looper.getMainLooper())

        // Shows at most one push per tick. A notice lasts 4 s when it was the last queued and 2 s
        // when more are waiting, so three queued notices show for 2 s, 2 s and 4 s. The runnable
        // reposts itself every 500 ms until onDestroyView removes it.
        pushTaskRunnable = object : Runnable {
            override fun run() {
                val pushData = pushPriorityQueue.poll()
                pushData?.let {
                    val closeAll = pushPriorityQueue.isEmpty()
                    executePush(it.first, it.second, it.third, (if (closeAll) 4 else 2) * 1000)
                }
                //循环
                pushTaskHandler.postDelayed(this, 500)
            }
        }
        pushTaskHandler.post(pushTaskRunnable)

        // A saved market preference from the order type picker restores Market as the order type.
        val isWordTrade = Hawk.get("futures_trade_type_market", false)
        if (isWordTrade) {
            openType = OrderType.Market
        }
        mvpPresenter?.requestCommonConfig()
    }

    private fun needGetAssets() {
        // Posts an event rather than calling the presenter; onReceiveEventMessage repeats the
        // login check and sends the request.
        if (isLogin()) {
            EventBus.getDefault().post(BicMessage(MessageType.RequestFuturesAsset))
        }
    }

    /**
     * 杠杆倍数 订单名义价值
     */
    private fun needGetRiskLimit() {
        // Needs a login and a contract; the leverage data for both sides comes back through
        // onMarginLeverage.
        if (isLogin()) {
            currentFuturesData?.let {
                it.coin?.symbol?.let { symbol ->
                    mvpPresenter?.requestFuturesLvg(symbol)
                }
            }
        }

    }

    /**
     * Routes a login state change to onLogin or onLogOut.
     */
    fun onLoginChange(data: LoginStateChangeData) {
        if (data.state) {
            onLogin()
        } else {
            onLogOut()
        }
    }

    private fun onLogin() {
        // Uploads favorites saved locally while logged out, then reloads assets, leverage,
        // positions and open orders and clears the percent controls.
        val coins = FuturesCoinManager.getInstance().queryFuturesFavoriteList("")
        val coinNames = ArrayList<String>()
        coins.forEachIndexed { _, element ->
            coinNames.add(element.coin.symbol)
        }
        mvpPresenter?.requestBatchAddFavorite(coinNames)
        needGetAssets()
        needGetRiskLimit()
        positionFragment?.needRequestPositionList()
        openOrderFragment?.needRequestOpenOrdersList()
        cleanPercent()
    }

    private fun onLogOut() {
        // Empty position and order lists, and a null FuturesAssetChange that clears userBalance
        // through onReceiveEventMessage. Leverage is set to null, so updateMarginLeverageUI shows
        // the isolated 20X default.
        positionFragment?.onPositionList(ArrayList())
        openOrderFragment?.onOpenOrderClean()
        EventBus.getDefault().post(BicMessage(MessageType.FuturesAssetChange,null))
        cleanPercent()
        longMarginLeverage= null
        shortMarginLeverage= null
        updateMarginLeverageUI()

        // Zeros are written directly, because the max and cost calculations are not rerun here.
        if (isAdded) {
            requireActivity().runOnUiThread {
                tvMaxOpenLong?.text = "0"
                tvMaxOpenShort?.text = "0"
                tvCostOpenLong?.text = "0"
                tvCostOpenShort?.text = "0"
            }
        }
    }


    /**
     * Selects the open or close radio button; the group's listener then switches the form.
     */
    fun checkType(isBuy:Boolean){
        rgTradeType?.check(if (isBuy) R.id.rb_trade_open else R.id.rb_trade_close)
    }

    override fun getContentLayout(): View {
        // Inflates the order form, finds and wires its views, builds the depth step picker and the
        // two depth adapters, then draws the first form state. initViews has to run before the
        // rest, which reads the view fields it fills.
        if (Hawk.get("futures_trade_type_market", false)) {
            openType = OrderType.Market
        }
        klinePriceType = Hawk.get("kline_price_type", TriggerPriceType.NewPrice)

        contentViewParent = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_contract, null)
        initViews()
        ShapeUtil.instance.setFillViewRadio2(
            requireContext(),
            contentViewParent?.findViewById(R.id.v_long_margin_type),
            upColor,
            ScreenUtil.dpToPx(requireContext(), 2F)
        )
        ShapeUtil.instance.setFillViewRadio2(
            requireContext(),
            contentViewParent?.findViewById(R.id.v_short_margin_type),
            downColor,
            ScreenUtil.dpToPx(requireContext(), 2F)
        )

        // Picking a depth step saves it per symbol, unsubscribes the old step's depth stream, and
        // changeGearLever requests the snapshot for the new step.
        selectOrderGear = FuturesChangeOrderGearDialog(requireContext(),
            object : BaseCustomSelectBottomDialog.SelectListener<String> {
                override fun onSelected(data: String) {
                    currentFuturesData?.coin?.symbol?.let {
                        if (!TextUtils.isEmpty(it)) {
                            Hawk.put("FUTURES_CONTRACT_DEPTH_STEP_" + it, data)
                        }
                    }

                    //切换盘口深度时，取消订阅之前盘口深度数据
                    currentFuturesData?.ticker?.symbol?.let {
                        if (!TextUtils.isEmpty(it)) {
                            FuturesWebSocketManager.futuresWebSocketInstance?.unSubscribeDepthStep(it)
                        }
                    }
                    changeGearLever(data)
                }

                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }

            })

        // Switching open and close changes which rows and values apply, so depth height, button
        // labels, TP/SL state and max close are redone.
        rgTradeType?.setOnCheckedChangeListener { _, id ->
            tradeType = if (id == R.id.rb_trade_open) OperationType.Open else OperationType.Close
            reloadDepthHeight()
            updateTopType()
            updateMaxCloseUI()
        }

        val depthListener = object : NewFuturesTradeDepthAdapter.FuturesTradeDepthListener {
            override fun getCurrentCoinAndNumType(): Pair<NewFuturesData?, NumType> {
                return Pair(currentFuturesData?.coin, numtype)
            }

            override fun getItemCount(isAsks: Boolean): Int {
                return getDepthItemCount(isAsks)
            }

            // Tapping a depth row copies its price into the limit or trigger field, whichever the
            // current order type uses, at the contract's price scale or 4 when none is loaded.
            override fun onItemClick(data: ItemDepthData, pos: Int) {
                setLimitPriceInputContent(data.price, currentFuturesData?.coin?.priceScale() ?: 4)
                setConditionalTriggerPriceInput(data.price, currentFuturesData?.coin?.priceScale() ?: 4)
            }

            override fun isSameOrder(item: ItemDepthData, orderDirection: SpotDirection): Boolean {
                return openOrderFragment?.isSameOrder(item, orderDirection) ?: false
            }
        }

        asksRv?.let {
            // Asks are laid out in reverse, so their first entry sits at the bottom and bids'
            // first entry at the top, both next to where the two lists meet.
            it.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, true)
            askAdapter = NewFuturesTradeDepthAdapter(
                requireContext(),
                asksDepth,
                true,
                App.getApp().isLight,
                depthListener
            )
            it.adapter = askAdapter
        }
        bidsRv?.let {
            it.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            bidAdapter = NewFuturesTradeDepthAdapter(
                requireContext(),
                bidsDepth,
                false,
                App.getApp().isLight,
                depthListener
            )
            it.adapter = bidAdapter
        }

        upDateFilterTypeUI()
        updateMarginLeverageUI()
        updateOpenType()
        updateNumberType()
        updateNumberInputTypeUI()
        updateTPSLUI()

        updateTopType()

        // The base part is built after this class's views exist and before the slider and chart
        // are set up with them.
        super.getContentLayout()

        initSlidePercentView(percentSlide)

        initTradeTopKLineView(llKLine, kLineView, tbKlineView, vKlineTopLine1, vKlineTopLine2, vKlineTopLine3)

        return contentViewParent!!
    }

    /**
     * Rereads the sound switch, reloads the page without treating it as a coin change, and
     * refreshes the activity icon art.
     */
    override fun onResume() {
        super.onResume()
        soundIsOpen = Hawk.get("futures_config_sound_switch", true)
        onPageRefresh()
        updateActivityEntranceUI()
    }

    override fun onPause() {
        super.onPause()
        dismissAllDialog()
    }

    // 获取输入的限价单价格或当前价格
    private fun getInputPriceAndCurrentPrice(): Double {
        // Falls back in steps. Limit and post-only use the typed price; conditional limit tries
        // the order price, then the trigger price; conditional market tries the trigger price;
        // market always uses the last price. An empty or non-positive step falls through, so
        // conditional limit with a blank order price and trigger 25000 returns 25000.
        when (openType) {
            OrderType.Limit, OrderType.PostOnly -> {
                val inputPrice = getLimitPriceContentValue()
                return if (inputPrice <= 0.0) {
                    currentFuturesData?.ticker?.curPrice ?: 0.0
                } else {
                    inputPrice
                }
            }
            OrderType.Conditional -> {
                return if (priceType == PriceType.Limit) {
                    val inputPrice = getConditionalLimitPriceContentValue()
                    return if (inputPrice <= 0.0) {
                        val inputPrice1 = getConditionalTriggerPriceContentValue()
                        return if (inputPrice1 <= 0.0) {
                            currentFuturesData?.ticker?.curPrice ?: 0.0
                        } else {
                            inputPrice1
                        }
                    } else {
                        inputPrice
                    }
                } else {
                    val inputPrice = getConditionalTriggerPriceContentValue()
                    return if (inputPrice <= 0.0) {
                        currentFuturesData?.ticker?.curPrice ?: 0.0
                    } else {
                        inputPrice
                    }
                }
            }
            OrderType.Market -> {
                return currentFuturesData?.ticker?.curPrice ?: 0.0
            }
        }
    }

    /**
     * Formats a contract count in the given unit at calPrice using the contract's face value, 0
     * face value without a contract.
     */
    private fun getQtyShowStr(futuresData: NewFuturesData?, calPrice: Double, numType: NumType, cont: Double): String {
        return FuturesUtil.getQtyShowAmount(NumType.Cont, numType, futuresData?.faceValue() ?: 0.0, calPrice, cont, futuresData)
    }

    /**
     * TP/SL input rows and the advanced link show only while enabled; the checkbox art follows the
     * flag.
     */
    private fun updateTPSLUI() {
        ViewUtil.setViewVisibility(
            if (enableTPSL) View.VISIBLE else View.GONE,
            llTpSlInputParent,
            tvTpSlAdvancedFlag,
            vTpSlAdvancedFlag,
            ivTpSlAdvancedFlag
        )
        ivTpSLStatusNew?.setImageResource(
            if (enableTPSL) R.mipmap.icon_checkbox_round_02_select else R.mipmap.icon_checkbox_round_02_normal
        )
    }

    /**
     * Reads the label on the calling thread, then sets every unit label and rebuilds the quantity
     * line on the UI thread.
     */
    private fun updateNumberType() {
        val lab = numtype.getShowLab(requireContext(), currentFuturesData?.coin)
        requireActivity().runOnUiThread {
            tvQtyType?.text = lab
            tvQuantityUnit?.text = StringUtil.instance.addParenthesis(lab)
            tvMaxOpenLongUnit?.text = lab
            tvMaxOpenShortUnit?.text = lab

            updateQtyValueUnit()
        }
    }

    private fun updateQtyContent() {
        // In typed mode the line shows the typed amount converted to the other unit: contracts
        // when typed in coin, quote or cost, the base coin when typed in contracts. In percent
        // mode it shows the share of max open or max close in the chosen unit. Long and short are
        // computed separately, since their prices and leverage can differ.
        var showType = when (numtype) {
            NumType.Quote, NumType.QuoteByCost, NumType.Base -> NumType.Cont
            NumType.Cont -> NumType.Base
        }
        if (numInputType != NumInputType.Input) {
            showType = numtype
        }

        var faceValue = currentFuturesData?.coin?.faceValue() ?: 0.0

        val lab =
            showType.getShowLab(requireContext(), currentFuturesData?.coin)

        val defaultTextColor =
            ContextCompat.getColor(requireContext(), com.dravera.ex.R.color.bic_light_grey_color)
        // Open paints long up and short down; close swaps them, because closing a long sells and
        // closing a short buys.
        var longPrimaryColor = defaultTextColor
        var shortPrimaryColor = defaultTextColor
        when (tradeType) {
            OperationType.Open -> {
                longPrimaryColor = upColor
                shortPrimaryColor = downColor
            }
            OperationType.Close -> {
                longPrimaryColor = downColor
                shortPrimaryColor = upColor
            }
            else -> {}
        }

        var longCont: Double = 0.0
        var shortCont: Double = 0.0

        when (numInputType) {
            NumInputType.Input -> {
                when (tradeType) {
                    OperationType.Open -> {
                        // A typed cost converts to contracts per side through that side's leverage
                        // and mmr at its calculation price; a side without leverage data stays 0.
                        if (numtype == NumType.QuoteByCost) {
                            if (showType == NumType.Cont) {
                                currentFuturesData?.let { data ->
                                    data.coin?.let { instrument ->
                                        longMarginLeverage?.let {
                                            longCont = FuturesUtil.calCont(
                                                getCurrentPriceNew(OpenType.Long),
                                                getQtyInputContentValue(),
                                                it.leverage,
                                                it.mmr,
                                                instrument,
                                                OpenType.Long,
                                            )
                                        }
                                        shortMarginLeverage?.let {
                                            shortCont = FuturesUtil.calCont(
                                                getCurrentPriceNew(OpenType.Short),
                                                getQtyInputContentValue(),
                                                it.leverage,
                                                it.mmr,
                                                instrument,
                                                OpenType.Short,
                                            )
                                        }
                                    }
                                }
                            }
                        } else {
                            // Other units convert directly by face value and price, for example a
                            // quote amount divided by price and face value gives contracts.
                            longCont = FuturesUtil.getQtyAmount(
                                numtype,
                                showType,
                                faceValue,
                                getCurrentPriceNew(OpenType.Long),
                                getQtyInputContentValue(),
                            )
                            shortCont = FuturesUtil.getQtyAmount(
                                numtype,
                                showType,
                                faceValue,
                                getCurrentPriceNew(OpenType.Short),
                                getQtyInputContentValue(),
                            )
                        }

                    }
                    OperationType.Close -> {
                        // On close, cost mode reads the typed number as a quote amount, since
                        // closing has no margin cost.
                        val useType = if (numtype == NumType.QuoteByCost) NumType.Quote else numtype
                        longCont = FuturesUtil.getQtyAmount(
                            useType,
                            showType,
                            faceValue,
                            getCloseCalculatePrice(),
                            getQtyInputContentValue(),
                        )
                        shortCont = FuturesUtil.getQtyAmount(
                            useType,
                            showType,
                            faceValue,
                            getCloseCalculatePrice(),
                            getQtyInputContentValue(),
                        )
                    }
                    else -> {}
                }
            }
            NumInputType.Percent -> {
                // The percent comes from the slider or the percent block, whichever mode is shown.
                val percent = if (currentPercentModeIsSlide()) {
                    percentSlide?.progress ?: 0
                } else {
                    percentBlock?.getCurrentPercent()?.toInt() ?: 0
                }
                when (tradeType) {
                    OperationType.Open -> {
                        // Max per side in contracts times percent / 100, each normalized by
                        // dealQtyValue3; a max of 1200 contracts at 25% gives 300 contracts.
                        val maxLongCont = FuturesUtil.dealQtyValue3(
                            maxOpenLongContValue, NumType.Cont, currentFuturesData?.coin
                        )
                        val maxShortCont = FuturesUtil.dealQtyValue3(
                            maxOpenShortContValue, NumType.Cont, currentFuturesData?.coin
                        )
                        val longContQty = FuturesUtil.dealQtyValue3(
                            maxLongCont * percent.toDouble() / 100, NumType.Cont, currentFuturesData?.coin
                        )
                        val shortContQty = FuturesUtil.dealQtyValue3(
                            maxShortCont * percent.toDouble() / 100, NumType.Cont, currentFuturesData?.coin
                        )
                        // In percent mode showType equals numtype, so in cost mode the share is
                        // shown as the margin it would cost on each side.
                        if (numtype == NumType.QuoteByCost) {
                            if (showType == NumType.QuoteByCost) {
                                currentFuturesData?.let { data ->
                                    data.coin?.let { instrument ->
                                        longMarginLeverage?.let {
                                            longCont = FuturesUtil.calCost(
                                                getCurrentPriceNew(OpenType.Long),
                                                longContQty,
                                                it.leverage,
                                                it.mmr,
                                                instrument,
                                                OpenType.Long,
                                            )
                                        }
                                        shortMarginLeverage?.let {
                                            shortCont = FuturesUtil.calCost(
                                                getCurrentPriceNew(OpenType.Short),
                                                shortContQty,
                                                it.leverage,
                                                it.mmr,
                                                instrument,
                                                OpenType.Short,
                                            )
                                        }
                                    }
                                }
                            }
                        } else {
                            longCont = FuturesUtil.getQtyAmount(
                                NumType.Cont,
                                showType,
                                faceValue,
                                getCurrentPriceNew(OpenType.Long),
                                longContQty,
                            )
                            shortCont = FuturesUtil.getQtyAmount(
                                NumType.Cont,
                                showType,
                                faceValue,
                                getCurrentPriceNew(OpenType.Short),
                                shortContQty,
                            )
                        }
                    }
                    OperationType.Close -> {
                        // Close shares come from the held volumes, for example 40 held long at 50%
                        // gives 20 contracts, then shown in the chosen unit.
                        var maxLongCont = FuturesUtil.dealQtyValue3(
                            currentMaxLongClose, NumType.Cont, currentFuturesData?.coin
                        )
                        var maxShortCont = FuturesUtil.dealQtyValue3(
                            currentMaxShortClose, NumType.Cont, currentFuturesData?.coin
                        )

                        maxLongCont = FuturesUtil.dealQtyValue3(
                            maxLongCont * percent.toDouble() / 100, NumType.Cont, currentFuturesData?.coin
                        )
                        maxShortCont = FuturesUtil.dealQtyValue3(
                            maxShortCont * percent.toDouble() / 100, NumType.Cont, currentFuturesData?.coin
                        )

                        // Cost mode shows close amounts in quote units.
                        val useType = if (numtype == NumType.QuoteByCost) NumType.Quote else numtype
                        longCont = FuturesUtil.getQtyAmount(
                            NumType.Cont,
                            useType,
                            faceValue,
                            getCloseCalculatePrice(),
                            maxLongCont,
                        )
                        shortCont = FuturesUtil.getQtyAmount(
                            NumType.Cont,
                            useType,
                            faceValue,
                            getCloseCalculatePrice(),
                            maxShortCont,
                        )
                    }
                    else -> {}
                }
            }
        }

        var showLongCont = FuturesUtil.dealQtyValue(longCont, showType, currentFuturesData?.coin)
        var showShortCont = FuturesUtil.dealQtyValue(shortCont, showType, currentFuturesData?.coin)

        // The colored spans are found by searching the result: the first occurrence of the long
        // text, the slash, and the slash followed by the short text. Searching for the slash plus
        // the short text keeps equal long and short strings, such as 0/0, both colored.
        val result = StringUtil.instance.plus("=", showLongCont, "/", showShortCont, " ", lab)
        val contentStringInputList = ArrayList<Triple<Int, Int, Int>>()
        val firstIndex = result.indexOf(showLongCont)
        var secondIndex = result.indexOf("/")
        var plusIndex = result.indexOf("/${showShortCont}")
        contentStringInputList.add(
            Triple(
                firstIndex,
                firstIndex + showLongCont.length,
                longPrimaryColor
            )
        )
        contentStringInputList.add(Triple(secondIndex, secondIndex + 1, defaultTextColor))
        contentStringInputList.add(
            Triple(plusIndex + 1, plusIndex + 1 + showShortCont.length, shortPrimaryColor)
        )
        requireActivity().runOnUiThread {
            BlueTextUtil.instance.setTextViewColors2(tvQtyValue, contentStringInputList, result)
        }
    }

    private fun updateQtyValueUnit() {
        updateQtyContent()
    }

    /******************************ui******************************/

    private fun updateNumberInputTypeUI() {
        // Only one of the typed field and the percent display is visible at a time; the unit hint
        // is refreshed to match.
        updateQtyContent()
        llQtyPercentParent?.visibility = View.GONE
        etQtyInput?.visibility = View.GONE
        when (numInputType) {
            NumInputType.Input -> {
                etQtyInput?.visibility = View.VISIBLE
            }
            NumInputType.Percent -> {
                llQtyPercentParent?.visibility = View.VISIBLE
            }
        }
        updateQtyUnitUI()
    }


    /**
     * Label for the conditional trigger price type.
     */
    private fun updateTriggerPriceTypeUI() {
        tvTriggerPriceChange?.text = getString(triggerPriceType.showSimplenessTextRes)
    }

    private fun updateOpenType() {
        // Hides every price and time row, then shows the ones the order type needs and resets its
        // defaults. Limit shows time in force reset to GTC; Conditional shows the trigger and
        // validity rows with trigger type, price type and validity reset; PostOnly and Market show
        // no time row.
        tvEntrustPriceType?.text = getString(openType.showRes)
        llPriceLimit?.visibility = View.GONE
        tvPriceMarket?.visibility = View.GONE
        llPriceConditionalLimit?.visibility = View.GONE
        llPriceConditionalMarket?.visibility = View.GONE
        llTriggerPrice?.visibility = View.GONE

        ViewUtil.setViewVisibility(
            View.GONE,
            tvValidTimeFlag,
            tvValidTime,
            ivValidTime,
            vValidTimeClick,
        )
        ViewUtil.setViewVisibility(
            View.GONE,
            tvTimeInForceFlag,
            tvTimeInForce,
            ibTimeInForce,
            vTimeInForceClick,
        )

        when (openType) {
            OrderType.Limit -> {
                llPriceLimit?.visibility = View.VISIBLE
                ViewUtil.setViewVisibility(
                    View.VISIBLE,
                    tvTimeInForceFlag,
                    tvTimeInForce,
                    ibTimeInForce,
                    vTimeInForceClick,
                )
                priceType = PriceType.Limit
                limitTimeType = LimitTimeType.GTC
                changeLimitTimeInForceDialog?.changeCurrentSelect(limitTimeType)
                updateLimitTimeInForceUI()
            }

            OrderType.PostOnly -> {
                llPriceLimit?.visibility = View.VISIBLE
                priceType = PriceType.Limit
            }

            OrderType.Market -> {
                tvPriceMarket?.visibility = View.VISIBLE
                priceType = PriceType.Market
            }

            OrderType.Conditional -> {
                priceType = PriceType.Limit
                llTriggerPrice?.visibility = View.VISIBLE
                ViewUtil.setViewVisibility(
                    View.VISIBLE,
                    tvValidTimeFlag,
                    tvValidTime,
                    ivValidTime,
                    vValidTimeClick,
                )
                triggerPriceType = TriggerPriceType.NewPrice
                updatePriceTypeUI()
                updateTriggerPriceTypeUI()
                conditionalTimeType = ConditionalTimeType.Long
                changeConditionValidTimeDialog?.changeCurrentSelect(conditionalTimeType)
                updateConditionalValidTimeUI()
                spPriceChange?.changeSelect(priceType)
                spTriggerPriceChange?.changeSelect(triggerPriceType)
            }

        }
    }

    /**
     * Conditional orders show either the limit order price row or the market label; other order
     * types show neither.
     */
    private fun updatePriceTypeUI() {
        llPriceConditionalLimit?.visibility = View.GONE
        llPriceConditionalMarket?.visibility = View.GONE
        if (openType == OrderType.Conditional) {
            if (priceType == PriceType.Limit) {
                llPriceConditionalLimit?.visibility = View.VISIBLE
            } else {
                llPriceConditionalMarket?.visibility = View.VISIBLE
            }
        }
    }

    override fun onTitleClick() {
        // A new coin picker each time. Choosing the current coin reloads without the change flag,
        // any other coin reloads as a change.
        selectFuturesCoinDialog?.dismiss()
        val sheetDialog = FuturesSelectCoinDialog()
        sheetDialog.setSelectCoinListener(object : SelectCoinBottomSheetDialog.OnBaseCoinSelectListener<FuturesDataWrapper> {
            override fun onItemCoinClick(data: FuturesDataWrapper) {
                reloadPage(currentFuturesData?.coin?.symbol != data.coin.symbol)
            }

            override fun onItemFavoriteChange(t: FuturesDataWrapper) {
                needChangeFavorite(t)
            }

            override fun currentPageIsLight(): Boolean {
                return App.getApp().isLight
            }
        })
        sheetDialog.show(requireActivity().supportFragmentManager, "FuturesTradeTag")
        selectFuturesCoinDialog = sheetDialog
    }


    override fun onTitleKChartClick() {
        // Opens the full chart for the current symbol; nothing happens without a contract.
        val wrapper = currentFuturesData ?: return
        NewFuturesKChartActivity.open(this, wrapper.coin.symbol)
    }
    override fun onTitleMoreClick() {
        // The menu is built once; after each item's action the dialog closes.
        if (moreDialog == null) {
            moreDialog = FuturesMoreBottomDialog(requireContext(), object : BaseMoreBottomDialog.BaseMoreListener<FutureMore> {
                override fun onItemClick(data: FutureMore) {
                    when (data) {
                        FutureMore.Favorite -> {
                            val tmpCurrentData = currentFuturesData
                            if(tmpCurrentData == null){
                                showFailToastMsg(R.string.error)
                            }else {
                                needChangeFavorite(tmpCurrentData)
                            }
                        }
                        FutureMore.Coupon -> {
                            // Coupons open through an event that another part of the app handles.
                            EventBus.getDefault().post(BicMessage(MessageType.OPEN_PAGE, "coupon"))
                        }
                        FutureMore.Preferences -> {
                            toPreferencePage(FuturesTradeSettingsActivity::class.java)
                        }
                        FutureMore.Transfer -> {
                            toTransferPage()
                        }

                        FutureMore.Calculator -> {
                            val fSymbol = currentFuturesData?.coin?.symbol ?: ""
                            if (!TextUtils.isEmpty(fSymbol)) {
                                val shortLever = shortMarginLeverage
                                val marginMode: MarginMode
                                val leverage: Int
                                // Without a simple-mode leverage setting, the calculator opens with isolated margin at 20x
                                if(currentLeverageMode() == LeverageMode.Simple && shortLever != null) {
                                    marginMode =  shortLever.marginMode
                                    leverage = shortLever.leverage
                                }else{
                                    marginMode = MarginMode.Isolated
                                    leverage = 20
                                }
                                FuturesCalculatorActivity.open(this@NewFuturesFragment, fSymbol,  marginMode, leverage, numtype, REQUEST_CODE_CALCULATOR)
                            } else {
                                showFailToastMsg(getString(R.string.error))
                            }
                        }
                        FutureMore.Alert -> {
                            val tmpCurrentData = currentFuturesData
                            if(tmpCurrentData == null){
                                showFailToastMsg(getString(R.string.error))
                            }else {
                                futuresListener?.onAlertAdd(tmpCurrentData)
                            }
                        }
                        FutureMore.Info -> {
                            val id = currentFuturesData?.coin?.symbol
                            // Info and Funding open the information web page with the symbol and a
                            // type parameter; nothing happens without a symbol.
                            if (!id.isNullOrEmpty()) {
                                WebActivity.startOpen(requireContext(), Constants.NEW_FUTURES_WEB_INFORMATION + "?symbol=$id&type=detail")
                            }
                        }
                        FutureMore.Funding -> {
                            val id = currentFuturesData?.coin?.symbol
                            if (!id.isNullOrEmpty()) {
                                WebActivity.startOpen(requireContext(), Constants.NEW_FUTURES_WEB_INFORMATION + "?symbol=$id&type=funding_rate")
                            }
                        }
                        FutureMore.Tutorial -> {
                            if (tutorialDialog == null) {
                                tutorialDialog = TutorialFuturesTradingDialog(requireContext())
                            }
                            tutorialDialog?.show()
                        }
                        FutureMore.Recorder -> {
                            toRecordPage()
                        }
                        else -> {}
                    }
                    dismissDialog(moreDialog)
                }

                override fun currentFavorite(): Boolean {
                    // False when no contract is loaded.
                    return currentFuturesData?.currentIsFavorite() ?: return false
                }
            }
            )
        }
        moreDialog?.show()
    }

    override fun getHeaderLayout(): View? {
        val headerLayout = super.getHeaderLayout()
        ivActivityEntrance = headerLayout?.findViewById(R.id.iv_title_activity)
        // Subtitle under the coin name in the header.
        changeTitleSubNameStr(getString(R.string.key_home_search_perpetual))
        return headerLayout
    }

    override fun allMoreFunUsedKey(): List<String> {
        return mutableListOf("futures_more_calculator_is_used", "futures_more_alert_is_used")
    }

    override fun getCloseAnnouncementIdKey(): String {
        return "future_announcement_id"
    }

    private fun showTriggerPriceTypeChangeSpinner() {
        // Built once and preselected with the current trigger type; a selection only changes the
        // label and the type sent by getTriggerPriceConfig.
        if (spTriggerPriceChange == null) {
            spTriggerPriceChange = FuturesChangeConditionalTriggerPriceTypeDialog(requireContext(),
                object : BaseCustomSelectBottomDialog.SelectListener<TriggerPriceType> {
                    override fun onSelected(data: TriggerPriceType) {
                        triggerPriceType = data
                        updateTriggerPriceTypeUI()
                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }
                })
            spTriggerPriceChange?.changeSelect(triggerPriceType)
        }
        spTriggerPriceChange?.show()
    }

    private fun showPriceTypeChangeSpinner() {
        // The price type changes the calculation price of conditional orders, so both max open
        // values, cost and max close are redone.
        if (spPriceChange == null) {
            spPriceChange = FuturesChangeConditionPriceTypeDialog(requireContext(), object : BaseCustomSelectBottomDialog.SelectListener<PriceType> {
                override fun onSelected(data: PriceType) {
                    priceType = data
                    updatePriceTypeUI()
                    calculateShortMaxOpen()
                    calculateLongMaxOpen()
                    calculateCostAndActual()
                    updateMaxCloseUI()
                }

                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }
            })
            spPriceChange?.changeSelect(priceType)
        }
        spPriceChange?.show()
    }

    private fun cleanPercent() {
        // Skipped when detached, since it needs the activity to post to the UI thread.
        if (!isAdded) {
            return
        }
        requireActivity().runOnUiThread {
            percentBlock?.cleanPercent()
            percentSlide?.setProgress(0f)
        }
    }

    private fun showEntrustPriceSpinner() {
        // Changing order type saves whether it is Market, clears quantity, percent and all price
        // fields, redraws the form and recalculates. It then prefills the limit price with the
        // last price, which setLimitPriceInputContent only writes for Limit and PostOnly.
        if (spEntrustPriceType == null) {
            spEntrustPriceType = FuturesPriceTypeDialog(mActivity, object : BaseCustomSelectBottomDialog.SelectListener<OrderType> {
                override fun onSelected(data: OrderType) {
                    openType = data
                    Hawk.put("futures_trade_type_market", openType == OrderType.Market)
                    reloadDepthHeight()
                    cleanPercent()
                    cleanQty()
                    etPriceLimit?.setText("")
                    etPriceConditionalLimit?.setText("")
                    etTriggerPrice?.setText("")
                    updateOpenType()

                    calculateLongMaxOpen()
                    calculateShortMaxOpen()
                    calculateCostAndActual()
                    updateMaxCloseUI()
                    currentFuturesData?.let {
                        setLimitPriceInputContent(it.ticker.curPrice, it.coin.priceScale())
                    }
                }

                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }
            }).apply {
                // The picker offers exactly these four order types, with the current one
                // preselected.
                addAllList(mutableListOf(OrderType.Limit, OrderType.Market, OrderType.Conditional, OrderType.PostOnly))
                changePreviewSelect(openType)
                changeCurrentSelect(openType)
            }
        }
        spEntrustPriceType?.show()
    }

    private fun showAvailableDialog() {
        // Needs a login; the dialog shows available balance, bonus and currency from
        // getAvailableAndBonus.
        if (!isLogin()) {
            goLoginActivity()
            return
        }
        if (futuresAvailableBalanceDialog == null) {
            futuresAvailableBalanceDialog = FuturesAvailableBalanceDialog(requireContext())
        }
        futuresAvailableBalanceDialog?.show()
        getAvailableAndBonus().let { (availableBalance, availableBonus, lastUpdateTime) ->
            futuresAvailableBalanceDialog?.updateBalance(availableBalance, availableBonus, lastUpdateTime)
        }
    }

    private fun updateDepthListUI(depthData: DepthData) {
        // The lists below back the depth adapters, so they are only changed on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.runOnUIThread { updateDepthListUI(depthData) }
            return
        }
        // List sizes before clearing are kept to tell whether a side shrank. A shrink leads to a
        // full adapter refresh rather than a section refresh.
        val maxAsksSize = asksDepth.count()
        asksDepth.clear()
        // Each bar ratio is the level's size over the largest size among the rows on screen,
        // counted by getDepthItemCount; sizes 2, 5 and 10 give 0.2, 0.5 and 1.0.
        val sellListMax = depthData.asks.take(getDepthItemCount(true)).map { it[1] }.maxOrNull() ?: 0.0
        originTop20SellDepth.clear()
        originTop20SellTotalNum = 0.0
        depthData.asks.forEachIndexed { index, list ->
            if (list.size == 3) {
                val itemDepthData = ItemDepthData(list[0], list[1], list[2], if (sellListMax > 0) list[1].div(sellListMax) else 0.0)
                asksDepth.add(itemDepthData)
                // The first 20 entries by index feed the totals and the dialog copies; copySelf
                // keeps the on-screen item separate from the ratio change below.
                if (index <= 19) {
                    originTop20SellTotalNum += itemDepthData.getDepthNumber()
                    originTop20SellDepth.add(itemDepthData.copySelf())
                }
            }
        }
        // 根据top20 sell 产生的depth 去计算大小条
        val top20SellMax = originTop20SellDepth.map { it.getDepthNumber() }.maxOrNull() ?: 0.0
        // The top-20 copies are rescaled against the top-20 maximum, independent of how many rows
        // the screen shows.
        originTop20SellDepth.forEach {
            it.setRatio(if (top20SellMax > 0) it.getDepthNumber().div(top20SellMax) else 0.0)
        }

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
                    originTop20BuyTotalNum += itemDepthData.getDepthNumber()
                    originTop20BuyDepth.add(itemDepthData.copySelf())
                }
            }
        }
        // 根据top20 buy 产生的depth 去计算大小条
        val top20BuyMax = originTop20BuyDepth.map { it.getDepthNumber() }.maxOrNull() ?: 0.0
        originTop20BuyDepth.forEach {
            it.setRatio(if (top20BuyMax > 0) it.getDepthNumber().div(top20BuyMax) else 0.0)
        }
        val offsetBidsSize = maxBidsSize - bidsDepth.count()

        //深度百分比
        val priceRatioTxt = getDepthRatio(originTop20BuyTotalNum, originTop20SellTotalNum)
        ThreadUtils.runOnUIThread {
            tvBuyOrderBookPercent?.text = priceRatioTxt.first
            tvSellOrderBookPercent?.text = priceRatioTxt.second
            pOrderBookProgress?.setValues(originTop20BuyTotalNum.toFloat(), originTop20SellTotalNum.toFloat())
        }

        //刷新完整深度列表
        orderBookDialog?.resetDepthList(originTop20BuyTotalNum, originTop20SellTotalNum,
            priceRatioTxt.first, priceRatioTxt.second, originTop20BuyDepth, originTop20SellDepth)

        // While hidden, the refresh is deferred until setUserVisibleHint sees the page again.
        if (isOnFront()) {
            refreshDepthOnce(offsetAsksSize <= 0 && offsetBidsSize <= 0)
        } else {
            needRefreshDepth = true
        }
    }

    override fun onDepthList(depthData: DepthData) {
        // The snapshot fills the book first; the stream at the current step is subscribed only
        // afterwards, and only when a symbol and step exist.
        updateDepthListUI(depthData)

        //重新订阅新档
        if (currentFuturesData == null || TextUtils.isEmpty(currentFuturesData?.coin?.symbol) || TextUtils.isEmpty(
                currentGear
            )
        ) return
        FuturesWebSocketManager.futuresWebSocketInstance?.subscribeDepthStep(currentFuturesData?.coin?.symbol ?: "", currentGear)
    }

    override fun onMarginLeverage(longData: MarginLeverageData, shortData: MarginLeverageData) {
        // Each side's max open is computed right after its own data is set, since the calculation
        // reads that field.
        longMarginLeverage = longData
        calculateLongMaxOpen()
        shortMarginLeverage = shortData
        calculateShortMaxOpen()
        updateMarginLeverageUI()
    }

    override fun onPositionMarginLeverage(positionData: PositionShowData, itemMarginLeverage: MarginLeverageData) {
        positionFragment?.marginLeverageRequestCallback(positionData, itemMarginLeverage)
    }

    private fun isSimpleMarginMode(longData: MarginLeverageData, shortData: MarginLeverageData): Boolean {
        // Simple mode means both sides share leverage and margin mode: long 10x cross and short
        // 10x cross are simple, 10x against 20x is advanced.
        return shortData.leverage == longData.leverage && shortData.marginMode == longData.marginMode
    }

    override fun onPositionLvgChange(positionData: PositionsData, longData: MarginLeverageData, shortData: MarginLeverageData) {
        // Opens the simple dialog when both sides match, otherwise the per-side dialog for the
        // position's side; symbols not in allFuturesList do nothing.
        val futuresInfo = findFuturesById(positionData.symbol)
        if (futuresInfo != null) {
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

    private fun currentLeverageMode(): LeverageMode {
        // No data on either side counts as Simple, so the isolated 20X default shows; data on only
        // one side is Advance; both present is Simple only when they match.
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
        // Runs only while attached. In Simple mode with data the short side's values are shown,
        // since both sides match; in Advance mode a side without data shows the isolated 20X text.
        if (isAdded) requireActivity().runOnUiThread {
            llMarginLeverageAdvance?.visibility = View.GONE
            llMarginLeverageSimple?.visibility = View.GONE
            when (currentLeverageMode()) {
                LeverageMode.Simple -> {
                    llMarginLeverageSimple?.visibility = View.VISIBLE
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
        // Isolated margin at 20x, used for display and for the advanced TP/SL dialog when no
        // leverage data exists.
        return Pair(MarginMode.Isolated, 20)
    }

    fun updateLimitTimeInForceUI() {
        // Shows the selected time in force next to the limit price.
        tvTimeInForce?.text = limitTimeType.showStr
    }

    fun updateConditionalValidTimeUI() {
        tvValidTime?.text = getString(conditionalTimeType.showTime)
    }

    override fun onChangeMarginModeAndLeverageSuccess() {
        // A successful change closes both leverage dialogs and requests fresh data, which reaches
        // the form through onMarginLeverage.
        marginModeAndChangeLeverageDialog?.dismiss()
        marginModeSimpleDialog?.dismiss()
        needGetRiskLimit()
    }

    override fun onOrderSuccess() {
        // Clears the advanced TP/SL choice so the next order starts from the plain fields, and
        // closes any close-position dialogs.
        showSuccessToastMsg(getString(R.string.key_common_success))
        tpSlPriceConfig = null
        updateTpSlInputUI()
        positionFragment?.dismissClosePositionDialog()
        positionFragment?.dismissFlashClosePositionDialog()
    }

    override fun futuresTickers(tickList: List<FuturesTickerData>) {
        allTickers.clear()
        allTickers.addAll(tickList)
    }

    override fun futuresProducts(futuresList: List<NewFuturesData>) {
        allProducts.clear()
        allProducts.addAll(futuresList)
    }

    fun findFuturesById(symbol: String): FuturesDataWrapper? {
        // Lookup in the map built by queryInitCoin; null before the first reload or for unknown
        // symbols.
        return this.allFuturesList[symbol]
    }

    override fun onPageRefresh() {
        // Reloads without the change flag, then refreshes assets and both lists.
        reloadPage(false)
        needGetAssets()
        positionFragment?.needRequestPositionList()
        openOrderFragment?.needRequestOpenOrdersList()
    }

    private fun queryInitCoin(): FuturesDataWrapper? {
        // Refills allFuturesList from the database, then picks the saved symbol, or the
        // recommended one when nothing is saved or the saved contract is missing or flagged ihd.
        // An empty database gives null, which makes reloadPage retry.
        val defaultSymbol = Hawk.get<String>("futures_new_local")
        allFuturesList.clear()
        FuturesCoinManager.getInstance().queryFuturesList("", null).forEach {
            allFuturesList[it.coin.symbol] = it
        }
        if (allFuturesList.isNotEmpty()) {
            return if (TextUtils.isEmpty(defaultSymbol)) {
                recommendCoin()
            } else {
                val wrapper = allFuturesList[defaultSymbol]
                //查询的合约是下架合约
                if (wrapper == null || wrapper.coin.ihd) recommendCoin() else wrapper
            }
        } else {
            return null
        }
    }

    private fun recommendCoin(): FuturesDataWrapper? {
        //如果Map中有BTC_USDT则优先推荐BTC合约，如果没有则取第一个合约。
        return allFuturesList["BTC_USDT"] ?: allFuturesList.entries.firstOrNull()?.value
    }

    internal fun reloadPage(onChange: Boolean) {
        // Runs on the single query thread, so overlapping calls run one after another. With a
        // contract it stops the old symbol's streams, saves the new symbol and refreshes every
        // part of the page; onChange goes to the base class through changeCoin.
        queryExecutors.execute {
            if (!isAdded) return@execute // the screen has closed: no reload, no retry
            val coin = queryInitCoin()
            if (coin == null) {
                // The flag lets only one retry loop be queued at a time. It is set here and
                // cleared just before the retried reload is submitted, so that reload, finding no
                // coin again, can queue the next retry.
                if (!ensureCoinExecuting) {
                    ensureCoinExecuting = true
                    ensureCoinExecutors.execute {
                        if (allFuturesList.isEmpty()) {
                            mvpPresenter.requestAllFuturesList()
                            mvpPresenter.requestFuturesTicker()
                        }
                        Thread.sleep(5000)
                        ensureCoinExecuting = false
                        reloadPage(onChange)
                    }
                }
                return@execute
            }

            // Reset so the first price of the new coin shows no arrow.
            lastCurrentPrice = -1.0
            Hawk.put("futures_new_local", coin.coin.symbol)

            currentFuturesData?.let { old ->
                val symbol = old.ticker?.symbol
                if (!symbol.isNullOrEmpty()) {
                    FuturesWebSocketManager.getFuturesWebSocketInstance()?.unSubscribeFundingRate(symbol)
                    FuturesWebSocketManager.getFuturesWebSocketInstance()?.unSubscribeFairPrice(symbol)
                    FuturesWebSocketManager.getFuturesWebSocketInstance()?.unSubscribeDepthStep(symbol)

                    // Only a different symbol empties the book, so a reload of the same coin keeps
                    // its depth on screen.
                    if (coin.ticker.symbol != symbol) {
                        updateDepthListUI(DepthData(mutableListOf(), mutableListOf()))
                    }
                }
            }

            currentFuturesData = coin
            ensureCoinExecutors.shutdown()
            //打开页面时查询本地币对刷新row数据
            currentFuturesData?.let { cd ->
                requireActivity().runOnUiThread {
                    //深度图档位数
                    selectOrderGear?.addAllList(cd.coin.depthStepList())
                    // A saved step is used only if the contract still lists it; otherwise the
                    // first listed step. Contracts without steps keep the old step.
                    if (cd.coin.depthStepList().isNotEmpty()) {
                        var defaultStep = Hawk.get<String>("FUTURES_CONTRACT_DEPTH_STEP_${cd.coin.symbol}", "")
                        if (!stepValidate(defaultStep, cd.coin.depthStepList())) {
                            //没有选过档位，或者档位数据无效，置为默认显示
                            defaultStep = cd.coin.depthStepList()[0]
                        }
                        selectOrderGear?.changeSelect(defaultStep)
                        changeGearLever(defaultStep)
                    }
                    //当前币对名称
                    changeTitleNameStr(cd.coin.showSymbol)
                    //资金费率
                    updateFundingRateUI(cd.ticker.fundingRate)
                    //更新实时价格展示
                    updateCurrentPriceUI()
                    //更新标记价格展示
                    updateMarkPriceUI()
                    //更限价新价输入框
                    setLimitPriceInputContent(cd.ticker.curPrice, cd.coin.priceScale())
                    //更新条件委托的触发价格输入框
                    setConditionalTriggerPriceInput(cd.ticker.curPrice, cd.coin.priceScale())
                    etPriceConditionalLimit?.setText("")
                }

                bidAdapter?.setPrecision(cd.coin.priceScale())
                askAdapter?.setPrecision(cd.coin.priceScale())
                //查询币对的风险限额数据
                needGetRiskLimit()
                //订阅合约的公允价
                needSubscribeFairPriceSocket()
                //查询最新的资金费率
                mvpPresenter?.requestFuturesFundingRate(cd.coin.symbol)

                updateNumberType()
                // Tells the base class about the loaded coin; onChange marks a real switch.
                changeCoin(onChange, cd)
                //更新市价图表
                changeKLinePrecision(cd.coin.priceScale(), getCurrQtyType().getPrecision3(cd.coin), 3)

                requireActivity().runOnUiThread {
                    changeQtyTypeOpenDialog?.setCurrentCoin(cd)
                    changeQtyTypeCloseDialog?.setCurrentCoin(cd)

                    tvCostOpenLongUnit?.text = cd.coin.quote()
                    tvCostOpenShortUnit?.text = cd.coin.quote()
                    tvMaxCloseLongUnit?.text = cd.coin.quote()
                    tvMaxCloseShortUnit?.text = cd.coin.quote()

                    val limitPriceHint = StringUtil.getInstance().plus(getString(com.dravera.klinelib.R.string.key_common_price), " ", StringUtil.getInstance().addParenthesis(cd.coin.quote()))
                    etPriceLimit?.setHint(limitPriceHint)

                    //更新条件单委托价格的类型大小
                    updateConditionalPriceTypeUI()
                }
                //更新最大开仓
                calculateLongMaxOpen()
                // Max open and max close use the new contract's prices and positions.
                calculateShortMaxOpen()
                //更新最大可平
                updateMaxCloseUI()

                updateBottomList()

                //更新止盈止损数据
                tpSlPriceConfig = null
                // Price fields take the new contract's price scale as input precision.
                updateTpSlInputUI()
                etTakeProfit?.setInputPrecision(cd.coin.priceScale())
                etStopLoss?.setInputPrecision(cd.coin.priceScale())
                etPriceLimit?.setInputPrecision(cd.coin.priceScale())
                etPriceConditionalLimit?.setInputPrecision(cd.coin.priceScale())
                etTriggerPrice?.setInputPrecision(cd.coin.priceScale())

                //币池切换币对刷新UI
                requireActivity().runOnUiThread {
                    // The unit is applied again on the UI thread, because its labels and precision
                    // depend on the new contract.
                    needChangeNumType(NumType.getLocalDefaultType())
                }
            }
        }
    }

    //查询标记价格
    private fun updateMarkPriceUI() {
        // Reads currentFuturesData on the UI thread, so it shows whatever contract is current when
        // it runs. It also updates the order book dialog and refreshes an open mark price tip.
        ThreadUtils.runOnUIThread {
            val currentFuturesData = currentFuturesData ?: return@runOnUIThread
            val markPriceStr = getMarketPriceStr(currentFuturesData)
            tvMarkPrice?.text = markPriceStr
            //设置给深度图dialog
            orderBookDialog?.setCurrentMarkPriceStr(markPriceStr)
            //标记价格弹框提示
            if (futuresMarketTipDialog != null && futuresMarketTipDialog!!.isShowing) {
                futuresMarketTipDialog!!.setDialogContent(getString(com.dravera.ex.R.string.key_futures_order_book_market_price_tip, markPriceStr))
            }
        }
    }

    //获得标记价格字符串
    private fun getMarketPriceStr(coin: FuturesDataWrapper): String {
        // Fair price at the contract's price scale.
        return StringUtil.getInstance().formatDecimalToString(coin.ticker.fairPrice, coin.coin.priceScale(), true)
    }

    //获取最新价格字符串
    private fun getCurrentCoinPriceInfo(coin: FuturesDataWrapper): Pair<String, PriceChangeType> {
        // Compares with lastCurrentPrice: 101 after 100 is Rise, 99 after 100 is Fall, an equal
        // price or the first tick is NONE.
        val currentPrice = coin.ticker.curPrice
        val color: PriceChangeType
        if (lastCurrentPrice == -1.0) {
            color = PriceChangeType.NONE
        } else {
            val b = currentPrice - lastCurrentPrice
            color = when {
                b > 0 -> PriceChangeType.Rise
                b < 0 -> PriceChangeType.Fall
                else -> PriceChangeType.NONE
            }
        }
        val priceStr = StringUtil.getInstance().formatDecimalToString(coin.ticker.curPrice, coin.coin.priceScale(), true)
        return Pair(priceStr, color)
    }

    //最新价格
    private fun updateCurrentPriceUI() {
        // lastCurrentPrice changes only here, after drawing, so each tick is compared with the
        // price last shown.
        ThreadUtils.runOnUIThread {
            val currentFuturesData = currentFuturesData ?: return@runOnUIThread
            if (isAdded && context != null) {
                val priceInfo = getCurrentCoinPriceInfo(currentFuturesData)
                //当前价格
                tvCurrentPrice?.text = priceInfo.first
                //是否是什么级别涨跌
                if (priceInfo.second.arrow != null) {
                    ivCurrentPriceRiseDown?.visibility = View.VISIBLE
                    ivCurrentPriceRiseDown?.setImageResource(priceInfo.second.arrow!!)
                } else {
                    ivCurrentPriceRiseDown?.visibility = View.GONE
                }
                //选择什么样的颜色
                val color = priceInfo.second.getShowColor(requireContext(), App.getApp().isLight)
                tvCurrentPrice?.setTextColor(color)
                //并将数据传给BottomDialog
                orderBookDialog?.setCurrentPriceStr(priceInfo.first, color)
                lastCurrentPrice = currentFuturesData.ticker.curPrice

                changeTitlePercent(currentFuturesData)
            }
        }
    }

    private fun stepValidate(defaultStep: String?, depthStepList: List<String>): Boolean {
        // False for an empty or unlisted step.
        if (TextUtils.isEmpty(defaultStep)) return false
        depthStepList.forEach {
            if (defaultStep == it) return true
        }
        return false
    }

    /**
     * 刷新持仓和委托列表
     */
    private fun updateBottomList() {
        // Recounts open orders after the lists refilter, so the tab title matches the hide flag.
        openOrderFragment?.checkData()
        positionFragment?.updateListUI()
        openOrderFragment?.calculateOpenOrdersSize()
    }

    private fun updateActivityEntranceUI() {
        // Shows the new-badge art until the entrance has been tapped once.
        val activityUse = Hawk.get("futures_activity_is_used", false)
        val light =  App.getApp().isLight
        ivActivityEntrance?.setImageResource(
            when {
                activityUse -> if (light) com.dravera.ex.R.mipmap.icon_activity_entrance_light else com.dravera.ex.R.mipmap.icon_activity_entrance_dark
                else -> if (light) com.dravera.ex.R.mipmap.icon_activity_entrance_new_light else com.dravera.ex.R.mipmap.icon_activity_entrance_new_dark
            }
        )
    }


    // endregion

    // region Style

    override fun reLoadTheme() {
        // Applies light or dark styling to every view, dialog and child tab, then redraws the
        // current price, whose color depends on the theme.
        super.reLoadTheme()
        val isLight = App.getApp().isLight
        // 通用
        normalBicDialog?.reloadTheme(requireContext(), isLight)
        futuresMarketTipDialog?.reloadTheme(requireContext(), isLight)
        fundingRateBicDialog?.reloadTheme(requireContext(), isLight)
        updateActivityEntranceUI()

        val bgImageRes = if (isLight) R.mipmap.icon_arrow_down_light else R.mipmap.icon_arrow_down_dark
        ibTimeInForce?.setImageResource(bgImageRes)
        ivTriggerPriceChange?.setImageResource(bgImageRes)

        ivEntrustPriceType?.setImageResource(bgImageRes)
        ivQtyType?.setImageResource(bgImageRes)
        ivOrderGear?.setImageResource(bgImageRes)
        ivPriceConditionalMarketChangeType?.setImageResource(bgImageRes)
        ivValidTime?.setImageResource(bgImageRes)
        ivPriceConditionalLimitChangeType?.setImageResource(bgImageRes)

        val lightColor = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )

        ivGoRecord?.setImageResource(if (isLight) R.mipmap.icon_record_trade_light else R.mipmap.icon_record_trade_dark)

        // 切换委托 弹窗
        selectOpenOrdersType?.reloadTheme(isLight)
        selectOrderGear?.reloadTheme(isLight)

        // 止盈止损 弹窗
        tpSlDialog?.reloadTheme(isLight)
        ivTpSlAdvancedFlag?.setImageResource(if (isLight) R.mipmap.icon_arrow_right_07_light else R.mipmap.icon_arrow_right_07_dark)

        // 可用背景
        val tvAvailableBg = if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark

        val colorBlock = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_input_dis_able_text_color_light else R.color.bic_input_dis_able_text_color_dark
        )

        ShapeUtil.getInstance().setFillViewRadio(requireContext(), tvCancelAll, tvAvailableBg, radio)

        // 当前价格
        updatePriceLimitBgUI()
        updateQtyBgUI()
        updateTriggerPriceConditionalBgUI()
        updateOrderPriceConditionalBgUI()

        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), rlEntrustType, tvAvailableBg, radio)
        // 左侧下方买多
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), llLongMarginLeverage, tvAvailableBg, radio)
        // 底部 简单交易全仓杠杆
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), tvMarginModeSimple, tvAvailableBg, radio)
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), tvLeverageSimple, tvAvailableBg, radio)
        // 右侧下方卖空
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), llShortMarginLeverage, tvAvailableBg, radio)
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), llOrderGear, tvAvailableBg, radio)
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), ivDepthType, tvAvailableBg, radio)

        // 市价

        val inputDrawable = if (isLight) inputDisableLight else inputDisableDark
        tvPriceMarket?.background = inputDrawable
        llPriceConditionalMarket?.background = inputDrawable

        // 输入框
        val plusImageRes = if (isLight) R.mipmap.icon_plus3_light else R.mipmap.icon_plus3_dark
        val reduceImageRes = if (isLight) R.mipmap.icon_reduce3_light else R.mipmap.icon_reduce3_dark

        ivPriceLimitReduce?.setImageResource(reduceImageRes)
        ivPriceLimitPlus?.setImageResource(plusImageRes)
        etPriceLimit?.let {
            it.reloadTheme(isLight)
        }
        // 市价字体
        TextViewUtil.getInstance().setTextColor2(colorBlock, tvPriceConditionalMarket, tvPriceMarket)

        TextViewUtil.getInstance().setTextColor2(
            lightColor,
            tvTpSlAdvancedFlag,//高级止盈止损
            tvMaxCloseLongUnit,
            tvMaxCloseShortUnit,
            tvMaxCloseLong,
            tvMaxCloseShort,
            tvCostOpenShort,
            tvCostOpenLong,
            tvMaxOpenShort,
            tvMaxOpenLong,
            tvMaxOpenShortUnit,
            tvMaxOpenLongUnit,
            tvCostOpenLongUnit,
            tvCostOpenShortUnit,
            tvCountDownTime,
            tvFundRate,
            tvValidTime,
            tvTimeInForce,
            tvTpSlStatusNew,

            // 限价 市价 更多方式
            tvPriceConditionalMarketChangeType,//市价
            tvPriceConditionalLimitChangeType,//限价
            tvTriggerPriceChange,//最新价
            tvQtyType,//指定合约量
            tvLongMarginLeverage, tvLeverageSimple,
            tvMarginModeSimple,
            tvShortMarginLeverage,
            tvEntrustPriceType,

            tvFundCountDowFlag,
            tvAvailable,
            tvAvailableFlag,
            tvQtyPercent,
            tvCancelAll,
            tvOrderGear,
        )

        updateTabOpenOrdersIcon()

        percentBlock?.reloadTheme(isLight)
        percentSlide?.setTheme(isLight)
        etPriceConditionalLimit?.reloadTheme(isLight)
        etTriggerPrice?.reloadTheme(isLight)
        etQtyInput?.reloadTheme(isLight)

        etTakeProfit?.reloadTheme(isLight)
        etStopLoss?.reloadTheme(isLight)

        spEntrustPriceType?.reloadTheme(isLight)
        spPriceChange?.reloadTheme(isLight)
        spTriggerPriceChange?.reloadTheme(isLight)

        changeConditionValidTimeDialog?.reloadTheme(isLight) // 有效时间选择的dialog
        changeQtyTypeOpenDialog?.reloadTheme(isLight)// 底部 指定合约量 开仓
        changeQtyTypeCloseDialog?.reloadTheme(isLight)// 底部 指定合约量 平仓
        changeLimitTimeInForceDialog?.reloadTheme(isLight) // - 选择 时间 dialog
        moreDialog?.reloadTheme(isLight)
        tutorialDialog?.reloadTheme(isLight)
        alertDialog?.reloadTheme(isLight)
        futuresAvailableBalanceDialog?.reloadTheme(isLight)

        bidAdapter?.changeAdapterTheme(isLight)
        askAdapter?.changeAdapterTheme(isLight)

        marginModeAndChangeLeverageDialog?.reloadTheme(isLight)
        marginModeSimpleDialog?.reloadTheme(isLight)
        changMarginModeDialog?.reloadTheme(isLight)

        pOrderBookProgress?.reloadTheme(isLight)

        orderBookDialog?.reloadTheme(isLight)

        // -- TPSL BEGIN
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), etTakeProfit, tvAvailableBg, radio)
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), etStopLoss, tvAvailableBg, radio)

        val bgColor = if (isLight) R.color.bic_btn_disable_bg_color_light else R.color.bic_btn_disable_bg_color_dark
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), tvTakeProfit, bgColor, radio)
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), tvStopLoss, bgColor, radio)

        val greyColorId = if (isLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
        val greyColor = ContextCompat.getColor(requireContext(), greyColorId)

        tvTakeProfit?.setTextColor(greyColor)
        tvStopLoss?.setTextColor(greyColor)
        // -- TPSL END

        // 可用背景
        val rlTvAvailableBg = if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
        ShapeUtil.getInstance().setFillViewRadio2(
            App.getContext(),
            rgTradeType,
            ContextCompat.getColor(requireContext(), rlTvAvailableBg),
            radio
        )

        val checkedColor = if (isLight) R.color.radio_select_bg_color_light else R.color.radio_select_bg_color_dark
        val checkBg = ShapeUtil.getInstance().getFillViewRadio(App.getContext(), checkedColor, radio)

        val colorTextLight = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        val colorTextDark = ContextCompat.getColor(App.getContext(), R.color.new_gray)

        rbTradeOpen?.let {
            BgColorUtil.setRadioButtonColor(it, colorTextLight, colorTextDark)
            BgColorUtil.setRadioButtonDrawable(it, checkBg, null)
        }

        rbTradeClose?.let {
            BgColorUtil.setRadioButtonDrawable(it, checkBg, null)
            BgColorUtil.setRadioButtonColor(it, colorTextLight, colorTextDark)
        }


        settingTpAndSlDialog?.get()?.reloadTheme(isLight)
        positionFragment?.reloadTheme()
        openOrderFragment?.reloadTheme()
        copyTradingFragment?.reloadTheme()

        tpSlDialog?.reloadTheme(isLight)
        closeOrderDialog?.reloadTheme(requireContext(), isLight)
        mvpPresenter.reloadTheme(isLight)

        updateHideOtherUI()
        // 当前价 重新赋值
        updateCurrentPriceUI()
    }


    // endregion

    fun toRecordPage() {
        // Needs a login; opens the records for the current symbol in the current unit.
        if (!isLogin()) {
            goLoginActivity()
            return
        }
        NewFuturesRecordActivity.INSTANCE.open(
            this,
            currentFuturesData?.coin?.symbol ?: "",
            numtype
        )
    }

    private fun toTransferPage() {
        // Needs a login; opens a transfer from spot to futures, and the result comes back in
        // onActivityResult with REQUEST_CODE_TRANSFER.
        if (!isLogin()) {
            goLoginActivity()
            return
        }
        TransferActivity.OPEN.startTransfer(
            this,
            "USDT",
            TransferActivity.TransferAccountType.spot,
            TransferActivity.TransferAccountType.future,
            REQUEST_CODE_TRANSFER
        )
    }

    private fun changeGearLever(data: String) {
        // Sets the step, requests the depth snapshot for it and sets adapter precision. The stream
        // subscription follows when the snapshot arrives in onDepthList.
        currentGear = data
        needSubscribeDepthSocket()
        tvOrderGear?.text = currentGear

        bidAdapter?.setGearPrecision(currentGear)
        askAdapter?.setGearPrecision(currentGear)
    }

    private fun updateTopType() {
        // Open shows open long and open short with max open, cost and TP/SL rows; close swaps the
        // colors and shows only max close. Both clear the percent and turn TP/SL off.
        if (tradeType == OperationType.Open) {
            tvOperationTop?.text = getString(R.string.key_futures_open_long)
            tvOperationBottom?.text = getString(R.string.key_futures_open_short)
            ShapeUtil.INSTANCE.getInstance().setFillViewRadio2(requireContext(), tvOperationTop, upColor, radio)
            ShapeUtil.INSTANCE.getInstance().setFillViewRadio2(requireContext(), tvOperationBottom, downColor, radio)
            ViewUtil.setViewVisibility(
                View.VISIBLE, ivTpSLStatusNew, tvTpSlStatusNew,
                tvMaxOpenLongFlag, tvMaxOpenLong, tvMaxOpenLongUnit,
                tvCostOpenLongFlag, tvCostOpenLong, tvCostOpenLongUnit,
                tvMaxOpenShortFlag, tvMaxOpenShort, tvMaxOpenShortUnit,
                tvCostOpenShortFlag, tvCostOpenShort, tvCostOpenShortUnit
            )
            ViewUtil.setViewVisibility(
                View.GONE,
                tvMaxCloseLongFlag, tvMaxCloseLong, tvMaxCloseLongUnit,
                tvMaxCloseShortFlag, tvMaxCloseShort, tvMaxCloseShortUnit
            )
        } else {
            tvOperationTop?.text = getString(R.string.key_futures_close_long)
            tvOperationBottom?.text = getString(R.string.key_futures_close_short)
            ShapeUtil.INSTANCE.getInstance().setFillViewRadio2(requireContext(), tvOperationTop, downColor, radio)
            ShapeUtil.INSTANCE.getInstance().setFillViewRadio2(requireContext(), tvOperationBottom, upColor, radio)
            ViewUtil.setViewVisibility(
                View.GONE, ivTpSLStatusNew, tvTpSlStatusNew,
                tvMaxOpenLongFlag, tvMaxOpenLong, tvMaxOpenLongUnit,
                tvCostOpenLongFlag, tvCostOpenLong, tvCostOpenLongUnit,
                tvMaxOpenShortFlag, tvMaxOpenShort, tvMaxOpenShortUnit,
                tvCostOpenShortFlag, tvCostOpenShort, tvCostOpenShortUnit
            )
            ViewUtil.setViewVisibility(
                View.VISIBLE,
                tvMaxCloseLongFlag, tvMaxCloseLong, tvMaxCloseLongUnit,
                tvMaxCloseShortFlag, tvMaxCloseShort, tvMaxCloseShortUnit
            )
        }

        cleanPercent()
        enableTPSL = false
        updateTPSLUI()
    }

    private fun refreshDepth(isAsks: Boolean, height: Int) {
        // Lets one adapter size its rows to the measured list height.
        if (isAdded) {
            requireActivity().runOnUiThread {
                (if (isAsks) askAdapter else bidAdapter)?.refreshListHeight(height, false)
            }
        }
    }

    private fun refreshDepthOnce(needSectionRefresh: Boolean) {
        // needSectionRefresh is true when neither list shrank, as updateDepthListUI computes;
        // clearing needRefreshDepth here ends a deferred refresh.
        if (isAdded) {
            requireActivity().runOnUiThread {
                needRefreshDepth = false
                bidAdapter?.notifyList(needSectionRefresh)
                askAdapter?.notifyList(needSectionRefresh)
            }
        }
    }

    private fun upDateBalanceUI() {
        // Must run while attached, since it calls requireActivity; it shows available balance and
        // currency and updates the balance dialog.
        requireActivity().runOnUiThread {
            val availableAndBonus = getAvailableAndBonus()
            tvAvailable?.text = availableAndBonus.first
            futuresAvailableBalanceDialog?.updateBalance(availableAndBonus.first, availableAndBonus.second, availableAndBonus.third)
            tvAvailableFlag?.text = availableAndBonus.third
        }
    }

    private fun getAvailableAndBonus(): Triple<String, String, String> {
        // Returns available and bonus as 4-decimal strings and the balance currency, a fixed
        // default without a balance. A negative available shows as 0.
        var available = getActualAvailable()
        if (available < 0.0) {
            available = 0.0
        }
        val enableAmount = StringUtil.getInstance()
            .preStatisc(StringUtil.getInstance().formatDecimal(available, 4), 4, true)

        val cur = userBalance?.cur ?: "USDT"
        val usedFreeBonus = getCouponAvailable()

        val bonusAmount = StringUtil.getInstance()
            .preStatisc(StringUtil.getInstance().formatDecimal(usedFreeBonus, 4), 4, true)
        return Triple(enableAmount, bonusAmount, cur)
    }

    private fun upDateFilterTypeUI() {
        // Icon for the current depth filter.
        ivDepthType?.setImageResource(depthType.typeRes)
    }

    // Total depth rows depend on the order form in use; the depth filter decides how they are split between asks and bids.
    fun getDepthItemCount(isAsks: Boolean): Int {
        // Open limit with TP/SL gives 16 rows: 8 per side in Default, or 16 asks and no bids in
        // Asks mode. Conditional adds 2 rows for the trigger row, and close never counts TP/SL.
        val itemCount = when (tradeType) {
            OperationType.Open -> when (openType) {
                OrderType.Limit, OrderType.PostOnly, OrderType.Market -> if (enableTPSL) 16 else 14
                OrderType.Conditional -> if (enableTPSL) 18 else 16
            }
            OperationType.Close -> when (openType) {
                OrderType.Limit, OrderType.PostOnly, OrderType.Market -> 14
                OrderType.Conditional -> 16
            }
            else -> 0
        }
        return when (depthType) {
            DepthType.Bids -> if (isAsks) 0 else itemCount
            DepthType.Asks -> if (isAsks) itemCount else 0
            DepthType.Default -> itemCount / 2
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // On becoming visible, runs a deferred depth refresh and lets both tabs refresh if they
        // were waiting.
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (needRefreshDepth) {
                refreshDepthOnce(false)
            }
            positionFragment?.checkRefreshPage()
            openOrderFragment?.checkRefreshPage()
        }
    }

    private fun initViews() {
        // Each find step runs before its click step, because the listeners attach to the fields
        // just found.
        findViewTopKLine(contentViewParent)
        findViewMarginModeAndLeverage(contentViewParent)
        setMarginModeAndLeverageOnClick()
        findViewLeft()
        setLeftOnClick()
        findViewPrice(contentViewParent)
        setPriceOnClick()
        findViewQty(contentViewParent)
        setQtyOnClick()
        findViewTPSLView(contentViewParent)
        setTPSLOnCLick()
        findViewMaxAndCost(contentViewParent)
        findViewOperation(contentViewParent)
        setOperationOnClick()
        findViewTime(contentViewParent)
        setTimeOnClick()
        findViewRight(contentViewParent)
        setRightOnClick()
    }

    private fun setLeftOnClick() {
        // Transfer, order type picker and the available balance label.
        ivTransfer?.setOnClickListener { toTransferPage() }

        rlEntrustType?.setOnClickListener { showEntrustPriceSpinner() }

        tvAvailableFlag01?.setOnClickListener { showAvailableDialog() }
        tvAvailableFlag01?.text = "${getString(R.string.key_common_avbl)}:"
    }

    private fun findViewLeft() {
        // Finds the open/close radio group, balance labels, transfer icon and order type row.
        rgTradeType = contentViewParent?.findViewById(R.id.rg_trade_type)

        rbTradeOpen = contentViewParent?.findViewById(R.id.rb_trade_open)
        rbTradeClose = contentViewParent?.findViewById(R.id.rb_trade_close)

        tvAvailableFlag01 = contentViewParent?.findViewById(R.id.tv_available_flag)
        tvAvailable = contentViewParent?.findViewById(R.id.usdt_num_tv)
        tvAvailableFlag = contentViewParent?.findViewById(R.id.tv_num_available_flag)

        ivTransfer = contentViewParent?.findViewById(R.id.iv_transfer)
        rlEntrustType = contentViewParent?.findViewById(R.id.ll_entrust_price_type)
        tvEntrustPriceType = contentViewParent?.findViewById(R.id.tv_entrust_price_type)
        ivEntrustPriceType = contentViewParent?.findViewById(R.id.iv_entrust_price_type)
    }

    private fun showChangeMarginModeAndLeverageDialog(
        futuresData: FuturesDataWrapper,
        openType: OpenType,
        marginLeverageData: MarginLeverageData
    ) {
        // Rejects data for another symbol, then needs a login. The dialog is built once; its
        // callbacks read live position volume, pending opening limit volume and the market price
        // for each change.
        if (futuresData.coin.symbol != marginLeverageData.symbol) {
            showFailToastMsg(getString(R.string.error))
            return
        }
        val marginMode = marginLeverageData.marginMode
        val leverage = marginLeverageData.leverage
        if (!isLogin) {
            goLoginActivity()
            return
        }
        if (marginModeAndChangeLeverageDialog == null) {
            marginModeAndChangeLeverageDialog = FuturesMarginModeAndLeverageDialog(requireContext(),
                object : FuturesMarginModeAndLeverageDialog.OnMarginModelLeverageChange {

                    override val numType: NumType
                        get() = this@NewFuturesFragment.numtype

                    override fun runOnUI(runnable: Runnable) {
                        requireActivity().runOnUiThread(runnable)
                    }

                    override val available: Double get() {
                        return getActualAvailable()
                    }

                    override fun getCurrentPositionVol(symbol: String, openType: OpenType): Double {
                        return if (positionFragment != null) positionFragment!!.getTotalVol(
                            symbol,
                            openType
                        ) else 0.0
                    }

                    // Sums pending limit orders that open on that side: Long maps to OpenLong,
                    // Short to OpenShort.
                    override fun getCurrentLimitOpenOrder(symbol: String, openType: OpenType): Double {
                        return if (openOrderFragment != null) {
                            var side: FuturesSide? = null
                            when (openType) {
                                OpenType.Long -> side = FuturesSide.OpenLong
                                OpenType.Short -> side = FuturesSide.OpenShort
                                else -> {}
                            }
                            openOrderFragment!!.getLimitTotalVol(symbol, side)
                        } else 0.0
                    }

                    override fun getCalculatePrice(openType: OpenType, coin: FuturesDataWrapper): Double {
                        return mvpPresenter?.getMarketCalPrice(
                            openType,
                            coin.ticker.ask1,
                            coin.ticker.bid1
                        ) ?: 0.0
                    }

                    override fun onSelected(
                        currentSelect: MarginMode, openType: OpenType,
                        currentFuturesData: FuturesDataWrapper, multiple: Int
                    ) {
                        mvpPresenter?.changeMarginModeAndLeverage(
                            currentFuturesData.coin.symbol,
                            currentSelect,
                            openType,
                            multiple
                        )
                    }

                    override fun showToast(data: String) {
                        showFailToastMsg(data)
                    }
                }
            )
        }
        marginModeAndChangeLeverageDialog?.showChangeDialog(
            openType, marginMode, leverage,
            marginLeverageData.symbol, futuresData, futuresData.coin.minLvg(),
            futuresData.coin.maxLvg()
        )
    }

    private fun setMarginModeAndLeverageOnClick() {
        // Each side needs a login and that side's leverage data, so taps during loading show the
        // unstable-network message.
        llLongMarginLeverage?.setOnClickListener {
            if (!isLogin) {
                goLoginActivity()
                return@setOnClickListener
            }
            if (currentFuturesData == null || longMarginLeverage == null) {
                showFailToastMsg(getString(R.string.key_common_network_unstable_refresh_again))
                return@setOnClickListener
            }
            showChangeMarginModeAndLeverageDialog(
                currentFuturesData!!,
                OpenType.Long,
                longMarginLeverage!!
            )
        }
        llShortMarginLeverage?.setOnClickListener {
            if (!isLogin) {
                goLoginActivity()
                return@setOnClickListener
            }
            if (currentFuturesData == null || shortMarginLeverage == null) {
                showFailToastMsg(getString(R.string.key_common_network_unstable_refresh_again))
                return@setOnClickListener
            }
            showChangeMarginModeAndLeverageDialog(
                currentFuturesData!!,
                OpenType.Short,
                shortMarginLeverage!!
            )
        }
        tvMarginModeSimple?.setOnClickListener {
            if (!isLogin) {
                goLoginActivity()
                return@setOnClickListener
            }

            showChangeSimpleMarginMode()
        }
        tvLeverageSimple?.setOnClickListener {
            if (!isLogin) {
                goLoginActivity()
                return@setOnClickListener
            }
            // Simple leverage also needs both sides present and matching.
            if (!checkSimpleMode()) {
                showFailToastMsg(getString(R.string.error))
                return@setOnClickListener
            }
            if (currentFuturesData == null) {
                showFailToastMsg(getString(R.string.key_common_network_unstable_refresh_again))
                return@setOnClickListener
            }
            showChangeSimpleLeverage(shortMarginLeverage!!, currentFuturesData!!)
        }
    }

    fun getCouponAvailable(): Double {
        // Bonus balance, 0 without balance data.
        return userBalance?.bonus ?: 0.0
    }

    private fun showChangeSimpleLeverage(
        unifiedMarginLeverageData: MarginLeverageData,
        futuresInfo: FuturesDataWrapper
    ) {
        // Simple leverage changes are refused while the symbol has pending limit or conditional
        // orders. Otherwise the request goes out for the short side with the shared margin mode
        // and the chosen leverage.
        if (marginModeSimpleDialog == null) {
            marginModeSimpleDialog =
                FuturesSimpleAdjustLeverageDialog(requireContext(), object :
                    FuturesSimpleAdjustLeverageDialog.OnMarginModelLeverageChange {

                    override fun getNumType(): NumType {
                        return numtype
                    }

                    override fun runOnUI(runnable: Runnable) {
                        requireActivity().runOnUiThread(runnable)
                    }

                    override fun getAvailable(): Double {
                        return getActualAvailable()
                    }

                    override fun getCurrentPositionVol(symbol: String, openType: OpenType): Double {
                        return if (positionFragment != null) positionFragment!!.getTotalVol(
                            symbol,
                            openType
                        ) else 0.0
                    }

                    override fun getCurrentLimitOpenOrder(symbol: String, openType: OpenType): Double {
                        return if (openOrderFragment != null) {
                            var side: FuturesSide? = null
                            when (openType) {
                                OpenType.Long -> side = FuturesSide.OpenLong
                                OpenType.Short -> side = FuturesSide.OpenShort
                                else -> {}
                            }

                            openOrderFragment!!.getLimitTotalVol(symbol, side)
                        } else {
                            0.0
                        }
                    }

                    override fun getCalculatePrice(openType: OpenType, coin: FuturesDataWrapper): Double {
                        return mvpPresenter?.getMarketCalPrice(
                            openType,
                            coin.ticker.ask1,
                            coin.ticker.bid1
                        ) ?: 0.0
                    }

                    override fun getCostByCont(
                        currentCoin: FuturesDataWrapper, openType: OpenType,
                        currentMarginLeverageData: MarginLeverageData,
                        currentPrice: Double, cont: Double
                    ): Double {
                        // Cost for a contract count at the given price, using the contract's own
                        // mmr.
                        return FuturesUtil.calCost(
                            currentPrice, cont, currentMarginLeverageData.leverage,
                            currentCoin.coin.mmr, currentCoin.coin, openType
                        )
                    }

                    override fun onSelected(
                        currentSelect: Int, currentFuturesData: FuturesDataWrapper,
                        unifiedMarginLeverageData: MarginLeverageData
                    ) {
                        val symbol = currentFuturesData.coin.symbol
                        val limitSymbolList =
                            openOrderFragment?.getLimitSymbolList(symbol) ?: ArrayList<OpenOrderLimitData>()
                        if (limitSymbolList.isNotEmpty()) {
                            showFailToastMsg(getString(R.string.key_futures_exchange_open_position_warning_1))
                            return
                        }
                        val conditional =
                            openOrderFragment?.getConditional(
                                symbol
                            ) ?: ArrayList<OpenOrderConditionalData>()
                        if (conditional.isNotEmpty()) {
                            showFailToastMsg(getString(R.string.key_futures_exchange_open_position_change_leverage_tip_2))
                            return
                        }
                        mvpPresenter?.changeMarginModeAndLeverage(
                            symbol,
                            unifiedMarginLeverageData.marginMode,
                            OpenType.Short,
                            currentSelect
                        )
                    }

                    override fun showToast(data: String) {
                        showFailToastMsg(data)
                    }
                })
        }
        marginModeSimpleDialog?.showChangeDialog(unifiedMarginLeverageData, futuresInfo)
    }

    private fun checkSimpleMode(): Boolean {
        // True only when both sides have data and match.
        return shortMarginLeverage != null && longMarginLeverage != null && isSimpleMarginMode(
            shortMarginLeverage!!,
            longMarginLeverage!!
        )
    }

    private fun showChangeSimpleMarginMode() {
        // Built once. The dialog asks checkChange before switching, and an empty answer allows it.
        // The request keeps the short side's leverage, which equals the long side in simple mode.
        if (changMarginModeDialog == null) {
            changMarginModeDialog = FuturesMarginModeDialog(requireContext(),
                object : FuturesMarginModeDialog.FuturesChangeSimpleMarginModeListener {

                    // Returns the reason the switch is not allowed, or an empty string when it is
                    override fun checkChange(data: MarginMode): String {
                        // Blocks the switch with pending limit orders, pending conditional orders,
                        // or open positions when switching to isolated.
                        if (currentFuturesData == null)
                            return getString(R.string.error)
                        val symbol = currentFuturesData!!.coin.symbol
                        val limitSymbolList =
                            openOrderFragment?.getLimitSymbolList(symbol) ?: ArrayList<OpenOrderLimitData>()
                        if (limitSymbolList.isNotEmpty()) {
                            return getString(R.string.key_futures_exchange_open_position_warning_1)
                        }
                        val conditional =
                            openOrderFragment?.getConditional(
                                symbol
                            ) ?: ArrayList<OpenOrderConditionalData>()
                        if (conditional.isNotEmpty()) {
                            return getString(R.string.key_futures_exchange_open_position_change_leverage_tip_2)
                        }
                        if (data == MarginMode.Isolated) {
                            val symbolList =
                                positionFragment?.getSymbolList(
                                    symbol
                                ) ?: ArrayList<PositionShowData>()
                            if (symbolList.isNotEmpty()) {
                                return getString(R.string.key_futures_contract_modeswitch_tip)
                            }
                        }
                        return ""
                    }

                    override fun onSelected(data: MarginMode) {

                        if (currentFuturesData == null) {
                            showFailToastMsg(getString(R.string.error))
                            return
                        }
                        mvpPresenter?.changeMarginModeAndLeverage(
                            currentFuturesData!!.coin.symbol,
                            data, OpenType.Short, shortMarginLeverage!!.leverage
                        )
                    }

                    override fun showToast(data: String) {
                        showFailToastMsg(data)
                    }
                })
        }
        // Preselects the current mode only in simple mode; otherwise the picker keeps its last
        // selection.
        if (checkSimpleMode()) {
            changMarginModeDialog?.changeCurrentSelect(longMarginLeverage!!.marginMode)
            changMarginModeDialog?.changePreviewSelect(longMarginLeverage!!.marginMode)
        }
        changMarginModeDialog?.show()
    }

    // Looks up the views and wires click handlers for the order book, funding rate,
    // order gear and time-in-force controls.

    private fun findViewTopKLine(view: View?) {
        // Chart container, period tabs, chart and three divider lines, handed to the base class in
        // getContentLayout.
        llKLine = view?.findViewById(R.id.ll_K_line)
        tbKlineView = view?.findViewById(R.id.tb_kline)
        kLineView = view?.findViewById(R.id.k_chart_view)
        vKlineTopLine1 = view?.findViewById(R.id.v_trade_kline_top_line_01)
        vKlineTopLine2 = view?.findViewById(R.id.v_trade_kline_top_line_02)
        vKlineTopLine3 = view?.findViewById(R.id.v_trade_kline_top_line_03)
    }
    private fun findViewMarginModeAndLeverage(contentViewParent: View?) {
        // Simple and advanced leverage rows and their labels.
        llMarginLeverageAdvance = contentViewParent?.findViewById(R.id.ll_margin_leverage_advance)
        llMarginLeverageSimple = contentViewParent?.findViewById(R.id.ll_margin_leverage_simple)
        llAllContent = contentViewParent?.findViewById(R.id.ll_all_content)
        tvLongMarginLeverage = contentViewParent?.findViewById(R.id.tv_long_margin_leverage)
        llLongMarginLeverage = contentViewParent?.findViewById(R.id.ll_long_margin_leverage)
        tvShortMarginLeverage = contentViewParent?.findViewById(R.id.tv_long_short_leverage)
        llShortMarginLeverage = contentViewParent?.findViewById(R.id.ll_short_margin_leverage)
        tvMarginModeSimple = contentViewParent?.findViewById(R.id.tv_simple_margin_mode)
        tvLeverageSimple = contentViewParent?.findViewById(R.id.tv_simple_leverage)
    }

    private fun findViewRight(contentViewParent: View?) {
        // Depth lists, funding rate, current and mark price, depth step and book ratio views.
        asksRv = contentViewParent?.findViewById(R.id.rl_list_asks)
        bidsRv = contentViewParent?.findViewById(R.id.rl_list_bids)

        tvFundRateCountDownFlag = contentViewParent?.findViewById(R.id.tv_funding_countdown_flag)
        tvFundRate = contentViewParent?.findViewById(R.id.tv_funding_rate)
        tvCountDownTime = contentViewParent?.findViewById(R.id.tv_countdown_time)

        tvFundCountDowFlag = contentViewParent?.findViewById(R.id.tv_funding_countdow_flag)
        tvQuantityUnit = contentViewParent?.findViewById(R.id.tv_num02)


        tvCurrentPrice = contentViewParent?.findViewById(R.id.tv_current_price)

        ivOrderBookArrow = contentViewParent?.findViewById(R.id.iv_depth_arrow)
        ivCurrentPriceRiseDown = contentViewParent?.findViewById(R.id.iv_price_rise_down)

        tvMarkPrice = contentViewParent?.findViewById(R.id.tv_current_mark_price)

        tvOrderGear = contentViewParent?.findViewById(R.id.tv_order_gear)
        llOrderGear = contentViewParent?.findViewById(R.id.ll_order_gear)
        ivDepthType = contentViewParent?.findViewById(R.id.iv_depth_type)
        ivOrderGear = contentViewParent?.findViewById(R.id.iv_order_gear)

        tvBuyOrderBookPercent = contentViewParent?.findViewById(R.id.tv_buy_percent)
        pOrderBookProgress = contentViewParent?.findViewById(R.id.pv_progress)
        tvSellOrderBookPercent = contentViewParent?.findViewById(R.id.tv_sell_percent)
        llOrderBookPercent = contentViewParent?.findViewById(R.id.ll_order_book_percent)
    }

    private fun setRightOnClick() {
        //选择价格档位 调用限价档位选择弹起
        llOrderGear?.setOnClickListener {
            selectOrderGear?.show()
        }

        //当前币对的最新市场价格-用户点击，直接填充
        tvCurrentPrice?.setOnClickListener {
            currentFuturesData?.let {
                this.setLimitPriceInputContent(it.ticker.curPrice, it.coin.priceScale())
                this.setConditionalTriggerPriceInput(it.ticker.curPrice, it.coin.priceScale())
            }
        }

        //点击箭头弹出盘口弹窗
        ivOrderBookArrow?.setOnClickListener {
            showOrderBookDialog()
        }

        //关闭盘口列表的刷新动画
        asksRv?.itemAnimator?.let {
            // Dropping the item animator avoids change animations on every depth update.
            if (it is SimpleItemAnimator) {
                asksRv?.itemAnimator = null
            }
        }
        bidsRv?.itemAnimator?.let {
            if (it is SimpleItemAnimator) {
                bidsRv?.itemAnimator = null
            }
        }
        //切换盘口类型
        ivDepthType?.setOnClickListener {
            // Cycles Default, Asks, Bids, back to Default, hides the list that is not shown, and
            // resizes rows for the new count.
            val newDepthType = when (depthType) {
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
            depthType = newDepthType
            asksRv?.visibility = if (depthType == DepthType.Bids) View.GONE else View.VISIBLE
            bidsRv?.visibility = if (depthType == DepthType.Asks) View.GONE else View.VISIBLE
            reloadDepthHeight()
            upDateFilterTypeUI()
        }

        //点击标记价格
        tvMarkPrice?.setOnClickListener {
            showMarkPriceTipDialog()
        }


        tvFundRateCountDownFlag?.apply {
            text = StringUtil.instance.plus(
                getString(R.string.key_futures_funding_rate),
                " / ",
                getString(R.string.key_futures_countdown)
            )
            setOnClickListener {
                // The dialog is built once. Its text combines the next settlement time, a tip
                // chosen by the sign of the rate (0.0001 shows +0.0100%) and a highlighted history
                // link.
                if (fundingRateBicDialog == null) {
                    fundingRateBicDialog = BicDialog(requireContext()).apply {
                        setDialogTitle(getString(R.string.key_futures_funding_rate))
                        setListener(FundingRateDialogListener(this@NewFuturesFragment))
                        setOperationStr("", getString(R.string.key_common_ok))
                    }
                }
                val content = getString(
                    R.string.key_futures_fund_rate_tips_new,
                    fundingRateNextSettlementStr
                )
                val rate = StringUtil.instance.plus(
                    if (fundingRateValue > 0.0) "+" else "",
                    StringUtil.instance.formatDecimalToString(
                        StringUtil.instance.mul(fundingRateValue, 100.00),
                        4,
                        true
                    ),
                    "%"
                )
                val userHolderDirectionAndBehaviour =
                    getString(
                        if (fundingRateValue > 0.0) R.string.key_futures_fund_rate_tips_positive
                        else R.string.key_futures_fund_rate_tips_negative,
                        rate
                    )
                fundingRateBicDialog?.getDialogContentTextView()?.let {
                    it.visibility = View.VISIBLE
                    val flag = getString(R.string.key_futures_view_funding_rate_history)
                    val text = StringBuffer().append(
                        StringUtil.instance.plus(
                            content,
                            userHolderDirectionAndBehaviour
                        )
                    ).append("\n\n").append(flag)
                    BlueTextUtil.instance.setTextViewColors(
                        it as TextView,
                        mutableListOf(
                            BlueTextFlag(
                                flag,
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.bic_color
                                ),
                                object :
                                    BlueTextUtil.OnBlueTextClickListener {
                                    override fun onClick() {
                                    }
                                })
                        ),
                        text.toString()
                    )
                }


                fundingRateBicDialog?.show()
            }
        }
        //点击盘口档位->打开一个功能弹窗，有文字说明
        llOrderBookPercent?.setOnClickListener {
            showOrderBookTipDialog()
        }

    }

    private fun findViewTime(contentViewParent: View?) {
        // Time in force and validity rows with their tap areas.
        tvTimeInForceFlag = contentViewParent?.findViewById(R.id.tv_time_in_force_flag)
        tvTimeInForce = contentViewParent?.findViewById(R.id.tv_time_in_force)
        ibTimeInForce = contentViewParent?.findViewById(R.id.iv_time_in_force)
        vTimeInForceClick = contentViewParent?.findViewById(R.id.v_time_in_force)

        tvValidTimeFlag = contentViewParent?.findViewById(R.id.tv_valid_time_flag)
        tvValidTime = contentViewParent?.findViewById(R.id.tv_valid_time)
        ivValidTime = contentViewParent?.findViewById(R.id.iv_valid_time)
        vValidTimeClick = contentViewParent?.findViewById(R.id.v_valid_time)
    }

    private fun setTimeOnClick() {
        // Time in force opens only for Limit orders and validity only for Conditional ones;
        // choosing the value already set changes nothing.
        vTimeInForceClick?.setOnClickListener {
            if (openType != OrderType.Limit) return@setOnClickListener

            if (changeLimitTimeInForceDialog == null) {
                changeLimitTimeInForceDialog =
                    FuturesChangeLimitTimeInForceConfirmBottomDialog(
                        requireContext(),
                        object : BaseCustomSelectBottomDialog.SelectListener<LimitTimeType> {
                            override fun showToast(msg: String) {
                                showFailToastMsg(msg)
                            }

                            override fun onSelected(timeType: LimitTimeType) {
                                if (limitTimeType == timeType) return
                                tvTimeInForce?.apply {
                                    text = timeType.showStr
                                    tvTimeInForce?.visibility = View.VISIBLE
                                }
                                limitTimeType = timeType
                            }
                        })
                changeLimitTimeInForceDialog?.changeSelect(limitTimeType)
            }
            changeLimitTimeInForceDialog?.show()
        }

        vValidTimeClick?.setOnClickListener {
            if (openType != OrderType.Conditional) return@setOnClickListener

            if (changeConditionValidTimeDialog == null) {
                changeConditionValidTimeDialog =
                    FuturesChangeConditionValidTimeConfirmBottomDialog(
                        requireContext(),
                        object :
                            BaseCustomSelectBottomDialog.SelectListener<ConditionalTimeType> {
                            override fun showToast(msg: String) {
                                showFailToastMsg(msg)
                            }

                            override fun onSelected(timeType: ConditionalTimeType) {
                                if (conditionalTimeType == timeType) return
                                tvValidTime?.apply {
                                    text = getText(timeType.showTime)
                                    tvValidTime?.visibility = View.VISIBLE
                                }
                                conditionalTimeType = timeType
                            }
                        })
                changeConditionValidTimeDialog?.changeSelect(conditionalTimeType)
            }
            changeConditionValidTimeDialog?.show()
        }
    }


    private fun preUserOperation(side: FuturesSide) {
        // Needs a login, data for both sides and a contract. The presenter then runs the order
        // flow for the side with the current order type and reads prices, quantity and TP/SL back
        // through the view interface.
        if (!isLogin()) {
            goLoginActivity()
            return
        }

        if (longMarginLeverage == null || shortMarginLeverage == null || currentFuturesData == null) {
            showFailToastMsg(getString(R.string.key_common_network_unstable_refresh_again))
            return
        }
        mvpPresenter?.toOperation(requireContext(), currentFuturesData!!, longMarginLeverage!!, shortMarginLeverage!!, side, openType)

    }



    private fun setOperationOnClick() {

        // The top button is long and the bottom short; the tab decides open or close.
        tvOperationTop?.setOnClickListener {

            if (tradeType == OperationType.Open) {
                preUserOperation(FuturesSide.OpenLong)
            } else {
                preUserOperation(FuturesSide.CloseLong)
            }

        }

        tvOperationBottom?.setOnClickListener {

            if (tradeType == OperationType.Open) {
                preUserOperation(FuturesSide.OpenShort)
            } else {
                preUserOperation(FuturesSide.CloseShort)
            }

        }

    }

    /**
     * Percent mode always counts as entered; typed mode needs non-empty text.
     */
    override fun qtyIsInput(): Boolean =
        numInputType != NumInputType.Input || !getQtyInputContent().isNullOrEmpty()

    /**
     * Returns contracts for the order. Typed amounts convert at the side's price, cost mode
     * through leverage and mmr; percent mode takes percent of the side's max open or max close, so
     * 400 at 50% gives 200. The result is formatted to contract precision.
     */
    private fun getQtyNumber(type: FuturesSide): Double {

        //符合下单张数
        var buySellQty = 0.0

        if (numInputType == NumInputType.Input) {

            var currentPrice = 0.0

            when (OperationType.sideToType(type)) {

                OperationType.Open -> {

                    val openType: OpenType = OpenType.sideToType(type)

                    currentPrice = getCurrentPriceNew(openType)

                }

                OperationType.Close -> {
                    // Close uses the typed or trigger price fallback rather than the book-based
                    // price.
                    currentPrice = getInputPriceAndCurrentPrice()
                }

                else -> {}
            }


            if ((type == FuturesSide.OpenLong || type == FuturesSide.OpenShort) && numtype == NumType.QuoteByCost) {  //按照价值下单的时候需要处理下逻辑

                //按照金额下单的情况
                var marginLeverageData: MarginLeverageData? = null

                when (type) {

                    FuturesSide.OpenLong -> {
                        marginLeverageData = longMarginLeverage
                    }

                    FuturesSide.OpenShort -> {
                        marginLeverageData = shortMarginLeverage
                    }

                    else -> {
                    }
                }


                var openType = OpenType.NULL

                when (type) {

                    FuturesSide.OpenLong -> {
                        openType = OpenType.Long
                    }

                    FuturesSide.OpenShort -> {
                        openType = OpenType.Short
                    }

                    else -> {
                    }
                }


                currentFuturesData?.coin?.let {

                    if (marginLeverageData != null) {
                        buySellQty = FuturesUtil.calCont(currentPrice, getQtyInputContentValue(), marginLeverageData.leverage, marginLeverageData.mmr, currentFuturesData!!.coin, openType)
                    }

                }
            } else {
                //按照其他单位下单的情况
                buySellQty = FuturesUtil.getQtyAmount(numtype!!, NumType.Cont, currentFuturesData?.coin?.faceValue() ?: 0.0, currentPrice, getQtyInputContentValue())
            }

        } else {

            var maxOpen = 0.0

            when (type) {

                FuturesSide.OpenLong -> {
                    maxOpen = maxOpenLongContValue
                }

                FuturesSide.OpenShort -> {
                    maxOpen = maxOpenShortContValue
                }

                FuturesSide.CloseLong -> {
                    maxOpen = currentMaxLongClose
                }

                FuturesSide.CloseShort -> {
                    maxOpen = currentMaxShortClose
                }
                else -> {}
            }

            val currentPercent: Int? = if (currentPercentModeIsSlide()) {
                percentSlide?.progress
            } else {
                percentBlock?.getCurrentPercent()?.toInt()
            }

            // Integer percent; 0 when no percent control exists.
            buySellQty = maxOpen * (currentPercent ?: 0) / 100
        }



        return StringUtil.instance.formatDecimal(buySellQty, NumType.Cont.getPrecision3(currentFuturesData?.coin))
    }


    private fun findViewOperation(contentViewParent: View?) {

        tvOperationTop = contentViewParent?.findViewById(R.id.tv_operation_top)

        tvOperationBottom = contentViewParent?.findViewById(R.id.tv_operation_bottom)
    }


    private fun cleanQty() {

        if (this.isAdded) {

            requireActivity().runOnUiThread {

                this.etQtyInput?.setText("")

                this.percentBlock?.cleanPercent()

            }

        }

    }


    private fun clickOpenQty() {

        if (changeQtyTypeOpenDialog == null) {

            changeQtyTypeOpenDialog = FuturesContractUnitTradeOpenDialog(requireContext(), object : BaseCustomSelectBottomDialog.SelectListener<NumType> {
                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }

                override fun onSelected(data: NumType) {
                    Hawk.put("futures_contract_unit", data.typeFlag)
                    needChangeNumType(data)
                    changeQtyTypeCloseDialog?.changeSelect(data)
                }
            })

            changeQtyTypeOpenDialog?.changeSelect(numtype)
        }

        if (currentFuturesData != null) {
            changeQtyTypeOpenDialog?.setCurrentCoin(currentFuturesData!!)
        }

        changeQtyTypeOpenDialog?.show()

    }


    private fun clickCloseQty() {

        if (changeQtyTypeCloseDialog == null) {

            changeQtyTypeCloseDialog = FuturesContractUnitTradeCloseDialog(requireContext(), object : BaseCustomSelectBottomDialog.SelectListener<NumType> {
                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }

                override fun onSelected(data: NumType) {
                    Hawk.put("futures_contract_unit", data.typeFlag)
                    needChangeNumType(data)
                    changeQtyTypeOpenDialog?.changeSelect(data)
                }
            })

            changeQtyTypeCloseDialog?.changeSelect(numtype)
        }


        if (currentFuturesData != null) {
            changeQtyTypeCloseDialog?.setCurrentCoin(currentFuturesData!!)
        }

        changeQtyTypeCloseDialog?.show()

    }

    override fun onSlideTouch(touch: Boolean) {

        // The floating percent label hides when the finger lifts.
        if (!touch) {
            this.rlPercentSlide?.visibility = View.GONE
        }

    }




    override fun onSlideProgressChanged(progress: Int, percent: Float) {

        // Progress above 0 switches to percent mode and 0 back to typed mode. The floating label
        // is placed after layout passes, using post to read widths.
        if (this.isAdded) {

            requireActivity().runOnUiThread {

                val newInputType = if (progress > 0) {
                    NumInputType.Percent
                } else {
                    NumInputType.Input
                }

                changeNumInputType(newInputType)

                val percentText = StringUtil.instance.plus(progress.toString(), "%")

                tvQtyPercent?.text = percentText

                calculateCostAndActual()

                tvPercentSlide?.text = percentText


                rlPercentSlide?.post {

                    val availWidth = rlPercentSlide?.width ?: 0

                    tvPercentSlide?.post {

                        if (this.percentSlide?.getCurrentSelfIsTouch() == true) {

                            this.rlPercentSlide?.visibility = View.VISIBLE

                        }

                        val textWidth = tvPercentSlide?.width ?: 0

                        // Centre the label over the thumb, kept inside the track bounds
                        var translationX = (availWidth * (percent / 100)) - textWidth / 2f

                        // A 300 px track at 50% with a 40 px label gives 130; at 100% 280 is
                        // clamped to 260.
                        if (translationX < 0) {
                            translationX = 0f
                        }

                        if (translationX > availWidth - textWidth) {
                            translationX = (availWidth - textWidth).toFloat()
                        }

                        tvPercentSlide?.translationX = translationX

                    }

                }


            }

        }


    }




    override fun getLocalDateList(): MutableList<DateType> {
        // Chart periods offered on this screen, in tab order.
        val dateList = mutableListOf<DateType>()
        dateList.add(DateType.Line)
        dateList.add(DateType.sec)
        dateList.add(DateType.min1)
        dateList.add(DateType.min5)
        dateList.add(DateType.min15)
        dateList.add(DateType.min30)
        dateList.add(DateType.hour1)
        dateList.add(DateType.hour4)
        dateList.add(DateType.hour8)
        dateList.add(DateType.day1)
        dateList.add(DateType.week1)
        dateList.add(DateType.month1)

        return dateList
    }

    override fun klineCurrentDateSPKey(): String {
        // Settings key under which the base class stores the chosen chart period.
        return "futures_local_time_type"
    }


    override fun getCurCoinData(): FuturesDataWrapper? {
        return currentFuturesData
    }

    override fun getCurrentKLinePriceType(): TriggerPriceType? {
        // Price series of the chart, read by the base class.
        return klinePriceType
    }


    override fun klineNeedDrawVolFiled(): Boolean {
        // Volume is drawn only for the last-price series.
        return klinePriceType == TriggerPriceType.NewPrice
    }

    override fun unSubscribeKLine() {

        for (item in subScribeKlineDataList) {
            FuturesWebSocketManager.futuresWebSocketInstance?.unSubscribeKLine(item.symbol, item.formatData, item.priceType)
        }

        subScribeKlineDataList.clear()

    }


    private fun setQtyOnClick() {

        // The unit picker differs between the open and close tabs.
        llQtyTypeChange?.setOnClickListener {

            if (tradeType == OperationType.Open) {
                clickOpenQty()
            } else {
                clickCloseQty()
            }

        }

        // Focus changes redraw the unit hint and the field border.
        etQtyInput?.setSelfOnFocusChangeListener { v, hasFocus ->
            updateQtyUnitUI()  //更新买入数量输入框后显示的虚拟币种
            updateQtyBgUI()   //更新输入框失去焦点后或是输入完成后的背景样式
        }

        // Each edit recomputes cost, which also rebuilds the quantity line.
        etQtyInput?.setListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                calculateCostAndActual()
                updateQtyUnitUI()  //更新买入数量输入框后显示的虚拟币种
            }
        })

        // Slider range 0 to 100 percent.
        this.percentSlide?.setMinimumValue(0f)
        this.percentSlide?.setMaximumValue(100f)


        this.percentBlock?.setChangeListener(object : PercentSlide2.OnChangeListener {
            // Percent above 0 switches to percent mode and 0 back to typed; cost and the quantity
            // line follow.
            override fun onChange(percent: Double) {

                if (this@NewFuturesFragment.isAdded) {

                    requireActivity().runOnUiThread {

                        tvQtyPercent?.text = StringUtil.instance.plus(percent.toInt().toString(), "%")

                        val newInputType = if (percent > 0) {
                            NumInputType.Percent
                        } else {
                            NumInputType.Input
                        }

                        changeNumInputType(newInputType)

                        calculateCostAndActual()



                    }
                }


            }

        })


        // Tapping the percent display returns to typed mode and opens the keyboard.
        llQtyPercentParent?.setOnClickListener {

            changeNumInputType(NumInputType.Input)

            etQtyInput?.requestSelfFocus()

            etQtyInput?.inputEditText?.let { it1 -> showKeyboard(it1) }

        }

        ShapeUtil.instance.setFillViewRadio(requireContext(), tvPercentSlide, R.color.bic_color,
                ScreenUtil.dpToPx(requireContext(), gradientRadius.toFloat()))

    }

    private fun changeNumInputType(type: NumInputType) {

        // Leaving percent clears the percent controls and entering percent clears the typed text,
        // so only one source feeds the quantity.
        if (numInputType == type) {
            return
        }

        numInputType = type

        if (type == NumInputType.Input) {
            cleanPercent()
        } else {
            etQtyInput?.setText("")
        }

        updateNumberInputTypeUI()

        updateQtyValueUnit()

    }


    override fun updatePercentModeUI(percentMode: Boolean) {
        // Percent mode shows the slider; otherwise the block.
        percentBlock?.visibility = View.GONE
        percentSlide?.visibility = View.GONE
        if (percentMode) {
            percentSlide?.visibility = View.VISIBLE
        } else {
            percentBlock?.visibility = View.VISIBLE
        }
    }


    private fun setConditionalTriggerPriceInput(price: Double, priceScale: Int) {
        // Writes only while the form is conditional, at the contract's price scale, with an
        // animation and vibration.
        if (openType == OrderType.Conditional) {
            startAnimationAndVibrate(etTriggerPrice?.inputEditText)
            etTriggerPrice?.setText(StringUtil.getInstance().preStatics(StringUtil.getInstance().formatDecimal(price, priceScale), priceScale))
        }
    }

    private fun setLimitPriceInputContent(price: Double, priceScale: Int) {
        // Writes only for Limit and PostOnly, so calls under other order types do nothing.
        if (openType == OrderType.Limit || openType == OrderType.PostOnly) {
            etPriceLimit?.setText(StringUtil.getInstance().preStatics(StringUtil.getInstance().formatDecimal(price, priceScale), priceScale))
            startAnimationAndVibrate(etPriceLimit?.inputEditText)
        }
    }

    private fun setPriceOnClick() {
        val listener = View.OnClickListener {
            when (it.id) {
                R.id.iv_price_reduce -> {
                    if (openType == OrderType.Limit || openType == OrderType.PostOnly) {
                        currentFuturesData?.coin?.apply {
                            // Steps by the contract's price unit: 100.5 with unit 0.5 gives 100.0,
                            // and the result never drops below 0.
                            val priceInput = etPriceLimit?.getText()?.toDoubleOrNull() ?: 0.0
                            var priceCalculate = priceInput - priceUnit()
                            // The price never goes below zero
                            if (priceCalculate < 0) {
                                priceCalculate = 0.0
                            }
                            setLimitPriceInputContent(priceCalculate, priceScale())
                        }
                    }

                }
                R.id.iv_price_plus -> {
                    if (openType == OrderType.Limit || openType == OrderType.PostOnly) {
                        currentFuturesData?.coin?.apply {
                            setLimitPriceInputContent((etPriceLimit?.getText()?.toDoubleOrNull() ?: 0.0) + priceUnit(), priceScale())
                        }
                    }

                }
                R.id.ll_price_conditional_limit_change -> {
                    showPriceTypeChangeSpinner()
                }
                R.id.ll_price_conditional_market_change -> {
                    showPriceTypeChangeSpinner()
                }
                R.id.ll_trigger_type -> {
                    showTriggerPriceTypeChangeSpinner()
                }
            }
        }
        // Trigger price edits and focus changes redraw the hint and the trigger type switch.
        etTriggerPrice?.setListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateConditionalTriggerPriceTypeUI()
            }
        })
        etTriggerPrice?.setSelfOnFocusChangeListener(View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            updateTriggerPriceConditionalBgUI()
            updateConditionalTriggerPriceTypeUI()
        })
        ivPriceLimitReduce?.setOnClickListener(listener)
        ivPriceLimitPlus?.setOnClickListener(listener)
        llPriceConditionalLimitChangeType?.setOnClickListener(listener)
        llPriceConditionalMarketChangeType?.setOnClickListener(listener)
        llTriggerPriceChange?.setOnClickListener(listener)

        etPriceLimit?.setListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A typed limit price changes the calculation price only for Limit and PostOnly,
                // so only then are max values and cost redone.
                if (priceType == PriceType.Limit && (openType == OrderType.Limit || openType == OrderType.PostOnly)) {
                    calculateLongMaxOpen()
                    calculateShortMaxOpen()
                    calculateCostAndActual()
                    updateMaxCloseUI()
                }
            }

        })

        etPriceLimit?.setSelfOnFocusChangeListener { _, _ ->
            updatePriceLimitBgUI()
        }

        etPriceConditionalLimit?.setSelfOnFocusChangeListener { _, _ ->
            updateOrderPriceConditionalBgUI()
            updateConditionalPriceTypeUI()
        }

        etPriceConditionalLimit?.setListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // A conditional order price changes the calculation only while the conditional price
            // type is Limit.
            override fun afterTextChanged(s: Editable?) {
                updateConditionalPriceTypeUI()
                if (priceType == PriceType.Limit && openType == OrderType.Conditional) {
                    calculateLongMaxOpen()
                    calculateShortMaxOpen()
                    calculateCostAndActual()
                    updateMaxCloseUI()
                }
            }

        })

    }

    private fun findViewTPSLView(contentViewParent: View?) {
        // TP/SL checkbox, advanced link, fields and read-only labels.
        ivTpSLStatusNew = contentViewParent?.findViewById(R.id.iv_tp_sl_status_new)
        tvTpSlStatusNew = contentViewParent?.findViewById(R.id.tv_tp_sl_flag_new)
        tvTpSlAdvancedFlag = contentViewParent?.findViewById(R.id.tv_tp_sl_advanced_new)
        ivTpSlAdvancedFlag = contentViewParent?.findViewById(R.id.iv_tp_sl_advance_arrow)
        vTpSlAdvancedFlag = contentViewParent?.findViewById(R.id.v_tp_sl_advance)

        llTpSlInputParent = contentViewParent?.findViewById(R.id.ll_tp_sl_input_parent)

        etTakeProfit = contentViewParent?.findViewById(R.id.et_tp)
        etStopLoss = contentViewParent?.findViewById(R.id.et_sl)

        tvTakeProfit = contentViewParent?.findViewById(R.id.tv_tp)
        tvStopLoss = contentViewParent?.findViewById(R.id.tv_sl)

    }


    private fun findViewMaxAndCost(contentViewParent: View?) {
        // Max open, cost and max close labels for both sides.
        tvMaxOpenLongFlag = contentViewParent?.findViewById(R.id.tv_max_long_flag)
        tvMaxOpenLong = contentViewParent?.findViewById(R.id.tv_max_long)
        tvMaxOpenLongUnit = contentViewParent?.findViewById(R.id.tv_max_long_unit)


        tvCostOpenLongFlag = contentViewParent?.findViewById(R.id.tv_cost_long_flag)
        tvCostOpenLong = contentViewParent?.findViewById(R.id.tv_cost_long)
        tvCostOpenLongUnit = contentViewParent?.findViewById(R.id.tv_long_cost_unit)


        tvMaxCloseLongFlag = contentViewParent?.findViewById(R.id.tv_max_close_long_flag)
        tvMaxCloseLong = contentViewParent?.findViewById(R.id.tv_max_close_long)
        tvMaxCloseLongUnit = contentViewParent?.findViewById(R.id.tv_max_close_long_unit)

        tvMaxOpenShortFlag = contentViewParent?.findViewById(R.id.tv_max_short_flag)
        tvMaxOpenShort = contentViewParent?.findViewById(R.id.tv_max_short)
        tvMaxOpenShortUnit = contentViewParent?.findViewById(R.id.tv_max_short_unit)


        tvCostOpenShortFlag = contentViewParent?.findViewById(R.id.tv_cost_short_flag)
        tvCostOpenShort = contentViewParent?.findViewById(R.id.tv_cost_short)
        tvCostOpenShortUnit = contentViewParent?.findViewById(R.id.tv_short_cost_unit)


        tvMaxCloseShortFlag = contentViewParent?.findViewById(R.id.tv_max_close_short_flag)
        tvMaxCloseShort = contentViewParent?.findViewById(R.id.tv_max_close_short)
        tvMaxCloseShortUnit = contentViewParent?.findViewById(R.id.tv_max_close_short_unit)

        tvMaxOpenLong = contentViewParent?.findViewById(R.id.tv_max_long)
        tvMaxOpenShort = contentViewParent?.findViewById(R.id.tv_max_short)
        tvMaxOpenLongUnit = contentViewParent?.findViewById(R.id.tv_max_long_unit)
        tvMaxOpenShortUnit = contentViewParent?.findViewById(R.id.tv_max_short_unit)

    }


    private fun setTPSLOnCLick() {
        // Advanced TP/SL needs the open tab, a positive price for the order type and a quantity on
        // at least one side. Leverage comes from the isolated 20X default without data or the
        // shared simple values; advanced mode shows an error.
        vTpSlAdvancedFlag?.setOnClickListener {
            if (tradeType != OperationType.Open) {
                showFailToastMsg(getString(R.string.error))
                return@setOnClickListener
            }

            val currentPrice = when (openType) {
                OrderType.Limit, OrderType.PostOnly -> getLimitPriceContentValue()
                OrderType.Market -> currentFuturesData?.ticker?.curPrice ?: 0.0
                OrderType.Conditional -> {
                    val triggerPrice = getConditionalTriggerPriceContentValue()
                    if (triggerPrice <= 0) {
                        showFailToastMsg(getString(R.string.key_futures_exchange_please_enter_trigger_price))
                        return@setOnClickListener
                    } else if (priceType == PriceType.Limit) {
                        getConditionalLimitPriceContentValue()
                    } else {
                        triggerPrice
                    }
                }
            }

            if (currentPrice <= 0) {
                showFailToastMsg(getString(R.string.key_spot_adjust_order_enter_price))
                return@setOnClickListener
            }

            val long = getQtyNumber(FuturesSide.OpenLong)
            val short = getQtyNumber(FuturesSide.OpenShort)
            if (long <= 0 && short <= 0) {
                showFailToastMsg(getString(R.string.key_common_pls_enter_order_qty))
                return@setOnClickListener
            }

            var longData: QtyAndLvg? = null
            var shortData: QtyAndLvg? = null
            if (shortMarginLeverage == null && longMarginLeverage == null) {
                val triple = getDefaultMarginModeAndLeverage()
                longData = QtyAndLvg(long, triple.second, triple.first)
                shortData = QtyAndLvg(short, triple.second, triple.first)
            } else if (checkSimpleMode()) {
                longData =
                    QtyAndLvg(long, shortMarginLeverage!!.leverage, shortMarginLeverage!!.marginMode)
                shortData =
                    QtyAndLvg(short, shortMarginLeverage!!.leverage, shortMarginLeverage!!.marginMode)
            }
            if (longData == null || shortData == null) {
                showFailToastMsg(getString(R.string.error))
                return@setOnClickListener
            }

            showTpSlAdvanced(currentPrice, openType, getLocalDefaultConfig(), longData, shortData)
        }
        tvTpSlStatusNew?.setOnClickListener {
            showTipsDialog(R.string.key_futures_tp_sl, R.string.key_futures_set_tp_sl_tips_1)
        }
        // Toggling clears any stored advanced choice, resizes the depth list and shows the
        // matching fields.
        ivTpSLStatusNew?.setOnClickListener {
            enableTPSL = !enableTPSL
            tpSlPriceConfig = null
            reloadDepthHeight()
            updateTpSlInputUI()
            updateTPSLUI()
        }
    }

    private fun showTpSlAdvanced(currentPrice: Double, openType: OrderType, data: Pair<OpenType, Pair<PriceConfig?, PriceConfig?>>?, longData: QtyAndLvg?, shortData: QtyAndLvg?) {
        // Built once. On confirm it keeps the side and the prices set into tpSlPriceConfig, which
        // turns the plain fields into labels. It works only while opening with TP/SL on.
        if (tpSlDialog == null) {
            tpSlDialog =
                FuturesOrderTpAndSlDialog2(requireContext(), object : FuturesOrderTpAndSlDialog2.FuturesOrderTpSlListener {
                    override fun onConfirm(
                        type: OpenType,
                        coin: FuturesDataWrapper,
                        tpConfig: CurrentResult,
                        slConfig: CurrentResult,
                        orderId: String,
                        orderPrice: Double,
                        orderType: OpenType,
                        tpSlDataType: TpSlOrderType
                    ) {
                        if (tradeType == OperationType.Open && enableTPSL) {
                            tpSlPriceConfig = if (tpConfig.hasSetting()) {
                                val sl = when (slConfig.hasSetting()) {
                                    true -> PriceConfig(slConfig.triggerPrice, slConfig.priceType)
                                    else -> null
                                }
                                Pair(
                                    type, Pair(
                                        PriceConfig(tpConfig.triggerPrice, tpConfig.priceType),
                                        sl
                                    )
                                )
                            } else if (slConfig.hasSetting()) {
                                Pair(
                                    type, Pair(
                                        null, PriceConfig(slConfig.triggerPrice, slConfig.priceType)
                                    )
                                )
                            } else {
                                null
                            }
                            updateTpSlInputUI()
                            tpSlDialog?.dismiss()
                        } else {
                            showFailToastMsg(getString(R.string.error))
                        }
                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }

                    override fun getRunnable(runnable: Runnable) {
                        requireActivity().runOnUiThread(runnable)
                    }

                    override fun getNumType(): NumType {
                        return numtype
                    }

                    override fun checkOrderIsExist(s: String, tpSlDataType: TpSlOrderType): Boolean {
                        return true
                    }

                    override fun showBicDialog(titleStr: Int, contentStr: Int) {
                        showTipsDialog(titleStr, contentStr)
                    }

                })
        }
        val currentFuturesData = currentFuturesData ?: return showFailToastMsg(R.string.error)
        // The dialog also gets the current advanced choice or the typed fields through
        // getLocalDefaultConfig.
        tpSlDialog?.show(openType, longData, shortData, currentPrice, "", data, currentFuturesData, true, TpSlOrderType.Limit)
    }

    private fun updateTpSlInputUI() {
        // Clears all four TP/SL views, then shows labels for a stored choice, with -- for an unset
        // side, or the editable fields when none is stored.
        requireActivity().runOnUiThread {
            etTakeProfit?.isVisible = false
            etStopLoss?.isVisible = false
            tvTakeProfit?.isVisible = false
            tvStopLoss?.isVisible = false
            tvTakeProfit?.text = ""
            tvStopLoss?.text = ""
            etTakeProfit?.setText("")
            etStopLoss?.setText("")

            tpSlPriceConfig?.let { data ->
                val tp = data.second.first
                val sl = data.second.second
                val currentPricePre = NumType.Quote.getPrecision2(currentFuturesData?.coin)
                if (tp != null) {
                    tvTakeProfit?.isVisible = true
                    tvStopLoss?.isVisible = true
                    tvTakeProfit?.text = StringUtil.getInstance().formatDecimalToString(tp.price, currentPricePre)
                    if (sl != null) {
                        tvStopLoss?.text = StringUtil.getInstance().formatDecimalToString(sl.price, currentPricePre)
                    } else {
                        tvStopLoss?.text = "--"
                    }
                } else if (sl != null) {
                    tvTakeProfit?.isVisible = true
                    tvStopLoss?.isVisible = true
                    tvTakeProfit?.text = "--"
                    tvStopLoss?.text = StringUtil.getInstance().formatDecimalToString(sl.price, currentPricePre)
                } else {
                    etTakeProfit?.isVisible = true
                    etStopLoss?.isVisible = true
                }
            } ?: apply {
                etTakeProfit?.isVisible = true
                etStopLoss?.isVisible = true
            }
        }
    }

    private fun getLocalTpSlConfig(currentType: OpenType): Pair<OpenType, Pair<PriceConfig?, PriceConfig?>>? {
        // A stored choice for the other side gives null, so that order carries no TP/SL.
        if (tpSlPriceConfig == null) {
            return getInputTpSlConfig(currentType)
        }
        return if (tpSlPriceConfig!!.first == currentType) {
            tpSlPriceConfig
        } else {
            null
        }
    }

    private fun getLocalDefaultConfig(): Pair<OpenType, Pair<PriceConfig?, PriceConfig?>>? {
        // Falls back to the typed fields tagged as long when nothing is stored.
        if (tpSlPriceConfig == null) {
            return getInputTpSlConfig(OpenType.Long)
        }

        val tmpOpenType = tpSlPriceConfig!!.first
        val tp = tpSlPriceConfig!!.second.first
        val sl = tpSlPriceConfig!!.second.second
        return when (tmpOpenType) {
            OpenType.Long -> Pair(OpenType.Long, Pair(tp, sl))
            OpenType.Short -> Pair(OpenType.Short, Pair(tp, sl))
            else -> null
        }
    }

    private fun getInputTpSlConfig(openType: OpenType): Pair<OpenType, Pair<PriceConfig?, PriceConfig?>>? {
        // Zero means unset: TP 30000 with a blank SL gives TP only, both priced by last price.
        val tp = getTakeProfitContentValue()
        val sl = getStopLossContentValue()
        return if (tp != 0.0 || sl != 0.0) {
            if (tp == 0.0) {
                Pair(openType, Pair(null, PriceConfig(sl, TriggerPriceType.NewPrice)))
            } else if (sl == 0.0) {
                Pair(openType, Pair(PriceConfig(tp, TriggerPriceType.NewPrice), null))
            } else {
                Pair(openType, Pair(PriceConfig(tp, TriggerPriceType.NewPrice), PriceConfig(sl, TriggerPriceType.NewPrice)))
            }
        } else {
            null
        }
    }


    private fun reloadDepthHeight() {
        // Waits for the next layout to read each list's height, then lets its adapter size rows.
        // Each listener removes itself after one call.
        asksRv?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // 获取 RecyclerView 的高度
                val height = asksRv?.height ?: 0
                // 移除监听器，避免多次调用
                asksRv?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                refreshDepth(true, height)
            }
        })
        bidsRv?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // 获取 RecyclerView 的高度
                val height = bidsRv?.height ?: 0
                bidsRv?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                refreshDepth(false, height)
            }
        })
    }

	// ------------------------------
	// region View Find
    // ------------------------------
	private fun findViewPrice(contentViewParent: View?) {
        // Limit, market, conditional and trigger price rows.
        llPriceLimit = contentViewParent?.findViewById(R.id.ll_price_limit)
        etPriceLimit = contentViewParent?.findViewById(R.id.et_price_limit)
        ivPriceLimitReduce = contentViewParent?.findViewById(R.id.iv_price_reduce)
        ivPriceLimitPlus = contentViewParent?.findViewById(R.id.iv_price_plus)
        tvPriceMarket = contentViewParent?.findViewById(R.id.tv_price_market)

        llPriceConditionalLimit = contentViewParent?.findViewById(R.id.ll_price_conditional_limit)
        etPriceConditionalLimit = contentViewParent?.findViewById(R.id.et_price_conditional_limit)
        llPriceConditionalLimitChangeType =
            contentViewParent?.findViewById(R.id.ll_price_conditional_limit_change)
        tvPriceConditionalLimitChangeType =
            contentViewParent?.findViewById(R.id.tv_price_conditional_limit_change)
        ivPriceConditionalLimitChangeType =
            contentViewParent?.findViewById(R.id.iv_price_conditional_limit_change)

        llPriceConditionalMarket =
            contentViewParent?.findViewById(R.id.ll_price_conditional_market)
        tvPriceConditionalMarket = contentViewParent?.findViewById(R.id.tv_price_conditional_market)
        llPriceConditionalMarketChangeType =
            contentViewParent?.findViewById(R.id.ll_price_conditional_market_change)
        tvPriceConditionalMarketChangeType =
            contentViewParent?.findViewById(R.id.tv_price_conditional_market_change)
        ivPriceConditionalMarketChangeType =
            contentViewParent?.findViewById(R.id.iv_price_conditional_market_change)

        llTriggerPrice = contentViewParent?.findViewById(R.id.ll_trigger_price)
        etTriggerPrice = contentViewParent?.findViewById(R.id.et_trigger_price)

        tvTriggerPriceChange = contentViewParent?.findViewById(R.id.tv_trigger_type)
        llTriggerPriceChange = contentViewParent?.findViewById(R.id.ll_trigger_type)
        ivTriggerPriceChange = contentViewParent?.findViewById(R.id.iv_trigger_type)
    }

    private fun findViewQty(contentViewParent: View?) {
        // Quantity field, percent controls, unit switch and summary line.
        llQtyParent = contentViewParent?.findViewById(R.id.ll_num)
        etQtyInput = contentViewParent?.findViewById(R.id.et_num)
        tvQtyPercent = contentViewParent?.findViewById(R.id.tv_num)
        tvQtyPercentHit = contentViewParent?.findViewById(R.id.tv_percent_num_hint)
        llQtyPercentParent = contentViewParent?.findViewById(R.id.ll_percent_num)

        llQtyTypeChange = contentViewParent?.findViewById(R.id.ll_num_type)
        tvQtyType = contentViewParent?.findViewById(R.id.tv_num_type)
        ivQtyType = contentViewParent?.findViewById(R.id.iv_num_type)
        tvQtyValue = contentViewParent?.findViewById(R.id.tv_qty_value)

        percentBlock = contentViewParent?.findViewById(R.id.percent_block)
        percentSlide = contentViewParent?.findViewById(R.id.percent_slide)
        rlPercentSlide = contentViewParent?.findViewById(R.id.rl_percent_slide_helper)
        tvPercentSlide = contentViewParent?.findViewById(R.id.tv_percent_slide_helper)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A preference result applies the unit again when it changed; a calculator result
        // refreshes the more icon. A transfer result requests fresh balances for whichever
        // accounts took part.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == request_code_preference) {
                val boolean = data.getBooleanExtra(FuturesSettingsFragment.QTY_TYPE_CHANGE, false)
                if (boolean) {
                    needChangeNumType(NumType.getLocalDefaultType())
                    changeQtyTypeOpenDialog?.changeCurrentSelect(numtype)
                    changeQtyTypeCloseDialog?.changeCurrentSelect(numtype)
                }
            } else if (requestCode == REQUEST_CODE_CALCULATOR) {
                refreshMoreIconNewFun()
            } else if (requestCode == REQUEST_CODE_TRANSFER) {
                val transferStatus = data.getBooleanExtra("transfer_status", false)
                if (transferStatus) {
                    var from = data.getSerializableExtra("from")
                    var to = data.getSerializableExtra("to")
                    if (from !is TransferActivity.TransferAccountType) {
                        from = null
                    }
                    if (to !is TransferActivity.TransferAccountType) {
                        to = null
                    }
                    if (from != null || to != null) {
                        // Refresh the assets of whichever account took part in the transfer
                        if (from == TransferActivity.TransferAccountType.future || to == TransferActivity.TransferAccountType.future) {
                            EventBus.getDefault().post(BicMessage(MessageType.RequestFuturesAsset))
                        }
                        if (from == TransferActivity.TransferAccountType.spot || to == TransferActivity.TransferAccountType.spot) {
                            EventBus.getDefault().post(BicMessage(MessageType.RequestSpot))
                        }
                    }
                }
            }
        }
    }

    private fun getNormalInputContent(etInput: MeetEditTextView?): String {
        return etInput?.text?.toString() ?: ""
    }

    private fun getNormalInputContent(etInput: CustomTextInput2?): String {
        return etInput?.getText() ?: ""
    }

    private fun getNormalPriceContentValue(etInput: MeetEditTextView?): Double {
        // Blank or unparsable text counts as 0, so callers treat 0 as not entered.
        val content = getNormalInputContent(etInput)
        return try {
            if (TextUtils.isEmpty(content)) 0.0 else content.toDoubleOrNull() ?: 0.0
        } catch (e: Exception) {
            0.0
        }
    }

    private fun getNormalPriceContentValue(etInput: CustomTextInput2?): Double {
        val content = getNormalInputContent(etInput)
        return try {
            if (TextUtils.isEmpty(content)) 0.0 else content.toDoubleOrNull() ?: 0.0
        } catch (e: Exception) {
            0.0
        }
    }



    private fun getLimitPriceContentValue(): Double {
        return getNormalPriceContentValue(etPriceLimit)
    }

    private fun getQtyInputContentValue(): Double {
        return getNormalPriceContentValue(etQtyInput)
    }

    private fun getQtyInputContent(): String {
        return getNormalInputContent(etQtyInput)
    }

    private fun getTriggerPriceContent(): String {
        return getNormalInputContent(etTriggerPrice)
    }

    private fun getConditionalLimitPriceContent(): String {
        return getNormalInputContent(etPriceConditionalLimit)
    }

    private fun getConditionalLimitPriceContentValue(): Double {
        return getNormalPriceContentValue(etPriceConditionalLimit)
    }

    private fun getConditionalTriggerPriceContentValue(): Double {
        return getNormalPriceContentValue(etTriggerPrice)
    }

    private fun getTakeProfitContentValue(): Double {
        return getNormalPriceContentValue(etTakeProfit)
    }

    private fun getStopLossContentValue(): Double {
        return getNormalPriceContentValue(etStopLoss)
    }

    fun getCurrentPriceNew(type: OpenType): Double {
        // Calculation price for a side under the current order type, from typed prices and best
        // ask and bid, which are 0 without a ticker.
        val ask1 = currentFuturesData?.ticker?.ask1 ?: 0.0
        val bid1 = currentFuturesData?.ticker?.bid1 ?: 0.0
        return getCalculatePrice(type, Pair(ask1, bid1), openType)
    }

    private fun calculateShortMaxOpen() {
        // The smallest of the risk-limit remainder, the contract's max volume and what available
        // balance allows; 0 without leverage or a contract. A remainder of 500, a max of 10000 and
        // a balance limit of 320 give 320.
        val tempMaxOpenShort =
            if (null == shortMarginLeverage || null == currentFuturesData?.coin) 0.0 else StringUtil.getInstance().min(
                getLeverageMaxOpen(shortMarginLeverage!!, OpenType.Short, null),
                currentFuturesData!!.coin!!.maxVol(),
                FuturesUtil.calMaxOpenByAvailable(
                    getCurrentPriceNew(OpenType.Short),
                    getActualAvailable(),
                    shortMarginLeverage!!.leverage,
                    OpenType.Short,
                    currentFuturesData!!.coin,
                    shortMarginLeverage!!.mmr
                )
            )
        maxOpenShortContValue = tempMaxOpenShort
        updateMaxOpenShortUI()
    }

    private fun calculateLongMaxOpen() {
        // Same as the short side with long data and price.
        val tempMaxOpenLong =
            if (null == longMarginLeverage || null == currentFuturesData?.coin) 0.0 else StringUtil.getInstance().min(
                getLeverageMaxOpen(longMarginLeverage!!, OpenType.Long, null),
                currentFuturesData!!.coin!!.maxVol(),
                FuturesUtil.calMaxOpenByAvailable(
                    getCurrentPriceNew(OpenType.Long),
                    getActualAvailable(),
                    longMarginLeverage!!.leverage,
                    OpenType.Long,
                    currentFuturesData!!.coin,
                    longMarginLeverage!!.mmr
                )
            )
        maxOpenLongContValue = tempMaxOpenLong
        updateMaxOpenLongUI()
    }

    private fun getLeverageMaxOpen(
        leverageData: MarginLeverageData,
        openType: OpenType,
        limitOrder: OpenOrderLimitData?
    ): Double =
        leftMaxOpen(leverageData.maxVol, leverageData.symbol, limitOrder, openType)

    private fun updateMaxOpenLongUI() {
        // Converted from contracts to the display unit; in cost mode it shows the margin needed
        // for the max size.
        val finalLongValue =
            FuturesUtil.dealQtyValue3(maxOpenLongContValue, NumType.Cont, currentFuturesData?.coin)
        //当前币种数值
        val longValue =
            if (numtype == NumType.QuoteByCost) {
                if (null == currentFuturesData?.coin || null == longMarginLeverage) 0.0 else
                    FuturesUtil.calCost(
                        getCurrentPriceNew(OpenType.Long),
                        finalLongValue,
                        longMarginLeverage!!.leverage,
                        longMarginLeverage!!.mmr,
                        currentFuturesData!!.coin!!,
                        OpenType.Long
                    )
            } else {
                FuturesUtil.getQtyAmount(
                    NumType.Cont,
                    numtype!!,
                    currentFuturesData?.coin?.faceValue() ?: 0.0,
                    getCurrentPriceNew(OpenType.Long),
                    finalLongValue
                )
            }
        ThreadUtils.runOnUIThread {
            tvMaxOpenLong?.text =
                FuturesUtil.dealQtyValue(
                    longValue, numtype!!, currentFuturesData?.coin
                )
        }

    }

    private fun updateMaxOpenShortUI() {
        // Same as the long side with short data and price.
        val finalShortValue =
            FuturesUtil.dealQtyValue3(maxOpenShortContValue, NumType.Cont, currentFuturesData?.coin)
        val shortValue =

            if (numtype == NumType.QuoteByCost) {
                if (null == currentFuturesData?.coin || null == shortMarginLeverage) 0.0 else FuturesUtil.calCost(
                    getCurrentPriceNew(OpenType.Short),
                    finalShortValue,
                    shortMarginLeverage!!.leverage,
                    shortMarginLeverage!!.mmr,
                    currentFuturesData!!.coin!!,
                    OpenType.Short
                )
            } else {
                FuturesUtil.getQtyAmount(
                    NumType.Cont,
                    numtype!!,
                    currentFuturesData?.coin?.faceValue() ?: 0.0,
                    getCurrentPriceNew(OpenType.Short),
                    finalShortValue
                )
            }
        ThreadUtils.runOnUIThread {
            tvMaxOpenShort?.text =
                FuturesUtil.dealQtyValue(
                    shortValue, numtype!!, currentFuturesData?.coin
                )
        }
    }

    override fun onPageChange(pos: Int) {
        // The hide-other-pairs strip hides on the copy trading tab.
        currentPosition = pos
        updateSlideUI()
        updateTabOpenOrdersIcon()
        //隐藏其他交易对
        fixHideOtherPairsView?.isVisible = pos != 2
    }

    private fun updateSlideUI() {
        // Redraws the cancel-all button and its label for the current tab.
        updateCancelBtnUI()
        tvCancelAll?.text = getCancelAllStr()
    }

    private fun updateCancelBtnUI() {
        // Visible only when the current tab's visible list is non-empty.
        requireActivity().runOnUiThread {
            tvCancelAll?.isVisible = when (currentPosition) {
                0 -> {
                    (positionFragment?.getShowListCount() ?: 0) > 0
                }
                1 -> {
                    (openOrderFragment?.showListCount ?: 0) > 0
                }
                else -> {
                    false
                }
            }
        }
    }

    private fun showTipsDialog(titleStr: Int, contentStr: Int) {
        val title = getString(titleStr)
        val content = getString(contentStr)
        showTipsDialog(title, content)

    }

    private fun calculateCostAndActual() {
        // Cost is shown only for opening. Typed amounts become contracts per side, are normalized
        // and priced with calCost; percent mode costs percent of max open. Close leaves the cost
        // labels unchanged. It always ends by rebuilding the quantity line.
        if (numInputType == NumInputType.Input) {
            val inputValue = getQtyInputContentValue()
            when (tradeType) {
                OperationType.Open -> {
                    var mCostLong: Double = 0.0
                    var mCostShort: Double = 0.0
                    if (null != currentFuturesData?.coin) {
                        currentFuturesData?.coin?.run {
                            if (null != longMarginLeverage) {
                                //第一步：计算输入框数量,调用者可能传币数量也可能是张数所以，都需要先计算张
                                //开多计算数量
                                val longValue = if (numtype == NumType.QuoteByCost) {
                                    FuturesUtil.calCont(
                                        getCurrentPriceNew(OpenType.Long),
                                        inputValue,
                                        longMarginLeverage!!.leverage,
                                        longMarginLeverage!!.mmr,
                                        this@run,
                                        OpenType.Long
                                    )

                                } else {
                                    FuturesUtil.getQtyAmount(
                                        numtype!!, NumType.Cont,
                                        currentFuturesData?.coin?.faceValue() ?: 0.0,
                                        getCurrentPriceNew(OpenType.Long),
                                        inputValue
                                    )
                                }

                                //第二步：计算成本
                                mCostLong = FuturesUtil.calCost(
                                    getCurrentPriceNew(OpenType.Long),
                                    FuturesUtil.dealQtyValue3(
                                        longValue,
                                        NumType.Cont,
                                        currentFuturesData?.coin
                                    ),
                                    longMarginLeverage!!.leverage,
                                    longMarginLeverage!!.mmr,
                                    this@run,
                                    OpenType.Long
                                )
                            }
                            if (null != shortMarginLeverage) {
                                //第一步：计算输入框数量,调用者可能传币数量也可能是张数所以，都需要先计算张
                                //开空计算数量
                                val shortValue = if (numtype == NumType.QuoteByCost) {
                                    FuturesUtil.calCont(
                                        getCurrentPriceNew(OpenType.Short),
                                        inputValue,
                                        shortMarginLeverage!!.leverage,
                                        shortMarginLeverage!!.mmr,
                                        this@run,
                                        OpenType.Short
                                    )
                                } else {
                                    FuturesUtil.getQtyAmount(
                                        numtype!!, NumType.Cont,
                                        currentFuturesData?.coin?.faceValue() ?: 0.0,
                                        getCurrentPriceNew(OpenType.Short),
                                        inputValue
                                    )
                                }

                                //第二步：计算成本
                                mCostShort = FuturesUtil.calCost(
                                    getCurrentPriceNew(OpenType.Short),
                                    FuturesUtil.dealQtyValue3(
                                        shortValue,
                                        NumType.Cont,
                                        currentFuturesData?.coin
                                    ),
                                    shortMarginLeverage!!.leverage,
                                    shortMarginLeverage!!.mmr,
                                    this@run,
                                    OpenType.Short
                                )
                            }
                        }
                    }
                    val mCostLongTemp = mCostLong
                    val mCostShortTemp = mCostShort
                    requireActivity().runOnUiThread {
                        tvCostOpenLong?.text =
                            StringUtil.getInstance()
                                .prePrecisionToString2(mCostLongTemp, marginScale)
                        tvCostOpenShort?.text =
                            StringUtil.getInstance()
                                .prePrecisionToString2(mCostShortTemp, marginScale)
                    }
                }
                else -> {
                    //do nothing  目前只有开仓有成本
                }
            }
        } else {
            //百分比计算数量，
            val percent =
                if (currentPercentModeIsSlide()) percentSlide?.progress?.toDouble()
                    ?: 0.0 else percentBlock?.getCurrentPercent()?.toDouble() ?: 0.0
            when (tradeType) {
                OperationType.Open -> {
                    //第1步，计算最大可以数量
                    val maxLongCont = FuturesUtil.dealQtyValue3(
                        maxOpenLongContValue,
                        NumType.Cont,
                        currentFuturesData?.coin
                    )
                    val maxShortCont = FuturesUtil.dealQtyValue3(
                        maxOpenShortContValue,
                        NumType.Cont,
                        currentFuturesData?.coin
                    )
                    //第2步，按百分比的数量计算成本
                    var mCostLong: Double = 0.0
                    var mCostShort: Double = 0.0
                    if (null != currentFuturesData?.coin) {
                        currentFuturesData?.coin?.run {
                            if (null != longMarginLeverage) {
                                //第2步：计算成本
                                mCostLong = FuturesUtil.calCost(
                                    getCurrentPriceNew(OpenType.Long),
                                    FuturesUtil.dealQtyValue3(
                                        maxLongCont * percent / 100,
                                        NumType.Cont,
                                        currentFuturesData?.coin
                                    ),
                                    longMarginLeverage!!.leverage,
                                    longMarginLeverage!!.mmr,
                                    this@run,
                                    OpenType.Long
                                )
                            }
                            if (null != shortMarginLeverage) {
                                //第2步：计算成本
                                mCostShort = FuturesUtil.calCost(
                                    getCurrentPriceNew(OpenType.Short),
                                    FuturesUtil.dealQtyValue3(
                                        maxShortCont * percent / 100,
                                        NumType.Cont,
                                        currentFuturesData?.coin
                                    ),
                                    shortMarginLeverage!!.leverage,
                                    shortMarginLeverage!!.mmr,
                                    this@run,
                                    OpenType.Short
                                )
                            }
                        }
                    }
                    val mCostLongTemp = mCostLong
                    val mCostShortTemp = mCostShort
                    if (isAdded)
                        requireActivity().runOnUiThread {
                            tvCostOpenLong?.text =
                                StringUtil.getInstance()
                                    .prePrecisionToString2(mCostLongTemp, marginScale)
                            tvCostOpenShort?.text =
                                StringUtil.getInstance()
                                    .prePrecisionToString2(mCostShortTemp, marginScale)
                        }

                }
                else -> {
                    //do nothing  目前只有开仓有成本
                }
            }

        }
        updateQtyContent()
    }

    private fun showTipsDialog(titleStr: String, contentStr: String) {
        // Reuses the single OK dialog, so a second tip replaces the first.
        normalBicDialog?.run {
            setDialogTitle(titleStr)
            setDialogContent(contentStr)
            show()
        }
    }

    private fun markPriceDialog(titleStr: String, contentStr: String) {
        futuresMarketTipDialog?.run {
            setDialogTitle(titleStr)
            setDialogContent(contentStr)
            show()
        }
    }

    private fun getCancelAllStr(): String {
        // Close-all on positions, cancel-all on open orders.
        return getString(
                when (currentPosition) {
                    0 -> {
                        R.string.key_futures_close_all
                    }

                    1 -> {
                        R.string.key_spot_open_orders_cancel_all
                    }

                    else -> {
                        R.string.error
                    }
                }
        )
    }

    override fun getLimitPrice(): Double {
        return getLimitPriceContentValue()
    }

    override fun getQtyAmount(side: FuturesSide): Double {
        return getQtyNumber(side)
    }

    override fun getQtyMaxAmount(side: FuturesSide): Double {
        // Max for a side: open max for opening, held volume for closing, 0 otherwise.
        return when (side) {
            FuturesSide.OpenLong -> maxOpenLongContValue
            FuturesSide.OpenShort -> maxOpenShortContValue
            FuturesSide.CloseLong -> currentMaxLongClose
            FuturesSide.CloseShort -> currentMaxShortClose
            else -> 0.0
        }
    }

    override fun getLimitForceInTimeType(): LimitTimeType {
        return limitTimeType
    }

    override fun getTriggerPriceConfig(): PriceConfig? {
        // Null without a positive trigger price.
        val triggerPrice = getConditionalTriggerPriceContentValue()
        if (triggerPrice <= 0) {
            return null
        }
        return PriceConfig(triggerPrice, triggerPriceType)
    }

    override fun getConditionalPriceType(): PriceType {
        return priceType
    }

    override fun getConditionalPrice(): Double {
        return getConditionalLimitPriceContentValue()
    }

    override fun checkTpSlIllegal(limitPrice: Double, side: FuturesSide): Triple<String, PriceConfig?, PriceConfig?> {
        // Returns an error message with null prices when TP or SL sits on the wrong side of the
        // order price, else an empty message with the prices. Opening long at 100 with TP 95
        // fails, SL 95 passes. Closing, TP/SL off or no config give an empty message.
        val illegalValue = Triple<String, PriceConfig?, PriceConfig?>("", null, null)
        if (side != FuturesSide.OpenLong && side != FuturesSide.OpenShort) {
            return illegalValue
        }
        if (!enableTPSL) {
            return illegalValue
        }

        return getLocalTpSlConfig(OpenType.sideToType(side))?.let {
            val tp = it.second.first
            val sl = it.second.second
            if (side == FuturesSide.OpenLong && it.first == OpenType.Long) {
                if (tp != null && tp.price <= limitPrice) {
                    return@let Triple<String, PriceConfig?, PriceConfig?>(getString(R.string.key_futures_tp_less_than_open_price), null, null)
                }
                if (sl != null && sl.price >= limitPrice) {
                    return@let Triple<String, PriceConfig?, PriceConfig?>(getString(R.string.key_futures_sl_higher_than_open_price), null, null)
                }
            }
            if (side == FuturesSide.OpenShort && it.first == OpenType.Short) {
                if (tp != null && tp.price >= limitPrice) {
                    return@let Triple<String, PriceConfig?, PriceConfig?>(getString(R.string.key_futures_tp_higher_than_open_price), null, null)
                }
                if (sl != null && sl.price <= limitPrice) {
                    return@let Triple<String, PriceConfig?, PriceConfig?>(getString(R.string.key_futures_sl_less_than_open_price), null, null)
                }
            }
            return@let Triple<String, PriceConfig?, PriceConfig?>("", tp, sl)
        } ?: illegalValue
    }

    override fun getConTimeType(): ConditionalTimeType {
        return conditionalTimeType
    }

    override fun showNewConfirmTipDialog(tipTitle: Int, tipContent: Int) {
        showTipsDialog(tipTitle, tipContent)
    }

    override fun getNewConfirmCalculateCost(calculateCostPrice: Double, qtyAmount: Double, lvg: Int, mmr: Double, coin: NewFuturesData,
                                            sideToType: OpenType): String {
        return StringUtil.getInstance().prePrecisionToString2(FuturesUtil.calCost(calculateCostPrice, qtyAmount, lvg, mmr, coin, sideToType), 4)!!
    }

    override fun getAvailableMaxOpen(futuresCoin: FuturesDataWrapper, currentPrice: Double, lvg: Int, mmr: Double, openType: OpenType): Double {
        return FuturesUtil.calMaxOpenByAvailable(currentPrice, userBalance?.avlBal ?: 0.0, lvg, openType, futuresCoin.coin, mmr)
    }

    override fun getLeftMaxOpen(symbol: String, riskMax: Double, openType: OpenType): Double {
        return leftMaxOpen(riskMax, symbol, null, openType)
    }

    override fun getMaxClose(openType: OpenType): Double {
        return when (openType) {
            OpenType.Long -> {
                currentMaxLongClose
            }

            OpenType.Short -> {
                currentMaxShortClose
            }

            else -> {
                0.0
            }
        }
    }

    override fun getCalculatePrice(openType: OpenType, ticker: Pair<Double, Double>, orderType: OrderType): Double {
        // Limit and post-only price from the typed price, market from the presenter's ask/bid
        // choice, conditional from order and trigger prices.
        return ticker.let { price ->
            val ask1 = price.first
            val bid1 = price.second
            when (orderType) {
                OrderType.Limit, OrderType.PostOnly -> {
                    getLimitCalculatePrice(openType, getLimitPriceContentValue(), ask1, bid1)
                }

                OrderType.Market -> {
                    mvpPresenter?.getMarketCalPrice(openType, ask1, bid1) ?: 0.0
                }

                OrderType.Conditional -> {
                    getConditionalCalculatePrice(openType, priceType, getConditionalLimitPriceContentValue(), getConditionalTriggerPriceContentValue(), ask1, bid1)
                }
            }
        }
    }

    fun getCloseCalculatePrice(): Double {
        return getCloseCalculatePrice(openType, currentFuturesData)
    }

    override fun getCloseCalculatePrice(orderType: OrderType, data: FuturesDataWrapper?): Double {
        // Same fallback as getInputPriceAndCurrentPrice; markPrice here holds the ticker's last
        // price, and 0 without a ticker.
        val markPrice = data?.ticker?.curPrice ?: 0.0

        return when (orderType) {
            OrderType.Limit, OrderType.PostOnly -> {
                val openPrice = getLimitPriceContentValue()
                if (openPrice <= 0) {
                    markPrice
                } else {
                    openPrice
                }
            }

            OrderType.Market -> {
                markPrice
            }

            OrderType.Conditional -> {
                if (priceType == PriceType.Limit) {
                    val value = getConditionalLimitPriceContentValue()
                    if (value <= 0) {
                        val price = getConditionalTriggerPriceContentValue()
                        if (price <= 0) {
                            markPrice
                        } else {
                            price
                        }
                    } else {
                        value
                    }
                } else {
                    val price = getConditionalTriggerPriceContentValue()
                    if (price <= 0) {
                        markPrice
                    } else {
                        price
                    }
                }
            }
        }
    }

    private fun getConditionalCalculatePrice(openType: OpenType, priceType: PriceType, openPrice: Double, triggerPrice: Double, ask1: Double, bid1: Double): Double {
        // 0 without a presenter.
        return mvpPresenter?.getConditionCalPrice(openType, priceType, openPrice, triggerPrice, ask1, bid1) ?: 0.0
    }

    private fun getLimitCalculatePrice(openType: OpenType, openPrice: Double, ask1: Double, bid1: Double): Double {
        return mvpPresenter?.getLimitCalPrice(openType, openPrice, ask1, bid1) ?: 0.0
    }

    override fun getQtyShowUnit(contractSymbol: FuturesDataWrapper): String {
        return numtype.getShowLab(requireContext(), contractSymbol.coin)
    }

    override fun getCurrQtyType(): NumType {
        return numtype
    }

    override fun onFundingRate(fundingRateData: FundingRateData) {
        // Resubscribes the funding stream for the current symbol before showing the fetched rate.
        currentFuturesData?.run {
            ticker?.run {
                symbol?.run {
                    if (!TextUtils.isEmpty(this)) {
                        FuturesWebSocketManager.getFuturesWebSocketInstance()?.unSubscribeFundingRate(this)
                    }
                }
            }
        }
        needSubscribeFundingRateSocket()
        setFundingRateUI(fundingRateData)
    }

    private fun setFundingRateUI(fundingRateData: FundingRateData) {
        // Ignores other symbols. Counts down next settlement minus server timestamp, so 5,400,000
        // ms shows 01:30:00; zero or less shows zeros.
        currentFuturesData?.run {
            coin?.run {
                symbol?.run {
                    if (this == fundingRateData.symbol) {
                        updateFundingRateUI(fundingRateData.fundingRate)
                        fundingRateNextSettlementStr = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(Date(fundingRateData.nextSettleTs))
                        val countDownTime = fundingRateData.nextSettleTs - fundingRateData.timestamp
                        if (countDownTime > 0) {
                            startFundingRateCountDown(countDownTime)
                        } else {
                            updateFundingRateSettlementCountDown(0, 0, 0)
                        }
                    }
                }
            }
        }
    }

    override fun calculatePNL(leverage: Int, openAvgPrice: Double, closePrice: Double, openType: OpenType, faceValue: Double, cont: Double, oim: Double): Triple<String, String, Double> {
        return FuturesUtil.calculatePNL(leverage, openAvgPrice, closePrice, openType, faceValue, cont)
    }

    override fun queryPosition(openType: OpenType, contractSymbol: FuturesDataWrapper): PositionsData? {
        return positionFragment?.getPositionBySymbolAndType(openType, contractSymbol.coin.symbol)
    }

    private fun updateFundingRateUI(fundingRate: Double) {
        // A positive rate gets a plus sign and is shown as a percent with 4 decimals.
        fundingRateValue = fundingRate
        if (isAdded) {
            requireActivity().runOnUiThread {
                tvFundRate?.text = StringUtil.getInstance().plus(
                        if (fundingRate > 0) "+" else "",
                        StringUtil.getInstance().formatDecimalToString(StringUtil.getInstance().mul(fundingRate, 100.0), 4, true),
                        "%"
                )
            }
        }
    }

    private fun createCountDown(nextDate: Long): CountDownTimer {
        // Ticks once per second and shows the remaining time as hours, minutes and seconds
        return object : CountDownTimer(nextDate, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val totalSeconds = millisUntilFinished / 1000
                updateFundingRateSettlementCountDown(totalSeconds / 3600, totalSeconds % 3600 / 60, totalSeconds % 60)
            }

            override fun onFinish() {
                updateFundingRateSettlementCountDown(0, 0, 0)
            }
        }.apply {
            start()
        }
    }

    private fun startFundingRateCountDown(nextDate: Long) {
        // Any earlier timer is cancelled first, so only one ticks.
        if (!isAdded) {
            return
        }
        requireActivity().runOnUiThread {
            countDownTimer?.cancel()
            countDownTimer = null
            countDownTimer = createCountDown(nextDate)
        }
    }

    fun updateFundingRateSettlementCountDown(hours: Long, minutes: Long, seconds: Long) {
        // Pads each part to two digits; 100 hours or more shows every digit.
        if (isAdded) {
            requireActivity().runOnUiThread {
                StringUtil.getInstance().run {
                    plus(
                            with(hours.toString()) {
                                if (length < 2) {
                                    "0$this"
                                } else {
                                    this
                                }
                            },
                            ":",
                            with(minutes.toString()) {
                                if (length < 2) {
                                    "0$this"
                                } else {
                                    this
                                }
                            },
                            ":",
                            with(seconds.toString()) {
                                if (length < 2) {
                                    "0$this"
                                } else {
                                    this
                                }
                            }
                    )
                }.run {
                    tvCountDownTime?.text = this
                }
            }
        }
    }

    // Remaining openable volume: risk limit minus held positions and pending limit orders (excluding limitOrder)
    private fun leftMaxOpen(riskMax: Double, symbol: String, limitOrder: OpenOrderLimitData?, openType: OpenType): Double {
        // Limit 1000 with 300 held and 200 pending gives 500.
        val totalVol = positionFragment?.getTotalVol(symbol, openType) ?: 0.0
        val side = when (openType) {
            OpenType.Long -> {
                FuturesSide.OpenLong
            }

            OpenType.Short -> {
                FuturesSide.OpenShort
            }

            else -> {
                null
            }
        }

        var openValue = 0.0
        openOrderFragment?.getLimitList(symbol, side)?.run {
            // Orders with limitOrder's id are skipped; without one, -1 is compared instead.
            filter { it.orderId != limitOrder?.orderId ?: -1 }.forEach {
                openValue += it.vol
            }
        }
        return riskMax - totalVol - openValue
    }
    
    private fun updateMaxCloseUI() {
        // Holdings are read again from the positions tab, then shown in the display unit at the
        // close price; without a contract both show empty.
        var maxLongValueStr = ""
        var maxShortValueStr = ""
        val showMaxUnitStr = numtype.getShowLab(requireContext(), currentFuturesData?.coin)
        currentMaxLongClose = 0.0
        currentMaxShortClose = 0.0
        currentFuturesData?.let { data ->
            if (!TextUtils.isEmpty(data.coin.symbol)) {
                currentMaxLongClose =
                    positionFragment?.getTotalVol(data.coin.symbol, OpenType.Long) ?: 0.0
                currentMaxShortClose =
                    positionFragment?.getTotalVol(data.coin.symbol, OpenType.Short) ?: 0.0
            }
            // 按成本计价时，可平数量按计价币种显示
            val showType = if (numtype == NumType.QuoteByCost) NumType.Quote else numtype
            val precision = showType.getPrecision3(data.coin)
            val longAmount = FuturesUtil.getQtyAmount(
                NumType.Cont, showType, data.coin.faceValue(),
                getCloseCalculatePrice(openType, data), currentMaxLongClose
            )
            maxLongValueStr = StringUtil.getInstance().prePrecisionToString2(
                FuturesUtil.dealQtyValue3(longAmount, showType, data.coin), precision
            )
            val shortAmount = FuturesUtil.getQtyAmount(
                NumType.Cont, showType, data.coin.faceValue(),
                getCloseCalculatePrice(openType, data), currentMaxShortClose
            )
            maxShortValueStr = StringUtil.getInstance().prePrecisionToString2(
                FuturesUtil.dealQtyValue3(shortAmount, showType, data.coin), precision
            )
        }
        requireActivity().runOnUiThread {
            tvMaxCloseLongUnit?.text = showMaxUnitStr
            tvMaxCloseShortUnit?.text = showMaxUnitStr
            tvMaxCloseLong?.text = maxLongValueStr
            tvMaxCloseShort?.text = maxShortValueStr
        }
    }
    
    fun addNewFuturesListener(listener: FuturesListener) {
        // Also registered with the base class.
        futuresListener = listener
        setBaseTradeFragmentListener(listener)
    }
    
    private fun needSubscribeFundingRateSocket() {
        // Needs a non-empty symbol.
        currentFuturesData?.coin?.symbol?.apply {
            if (this.isEmpty()) return
            FuturesWebSocketManager.getFuturesWebSocketInstance()?.subscribeFundingRate(this)
        }
    }
    
    private fun needSubscribeFairPriceSocket() {
        currentFuturesData?.coin?.symbol?.apply {
            if (this.isEmpty()) return
            FuturesWebSocketManager.getFuturesWebSocketInstance()?.subscribeFairPrice(this)
        }
    }
    
    private fun needSubscribeDepthSocket() {
        // Needs a depth step.
        currentFuturesData?.apply {
            if (!currentGear.isNullOrEmpty()) {
                mvpPresenter?.requestDepthList(coin.symbol, currentGear)
            }
        }
    }
    
    /**
     * 可用余额减去全仓持仓的浮动亏损，最小为0
     */
    private fun getActualAvailable(): Double {
        // Available 1000 with cross losses of -150 and -50 and a +80 gain gives 800; gains are not
        // added, and the result never drops below 0.
        var diff = 0.0
        positionFragment?.findListByMarginMode(marginMode = MarginMode.Cross)
            ?.forEach { tempProfitAndLoss ->
                if (tempProfitAndLoss.pnlValue < 0) {
                    diff += abs(tempProfitAndLoss.pnlValue)
                }
            }
        return (userBalance?.avlBal ?: 0.0).minus(diff).let { if (it < 0) 0.0 else it }
    }
    
    private fun showPopup(type: PushType, title: String, descriptionStr: String) {
        // Queued; shown by pushTaskRunnable.
        pushPriorityQueue.offer(Triple(type, title, descriptionStr))
    }
    
    /**
     * 推送爆仓警告消息
     */
    private fun pushLiquidation(
        @StringRes titleRes: Int,
        @StringRes infoRes: Int,
        position: GenericNotifyData
    ) {
        // Underscores are removed from the name in the message.
        showPopup(
            PushType.Warning, getString(titleRes),
            getString(infoRes, position.param.showNameEn.replace("_", ""))
        )
    }
    
    private fun executePush(type: PushType, title: String, descriptionStr: String, showTime: Int) {
        // Shown only inside MainActivity while it and this page are in front; a skipped push is
        // not queued again. The sound plays only when enabled, after stopping the previous stream.
        LogUtil.d(
            NewFuturesFragment::class.java.name,
            "showPopup,type:$type" +
                    ";title:$title" +
                    ";descriptionStr:$descriptionStr" +
                    ";showTime:$showTime"
        )
        val activity = requireActivity()
        if (activity !is MainActivity) return
        activity.runOnUiThread {
            if (!activity.activityIsFrontPage || !isOnFront()) return@runOnUiThread
            streamId?.toInt()?.let { id ->
                if (id != 0) soundPool?.stop(id)
            }
            if (soundIsOpen) {
                soundId?.let { soundIdRef ->
                    val id = soundIdRef.toInt()
                    streamId = soundPool?.play(id, 1F, 1F, 1, 0, 1F)
                }
            }
            val fillViewRadio = ShapeUtil.getInstance()
                .getFillViewRadio(
                    activity, if (App.getApp().isLight) R.color.bic_text_color_dark else R.color.bic_white_input_bg_color_dark,
                    null, ScreenUtil.dpToPx(requireContext(), 6f)
                )
            EasyWindow.with(activity)?.apply {
                setDuration(showTime)
                setContentView(R.layout.layout_cus_future_message)
                setAnimStyle(R.style.CustomMessageStyle)
                setBackground(
                    R.id.cl_message_parent,
                    fillViewRadio
                )
                setOnClickListener(R.id.iv_close) { window, _ -> window.cancel() }
                setImageDrawable(R.id.iv_status_icon, type.iconRes)
                setText(R.id.tv_title, title)
                setTextColor(
                    R.id.tv_title, ContextCompat.getColor(
                        requireContext(),
                        if (App.getApp().isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
                    )
                )
                setVisibility(
                    R.id.tv_push_message_detail,
                    if (descriptionStr.isEmpty()) View.GONE else View.VISIBLE
                )
                setText(R.id.tv_push_message_detail, descriptionStr)
                showAsDropDown(getTitleParentView(), Gravity.BOTTOM)
            }
        }
    }
    
    private fun updatePriceLimitBgUI() {
        updateBgUI(etPriceLimit, llPriceLimit)
    }
    
    private fun updateTriggerPriceConditionalBgUI() {
        updateBgUI(etTriggerPrice, llTriggerPrice)
    }
    
    private fun updateOrderPriceConditionalBgUI() {
        updateBgUI(etPriceConditionalLimit, llPriceConditionalLimit)
    }
    
    private fun updateQtyBgUI() {
        updateBgUI(etQtyInput, llQtyParent)
    }
    
    private fun updateBgUI(et: CustomTextInput2?, bgView: LinearLayout?) {
        // A focused field gets an accent stroke; an unfocused one passes null, for no stroke.
        val backGroundRes = if (App.getApp().isLight) R.color.bic_new_input_bg_color_light
        else R.color.bic_new_input_bg_color_dark
        val strokeColorRes = et?.takeIf {
            return@takeIf it.currentIsFocus
        }?.let {
            return@let R.color.bic_color
        }
        ShapeUtil.getInstance()
            .setFillViewRadio(
                App.getContext(),
                bgView,
                backGroundRes,
                strokeColorRes,
                radio
            )
    }
    
    private fun updateConditionalPriceTypeUI() {
        // An empty unfocused field shows the type switch and a plain price hint; otherwise the
        // switch hides and the conditional limit hint shows. The hint is set 100 ms later.
        val focus = etPriceConditionalLimit?.takeIf {
            return@takeIf it.currentIsFocus
        }?.let {
            true
        } ?: false
        val pricePrecisionText = currentFuturesData?.coin?.quote() ?: ""
        val textResValue =
            if (!focus && getConditionalLimitPriceContent().isEmpty()) {
                llPriceConditionalLimitChangeType?.visibility = View.VISIBLE
                com.dravera.klinelib.R.string.key_common_price
            } else {
                llPriceConditionalLimitChangeType?.visibility = View.GONE
                R.string.key_futures_conditional_limit
            }
        val textHintValue = if (!pricePrecisionText.isNullOrEmpty()) {
            StringUtil.getInstance()
                .plus(
                    getString(textResValue),
                    " ",
                    StringUtil.getInstance().addParenthesis(pricePrecisionText)
                )
        } else getString(textResValue)
        Handler(Looper.getMainLooper()).postDelayed(
            { etPriceConditionalLimit?.setHint(textHintValue) },
            100
        )
    }
    
    private fun updateConditionalTriggerPriceTypeUI() {
        // Same rule for the trigger field, delayed 100 ms and skipped when detached.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                if (isAdded) {
                    val focus = etTriggerPrice?.takeIf {
                        return@takeIf it.currentIsFocus
                    }?.let {
                        true
                    } ?: false
                    val textHintTag =
                        if (!focus && getTriggerPriceContent().isEmpty()) {
                            llTriggerPriceChange?.visibility = View.VISIBLE
                            ""
                        } else {
                            llTriggerPriceChange?.visibility = View.GONE
                            StringUtil.getInstance().plus(
                                " ", StringUtil.getInstance().addParenthesis(
                                    getString(triggerPriceType.showSimplenessTextRes)
                                )
                            )
                        }
                    etTriggerPrice?.setHint(
                        StringUtil.getInstance().plus(
                            getString(R.string.key_futures_trigger_price),
                            textHintTag
                        ))
                }
            },
            100
        )
    }
    
    override fun onKeyboardVisibilityChanged(keyboardVisible: Boolean) {
        super.onKeyboardVisibilityChanged(keyboardVisible)
        if (!keyboardVisible) {
            tpSlDialog?.showSoftKeyBoard(false)
        }
    }

    private fun updateQtyUnitUI() {
        // The unit switch shows only in typed mode with an empty unfocused field; the hint is set
        // 50 ms later.
        var currentIsFocus = false
        if (etQtyInput != null) {
            currentIsFocus = etQtyInput!!.currentIsFocus
        }

        val qtyInputContent = getQtyInputContent()
        val showLab: String = numtype.getShowLab(requireContext(), currentFuturesData?.coin)
        if (numInputType == NumInputType.Input && !currentIsFocus && TextUtils.isEmpty(qtyInputContent)) {
            llQtyTypeChange?.visibility = View.VISIBLE
        } else {
            llQtyTypeChange?.visibility = View.GONE
        }

        val str: String = if (!TextUtils.isEmpty(showLab)) {
            StringUtil.getInstance().plus(
                getString(R.string.key_futures_adjust_margin_qty),
                " ",
                StringUtil.getInstance().addParenthesis(showLab)
            )
        } else {
            getString(R.string.key_futures_adjust_margin_qty)
        }

        // hint
        Handler(Looper.getMainLooper()).postDelayed(
            { etQtyInput?.setHint(str) },
            50 // delay
        )

        tvQtyPercentHit?.text = str
    }

    /**
     * Contracts, leverage and margin mode for one side, passed to the advanced TP/SL dialog.
     */
    data class QtyAndLvg(val qtyCont: Double, val lvg: Int, val marginMode: MarginMode)

    override fun onTabReSelect(pos: Int) {
        /**
         * Reselecting the open-orders tab opens the type filter, built once with All selected.
         */
        if (pos == 1) {
            if (selectOpenOrdersType == null) {
                selectOpenOrdersType = FuturesChangeOpenOrderType(requireContext(), object : FuturesChangeOpenOrderType.FuturesChangeOpenOrderListener {
                    override fun getOrderCount(data: OpenOrderType): Int {
                        return when (data) {
                            OpenOrderType.Limit -> openOrderTypeCount[OpenOrderType.Limit] ?: 0
                            OpenOrderType.TpOrSl -> openOrderTypeCount[OpenOrderType.TpOrSl] ?: 0
                            OpenOrderType.Conditional -> openOrderTypeCount[OpenOrderType.Conditional] ?: 0
                            OpenOrderType.All ->
                                (openOrderTypeCount[OpenOrderType.Limit] ?: 0) +
                                    (openOrderTypeCount[OpenOrderType.TpOrSl] ?: 0) +
                                    (openOrderTypeCount[OpenOrderType.Conditional] ?: 0)
                        }
                    }

                    override fun onDialogShow(show: Boolean) = updateTabOpenOrdersIcon()

                    override fun onSelected(data: OpenOrderType) {
                        openOrderFragment?.setCurrentType(data)
                        updateOpenOrderCountUI()
                    }

                    override fun showToast(msg: String) = this@NewFuturesFragment.showFailToastMsg(msg)
                }).apply { changeSelect(OpenOrderType.All) }
            }
            selectOpenOrdersType?.show()
        }
    }

    // -----------------------------------------------------------------------------------------
    // Order Book Dialog
    // -----------------------------------------------------------------------------------------

    private fun showOrderBookDialog() {
        // Needs a contract and a numeric depth step; the dialog gets the top-20 copies, totals,
        // ratio and prices.
        if (currentFuturesData == null) {
            showFailToastMsg(R.string.error)
            return
        }
        if (!isAdded || context == null) {
            return
        }

        if (orderBookDialog == null) {
            orderBookDialog = FuturesOrderBookDialog(requireContext(), object : FuturesOrderBookDialog.FuturesOrderBookListener {
                override fun onProcessClick() = showOrderBookTipDialog()
                override fun onMarkPriceClick() = showMarkPriceTipDialog()

                override fun toAmount(price: Double, cont: Double): String {
                    return if (currentFuturesData == null) {
                        getString(R.string.error)
                    } else {
                        var value = FuturesUtil.getQtyAmount(
                            NumType.Cont,
                            numtype,
                            currentFuturesData!!.coin.faceValue(),
                            price,
                            cont
                        )
                        NumberFormatUtil.formatWithUnit(value, numtype.getPrecision3(currentFuturesData!!.coin))
                    }
                }
            })
        }

        val currentGearTitle = StringUtil.getInstance().plus(
            getString(R.string.key_futures_adjust_margin_qty),
            StringUtil.getInstance().addParenthesis(numtype.getShowLab(requireContext(), currentFuturesData!!.coin))
        )

        val depthRatio = getDepthRatio(originTop20BuyTotalNum, originTop20SellTotalNum)

        val coinPrice = getCurrentCoinPriceInfo(currentFuturesData!!)

        orderBookDialog?.show(
            currentFuturesData!!.coin.priceScale(),
            currentGear.toDoubleOrNull() ?: return,
            numtype.getPrecision3(currentFuturesData!!.coin),
            currentGearTitle,
            originTop20BuyDepth,
            originTop20SellDepth,
            originTop20BuyTotalNum,
            originTop20SellTotalNum,
            depthRatio.first,
            depthRatio.second,
            Triple(coinPrice.first, getMarketPriceStr(currentFuturesData!!), coinPrice.second)
        )
    }

    private fun showMarkPriceTipDialog() {
        // Shows the fair price at the contract's price scale.
        val data = currentFuturesData ?: return
        this.markPriceDialog(
            getString(R.string.key_futures_mark_price),
            getString(
                R.string.key_futures_order_book_market_price_tip,
                StringUtil.getInstance().formatDecimalToString(data.ticker.fairPrice, data.coin.priceScale(), true)
            )
        )
    }

    override fun enableRefresh(enableRefresh: Boolean): Boolean = enableRefresh

    /**
     * marginScale is the decimal count of cost labels.
     */
    companion object {
        private const val gradientRadius = 2

        const val marginScale = 4

    }
}
