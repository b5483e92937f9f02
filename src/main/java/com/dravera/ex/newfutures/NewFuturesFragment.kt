package com.dravera.ex.newfutures

import android.graphics.drawable.Drawable
import android.media.SoundPool
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.index.kline.futures.FuturesKLineFragment
import com.dravera.ex.newfutures.copy_trading.CopyTradingFragment
import com.dravera.ex.newfutures.kline.NewFuturesTradeDepthAdapter
import com.dravera.ex.newfutures.list.openorders.OpenOrderType
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListFragment
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.PositionsFragment
import com.dravera.ex.view.bic.PercentProgressView
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.widget.dialog.bottom.custom.AlertDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesAvailableBalanceDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMarginModeAndLeverageDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMoreBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderBookDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2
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
import com.dravera.ex.widget.dialog.bottom.select.FuturesSelectCoinDialog
import com.dravera.ex.widget.dialog.bottom.select.FuturesSettingTpAndSlDialog2
import com.dravera.ex.widget.dialog.bottom.tutorial.TutorialFuturesTradingDialog
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.dravera.ex.widget.percent_slide.PercentSlide2
import com.dravera.ex.ws.WSBaseListener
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
import com.dravera.klinelib.KLineChartView
import com.ice.work.lib.R
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.edittext.CustomTextInput2
import com.valdanix.meet.edittext.MeetEditTextView
import java.lang.ref.WeakReference
import java.util.Comparator
import java.util.PriorityQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import kotlin.Pair
import kotlin.Triple

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment : BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(), INewFuturesView {

    /**
     * Receives trade events from the fragment and also the current position list.
     */
    interface FuturesListener : BaseTradeFragment.BaseTradeFragmentListener<FuturesDataWrapper> {
        fun onPositionList(listBaseData: List<PositionShowData>)
    }

    /**
     * Each push kind carries its icon and an integer priority; PushTypeComparator orders by this
     * number ascending, so changing a value reorders pending pushes.
     */
    enum class PushType(val iconRes: Int, val priority: Int) {
        Normal(com.dravera.ex.R.mipmap.icon_future_push_normal, 1),
        Warning(com.dravera.ex.R.mipmap.icon_future_push_warning, 2)
    }

    // Orders pushes by priority, then by the second and third values.
    class PushTypeComparator : Comparator<Triple<PushType, String, String>> {
        /**
         * Returns negative, zero or positive in the usual Comparator way; PriorityQueue polls the
         * element that compares lowest first, so Normal (priority 1) comes out before Warning
         * (priority 2).
         */
        override fun compare(o1: Triple<PushType, String, String>, o2: Triple<PushType, String, String>): Int {
            // Priority decides first; two pushes of the same PushType fall through to the String
            // fields.
            val compare = o1.first.priority.compareTo(o2.first.priority)
            if (compare != 0) {
                return compare
            }
            // Ties on priority are broken by plain String.compareTo, which is lexicographic by
            // UTF-16 code unit and case-sensitive, so "B" sorts before "a".
            val compareTo = o1.second.compareTo(o2.second)
            if (compareTo != 0) {
                return compareTo
            }
            // Only when priority and second value are equal does the third value decide; a full
            // tie returns 0, and PriorityQueue keeps both entries rather than merging them.
            return o1.third.compareTo(o2.third)
        }
    }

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
     * lateinit: reading before assignment throws UninitializedPropertyAccessException, so use
     * ::currentFuturesData.isInitialized where it may not be set yet.
     */
    lateinit var currentFuturesData: FuturesDataWrapper
    /**
     * Largest quantity that can close a long position; 0.0 until a value arrives.
     */
    private var currentMaxLongClose = 0.0
    /**
     * Largest quantity that can close a short position; 0.0 until a value arrives.
     */
    private var currentMaxShortClose = 0.0
    private var currentPosition = 0
    private var enableTPSL = false

    /**
     * Flag for the coin-ensure work run on ensureCoinExecutors; it is a plain var, not volatile,
     * so reads from another thread may see a stale value.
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
    private var fundingRateValue = 0.0
    private var futuresAvailableBalanceDialog: FuturesAvailableBalanceDialog? = null
    private var futuresListener: FuturesListener? = null

    private var futuresMarketTipDialog: BicDialog? = null

    private var ibTimeInForce: ImageView? = null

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
    /**
     * Container for the buy/sell order book ratio shown through tvBuyOrderBookPercent,
     * tvSellOrderBookPercent and pOrderBookProgress.
     */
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
    private var longMarginLeverage: MarginLeverageData? = null
    private var marginModeAndChangeLeverageDialog: FuturesMarginModeAndLeverageDialog? = null
    private var marginModeSimpleDialog: FuturesSimpleAdjustLeverageDialog? = null
    /**
     * Largest quantity that can open a long; 0.0 until a value arrives.
     */
    private var maxOpenLongContValue = 0.0
    /**
     * Largest quantity that can open a short; 0.0 until a value arrives.
     */
    private var maxOpenShortContValue = 0.0
    private var moreDialog: FuturesMoreBottomDialog? = null

    /**
     * Set when depth data must be redrawn on the next update rather than immediately.
     */
    private var needRefreshDepth = false

    private var normalBicDialog: BicDialog? = null
    private var openOrderFragment: OpenOrdersListFragment? = null
    private var orderBookDialog: FuturesOrderBookDialog? = null

    /**
     * Total quantity across originTop20BuyDepth, kept alongside the list so percentages do not
     * need the list to be summed again.
     */
    private var originTop20BuyTotalNum = 0.0
    /**
     * Total quantity across originTop20SellDepth, the counterpart of originTop20BuyTotalNum.
     */
    private var originTop20SellTotalNum = 0.0

    private var pOrderBookProgress: PercentProgressView? = null
    private var percentBlock: PercentSlide2? = null
    private var percentSlide: CusBubbleSeekBar? = null
    private var positionFragment: PositionsFragment? = null

    /**
     * Runs pushTaskRunnable; both should be released together so no pending callback outlives the
     * view.
     */
    private var pushTaskHandler: Handler? = null
    private var pushTaskRunnable: Runnable? = null

    private var rbTradeClose: RadioButton? = null
    private var rbTradeOpen: RadioButton? = null
    private var rgTradeType: RadioGroup? = null
    private var rlEntrustType: LinearLayout? = null
    private var rlPercentSlide: RelativeLayout? = null
    private var selectFuturesCoinDialog: FuturesSelectCoinDialog? = null
    private var selectOpenOrdersType: FuturesChangeOpenOrderType? = null
    private var selectOrderGear: FuturesChangeOrderGearDialog? = null
    /**
     * Held weakly so this field alone does not keep a dismissed dialog alive; callers must expect
     * get() to return null.
     */
    private var settingTpAndSlDialog: WeakReference<FuturesSettingTpAndSlDialog2>? = null
    private var shortMarginLeverage: MarginLeverageData? = null
    /**
     * Null until a sound is loaded into soundPool; play only when both are set.
     */
    private var soundId: Int? = null
    private var soundPool: SoundPool? = null
    private var spEntrustPriceType: FuturesPriceTypeDialog? = null
    private var spPriceChange: FuturesChangeConditionPriceTypeDialog? = null
    private var spTriggerPriceChange: FuturesChangeConditionalTriggerPriceTypeDialog? = null
    /**
     * Stream returned by SoundPool.play, kept so playback can be stopped; null when nothing is
     * playing.
     */
    private var streamId: Int? = null
    private var tbKlineView: NewTabLayout3? = null
    private var tpSlDialog: FuturesOrderTpAndSlDialog2? = null
    /**
     * Take-profit and stop-loss price settings paired with the OpenType they were chosen for, so
     * they are not reused for a different open type.
     */
    private var tpSlPriceConfig: Pair<OpenType, Pair<PriceConfig, PriceConfig>>? = null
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
     * Drained in PushTypeComparator order, lowest priority number first, not in arrival order. The
     * queue is not thread-safe, so offers and polls need to stay on one thread.
     */
    private var pushPriorityQueue = PriorityQueue<Triple<PushType, String, String>>(PushTypeComparator())
    /**
     * Gate for push sounds; true by default.
     */
    private var soundIsOpen = true
    private val REQUEST_CODE_TRANSFER: Int
    private val REQUEST_CODE_CALCULATOR: Int
    private var fundingRateNextSettlementStr: String? = null
    /**
     * Count per OpenOrderType; a missing key stands for none of that type.
     */
    private val openOrderTypeCount: MutableMap<OpenOrderType, Int> = mutableMapOf()
    private val allTickers: MutableList<FuturesTickerData> = mutableListOf()
    private val allProducts: MutableList<NewFuturesData> = mutableListOf()
    /**
     * Concurrent map because futures entries may be written from the executors below while the UI
     * thread reads them; the plain lists beside it have no such protection.
     */
    private val allFuturesList = ConcurrentHashMap<String, FuturesDataWrapper>()
    private val asksDepth: MutableList<ItemDepthData> = mutableListOf()
    private val bidsDepth: MutableList<ItemDepthData> = mutableListOf()
    /**
     * Snapshot of buy-side depth used with originTop20BuyTotalNum; kept apart from bidsDepth so
     * the two can differ.
     */
    private val originTop20BuyDepth: MutableList<ItemDepthData> = mutableListOf()
    /**
     * Sell-side counterpart of originTop20BuyDepth.
     */
    private val originTop20SellDepth: MutableList<ItemDepthData> = mutableListOf()

    /**
     * Default state of the order form: open, limit price, quantity in contracts, long side, full
     * depth.
     */
    private var openType: OrderType = OrderType.OPEN

    private var priceType: PriceType = PriceType.LIMIT

    private var numInputType: NumInputType = NumInputType.CONTRACT

    private var tradeType: OperationType = OperationType.Long

    private var depthType: DepthType = DepthType.ALL

    private var triggerPriceType: TriggerPriceType
    private var numtype: NumType = NumType.Number

    /**
     * Validity used for conditional orders, separate from limitTimeType, which applies to limit
     * orders.
     */
    var conditionalTimeType: ConditionalTimeType = ConditionalTimeType.STOP_GOOD_CANCELLATION

    var limitTimeType: LimitTimeType = LimitTimeType.GOODS_CANCELLATION

    private var currentGear: String
    private var tabTitles: List<String>
    private val ensureCoinExecutors: ExecutorService
    private val saveFuturesToDBExecutor: ExecutorService
    private val queryExecutors: ExecutorService
    private val radio: Float
    private var upColor = 0
    private var downColor = 0
    private val inputDisableLight: Drawable
    private val inputDisableDark: Drawable

    /**
     * Last price seen, 0.0 before the first update; compared with new prices to pick the rise/fall
     * indicator.
     */
    private var lastCurrentPrice = 0.0
    /**
     * Price source the K-line follows, separate from triggerPriceType used for order triggers.
     */
    private var klinePriceType = TriggerPriceType.LAST_PRICE

    /**
     * Nullable listeners may be absent; the val listeners are present for the fragment's whole
     * life. Unregister each one on teardown so sockets do not call into a destroyed view.
     */
    private var futuresLimitOrderChangeListener: WsFutureLimitOrderChangeListener? = null
    private val futureConditionalOrderChangeListener: WsFutureConditionalOrderChangeListener
    private val futurePositionChangeListener: WsFuturePositionChangeListener
    private val futureRiskChangeListener: WsFutureRiskChangeListener
    private val futurePositionGenericNotifyChangeListener: WsFuturePositionGenericNotifyChangeListener
    private var futuresTPSLOrderChangeListener: WsFutureTPSLOrderChangeListener? = null
    private var futureLiquidateRiskListener: WsFuturesPositionLiquidateRisk? = null
    private var futuresFairChangeListener: WsFuturePriceChangeListener? = null
    private var futuresTickersChangeListener: WsFutureTickersChangeListener? = null
    private val futuresBaseListener: WSBaseListener
    private val futureFundingRateChangeListener: WsFutureFundingRateListener
    private val futureLimitTpSlChangeListener: WsFutureLimitTpSlChangeListener
    private val futureDepthChangeListener: WsFutureDepthChangeListener
    /**
     * Null until K-line subscriptions are known.
     */
    private var subScribeKlineDataList: List<FuturesKLineFragment.SubscribedKlineData>? = null
    private val wsSubscribeKlineListener: WsFutureSubscribeKlineChangeListener
    private val wsKLineUpdateListener: WsFutureKLineChangeListener

}
