/*
 * Runs a trading screen's title bar, announcement strip and a candlestick chart, which can sit at
 * the top or bottom of the page, expanded or collapsed, or be hidden. kLineShowStatus picks which
 * KLineChartView and which NewTabLayout3 count as current, while both charts share one
 * KLineChartAdapter. Presenter results (queryKLineSuccess, loadMoreKLineSuccess, updateLastData,
 * addKLineDataToLast) therefore land in that adapter and are drawn by whichever chart is expanded.
 * Hawk supplies the stored chart position, percent input mode, selected period, closed
 * announcements and main-indicator settings, and EventBus messages reload those settings while the
 * fragment is registered between onCreate and onDestroy. setCurrentKlineStatus works only on views
 * already bound by getHeaderLayout, getBottomCoverLayout and initTradeTopKLineView; unbound views
 * are skipped through null-safe calls.
 */
package com.dravera.ex.base.trade

import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseTradePreferenceFragment
import com.dravera.ex.base.BaseViewPagerFragment
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailData
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.main.MainBollIndicatorActivity
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.main.MainEmaIndicatorActivity
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.main.MainMaIndicatorActivity
import com.dravera.ex.newfutures.AnnouncementData
import com.dravera.ex.newfutures.PriceChangeType
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.dravera.klinelib.DataHelper
import com.dravera.klinelib.DateType
import com.dravera.klinelib.KLineChartAdapter
import com.dravera.klinelib.KLineChartView
import com.dravera.klinelib.KLineEntity
import com.dravera.klinelib.draw.Status
import com.dravera.klinelib.entity.PriceAlertItemData
import com.ice.work.lib.utils.ViewUtil
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

import java.util.ArrayList
import java.util.LinkedList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * T is the market data type that subclasses return from getCurCoinData and pass to the listener; V
 * and P are the view and presenter pair handed to BaseViewPagerFragment, and the presenter is
 * reached through mvpPresenter.
 */
abstract class BaseTradeFragment<T : IMarketData, V : IBaseTradeView, P : BaseTradePresenter<V>> : BaseViewPagerFragment<V, P>(), IBaseTradeView {

    private var clTradeTitle: ConstraintLayout? = null
    /**
     * True while a load-more request that the presenter accepted is in flight. onLoadMoreBegin
     * sets it and onLoadMoreComplete clears it, so the chart cannot start a second request before
     * the first one ends.
     */
    private var loadMore: Boolean = false
    /**
     * One-time setup flags for each chart view, so that initCommonKLineView runs once per chart
     * however often the chart is expanded.
     */
    private var initTopKLine: Boolean = false
    private var initBottomKLine: Boolean = false
    /**
     * One-time flags for the period tabs. After the first build, expanding again re-syncs the
     * selection through checkTabLayout instead of rebuilding the tab list.
     */
    private var initTopKLineTabView: Boolean = false
    private var initBottomKLineTabView: Boolean = false
    private var tvTitleName: TextView? = null
    private var tvSubTitleName: TextView? = null
    private var tvTitlePercent: TextView? = null
    private var ivTitleRight02: ImageView? = null
    private var ivRight: ImageView? = null
    private var ivTitleArrowDown: ImageView? = null
    /**
     * Top chart, bound by the subclass through initTradeTopKLineView. The bottom chart, further
     * down, comes from getBottomCoverLayout.
     */
    private var kLineTradeKlineTop: KLineChartView? = null
    private var tvAnnouncementTitle: TextView? = null
    private var ivKLineEntranceIcon: ImageView? = null
    private var kLineChartViewBottom: KLineChartView? = null

    private var vTradeKlineTopLine3: View? = null
    private var vTradeKlineTopLine2: View? = null
    private var vTradeKlineTopLine1: View? = null
    private var tvKLineTitleShowFlag: TextView? = null
    private var tvKLineTitle: TextView? = null
    private var ivShowFlag: ImageView? = null
    private var clTradeBottomKlineTitle: ConstraintLayout? = null
    private var vTradeBottomKlineParent: View? = null
    private var vTradeBottomKLineTopLine: View? = null
    private var vTradeBottomKLineTopLine2: View? = null
    private var tbTradePeriodBottomData: NewTabLayout3? = null
    private var tbTradeKlineTop: NewTabLayout3? = null
    /**
     * Null until the first setCurrentKlineStatus call. Because null matches no Show state,
     * getCurrentKlineView and getCurrentTabView return null until then and chart updates do
     * nothing.
     */
    private var kLineShowStatus: KLineShowStatus? = null
    private var tvAnnouncementContent: TextView? = null
    private var llAnnouncementAdvance: ConstraintLayout? = null
    private var ivAnnouncement: ImageView? = null
    /**
     * Fetched from the system on the first startVibrate call and reused afterwards.
     */
    private var localVibrator: Vibrator? = null
    /**
     * Row that wraps the top chart's period tabs; its visibility is switched along with the top
     * chart.
     */
    private var tbTradeKlineTopParent: LinearLayout? = null

    private var baseTradeFragmentListener: BaseTradeFragmentListener<T>? = null

    /**
     * Announcement currently on screen; null hides the strip in updateAnnouncementUI.
     */
    private var showAnnouncementData: AnnouncementData? = null

    /**
     * Set when a query or load-more returns an empty list and cleared by any non-empty result.
     * While it is true, onLoadMoreBegin does not ask the presenter for older candles.
     */
    private var noMoreData = false


    /**
     * Delivered on the main thread. When the visible main indicators change, the list is reloaded
     * and pushed into the expanded chart; a collapsed chart receives the same list later, when
     * setCurrentKlineStatus expands it and calls changeMainDrawTypes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEventMessage1(message: BicMessage) {
        when (message.messageType) {
            MessageType.KLINE_INDICATOR_MAIN_SHOW_CHANGE -> {
                reloadKLineMainIndicator()
                getCurrentKlineView()?.changeMainDrawTypes(localMainStatus)
            }
            // The MA, EMA and BOLL messages only rewrite the period values in DataHelper; nothing
            // here redraws the chart.
            MessageType.KLINE_INDICATOR_MAIN_MA -> {
                setMaIndicatorValue()
            }
            MessageType.KLINE_INDICATOR_MAIN_EMA -> {
                setEmaIndicatorValue()
            }
            MessageType.KLINE_INDICATOR_MAIN_BOLL -> {
                setMainBollIndicatorValue()
            }
            else -> {

            }
        }
    }

    /**
     * Main-chart indicator list. The same instance is passed to both charts and is cleared and
     * refilled in place by reloadKLineMainIndicator.
     */
    private val localMainStatus = LinkedList<Status>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the unregister in onDestroy, so messages reach this fragment only between the
        // two calls.
        EventBus.getDefault().register(this)
    }

    /**
     * Stops both charts' timers and drops the tip dialog before the fragment goes, then
     * unregisters from EventBus.
     */
    override fun onDestroy() {
        kLineTradeKlineTop?.cancelTimer()
        kLineChartViewBottom?.cancelTimer()
        orderBookTipDialog?.disMiss()
        orderBookTipDialog = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun getTabTextSize(): Float = 12f


    /**
     * Top and Bottom name where the chart sits; Show is expanded with data, Hide is collapsed to
     * an entry icon or title row. Hide alone means no chart on the page, and it is reached from
     * the stored None position.
     */
    enum class KLineShowStatus {
        TopShow,
        TopHide,
        BottomShow,
        BottomHide,
        Hide
    }

    /**
     * Slide means the amount percentage is picked with a seek bar; Block is the other layout,
     * which subclasses apply in updatePercentModeUI.
     */
    enum class PercentMode(private val isSlide: Boolean) {
        Slide(true),
        Block(false)
        ;

        fun isSlide(): Boolean = isSlide
    }

    /**
     * Starts as Slide and is replaced from the stored setting by reloadPercentModeFromLocal.
     */
    private var percentMode: PercentMode = PercentMode.Slide

    /**
     * Used by toPreferencePage to start the settings page and matched in onActivityResult to read
     * what that page changed.
     */
    protected val request_code_preference = 9102

    /**
     * Rise and fall colours, resolved once from the application context when the fragment instance
     * is created.
     */
    private var upColor = ContextCompat.getColor(App.getContext(), com.ice.work.lib.R.color.ups_main)
    private var downColor = ContextCompat.getColor(App.getContext(), com.ice.work.lib.R.color.downs_main)


    /**
     * Rounded fill with a 6dp corner radius, built from the application context when the fragment
     * is created; downTitleBg below is the red counterpart.
     */
    private val upTitleBg =
        ShapeUtil.getInstance().getFillViewRadio(App.getContext(), com.ice.work.lib.R.color.c_green_l, ScreenUtil.dpToPx(App.getContext(), 6.0f))


    private val downTitleBg =
        ShapeUtil.getInstance().getFillViewRadio(App.getContext(), com.ice.work.lib.R.color.c_red_l, ScreenUtil.dpToPx(App.getContext(), 6.0f))

    /**
     * The JVM getter gets a different name so it does not clash with the private getKlineAdapter()
     * method, which would otherwise have the same signature. The single adapter feeds both chart
     * views.
     */
    @get:JvmName("klineAdapterLazy")
    private val klineAdapter: KLineChartAdapter by lazy {
        KLineChartAdapter()
    }

    /**
     * Last precisions passed to changeKLinePrecision, kept so a chart set up later by
     * initCommonKLineView starts with them; each defaults to 4.
     */
    private var currentPricePrecision = 4
    private var currentVolPrecision = 4
    private var currentAmountPrecision = 4

    /**
     * Callbacks to the hosting screen for a favourite toggle, the settings reloads after the
     * preference page, and adding a price alert.
     */
    interface BaseTradeFragmentListener<B> {
        fun onChangeFavorite(coin: B)

        fun needReloadPercentMode()
        fun needReloadTradeKlinePos()

        fun onAlertAdd(coin: B)
    }

    fun getCurrentKLineShowStatus(): KLineShowStatus? = kLineShowStatus

    /**
     * Hook that reloadTradeKlinePos calls after the stored position has been applied; subclasses
     * override it to move their own layout. The default does nothing.
     */
    open fun notifyReloadKlinePos(klineShowPosition: KLineOnTradePos) {

    }

    /**
     * Older candles arrive here, so they go in front of what the adapter already holds. For
     * example, 100 held candles plus 50 older ones give a 150-item list with the new ones first,
     * applied without scrolling. An empty page leaves the adapter as it is and only marks that
     * there is no more data. loadMore is cleared separately, by onLoadMoreComplete.
     */
    override fun loadMoreKLineSuccess(kLineList: List<KLineEntity>) {
        val allList = ArrayList<KLineEntity>()
        if (kLineList.isEmpty()) {
            noMoreData()
        } else {
            allList.addAll(kLineList)
            allList.addAll(getKlineAdapter().allList)
            applyKLine(allList, false)
            resetNoMoreData()
        }

    }

    /**
     * Full reload: the list is applied even when empty so the chart can reset its load-more state,
     * and the view scrolls to the newest candle.
     */
    override fun queryKLineSuccess(kLineList: List<KLineEntity>) {
        applyKLine(kLineList.toMutableList(), true)
        if (kLineList.isEmpty()) {
            noMoreData()
        } else {
            resetNoMoreData()
        }
    }

    /**
     * Only the expanded chart counts as current; in every collapsed or hidden state this returns
     * null and data updates skip drawing.
     */
    private fun getCurrentKlineView(): KLineChartView? =
        when (kLineShowStatus) {
            KLineShowStatus.TopShow -> {
                kLineTradeKlineTop
            }
            KLineShowStatus.BottomShow -> {
                kLineChartViewBottom
            }
            else -> {
                null
            }
        }

    /**
     * Same mapping as getCurrentKlineView, but for the period tabs that belong to the expanded
     * chart.
     */
    private fun getCurrentTabView(): NewTabLayout3? =
        when (kLineShowStatus) {
            KLineShowStatus.TopShow -> {
                tbTradeKlineTop
            }
            KLineShowStatus.BottomShow -> {
                tbTradePeriodBottomData
            }
            else -> {
                null
            }
        }

    /**
     * Does nothing when the fragment is not attached, since requireActivity would throw. On the UI
     * thread it clears any long-press selection, feeds the adapter, scrolls to the end for full
     * reloads and then refreshes the price line from the adapter's last candle. The bottom chart
     * is redrawn whatever the current status.
     */
    private fun applyKLine(kLineList: MutableList<KLineEntity>, needScrollToEnd: Boolean) {
        if (isAdded) {
            requireActivity().runOnUiThread {
                if (kLineList.isEmpty()) {
                    getCurrentKlineView()?.resetLoadMoreEnd()
                }
                getCurrentKlineView()?.hideSelectData()
                getKlineAdapter().addFooterData(kLineList)
                if (needScrollToEnd) {
                    getCurrentKlineView()?.resetPosition()
                }
                upDateCurrentPrice()
                kLineChartViewBottom?.invalidate()
            }
        }
    }

    /**
     * Newest candle in the adapter, or null while it is empty.
     */
    fun getKlineLastData() =
        if (getKlineAdapter().allList.isNotEmpty()) getKlineAdapter().allList[getKlineAdapter().allList.size - 1] else null


    /**
     * 修改最后一个k值的数据
     */
    fun updateLastData(data: KLineEntity) {
        // Ticks that arrive while the chart is collapsed, hidden or not yet set up are dropped, so
        // the adapter is only patched while a chart is expanded.
        if (kLineShowStatus == KLineShowStatus.TopShow ||
            kLineShowStatus == KLineShowStatus.BottomShow) {
            // The adapter's data is changed and the view is redrawn on the UI thread, then
            // upDateCurrentPrice reads the updated last candle.
            ThreadUtils.runOnUIThread {
                getKlineAdapter().updateLineDataOfLastOnlyData(data)
                getKlineAdapter().notifyView()
                upDateCurrentPrice()
            }
        }
    }

    /**
     * 添加数据到最后一个K线
     */
    fun addKLineDataToLast(data: KLineEntity) {
        // Same expanded-only rule as updateLastData, but the candle is appended as a new last
        // entry.
        if (kLineShowStatus == KLineShowStatus.TopShow ||
            kLineShowStatus == KLineShowStatus.BottomShow) {
            ThreadUtils.runOnUIThread {
                getKlineAdapter().addKLineDataToLastOnlyData(data)
                getKlineAdapter().notifyView()
                upDateCurrentPrice()
            }
        }
    }


    /**
     * Reads the adapter's last candle on the calling thread and posts its closePrice to the
     * expanded chart. It does nothing when the adapter is empty, and also does nothing when no
     * chart is expanded at the moment the posted block runs.
     */
    private fun upDateCurrentPrice() {
        getKlineLastData()?.let { currentPrice ->
            ThreadUtils.runOnUIThread {
                getCurrentKlineView()?.setCurrentPrice(currentPrice.closePrice)
            }
        }
    }

    /**
     * Date of the oldest candle, used as the anchor for paging; returns 0L rather than null when
     * the adapter is empty.
     */
    override val firstKlineTime: Long? get() =
        if (getKlineAdapter().allList.isNotEmpty()) getKlineAdapter().allList[0].Date else 0L

    /**
     * Period last applied through kLineCheckToDataType; null until a period tab is selected or
     * needChangeKlineDateType is called.
     */
    private var currentKLIneDateType: DateType? = null

    override val currentDateType: DateType? get() {
        return currentKLIneDateType
    }

    fun setBaseTradeFragmentListener(listener: BaseTradeFragmentListener<T>) {
        baseTradeFragmentListener = listener
    }


    /**
     * 返回内容布局，并重新读取本地的百分比模式
     */
    override fun getContentLayout(): View? {
        val contentLayout = super.getContentLayout()
        reloadPercentModeFromLocal()
        return contentLayout
    }

    /**
     * Started with request_code_preference so that onActivityResult can read back which settings
     * the page changed.
     */
    fun toPreferencePage(cls: Class<*>) {
        goToActivity(Intent(requireContext(), cls), request_code_preference)
    }

    /**
     * The result code is not checked; only the returned extras matter. Each flag is handled on its
     * own: the setting is reloaded here first and then the listener is told, so the host sees the
     * updated local state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == request_code_preference) {
            if (data != null) {
                val percentChange = data.getBooleanExtra(BaseTradePreferenceFragment.PERCENT_MODE_CHANGE, false)
                if (percentChange) {
                    reloadPercentModeFromLocal()
                    baseTradeFragmentListener?.needReloadPercentMode()
                }
                val tradeKlinePosChange = data.getBooleanExtra("TRADE_LAYOUT_KLINE_POSITION_CHANGE", false)
                if (tradeKlinePosChange) {
                    reloadTradeKlinePos()
                    baseTradeFragmentListener?.needReloadTradeKlinePos()
                }

            }
        }
    }

    fun currentPercentModeIsSlide() = percentMode.isSlide()

    /**
     * Called with true when the percent seek bar is pressed and false when it is released.
     */
    abstract fun onSlideTouch(touch: Boolean)

    abstract fun onSlideProgressChanged(progress: Int, progressFloat: Float)

    /**
     * The top chart views live in the subclass's layout, so they are handed in here. TopShow and
     * TopHide can only change them after this call.
     */
    fun initTradeTopKLineView(
        llKLine: LinearLayout?,
        kLineView: KLineChartView?,
        tbKlineView: NewTabLayout3?,
        vKlineTopLine1: View?,
        vKlineTopLine2: View?,
        vKlineTopLine3: View?,
    ) {
        tbTradeKlineTopParent = llKLine
        kLineTradeKlineTop = kLineView
        tbTradeKlineTop = tbKlineView
        vTradeKlineTopLine1 = vKlineTopLine1
        vTradeKlineTopLine2 = vKlineTopLine2
        vTradeKlineTopLine3 = vKlineTopLine3
    }

    /**
     * Besides forwarding progress, this buzzes each time the bar reaches a new multiple of 25. For
     * example, 24 to 25 vibrates, 25 to 25 does not, and 26 back to 25 vibrates again.
     */
    fun initSlidePercentView(percentSlide: CusBubbleSeekBar?) {
        percentSlide?.setOnProgressTouchListener {
            onSlideTouch(it)
        }
        percentSlide?.setOnProgressChangedListener(object : CusBubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(seekBar: CusBubbleSeekBar?, progress: Int, progressFloat: Float) {
                onSlideProgressChanged(progress, progressFloat)
                if (progress != localLastCusBubbleSeekBar && (progress % 25) == 0) {
                    startVibrate()
                }
                localLastCusBubbleSeekBar = progress
            }

            override fun getProgressOnActionUp(seekBar: CusBubbleSeekBar?, progress: Int, progressFloat: Float) {

            }

            override fun getProgressOnFinally(seekBar: CusBubbleSeekBar?, progress: Int, progressFloat: Float) {
            }
        })
    }

    /**
     * Last progress seen by the seek bar listener. It starts at 0, so a first report of 0 does not
     * vibrate.
     */
    private var localLastCusBubbleSeekBar = 0

    /**
     * With pivotX at 0 the view grows from its left edge: 100ms up to 110% scale, then 100ms back
     * to normal in the end action, with a vibration started at once.
     */
    fun startAnimationAndVibrate(view: View?) {
        view?.pivotX = 0.0f
        view?.animate()
            ?.scaleX(1.1f)
            ?.scaleY(1.1f)
            ?.setDuration(100)
            ?.setInterpolator(AccelerateDecelerateInterpolator())
            ?.withEndAction {
                view.animate()?.scaleX(1f)?.scaleY(1f)?.setDuration(100)?.setInterpolator(AccelerateDecelerateInterpolator())
            }
        startVibrate()
    }

    /**
     * Plays a 50ms buzz. API 26 and up use a one-shot VibrationEffect at default amplitude; older
     * versions use the plain duration overload.
     */
    fun startVibrate() {
        if (localVibrator == null) {
            localVibrator = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        localVibrator?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it.vibrate(VibrationEffect.createOneShot(50L, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                it.vibrate(50L)
            }
        }
    }


    /**
     * The stored position defaults to Top and maps to a collapsed state: Top to TopHide, Bottom to
     * BottomHide, None to Hide. setCurrentKlineStatus ignores a status equal to the current one,
     * but the subclass hook is still called.
     */
    fun reloadTradeKlinePos() {
        val hawkGetKlineOnTradePos = Hawk.get("trade_kline_pos", KLineOnTradePos.Top)
        setCurrentKlineStatus(
            when (hawkGetKlineOnTradePos) {
                KLineOnTradePos.Top -> {
                    KLineShowStatus.TopHide
                }
                KLineOnTradePos.Bottom -> {
                    KLineShowStatus.BottomHide
                }
                KLineOnTradePos.None -> {
                    KLineShowStatus.Hide
                }
            }
        )
        notifyReloadKlinePos(hawkGetKlineOnTradePos)
    }

    /**
     * A missing setting counts as true, which means Slide; the subclass then redraws its input
     * area from the boolean.
     */
    fun reloadPercentModeFromLocal() {
        val hawkPercentMode: Boolean = Hawk.get("trade_percent_config", true)
        percentMode = if (hawkPercentMode) PercentMode.Slide else PercentMode.Block
        updatePercentModeUI(hawkPercentMode)
    }

    abstract fun updatePercentModeUI(percentMode: Boolean)

    /**
     * Only the collapsed bottom row shows a title, so other states are skipped. The error string
     * stands in when there is no coin data or it yields no title.
     */
    fun updateBottomKlineTitle() {
        if (kLineShowStatus == KLineShowStatus.BottomHide && isAdded) {
            requireActivity().runOnUiThread {
                if (tvKLineTitle != null) {
                    tvKLineTitle?.text = getCurCoinData()?.getTradeKlineTitleStr(requireContext()) ?: requireContext().getString(R.string.error)
                }
            }
        }
    }


    abstract fun getCloseAnnouncementIdKey(): String
    abstract fun klineNeedDrawVolFiled(): Boolean

    /**
     * An empty name hides the subtitle instead of showing a blank line.
     */
    fun changeTitleSubNameStr(name: String) {
        if (TextUtils.isEmpty(name)) {
            tvSubTitleName?.visibility = View.GONE
        } else {
            tvSubTitleName?.visibility = View.VISIBLE
            tvSubTitleName?.text = name
        }
    }

    fun changeTitleNameStr(name: String) {
        tvTitleName?.text = name
    }

    /**
     * Rise and Fall use the colours resolved at construction, while NONE picks a grey that matches
     * the theme at the time of the call.
     */
    fun changeTitlePercent(data: IMarketData) {
        val changeType = data.changeType
        tvTitlePercent?.setTextColor(
            when (changeType) {
                PriceChangeType.Rise -> {
                    upColor
                }
                PriceChangeType.Fall -> {
                    downColor
                }
                PriceChangeType.NONE -> {
                    ContextCompat.getColor(App.getContext(), if (App.getApp().isLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color)
                }
            }
        )
        tvTitlePercent?.text = data.changePercentStr
    }

    /**
     * Public entry point for subclasses to change the chart state through the same path as the
     * built-in toggles.
     */
    fun requestChangeKlineStatus(status: KLineShowStatus) {
        setCurrentKlineStatus(status)
    }

    /**
     * Stored for charts that are set up later and applied at once to both charts that are already
     * bound, whether or not they are visible.
     */
    fun changeKLinePrecision(pricePrecision: Int, numPrecision: Int, amountPrecision: Int) {
        currentPricePrecision = pricePrecision
        currentVolPrecision = numPrecision
        currentAmountPrecision = amountPrecision

        kLineTradeKlineTop?.setPrecision(pricePrecision, numPrecision, amountPrecision)
        kLineChartViewBottom?.setPrecision(pricePrecision, numPrecision, amountPrecision)
    }


    /**
     * Setting the same status again does nothing. The new status is stored before any view work,
     * because getCurrentKlineView, getCurrentTabView and updateBottomKlineTitle read it while the
     * branch runs. Each branch sets visibility for the whole group of views. The Show branches set
     * up the chart and tabs on demand and push the indicator list, and every collapsed or hidden
     * branch asks the subclass to stop the chart subscription.
     */
    private fun setCurrentKlineStatus(status: KLineShowStatus) {
        if (kLineShowStatus == status) return
        kLineShowStatus = status
        val isLight = App.getApp().isLight
        when (status) {
            KLineShowStatus.BottomShow -> {
                ViewUtil.setViewVisibility(
                    View.GONE,
                    ivKLineEntranceIcon,
                    tvKLineTitle,
                    tbTradeKlineTopParent
                )
                ViewUtil.setViewVisibility(
                    View.VISIBLE,
                    vTradeBottomKlineParent,
                    tbTradePeriodBottomData,
                    tvKLineTitleShowFlag,
                    ivShowFlag,
                    kLineChartViewBottom,
                    vTradeBottomKLineTopLine2,
                    vTradeBottomKLineTopLine
                )
                // The entry icon is hidden in this state, and its image is cleared too.
                ivKLineEntranceIcon?.setImageDrawable(null)
                tbTradePeriodBottomData?.reLoadTheme(isLight)
                // Chart setup comes before the tabs, so the shared adapter and listener are in
                // place when the tab selection triggers a local query.
                initBottomKline()
                initKLineTab()
                tvKLineTitleShowFlag?.text = getString(R.string.key_spot_setting_kline_hide)
                tvKLineTitleShowFlag?.setTextColor(ContextCompat.getColor(requireContext(), if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark))
                updateArrowIconUI(false)
                // The panel and divider colours follow the theme at the time of the switch;
                // reLoadTheme repaints them later when the theme changes.
                val bottomViewBgColor = ContextCompat.getColor(
                    requireContext(),
                    if (isLight) R.color.bic_white_color else R.color.bic_white_input_bg_color_dark
                )
                val bottomItemTextColor = ContextCompat.getColor(
                    requireContext(),
                    if (App.getApp().isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
                )

                ViewUtil.setViewBgColor2(bottomItemTextColor, vTradeBottomKLineTopLine, vTradeBottomKLineTopLine2)
                vTradeBottomKlineParent?.setBackgroundColor(bottomViewBgColor)
                kLineChartViewBottom?.changeMainDrawTypes(localMainStatus)
            }
            KLineShowStatus.TopShow -> {
                // While the top chart is expanded, the entry icon uses one image for both themes.
                ivKLineEntranceIcon?.setImageResource(R.mipmap.icon_kline_entrance)
                ViewUtil.setViewVisibility(
                    View.GONE, vTradeBottomKlineParent, vTradeBottomKLineTopLine, tvKLineTitle,
                    tbTradePeriodBottomData, tvKLineTitleShowFlag, ivShowFlag, kLineChartViewBottom, vTradeBottomKLineTopLine2
                )
                ViewUtil.setViewVisibility(View.VISIBLE, kLineTradeKlineTop, tbTradeKlineTopParent, ivKLineEntranceIcon)
                iniTopKline()
                initTopKLineTab()
                kLineTradeKlineTop?.changeMainDrawTypes(localMainStatus)

                ViewUtil.setViewBgColor2(
                    ContextCompat.getColor(
                        requireContext(),
                        if (App.getApp().isLight)
                            R.color.bic_input_bg_color_light
                        else
                            R.color.bic_input_bg_color_dark
                    ), vTradeKlineTopLine1, vTradeKlineTopLine2, vTradeKlineTopLine3
                )
                tbTradeKlineTop?.reLoadTheme(isLight)
            }
            KLineShowStatus.BottomHide -> {
                // The panel stays visible as a collapsed title row; only the chart, its tabs and
                // the second divider are hidden.
                vTradeBottomKlineParent?.visibility = View.VISIBLE
                val color = ContextCompat.getColor(
                    requireContext(),
                    if (App.getApp().isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
                )
                ViewUtil.setViewVisibility(
                    View.GONE,
                    ivKLineEntranceIcon,
                    tbTradePeriodBottomData,
                    kLineChartViewBottom,
                    tbTradeKlineTopParent,
                    kLineTradeKlineTop,
                    vTradeBottomKLineTopLine2
                )
                ViewUtil.setViewVisibility(
                    View.VISIBLE,
                    tvKLineTitle,
                    tvKLineTitleShowFlag,
                    ivShowFlag,
                    vTradeBottomKLineTopLine
                )
                ivKLineEntranceIcon?.setImageDrawable(null)
                // Works here only because kLineShowStatus already holds BottomHide, which
                // updateBottomKlineTitle checks.
                updateBottomKlineTitle()
                tvKLineTitleShowFlag?.text = getString(R.string.key_spot_setting_kline_show)
                TextViewUtil.getInstance().setTextColor2(color, tvKLineTitleShowFlag, tvKLineTitle, tvKLineTitle)
                updateArrowIconUI(true)
                val bottomViewBgColor = ContextCompat.getColor(requireContext(), if (isLight) R.color.bic_white_color else R.color.bic_white_input_bg_color_dark)

                val bottomItemTextColor = ContextCompat.getColor(requireContext(), if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark)

                ViewUtil.setViewBgColor2(bottomItemTextColor, vTradeBottomKLineTopLine, vTradeBottomKLineTopLine2)
                vTradeBottomKlineParent?.setBackgroundColor(bottomViewBgColor)
                unSubscribeKLine()
            }
            KLineShowStatus.TopHide -> {
                ViewUtil.setViewVisibility(
                    View.GONE, vTradeBottomKlineParent, tvKLineTitle, tbTradePeriodBottomData,
                    tvKLineTitleShowFlag, ivShowFlag, kLineChartViewBottom, tbTradeKlineTopParent,
                    kLineTradeKlineTop, vTradeBottomKLineTopLine2, vTradeBottomKLineTopLine
                )
                // Only the title-bar entry icon remains, themed so it can be tapped to expand the
                // top chart.
                ivKLineEntranceIcon?.visibility = View.VISIBLE
                ivKLineEntranceIcon?.setImageResource(if (isLight) R.mipmap.icon_kline_entrance_light else R.mipmap.icon_kline_entrance_dark)
                unSubscribeKLine()
            }
            // No chart at all: every chart view and both entry points are hidden.
            KLineShowStatus.Hide -> {
                ViewUtil.setViewVisibility(
                    View.GONE, vTradeBottomKlineParent, ivKLineEntranceIcon, tvKLineTitle, tbTradePeriodBottomData, kLineTradeKlineTop,
                    tvKLineTitleShowFlag, ivShowFlag, kLineChartViewBottom, tbTradeKlineTopParent,
                    vTradeBottomKLineTopLine2, vTradeBottomKLineTopLine
                )
                ivKLineEntranceIcon?.setImageDrawable(null)
                unSubscribeKLine()
            }
        }
    }

    abstract fun unSubscribeKLine()
    abstract fun onTitleKChartClick()

    /**
     * Indicator settings are loaded before the views are created, so DataHelper and
     * localMainStatus are filled when a chart is first set up. The stored position is applied
     * after super.onCreateView returns, with the same mapping as reloadTradeKlinePos but without
     * calling notifyReloadKlinePos.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val hawkGetKlineOnTradePos = Hawk.get("trade_kline_pos", KLineOnTradePos.Top)
        reloadKLineMainIndicator()
        setMaIndicatorValue()
        setEmaIndicatorValue()
        setMainBollIndicatorValue()
        return super.onCreateView(
            inflater,
            container,
            savedInstanceState
        ).apply {
            setCurrentKlineStatus(
                when (hawkGetKlineOnTradePos) {
                    KLineOnTradePos.Top -> {
                        KLineShowStatus.TopHide
                    }
                    KLineOnTradePos.Bottom -> {
                        KLineShowStatus.BottomHide
                    }
                    KLineOnTradePos.None -> {
                        KLineShowStatus.Hide
                    }
                }
            )
        }
    }

    /**
     * Returns colour resource ids, not resolved colours.
     */
    override fun getDefaultViewPageBgColor(isLight: Boolean): Int =
        if (isLight)
            R.color.bic_bg_color_light
        else
            R.color.bic_bg_color_dark

    /**
     * Both charts are re-themed whether visible or not, so a later expand shows the right colours.
     * Only the views the current state uses are repainted, and the dialog is re-themed only while
     * the fragment has a context.
     */
    override fun reLoadTheme() {
        super.reLoadTheme()
        val isLight = App.getApp().isLight
        ivTitleArrowDown?.setImageResource(if (isLight) R.mipmap.icon_arrow_down_light else R.mipmap.icon_arrow_down_dark)
        ivRight?.setImageResource(if (isLight) R.mipmap.icon_exchange_quote_light else R.mipmap.icon_exchange_quote_dark)
        updateMoreNewFunShapeUI()
        setKlineTheme(isLight, kLineTradeKlineTop)
        setKlineTheme(isLight, kLineChartViewBottom)
        val bottomViewBgColor = ContextCompat.getColor(
            requireContext(),
            if (isLight) R.color.bic_white_color else R.color.bic_white_input_bg_color_dark
        )
        val bottomItemTextColor = ContextCompat.getColor(
            requireContext(),
            if (App.getApp().isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
        )
        val color = ContextCompat.getColor(
            requireContext(),
            if (App.getApp().isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        when (kLineShowStatus) {
            KLineShowStatus.BottomShow -> {
                updateArrowIconUI(false)
                kLineChartViewBottom?.invalidate()
                tbTradePeriodBottomData?.reLoadTheme(isLight)
                ViewUtil.setViewBgColor2(bottomItemTextColor, vTradeBottomKLineTopLine, vTradeBottomKLineTopLine2)
                vTradeBottomKlineParent?.setBackgroundColor(bottomViewBgColor)
                tvKLineTitleShowFlag?.setTextColor(color)
            }
            KLineShowStatus.TopShow -> {
                ivKLineEntranceIcon?.setImageResource(R.mipmap.icon_kline_entrance)
                kLineTradeKlineTop?.invalidate()
                tbTradeKlineTop?.reLoadTheme(isLight)
                ViewUtil.setViewBgColor2(bottomItemTextColor, vTradeKlineTopLine1, vTradeKlineTopLine2, vTradeKlineTopLine3)

            }
            KLineShowStatus.BottomHide -> {
                updateArrowIconUI(true)
                vTradeBottomKLineTopLine?.setBackgroundColor(bottomItemTextColor)
                vTradeBottomKlineParent?.setBackgroundColor(bottomViewBgColor)
                TextViewUtil.getInstance().setTextColor2(color, tvKLineTitleShowFlag, tvKLineTitle)
            }
            KLineShowStatus.TopHide -> {
                ivKLineEntranceIcon?.setImageResource(if (isLight) R.mipmap.icon_kline_entrance_light else R.mipmap.icon_kline_entrance_dark)
            }
            else -> {
            }
        }
        context?.let {
            orderBookTipDialog?.reloadTheme(it, isLight)
        }
        TextViewUtil.getInstance().setTextColor2(color, tvSubTitleName, tvTitleName)
    }

    /**
     * Up arrow for the collapsed bottom row (tap to expand), down arrow when expanded; each in a
     * light or dark version.
     */
    private fun updateArrowIconUI(isToUp: Boolean) {
        val isLight = App.getApp().isLight
        ivShowFlag?.setImageResource(
            if (isToUp)
                if (isLight) R.mipmap.icon_arrow_up_light else R.mipmap.icon_arrow_up_dark
            else
                if (isLight) R.mipmap.icon_arrow_down_light else R.mipmap.icon_arrow_down_dark
        )
    }

    fun getTitleParentView(): View? = clTradeTitle

    /**
     * Public way to re-check the "more" icon after another screen marks a feature as used.
     */
    fun refreshMoreIconNewFun() {
        updateMoreNewFunShapeUI()
    }

    /**
     * 所有“更多”功能是否都已使用过
     */
    private fun getAllFunIsUsed(): Boolean {
        for (key in allMoreFunUsedKey()) {
            if (!Hawk.get(key, false)) {
                return false
            }
        }
        return true
    }

    /**
     * The "new" badge version of the more icon stays until every key from allMoreFunUsedKey is
     * stored as true; an empty key list counts as all used.
     */
    private fun updateMoreNewFunShapeUI() {
        if (isAdded) {
            requireActivity().runOnUiThread {
                val isLight = App.getApp().isLight
                ivTitleRight02?.setImageResource(
                    if (!getAllFunIsUsed())
                        if (isLight) R.mipmap.icon_future_more_new_light else R.mipmap.icon_future_more_new_dark
                    else
                        if (isLight) R.mipmap.icon_future_more_light else R.mipmap.icon_future_more_dark
                )
            }
        }
    }

    /**
     * Inflates the bottom chart panel and binds its views. Tapping the title row only expands from
     * BottomHide. Tapping the cover toggles between BottomShow and BottomHide and shows an error
     * toast in any other state. The panel's root view becomes vTradeBottomKlineParent, which the
     * status branches show, hide and recolour.
     */
    override fun getBottomCoverLayout(): View? {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_trade_kline, null)
        vTradeBottomKLineTopLine = view.findViewById(R.id.cl_trade_bottom_kline_top_line)
        vTradeBottomKLineTopLine2 = view.findViewById(R.id.cl_trade_bottom_kline_top_line02)
        clTradeBottomKlineTitle = view.findViewById(R.id.cl_trade_bottom_kline_title)
        clTradeBottomKlineTitle?.setOnClickListener {
            if (kLineShowStatus == KLineShowStatus.BottomHide) {
                setCurrentKlineStatus(KLineShowStatus.BottomShow)
            }
        }
        view.findViewById<View>(R.id.v_bottom_hide_cover)?.setOnClickListener {
            when (kLineShowStatus) {
                KLineShowStatus.BottomShow -> {
                    setCurrentKlineStatus(KLineShowStatus.BottomHide)
                }
                KLineShowStatus.BottomHide -> {
                    setCurrentKlineStatus(KLineShowStatus.BottomShow)
                }
                else -> {
                    showToastMsg(getString(R.string.error))
                }
            }
        }
        tvKLineTitle = view.findViewById(R.id.tv_trade_bottom_kline_title)
        tvKLineTitleShowFlag = view.findViewById(R.id.tv_trade_bottom_kline_title_hide)
        tbTradePeriodBottomData = view.findViewById(R.id.tb_trade_bottom_kline_title)
        ivShowFlag = view.findViewById(R.id.iv_bottom_hide_arrow)
        kLineChartViewBottom = view.findViewById(R.id.k_chart_view)
        vTradeBottomKlineParent = view
        return view
    }


    private fun getKlineAdapter(): KLineChartAdapter {
        return klineAdapter
    }

    abstract fun onTitleClick()
    abstract fun onTitleMoreClick()
    abstract fun getCurCoinData(): T?

    private fun initBottomKline() {
        // Runs once per chart and attaches the shared adapter, so both charts draw the same candle
        // list.
        if (initBottomKLine) return
        initCommonKLineView(kLineChartViewBottom)
        initBottomKLine = true
    }

    private fun iniTopKline() {
        // Same one-time setup as initBottomKline, for the top chart.
        if (initTopKLine) return
        initCommonKLineView(kLineTradeKlineTop)
        initTopKLine = true
    }


    /**
     * Used when the tabs already exist. The stored default period is selected with the callback,
     * which applies it, queries and saves it. If the checked tab's period equals the default
     * afterwards, a local query is sent here directly and the tab is scrolled to the centre. An
     * index of -1 means the period is not in the tab list, and scrolling is skipped.
     */
    private fun checkTabLayout() {
        val defaultSelectDateType = getDefaultSelectDateType()
        checkToDateType(defaultSelectDateType, true)
        getCurrentTabView()?.getCurrentCheckData()?.let { data ->
            val checkDataType = data.extra
            if (checkDataType != null && checkDataType is DateType && checkDataType == defaultSelectDateType) {
                mvpPresenter?.queryLocalKLine()
                val index = getCurrentTabView()?.getIndexByExtra(checkDataType)
                if (index != -1) {
                    index?.let { getCurrentTabView()?.scrollToCenter(it) }
                }
            }
        }
    }

    /**
     * The first expand builds the bottom tab list; later expands only re-sync the selection with
     * the stored period.
     */
    private fun initKLineTab() {
        if (initBottomKLineTabView) {
            checkTabLayout()
            return
        }
        initCommonKLineTab(tbTradePeriodBottomData)
        initBottomKLineTabView = true
    }

    /**
     * Same as initKLineTab but for the top chart's tabs.
     */
    private fun initTopKLineTab() {
        if (initTopKLineTabView) {
            checkTabLayout()
            return
        }
        initCommonKLineTab(tbTradeKlineTop)
        initTopKLineTabView = true
    }

    /**
     * Changes only the chart's presentation; it does not query or store anything. The Line period
     * switches the main chart to line drawing, and any other period switches it back.
     */
    private fun kLineCheckToDataType(type: DateType) {
        currentKLIneDateType = type
        getCurrentKlineView()?.setDateTimeFormatter(type)
        getCurrentKlineView()?.hideSelectData()

        getCurrentKlineView()?.setMainDrawLine(type == DateType.Line)
    }

    /**
     * For callers outside the tab bar: the tab is checked without firing its callback, and the
     * period is then applied to the chart directly. No query is made and the period is not stored.
     */
    fun needChangeKlineDateType(type: DateType) {
        checkToDateType(type, false)
        kLineCheckToDataType(type)
    }

    /**
     * Acts only when the checked tab holds a DateType that differs from the target and the target
     * is in the list. A null index means no expanded tab view, and -1 means the period is missing
     * from the list. needCallBack decides whether onSelected runs.
     */
    private fun checkToDateType(type: DateType, needCallBack: Boolean) {
        getCurrentTabView()?.getCurrentCheckData()?.let { data ->
            val checkDataType = data.extra
            if (checkDataType != null && checkDataType is DateType && checkDataType != type) {
                val index = getCurrentTabView()?.getIndexByExtra(type)
                if (index != -1) {
                    index?.let { getCurrentTabView()?.setItemCheck(it, needCallBack) }
                }
            }
        }
    }

    /**
     * The listener ignores tab extras that are not a DateType. For a period it updates the chart,
     * asks for local data and stores the choice under the subclass's key, so the same period comes
     * back on the next visit.
     */
    private fun initCommonKLineTab(
        tabLayout: NewTabLayout3?
    ) {
        tabLayout?.addListener(object : NewTabLayout3.OnTab3SelectedListener {
            override fun onSelected(pos: Int, extra: Any?) {
                extra?.let {
                    when (it) {
                        is DateType -> {
                            kLineCheckToDataType(it)
                            mvpPresenter?.queryLocalKLine()
                            Hawk.put(klineCurrentDateSPKey(), it)
                        }
                        else -> {

                        }
                    }
                }
            }
        })
        // Each period becomes a tab labelled with its showTextRes. For example, the list min15,
        // hour1, hour4, day1 with hour4 stored gives index 2. When the default is not found, the
        // list is reset without a checked index.
        val defaultSelectDateType = getDefaultSelectDateType()
        var index = -1
        var tempList = mutableListOf<NewTabLayout3.NewData3>()
        getLocalDateList().forEachIndexed { i, dateType ->
            val text = getString(dateType.showTextRes)
            val tempData =
                NewTabLayout3.NewData3(NewTabLayout3.ItemInfo(text, null), dateType)
            tempList.add(tempData)
            if (defaultSelectDateType == dateType) {
                index = i
            }
        }
        index.let {
            if (it != -1) {
                tabLayout?.resetTabList1(tempList, it)
            } else {
                tabLayout?.resetTabList1(tempList)
            }
        }
    }

    /**
     * When the subclass returns an empty list, four defaults are added to that same list object
     * before the stored period is checked. A stored period that is not in the list falls back to
     * min15 and is saved back. For example, day1 stored with the list min15, hour1 gives min15.
     */
    private fun getDefaultSelectDateType(): DateType {
        var localDateList = getLocalDateList() as MutableList<DateType>
        if (localDateList.isEmpty()) {
            localDateList.add(DateType.min15)
            localDateList.add(DateType.hour1)
            localDateList.add(DateType.hour4)
            localDateList.add(DateType.day1)
        }
        if (localDateList.isEmpty()) {
            localDateList.add(DateType.min15)
        }
        var hawkDataType =
            Hawk.get(klineCurrentDateSPKey(), DateType.min15)
        if (!localDateList.contains(hawkDataType)) {
            hawkDataType = DateType.min15
            Hawk.put(klineCurrentDateSPKey(), hawkDataType)
        }
        return hawkDataType
    }

    /**
     * Shared chart setup: the common adapter, a 3-row by 4-column grid with 1dp lines, the last
     * known precisions and the current indicator list. The theme is applied last.
     */
    private fun initCommonKLineView(
        kLine: KLineChartView?
    ) {
        kLine?.setAdapter(getKlineAdapter())
        kLine?.setDateTimeFormatter(DateType.day1)
        kLine?.setGridRows(3)
        kLine?.setGridColumns(4)
        kLine?.setGridLineWidth(ScreenUtil.dpToPx(requireContext(), 1.0f))
        kLine?.setLongPressDialogTextColor(R.color.new_gray)
        kLine?.setPrecision(currentPricePrecision, currentVolPrecision, currentAmountPrecision)
        kLine?.setLongPressLineColor(R.color.new_gray)
        kLine?.setLinePaintColor(R.color.bic_color)
        kLine?.setLineFillPaintColor(R.color.bic_02_color)
        kLine?.setNormalTextColor(R.color.new_gray)
        kLine?.setCurrentPriceRectFrameColor(R.color.bic_color)
        kLine?.setCurrentPriceTextColor(R.color.bic_color)
        kLine?.setCurrentPriceLineColor(R.color.bic_color)
        kLine?.changeMainDrawTypes(localMainStatus)
        kLine?.setKChartDrawListener(object : KLineChartView.KChartDrawListener {
            override fun onLoadMoreBegin(chart: KLineChartView?) {
                // Older data is requested only when no request is running and the last result was
                // not empty. loadMore is set only when the presenter reports that it started a
                // request, so a refused call can be retried on the next scroll to the start.
                if (!loadMore && !noMoreData) {
                    if (mvpPresenter.loadMoreKLine()) {
                        loadMore = true
                    }
                }
            }

            override fun drawOther(canvas: Canvas) {

            }

            override fun onLongWindowClick(isBuy: Boolean, startTime: Long, endTime: Long) {

            }

            override fun clickPriceAlertDelete(priceAlertItemData: PriceAlertItemData) {

            }

            // Lets the subclass decide whether the long-press panel shows a volume row.
            override fun needDrawLongPressVolFiled(): Boolean {
                return klineNeedDrawVolFiled()
            }

            override fun clickFullScreen() {

            }

        })
        val isLight = App.getApp().isLight
        setKlineTheme(isLight, kLine)
    }

    /**
     * Chooses the dark or light resource for each themed chart element. Called from
     * initCommonKLineView for new charts and from reLoadTheme for both charts.
     */
    private fun setKlineTheme(isLight: Boolean, kLine: KLineChartView?) {
        val isDark = !isLight
        kLine?.setKChartLogo(
            if (isDark) {
                R.mipmap.icon_kchart_logo_dark
            } else {
                R.mipmap.icon_kchart_logo_light
            }, 130.0f, 20.0f
        )
        kLine?.setQuickSlideIcon(
            if (isDark) {
                R.mipmap.icon_kline_quick_slide_dark
            } else {
                R.mipmap.icon_kline_quick_slide_light
            }
        )
        kLine?.setLongPressCenterPointColor(if (isDark) R.color.bic_white_color else R.color.bic_black_color,
            if (isDark) R.color.bic_white_color_2 else R.color.bic_black_color_2)
        kLine?.setLongPressDialogBgColor(if (isDark) R.color.bic_new_input_bg_color_dark_02 else R.color.bic_new_input_bg_color_light_02,
            if (isDark) R.color.bic_border_color_dark else R.color.bic_border_color_light)
        kLine?.setLongPressDialogTextValueColor(if (isDark) R.color.bic_white_color else R.color.bic_black_color)
        kLine?.setMaxAndMinTextColor(if (isDark) R.color.bic_white_color else R.color.bic_black_color)
        kLine?.setPriceAlertColor(
            if (isDark) R.color.bic_white_color else R.color.bic_black_color,
            if (isDark) R.color.bic_light_grey_color else R.color.bic_deep_grey_color,
        )
        kLine?.setLongPressPriceBgColor(
            if (isDark) R.color.bic_btn_disable_bg_color_dark else R.color.bic_btn_disable_bg_color_light
        )
        kLine?.setLongPressPriceTextColor(
            if (isDark) R.color.bic_text_color_dark else R.color.bic_text_color_light
        )
        kLine?.setLongPressDateBgColor(
            if (isDark) R.color.bic_text_color_dark else R.color.bic_text_color_light
        )
        kLine?.setLongPressDateTextColor(
            if (isDark) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        kLine?.setGridLineColor(if (isDark) R.color.bic_new_input_bg_color_dark else R.color.bic_new_input_bg_color_light)
        kLine?.setCurrentPriceRectBgColor(if (isDark) R.color.bic_bg_color_dark else R.color.bic_bg_color_light)
        kLine?.setVolUpColor(if (isDark) com.ice.work.lib.R.color.ups_main01_dark else com.ice.work.lib.R.color.ups_main01_light)
        kLine?.setVolDownColor(if (isDark) com.ice.work.lib.R.color.downs_main01_dark else com.ice.work.lib.R.color.downs_main01_light)
        kLine?.setKChartEmptyLogo(if (isDark) R.mipmap.icon_no_data_dark else R.mipmap.icon_no_data_light)
    }

    /**
     * Inflates the title bar and binds the title, announcement and entry-icon views that the other
     * methods update.
     */
    override fun getHeaderLayout(): View? {
        val parent = LayoutInflater.from(requireContext()).inflate(R.layout.layout_exchange_title, null)
        ivTitleArrowDown = parent?.findViewById(R.id.iv_arrow_down)
        clTradeTitle = parent?.findViewById(R.id.cl_title_title)
        clTradeTitle?.isFocusable = true
        clTradeTitle?.isFocusableInTouchMode = true
        clTradeTitle?.setOnClickListener { onTitleClick() }
        ivRight = parent?.findViewById(R.id.iv_right)
        ivTitleRight02 = parent?.findViewById(R.id.iv_right_02)
        tvTitleName = parent?.findViewById(R.id.tv_name)
        tvTitlePercent = parent?.findViewById(R.id.tv_percent)
        tvSubTitleName = parent?.findViewById(R.id.tv_sub_name)
        ivKLineEntranceIcon = parent?.findViewById(R.id.iv_title_kline_top)
        tvAnnouncementTitle = parent?.findViewById(R.id.tv_announcement_title)
        tvAnnouncementContent = parent?.findViewById(R.id.tv_announcement_content)
        llAnnouncementAdvance = parent?.findViewById(R.id.ll_announcement_advance)
        ivAnnouncement = parent?.findViewById(R.id.iv_announcement)
        // The entry icon toggles between TopShow and TopHide. In any other state the tap shows an
        // error toast.
        ivKLineEntranceIcon?.setOnClickListener {
            when (kLineShowStatus) {
                KLineShowStatus.TopShow -> {
                    setCurrentKlineStatus(KLineShowStatus.TopHide)
                }
                KLineShowStatus.TopHide -> {
                    setCurrentKlineStatus(KLineShowStatus.TopShow)
                }
                else -> {
                    showToastMsg(getString(R.string.error))
                }
            }
        }
        ivRight?.setOnClickListener {
            onTitleKChartClick()
        }
        ivTitleRight02?.setOnClickListener {
            onTitleMoreClick()
        }
        return parent
    }

    /**
     * A new coin resets or refreshes the announcement and the collapsed title. While a chart is
     * expanded, local candles are queried again and the checked period tab is scrolled to the
     * centre.
     */
    fun changeCoin(onChange: Boolean, coin: IMarketData) {
        changeAnnouncement(onChange, coin)
        updateBottomKlineTitle()
        if (kLineShowStatus == KLineShowStatus.TopShow || kLineShowStatus == KLineShowStatus.BottomShow) {
            mvpPresenter?.queryLocalKLine()
            getCurrentTabView()?.getCurrentCheckData()?.let { data ->
                val checkDataType = data.extra
                if (checkDataType != null && checkDataType is DateType) {
                    val index = getCurrentTabView()?.getIndexByExtra(checkDataType)
                    if (index != -1) {
                        index?.let { getCurrentTabView()?.scrollToCenter(it) }
                    }
                }
            }
        }
    }

    /**
     * When onChange is true, the old coin's announcement is cleared at once so it is not shown
     * while the new request is pending. The request is sent either way.
     */
    private fun changeAnnouncement(onChange: Boolean, coin: IMarketData) {
        if (onChange) {
            showAnnouncementData = null
            updateAnnouncementUI()
        }
        mvpPresenter?.sendAnnouncements(coin)
    }

    /**
     * Skipped when the fragment is detached. The loading state goes only to the expanded chart.
     */
    override fun showKlineLoading(show: Boolean) {
        if (isAdded) {
            requireActivity().runOnUiThread {
                getCurrentKlineView()?.onlyShowLoading(show)
            }

        }
    }

    /**
     * Clears the in-flight flag so that the next scroll to the oldest candle can ask for another
     * page.
     */
    override fun onLoadMoreComplete() {
        loadMore = false
    }

    /**
     * An announcement whose id is in the stored list of closed ids is treated as none, and so is a
     * null announcement; both hide the strip.
     */
    override fun onAnnouncement(announcementData: AnnouncementData?) {
        var tempData: AnnouncementData? = null
        announcementData?.let {
            val hawkGetCloseAnnouncementId: List<Int> =
                Hawk.get(getCloseAnnouncementIdKey(), mutableListOf())
            if (!hawkGetCloseAnnouncementId.contains(it.id)) {
                tempData = it
            }
        }
        showAnnouncementData = tempData
        updateAnnouncementUI()
    }

    /**
     * Runs on the UI thread and only while attached. The close button appends the shown id to the
     * stored closed list before hiding the strip, so onAnnouncement filters it out afterwards.
     */
    private fun updateAnnouncementUI() {
        if (isAdded) {
            requireActivity().runOnUiThread {
                if (showAnnouncementData == null) {
                    llAnnouncementAdvance?.visibility = View.GONE
                } else {
                    llAnnouncementAdvance?.visibility = View.VISIBLE
                    tvAnnouncementContent?.text = showAnnouncementData!!.remark
                    tvAnnouncementTitle?.text = showAnnouncementData!!.title
                    ivAnnouncement?.setOnClickListener {
                        val hawkGetCloseAnnouncementId: MutableList<Int> =
                            Hawk.get(getCloseAnnouncementIdKey(), mutableListOf())
                        hawkGetCloseAnnouncementId.add(showAnnouncementData!!.id)
                        Hawk.put(getCloseAnnouncementIdKey(), hawkGetCloseAnnouncementId)
                        showAnnouncementData = null
                        updateAnnouncementUI()
                    }
                }
            }
        }
    }

    private fun noMoreData() {
        noMoreData = true
    }

    private fun resetNoMoreData() {
        noMoreData = false
    }

    /**
     * Up to seven stored entries map by position to ma1 through ma7, and any further entries are
     * ignored. An unchecked, non-numeric or non-positive value becomes 0. For example, "20"
     * checked gives 20, "abc" gives 0, "-5" gives 0, and "10" unchecked gives 0.
     */
    private fun setMaIndicatorValue() {
        val getList = Hawk.get("k_main_ma_value", MainMaIndicatorActivity.INSTANCE.localDefaultList) as List<IndicatorDetailData>
        getList.forEachIndexed { index, indicatorDetailData ->
            var tempValue = indicatorDetailData.value.toIntOrNull() ?: 0
            if (!indicatorDetailData.checkSelf) {
                tempValue = 0
            } else if (tempValue <= 0) {
                tempValue = 0
            }
            when (index) {
                0 -> {
                    DataHelper.ma1 = tempValue
                }
                1 -> {
                    DataHelper.ma2 = tempValue
                }
                2 -> {
                    DataHelper.ma3 = tempValue
                }
                3 -> {
                    DataHelper.ma4 = tempValue
                }
                4 -> {
                    DataHelper.ma5 = tempValue
                }
                5 -> {
                    DataHelper.ma6 = tempValue
                }
                6 -> {
                    DataHelper.ma7 = tempValue
                }
            }
        }
    }

    /**
     * Same rules as setMaIndicatorValue, with entries mapped to ema1 through ema7.
     */
    private fun setEmaIndicatorValue() {
        val getList = Hawk.get("k_main_ema_value", MainEmaIndicatorActivity.INSTANCE.localDefaultList) as List<IndicatorDetailData>
        getList.forEachIndexed { index, indicatorDetailData ->
            var tempValue = indicatorDetailData.value.toIntOrNull() ?: 0
            if (!indicatorDetailData.checkSelf) {
                tempValue = 0
            } else if (tempValue <= 0) {
                tempValue = 0
            }
            when (index) {
                0 -> {
                    DataHelper.ema1 = tempValue
                }
                1 -> {
                    DataHelper.ema2 = tempValue
                }
                2 -> {
                    DataHelper.ema3 = tempValue
                }
                3 -> {
                    DataHelper.ema4 = tempValue
                }
                4 -> {
                    DataHelper.ema5 = tempValue
                }
                5 -> {
                    DataHelper.ema6 = tempValue
                }
                6 -> {
                    DataHelper.ema7 = tempValue
                }
            }
        }
    }

    /**
     * Only the first two entries are used, for maboll and boll. Unlike MA and EMA there is no
     * checkSelf test and no clamping: a non-numeric value gives 0, and "-3" stays -3.
     */
    private fun setMainBollIndicatorValue() {
        val list: MutableList<IndicatorDetailData> =
            Hawk.get("k_main_boll_value", MainBollIndicatorActivity.INSTANCE.localDefaultList)
        list.forEachIndexed { index, indicatorDetailData ->
            val tempValue = indicatorDetailData.value.toIntOrNull() ?: 0
            when (index) {
                0 -> {
                    DataHelper.maboll = tempValue
                }
                1 -> {
                    DataHelper.boll = tempValue
                }
            }
        }
    }

    /**
     * Filled in place so that charts holding this list see the change; with nothing stored, the
     * list is just MA.
     */
    private fun reloadKLineMainIndicator() {
        localMainStatus.clear()
        localMainStatus.addAll(Hawk.get("k_main_value_s", mutableListOf(Status.MA)))
    }

    /**
     * Empties the shared adapter on the UI thread before a new query, so candles from the old coin
     * or period are not mixed with the new ones.
     */
    override fun whenSendKlineQuery() {
        if (isAdded) {
            requireActivity().runOnUiThread {
                getKlineAdapter().clearData()
            }
        }
    }

    /**
     * Forwards a favourite toggle to the host, which does nothing while no listener is set.
     */
    fun needChangeFavorite(data: T) {
        baseTradeFragmentListener?.onChangeFavorite(data)
    }

    /**
     * Negative totals count as 0. The buy share is rounded to 0 decimals, and sell is 100 minus
     * that value, so the two add up to 100. For example, buy 3 and sell 1 give 75 and 25. When
     * both totals are 0, each side shows "--".
     */
    fun getDepthRatio(buyTotalAmount: Double, sellTotalAmount: Double): Pair<String, String> {
        val tempBuyTotalAmount = buyTotalAmount.coerceAtLeast(0.0)
        val tempSellTotalAmount = sellTotalAmount.coerceAtLeast(0.0)
        val amount = tempBuyTotalAmount + tempSellTotalAmount
        if (amount > 0) {
            val per = StringUtil.getInstance()
                .formatDecimal((tempBuyTotalAmount / amount) * 100.0, 0)
            val perBuyStr = StringUtil.getInstance().plus(StringUtil.getInstance().preStatics(per, 0), "%")
            val perSellStr = StringUtil.getInstance().plus(StringUtil.getInstance().preStatics(100.0 - per, 0), "%")
            return Pair(perBuyStr, perSellStr)
        }
        return Pair("--", "--")
    }

    /**
     * Created on the first showOrderBookTipDialog call and reused after that; reLoadTheme
     * re-themes it and onDestroy dismisses it and drops it.
     */
    private var orderBookTipDialog: BicDialog? = null


    /**
     * Built only while the fragment has a context; without one and without an earlier dialog,
     * nothing is shown. Confirm closes the dialog, and the instance is kept for the next call.
     */
    fun showOrderBookTipDialog() {
        if (orderBookTipDialog == null) {
            context?.let {
                orderBookTipDialog =
                    BicDialog(it, false).apply {
                        setDialogContent(getString(R.string.key_spot_orderbook_percentage_description))
                        setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
                        setOperationStr("", getString(R.string.key_common_ok))
                        setListener(object : BaseBicDialog.BicDialogListener {
                            override fun onDialogConfirm(extra: Any?) {
                                super.onDialogConfirm(extra)
                                orderBookTipDialog?.disMiss()
                            }
                        })
                    }
            }

        }
        orderBookTipDialog?.show()
    }


    /**
     * Periods offered in the tabs. An empty list gets defaults added in getDefaultSelectDateType.
     */
    abstract fun getLocalDateList(): List<DateType>
    /**
     * Hawk key for the selected period, read by getDefaultSelectDateType and written on each tab
     * selection.
     */
    abstract fun klineCurrentDateSPKey(): String
    /**
     * Hawk keys whose true values mark the "more" features as used; the more icon drops its badge
     * once all of them are true.
     */
    abstract fun allMoreFunUsedKey(): List<String>

}
