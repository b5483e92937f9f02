/*
 * Hosts a child KLineFragment for candlestick drawing and surrounds it with a row of period tabs,
 * an order-book depth list with a buy/sell ratio bar, and a list of recent trades. Subclasses
 * supply the market-specific parts through abstract methods. Depth and trade data land in this
 * fragment's own lists. Their UI refresh is deferred through two flags while the host page is not
 * in front, the scroll view is moving, the chart reports itself active or the other bottom tab is
 * shown, and checkOrderRefresh flushes the flags later. Chart periods are split by dealDatePeriod
 * into front tabs and a "more" tab, using choices stored in Hawk; picking a period saves it and
 * asks the presenter for candles. Indicator parameters are copied from Hawk into DataHelper before
 * the chart is added, and are copied again when the indicator settings screen returns a result.
 */
package com.dravera.ex.index.kline

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.base.kline.IBaseDepth
import com.dravera.ex.base.kline.KLineDepthAdapter
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.common.kline.KLineFragment
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.index.kline.BaseKChartActivity.ThemeType
import com.dravera.ex.index.kline.futures.FuturesKLineFragment
import com.dravera.ex.index.kline.indicator_setting.IndicatorSettingActivity
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.sub.SubKdjIndicatorActivity
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.sub.SubMacdIndicatorActivity
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.sub.SubRsiIndicatorActivity
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.sub.SubVolIndicatorActivity
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.sub.SubWrIndicatorActivity
import com.dravera.ex.index.kline.interval_setting.DatePack
import com.dravera.ex.index.kline.interval_setting.IntervalSettingActivity
import com.dravera.ex.index.kline.spot.SpotKLineFragment
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.view.bic.CountdownLayout
import com.dravera.ex.view.bic.PercentProgressView
import com.dravera.ex.widget.CusNestedScrollView
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.widget.dialog.bottom.custom.KLineSettingIndicatorDialog
import com.dravera.ex.widget.dialog.bottom.custom.kline.IndicatorData
import com.dravera.ex.widget.dialog.bottom.custom.kline.KLineSettingBaseSelectListener
import com.dravera.ex.widget.dialog.bottom.custom.kline.KLineSettingIndicatorSelectListener
import com.dravera.ex.widget.dialog.bottom.custom.kline_chart_setting.KLineChartSettingListener
import com.dravera.ex.widget.dialog.bottom.custom.select_period.KLineDateSelectPeriodDialog
import com.dravera.ex.widget.dialog.bottom.custom.select_period.KLineDateSelectPeriodRightDialog
import com.dravera.ex.widget.newtab.NewTabAdapter
import com.dravera.ex.widget.newtab.NewTabData
import com.dravera.ex.widget.newtab.NewTabLayout
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.dravera.ex.widget.newtab.OnTabSelectedListener
import com.dravera.klinelib.ChildView
import com.dravera.klinelib.DataHelper
import com.dravera.klinelib.DateType
import com.dravera.klinelib.KLineEntity
import com.dravera.klinelib.draw.Status
import com.dravera.klinelib.entity.IEntrustInfo
import com.dravera.klinelib.entity.PriceAlertItemData
import com.ice.work.lib.base.CreatePresenter
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.StringUtil

import org.greenrobot.eventbus.EventBus

/**
 * CoinType is the market item, DepthType one price level of the order book, and KAD the adapter
 * built by getDepthAdapter. The overrides near the end (noMoreData, showKlineLoading, onPriceAlert
 * and others) come from the IBaseKChartView2 interface this fragment implements.
 */
@CreatePresenter(BaseKChartPresenter2::class)
abstract class BaseKChartFragment<T : IBaseKChartView2<CoinType>, P : BaseKChartPresenter2<CoinType, T>, CoinType : IMarketData, DepthType : IBaseDepth, KAD : KLineDepthAdapter<DepthType>> :

    BaseFragment<T, P>(), IBaseKChartView2<CoinType> {

    /**
     * 标记是否有待刷新的数据
     */
    private var needRefreshDepthOrder = false
    /**
     * Deferral flag for the trades list. needRefreshTradeUI sets it when a refresh is skipped, and
     * refreshTradeUI clears it.
     */
    private var needRefreshDeal = false


    /**
     * Built in initView from getDepthAdapter(), so it stays null until onViewCreated has run;
     * setPrecision and refreshAllUI do nothing to it before then.
     */
    private var depthAdapter: KAD? = null
    /**
     * Built in initView with tradeDataList and the current theme. refreshTradeUI only calls
     * notifyDataSetChanged on it.
     */
    private var tradeRecordAdapter: TradeRecordAdapter? = null


    /**
     * Each row pairs the bid and the ask at the same index, and the shorter side is padded with
     * null. For example, 3 bids and 5 asks give 5 rows, with null bids in rows 3 and 4.
     */
    val depthOrderBookList: MutableList<Pair<DepthType?, DepthType?>> = mutableListOf()

    //成交记录
    private val tradeDataList: MutableList<ITradesData> = mutableListOf()

    //周期选择tab
    private var nTabLayout: NewTabLayout? = null
    private var rvKlineDepth: RecyclerView? = null
    private var svContent: CusNestedScrollView? = null
    //orderBook和trades小分类
    private var nrBottom: NewTabLayout3? = null
    /**
     * Receives the subclass view from getTopView(), added once in onViewCreated.
     */
    private var flTop: FrameLayout? = null

    /**
     * 显示订单列表
     */
    private var llOrderBook: LinearLayout? = null

    /**
     * 成交记录（市场成交数据）
     */
    private var llMarketTrades: LinearLayout? = null

    /**
     * 成交记录
     */
    private var bottomRecyclerView: RecyclerView? = null
    protected var vTimeMask: View? = null
    protected var countdownLayout: CountdownLayout? = null
    /**
     * Bound to the same ll_content id that initView uses as the container for the child
     * KLineFragment.
     */
    protected var llContainer: LinearLayout? = null

    /**
     * refreshAllUI recolours it with the light or dark input background colour.
     */
    private var vKlineTopLine: View? = null

    private var tvBuyOrderBookPercent: TextView? = null
    private var tvSellOrderBookPercent: TextView? = null
    /**
     * Given the raw buy and sell totals, not the rounded percentages shown in the two text views.
     */
    private var tvPercentOrderBook: PercentProgressView? = null

    /**
     * All three tag views get the same text from setBottomTagText.
     */
    private var mNumTagTView: TextView? = null
    private var mNumTag01View: TextView? = null
    private var mNumTag02View: TextView? = null
    /**
     * Built lazily by getSettingDialog on the first click of ivSwitchTheme and reused afterwards,
     * so it keeps the price-alert state it was built with.
     */
    private var kLineSettingDialog: AppCompatDialog? = null

    // k线左上角设置
    private var ivKlineSettingIndicator: ImageView? = null

    /**
     * Its click opens the chart settings dialog (theme and price-alert switch), not a direct theme
     * toggle.
     */
    private var ivSwitchTheme: ImageView? = null

    //判断是否在滚动中
    private var svContentScrolling = false

    /**
     * While no listener is set, theme, full-screen and front-page queries all fall back to false.
     * getContentId then picks the portrait layout, curIsLight reports dark, and every deferred
     * refresh stays deferred.
     */
    fun setBaseKLineListener(
        listener: IBaseKLineListener<CoinType>
    ) {
        iBaseKLineListener = listener
    }

    /**
     * The geometry and paint accessors that follow forward to the child KLineFragment, so overlays
     * drawn in onDrawOtherView can use the chart's own rectangles and paints.
     */
    fun getKlineMainRect() = kLineFragment.getMainRect()

    fun getKLineMainY(value: Float) = kLineFragment.getKLineMain(value)

    fun drawRightUnifiedFrame(
        drawText: String,
        isDown: Boolean,
        canvas: Canvas,
        yXis: Float
    ): RectF? {
        return kLineFragment.drawRightUnifiedFrame(drawText, isDown, canvas, yXis)
    }

    /**
     * False when no listener is set; resetDepthList and needRefreshTradeUI use the same query to
     * decide whether to defer.
     */
    val currentIsFrontPage: Boolean
        get() = iBaseKLineListener?.activityIsFrontPage() ?: false

    fun getRightUnifiedPaint(isDown: Boolean, border: Boolean): Paint? {
        return kLineFragment.getRightUnifiedPaint(isDown, border)
    }

    val unifiedBgPaint: Paint?
        get() = kLineFragment.getUnifiedBgPaint()
    val kLineUnifiedPadding: Float?
        get() = kLineFragment.getKLineUnifiedPadding()

    val kLineUnifiedMargin: Float?
        get() = kLineFragment.getKLineUnifiedMargin()

    fun setKLinePaint(paint: Paint) = kLineFragment.setKLineUnifiedPaint(paint)

    fun getKLineDashedLine(isDown: Boolean): Paint? {
        return kLineFragment.getKLineDashedLine(isDown)
    }

    fun resetKlineNoMoreData() {
        kLineFragment.resetNoMoreData()
    }

    /**
     * Data is dropped without notice while the child fragment is not yet added, for example before
     * the asynchronous commit in initView has been executed.
     */
    fun upDataKlineList(data: List<KLineEntity>, needScrollToEnd: Boolean) {
        if (kLineFragment.isAdded) {
            kLineFragment.addFooterData(data, needScrollToEnd)
        }
    }

    /**
     * Wires the bottom two-tab switch: position 0 shows the order book and position 1 the market
     * trades. Both panes are hidden first so only the selected one stays visible.
     * checkOrderRefresh then flushes what was deferred while that pane was hidden.
     */
    private fun initViewPager() {
        nrBottom?.addListener(object : NewTabLayout3.OnTab3SelectedListener {
            override fun onSelected(position: Int, extra: Any?) {
                llMarketTrades?.visibility = View.GONE
                llOrderBook?.visibility = View.GONE

                when (position) {
                    0 -> {//交易
                        llOrderBook?.visibility = View.VISIBLE
                    }
                    1 -> {//历史
                        llMarketTrades?.visibility = View.VISIBLE
                    }
                }

                checkOrderRefresh()
            }
        })
        // Tab titles come from the deal_tab array. Their order must match positions 0 and 1 as
        // used here and in resetDepthList and needRefreshTradeUI.
        nrBottom?.resetTabList3(resources.getStringArray(R.array.deal_tab).toMutableList())
    }

    /**
     * Set through setBaseKLineListener; every use goes through a safe call with a fallback value.
     */
    private var iBaseKLineListener: IBaseKLineListener<CoinType>? = null

    // 价格、数量、金额精度，gearValue 为档位精度（0.1/0.01 等）
    fun setPrecision(
        pricePrecision: Int,
        numPrecision: Int,
        amountPrecision: Int,
        gearValue: Double
    ) {
        //成交明细
        tradeRecordAdapter?.setPrecision(pricePrecision, numPrecision)
        //k线数据
        kLineFragment.setPrecision(pricePrecision, numPrecision, amountPrecision)
        //档Ui刷新
        depthAdapter?.setPrecision(pricePrecision, numPrecision, gearValue)
    }

    /**
     * 清空K线的原始数据
     */
    fun cleanKLineData() {
        kLineFragment.clearData()
    }

    /**
     * 挂单情况
     * 委托列表 -> kline
     */
    fun setCurrentEntrustList(list: List<IEntrustInfo>) {
        kLineFragment.setCurrentEntrustList(list)
    }

    fun setCurrentEntrustDraw(enableDraw: Boolean) {
        kLineFragment.setCurrentEntrustDraw(enableDraw)
    }

    fun setHistoryOrderDraw(enableDraw: Boolean) {
        kLineFragment.setHistoryOrderDraw(enableDraw)
    }

    fun invalidateKLine() {
        kLineFragment.invalidateKLine()
    }

    /**
     * Empties the list and then appends an empty list, so the usual append path either refreshes
     * the adapter now or marks the refresh as pending.
     */
    fun cleanRecentTradesData() {
        tradeDataList.clear()
        appendTradeList(ArrayList())
    }

    /**
     * Goes through resetDepthList with two empty sides, so the rows are cleared on the main thread
     * and the ratio text becomes "--" when the refresh runs.
     */
    fun cleanOrderBooksData() {
        resetDepthList(ArrayList(), ArrayList())
    }

    fun cleanTokenInfoData() {
        iBaseKLineListener?.cleanInfoData()
    }

    //清除委托订单数据
    fun cleanEntrustOrderData() = kLineFragment.cleanEntrustOrderData()

    fun cleanPriceAlertData() = kLineFragment.cleanPriceAlertData()

    /**
     * Replaces all trades: the list is cleared first, so appendTradeList's insert at the front
     * leaves exactly the given items, in the order given.
     */
    private fun setTradeDataList(list: List<ITradesData>) {
        tradeDataList.clear()
        appendTradeList(list)
    }

    // K线数据相关操作 ---------------------------------------------------------------------------------------------------------------- start
    fun getKLineLastData() = kLineFragment.getKLineLastData()

    fun deleteKLineLastData() {
        kLineFragment.deleteKLineLastData()
    }

    fun updateLastData(data: KLineEntity) {
        kLineFragment.updateLastData(data)
    }

    fun addKLineDataToLast(data: KLineEntity) {
        kLineFragment.addKLineDataToLast(data)
    }
    // K线数据相关操作 ---------------------------------------------------------------------------------------------------------------------- end


    fun getAllKlineData(): List<KLineEntity> {
        return kLineFragment.getAllKLines()
    }

    /**
     * The newest trade goes to index 0 so the list stays newest-first. The call is ignored once
     * the activity is finishing; requireActivity throws if the fragment is not attached.
     */
    fun appendTradeList(data: ITradesData) {
        if (requireActivity().isFinishing) return
        tradeDataList.add(0, data)
        needRefreshTradeUI()
    }

    /**
     * The batch is inserted ahead of the existing entries in its own order, so a newest-first
     * batch keeps the whole list newest-first.
     */
    fun appendTradeList(data: List<ITradesData>) {
        if (requireActivity().isFinishing) return
        tradeDataList.addAll(0, data)
        needRefreshTradeUI()
    }

    /**
     * Falls back to min15 before any period has been selected.
     */
    fun getCurDateType(): DateType {
        return currentDateType ?: DateType.min15
    }

    //k线底部设置 参数
    private fun setSubVolIndicatorValue() {
        // Hawk returns the stored list or the activity's default list. Each entry's text is
        // parsed, and an unchecked, non-numeric or non-positive entry becomes 0. Only the first
        // two entries are used: [("5", checked), ("10", unchecked)] gives volMa1 = 5 and volMa2 =
        // 0.
        val subVolValue =
            Hawk.get("k_sub_vol_value", SubVolIndicatorActivity.INSTANCE.localDefaultList)
        subVolValue.forEachIndexed { index, it ->
            val value = it.value.toIntOrNull() ?: 0

            val showValue = if (it.checkSelf) {
                if (value <= 0) 0 else value
            } else {
                0
            }
            when (index) {
                0 -> {
                    DataHelper.volMa1 = showValue
                }

                1 -> {
                    DataHelper.volMa2 = showValue
                }

            }
        }
    }

    /**
     * macd显示的指标
     */
    private fun setSubMacdIndicatorValue() {
        // Unlike VOL and RSI there is no checked flag here. Entries 0, 1 and 2 go straight to
        // macdS, macdL and macdP, a non-numeric value becomes 0, and any further entries are
        // ignored.
        val macdValue =
            Hawk.get("k_sub_macd_value", SubMacdIndicatorActivity.INSTANCE.localDefaultList)
        macdValue.forEachIndexed { index, item ->
            val value = item.value.toIntOrNull() ?: 0
            when (index) {
                0 -> {
                    DataHelper.macdS = value
                }
                1 -> {
                    DataHelper.macdL = value
                }
                2 -> {
                    DataHelper.macdP = value
                }
            }
        }
    }

    /**
     * kdj显示的指标
     */
    private fun setSubKdjIndicatorValue() {
        // Same pattern as MACD: entries 0 to 2 fill kdjP, kdjMa1 and kdjMa2 directly, with 0 for
        // text that is not a number.
        val kdjValue =
            Hawk.get("k_sub_kdj_value", SubKdjIndicatorActivity.INSTANCE.localDefaultList)
        kdjValue.forEachIndexed { index, item ->
            val value = item.value.toIntOrNull() ?: 0
            when (index) {
                0 -> {
                    DataHelper.kdjP = value
                }
                1 -> {
                    DataHelper.kdjMa1 = value
                }
                2 -> {
                    DataHelper.kdjMa2 = value
                }
            }
        }
    }

    /**
     * rsi显示的指标
     */
    private fun setSubRsiIndicatorValue() {
        // Up to three RSI lines. An unchecked or non-positive entry is stored as 0, e.g. [("6",
        // checked), ("-1", checked), ("24", unchecked)] gives 6, 0, 0.
        val rsiValue =
            Hawk.get("k_sub_rsi_value", SubRsiIndicatorActivity.INSTANCE.localDefaultList)
        rsiValue.forEachIndexed { index, it ->
            val value = it.value.toIntOrNull() ?: 0

            val showValue = if (it.checkSelf) {
                if (value <= 0) 0 else value
            } else {
                0
            }
            when (index) {
                0 -> {
                    DataHelper.rsi1 = showValue
                }

                1 -> {
                    DataHelper.rsi2 = showValue
                }

                2 -> {
                    DataHelper.rsi3 = showValue
                }


            }
        }
    }

    /**
     * wr显示的指标
     */
    private fun setSubWrIndicatorValue() {
        // Every entry is written to the same DataHelper.wr, so the last entry's value is what
        // remains. An empty stored list leaves wr as it was.
        val wrValue =
            Hawk.get("k_sub_wr_value", SubWrIndicatorActivity.INSTANCE.localDefaultList)
        wrValue.forEach {
            val value = it.value.toIntOrNull() ?: 0
            DataHelper.wr = value
        }
    }


    /**
     * Pushes the host's current theme to every themed part: both tab bars, the chart (as its dark
     * flag, hence the negation), both adapters, the top divider, the countdown and any dialogs
     * already built. Dialogs not yet built take the theme when they are constructed. The tip
     * dialog is reloaded only while the fragment still has a context.
     */
    open fun refreshAllUI() {

        val saveLight = curIsLight()

        datePeriodSelectDialog?.reloadTheme(saveLight)
        nTabLayout?.setTheme(saveLight)
        nrBottom?.reLoadTheme(saveLight)

        kLineFragment.setDarkTheme(!saveLight)
        depthAdapter?.changeAdapterTheme(saveLight)
        vKlineTopLine?.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                if (saveLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
            )
        )
        tradeRecordAdapter?.changeAdapterTheme(saveLight)
        countdownLayout?.setTheme(saveLight)

        datePeriodSelectDialog?.reloadTheme(saveLight)

        kLineSettingIndicatorSelectDialog?.reloadTheme(saveLight)

        if (context != null) {
            orderBookTipDialog?.reloadTheme(requireContext(), saveLight)
        }
    }


    /**
     * Runs when the child chart reports it was created, through the listener registered in
     * initView. Order matters here: the theme is applied first, then dealDatePeriod builds the
     * tabs, and only then can the saved period be selected.
     */
    open fun onKLineFragmentCreated() {
        iBaseKLineListener?.onKLineFragmentCreated()

        // The saved period for this subclass's key, or min15 when nothing is stored.
        val currentDate = Hawk.get(klineCurrentDateSPKey(), DateType.min15)
        refreshAllUI()

        dealDatePeriod()
        // A saved period that getAllDateType no longer offers is skipped entirely. An offered one
        // that needChangeTo cannot place falls back to tab 1, the first period after the Line tab,
        // provided there are at least two tabs.
        if (getAllDateType().contains(currentDate)) {
            val h = needChangeTo(currentDate)

            if (h == null) {
                if (nTabLayout?.getTabListData().orEmpty().size > 1) {
                    nTabLayout?.changeSelect(1)
                }
            }
        }

        // A period kept under the more tab relabels that tab with the period's name and selects
        // it. needChangeTo may already have done the same thing just above.
        if (moreListDataList.contains(currentDate)) {
            val index = getMoreTabViewIndex()
            if (index != -1) {
                nTabLayout?.setItemTabText(index, getString(getCurDateType().getShowTextRes()))
                val itemData = nTabLayout?.getItemData(index)
                if (itemData != null) {
                    //切换
                    nTabLayout?.selectItemImpl(itemData, index, false)
                }
            }
        }

        // Restores the price-alert drawing switch from the subclass's key, defaulting to the
        // current field value (true on first run), and passes it on to the chart.
        priceAlertEnableDraw = Hawk.get(getSelfPriceAlertSpKey(), priceAlertEnableDraw)
        kLineFragment.setPriceAlertChange(priceAlertEnableDraw)
    }


    //切换到指定周期，找不到时返回null
    private fun needChangeTo(timeType: DateType): DateType? {
        // Front tabs are searched first; a match is selected with changeSelect and returned at
        // once. Otherwise a period in the more list relabels and selects the more tab, saves and
        // loads the period through changeToDate, and turns main-line drawing on. The period is
        // returned when it is found in either place, even if the more tab itself could not be
        // found.
        val list = nTabLayout?.getTabListData().orEmpty()
        list.forEachIndexed { index, it ->
            if (it.extra is DateType && it.extra == timeType) {
                nTabLayout?.changeSelect(index)
                return timeType
            }
        }
        moreListDataList.forEach {
            if (it == timeType) {
                val index = getMoreTabViewIndex()
                if (index != -1) {
                    nTabLayout?.setItemTabText(index, getString(it.getShowTextRes()))
                    val itemData = nTabLayout?.getItemData(index)
                    if (itemData != null) {
                        //切换
                        nTabLayout?.selectItemImpl(itemData, index, false)
                        changeToDate(it)
                        setMainDrawLineShow(true)
                    }
                }
                return timeType
            }
        }
        return null
    }

    /**
     * Does nothing when the period is unchanged, so selecting the same tab again does not wipe the
     * chart. currentDateType is set before the presenter is asked for candles, because
     * curDateType() exposes it to the presenter. Old candles are cleared first, and the chart's
     * time formatter follows the new period.
     */
    private fun onlyChangeSelect(date: DateType) {
        if (currentDateType == date) return
        currentDateType = date
        cleanKLineData()
        mvpPresenter.queryLocalKLine()
        kLineFragment.setDateTimeFormatter(date)
    }

    fun setMainDrawLineShow(value: Boolean) {
        kLineFragment.setMainDrawLineShow(value)
    }

    fun resetDepthList(buyList: List<DepthType>, sellList: List<DepthType>) {
        // depthOrderBookList backs the depth adapter, so it is only changed on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.runOnUIThread { resetDepthList(buyList, sellList) }
            return
        }
        depthOrderBookList.clear()
        // Rows are built by index up to the longer side. Two bids and three asks give (b0, s0),
        // (b1, s1), (null, s2).
        for (index in 0 until maxOf(buyList.size, sellList.size)) {
            val buy = if (index < buyList.size) buyList[index] else null
            val sell = if (index < sellList.size) sellList[index] else null
            val pair = Pair(buy, sell)
            depthOrderBookList.add(pair)
        }

        val klineActive = kLineFragment.getKlineActive()

        val r = iBaseKLineListener?.activityIsFrontPage() ?: false
        val nt = nrBottom?.getCurrentCheckPosition() == 0
        // Drawing is deferred unless the host page is in front, the scroll view is idle, the chart
        // does not report itself active, this fragment is in front, and the order-book tab is
        // selected. In every other case only the flag is set.
        if (!r || svContentScrolling || klineActive || !isOnFront() || !nt) {
            needRefreshDepthOrder = true
            return
        }
        refreshDepthUI()
        updateOrderBookPercentUI()
    }

    /**
     * Same gate as resetDepthList, but it requires the trades tab (position 1) to be selected and
     * sets needRefreshDeal instead.
     */
    private fun needRefreshTradeUI() {

        val klineActive = kLineFragment.getKlineActive()

        val r = iBaseKLineListener?.activityIsFrontPage() ?: false
        val nt = nrBottom?.getCurrentCheckPosition() == 1
        if (!r || svContentScrolling || klineActive || !isOnFront() || !nt) {
            needRefreshDeal = true
            return
        }
        refreshTradeUI()
    }

    /**
     * 更新买卖比率
     */
    private fun updateOrderBookPercentUI() {
        // Sums getDepthNumber over both sides, counting a null side as 0, and clamps each total at
        // 0. The buy share is rounded through StringUtil, and the sell text is built from 100
        // minus that rounded value. With no volume both texts show "--". For example, buy 30 and
        // sell 10 give a ratio of 0.75, so 75 and 25.
        var sumBuy = 0.0
        var sumSell = 0.0
        for (item in depthOrderBookList.iterator()) {
            val buy = item.first
            val sell = item.second
            sumBuy += buy?.getDepthNumber() ?: 0.0
            sumSell += sell?.getDepthNumber() ?: 0.0
        }
        val buyResultNumber = kotlin.math.max(sumBuy, 0.0)
        val sellResultNumber = kotlin.math.max(sumSell, 0.0)

        val sumNumber = buyResultNumber + sellResultNumber
        val suffix = "%"
        var buyShowValue = "--"
        var sellShowValue = "--"
        if (sumNumber > 0) {
            val ratio = buyResultNumber / sumNumber
            val percent = ratio * 100
            val width = 0
            val decimalFrmat = StringUtil.getInstance().formatDecimal(percent, width)
            buyShowValue =
                StringUtil.getInstance().plus(StringUtil.getInstance().preStatics(decimalFrmat, 0), suffix)
            sellShowValue =
                StringUtil.getInstance().plus(StringUtil.getInstance().preStatics(100 - decimalFrmat, 0), suffix)
        }
        // Posted to the UI thread. The progress view gets the raw, unclamped sums rather than the
        // percentages.
        ThreadUtils.runOnUIThread {
            tvBuyOrderBookPercent?.text = buyShowValue
            tvSellOrderBookPercent?.text = sellShowValue
            tvPercentOrderBook?.setValues(sumBuy.toFloat(), sumSell.toFloat())
        }
    }

    /**
     * Registers the chart's listener before the child fragment is added, so that its onCreated
     * callback can reach onKLineFragmentCreated. The child goes into ll_content, and commit() only
     * schedules the transaction.
     */
    private fun initView() {
        val klineFragment: Fragment = kLineFragment
        val beginTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
        kLineFragment.setKlineFragmentListener(object :
            KLineFragment.OnKLineFragmentCreated {
            override fun selfIsOnFront(): Boolean {
                return isOnFront()
            }

            override fun onCreated() {
                onKLineFragmentCreated()
            }

            override fun onLongWindowClick(
                isBuy: Boolean,
                startTime: Long,
                endTime: Long,
            ) {
                onKLineLongWindowClick(isBuy, startTime, endTime)
            }

            override fun drawOther(it: Canvas) {
                onDrawOtherView(it)
            }

            // Hands the chart the Boolean returned by the presenter's loadMoreKLine.
            override fun loadMore(): Boolean {
                return mvpPresenter.loadMoreKLine()
            }

            override fun needDrawLongPressVol(): Boolean {
                return this@BaseKChartFragment.needDrawLongPressVol()
            }

            override fun clickPriceAlertDelete(priceAlertItemData: PriceAlertItemData) {
                // Deletion is delegated to the presenter using the alert's id.
                mvpPresenter?.deletePriceAlert(priceAlertItemData.id)
            }

            override fun onFullScreenClick() {
                iBaseKLineListener?.onKLineFullScreenClick()
            }

            override fun getCurrentPageIsFullScreen(): Boolean {
                return this@BaseKChartFragment.currentPageIsFull()
            }
        })
        beginTransaction.add(R.id.ll_content, klineFragment)
        beginTransaction.commit()
        // kline top 设置
        ivKlineSettingIndicator?.setOnClickListener {
            showIndicatorDialog()
        }

        depthAdapter = getDepthAdapter()


        tradeRecordAdapter = TradeRecordAdapter(
            context = requireContext(),
            list = tradeDataList,
            isLight = curIsLight()
        )
        // Both lists sit inside svContent. Nested scrolling is switched off, and their layout
        // managers below refuse vertical scrolling, so all scrolling is left to the outer view.
        rvKlineDepth?.isNestedScrollingEnabled = false
        bottomRecyclerView?.isNestedScrollingEnabled = false
        rvKlineDepth?.adapter = depthAdapter
        bottomRecyclerView?.adapter = tradeRecordAdapter


        rvKlineDepth?.layoutManager =
            object : WrapContentLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false
            ) {
                override fun canScrollVertically(): Boolean {
                    //禁止自身纵向滚动
                    return false
                }
            }

        bottomRecyclerView?.layoutManager =
            object : WrapContentLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false
            ) {
                override fun canScrollVertically(): Boolean {
                    //禁止自身纵向滚动
                    return false
                }
            }


        svContent?.addScrollChangeListener(object : CusNestedScrollView.AddScrollChangeListener {
            override fun onScrollChange(
                l: Int,
                t: Int,
                oldl: Int,
                oldt: Int
            ) {

            }

            // The scrolling flag feeds the deferral checks in resetDepthList and
            // needRefreshTradeUI; a null state leaves the flag unchanged.
            override fun onScrollState(scrollState: CusNestedScrollView.ScrollState?) {
                scrollState?.let {
                    /**
                     * 滚动中不刷新UI，停止滚动后再检查是否需要刷新
                     */
                    svContentScrolling = it != CusNestedScrollView.ScrollState.IDLE
                    // Back at IDLE, whatever was deferred during the scroll is drawn now.
                    if (!svContentScrolling)
                        checkOrderRefresh()
                }
            }
        })

    }

    private var kLineSettingIndicatorSelectDialog: KLineSettingIndicatorDialog? = null
    /**
     * The dialog is built once and then reused. Each show() passes the chart's current main and
     * sub indicators, so the dialog reflects the live state rather than the state it was built
     * with.
     */
    private fun showIndicatorDialog() {
        if (kLineSettingIndicatorSelectDialog == null)
            kLineSettingIndicatorSelectDialog =
                KLineSettingIndicatorDialog(
                    requireContext(),
                    curIsLight(),
                    object : KLineSettingIndicatorSelectListener, KLineSettingBaseSelectListener<IndicatorData> {
                        override fun getCurrentMainChecked(): List<Status> {
                            return kLineFragment.getCurrentMainIndicators()
                        }

                        override fun getCurrentSubChecked(): List<ChildView> {
                            return kLineFragment.getCurrentSubIndicators()
                        }

                        // The payload type decides which layer changes: a Status toggles a
                        // main-chart indicator and a ChildView toggles a sub-chart. Any other type
                        // is ignored.
                        override fun onSelectDate(data: IndicatorData) {
                            val originData = data.data
                            if (originData is Status) {
                                kLineFragment.changeMainStatus(data.selfCheck, originData)
                            } else if (originData is ChildView) {
                                kLineFragment.changeSubStatus(data.selfCheck, originData)
                            }
                        }

                        // Closes the dialog and opens the indicator settings screen; its result is
                        // handled under REQUEST_CODE_INDICATOR_SETTING in onActivityResult.
                        override fun toSettingPeriodPage() {
                            kLineSettingIndicatorSelectDialog?.dismiss()
                            IndicatorSettingActivity.openPage(
                                this@BaseKChartFragment,
                                curIsLight(),
                                REQUEST_CODE_INDICATOR_SETTING
                            )
                        }

                        override fun getCurrentThemeIsLight(): Boolean {
                            return curIsLight()
                        }
                    })
        kLineSettingIndicatorSelectDialog?.show(
            kLineFragment.getCurrentMainIndicators(),
            kLineFragment.getCurrentSubIndicators()
        )
    }

    /**
     * Runs each flagged refresh without checking again the conditions used in resetDepthList and
     * needRefreshTradeUI. Each refresh method clears its own flag.
     */
    private fun checkOrderRefresh() {
        if (needRefreshDepthOrder) {
            refreshDepthUI()
            updateOrderBookPercentUI()
        }
        if (needRefreshDeal) {
            refreshTradeUI()
        }
    }

    /**
     * The more tab is recognised by its extra equal to the Int marker extraMore. Returns -1 when
     * there is no such tab, which happens when every period is on the front row.
     */
    private fun getMoreTabViewIndex(): Int {
        nTabLayout?.getTabListData()?.forEachIndexed { index, data ->
            if (data.extra == extraMore) {
                return index
            }
        }
        return -1
    }

    protected abstract fun onKLineLongWindowClick(isBuy: Boolean, startTime: Long, endTime: Long)

    /**
     * Reports dark (false) while no listener is set.
     */
    fun curIsLight(): Boolean {
        return iBaseKLineListener?.currentThemeIsLight() ?: false
    }

    /**
     * The flag is cleared even when the fragment is not added, so a refresh skipped in that state
     * is not retried later.
     */
    private fun refreshTradeUI() {
        needRefreshDeal = false
        if (isAdded) {
            requireActivity().runOnUiThread {
                tradeRecordAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Same behaviour as refreshTradeUI, using the adapter's own notifyList.
     */
    private fun refreshDepthUI() {
        needRefreshDepthOrder = false
        if (isAdded) {
            requireActivity().runOnUiThread {
                depthAdapter?.notifyList()
            }
        }
    }

    //设置底部数量标签文字
    fun setBottomTagText(bName: String, pName: String) {
        // The subclass formats the text from the two names, and the same string goes to all three
        // tag views.
        val numTag = getNumTagStr(bName, pName)
        mNumTag01View?.apply {
            text = numTag
        }
        mNumTag02View?.apply {
            text = numTag
        }
        mNumTagTView?.apply {
            text = numTag
        }
    }

    // 获取选中item数据
    fun getSelectTabData() = nTabLayout?.getSelectData()

    /**
     * Broadcasts the new period on EventBus with a message type chosen by the concrete subclass.
     * Subclasses other than the futures and spot fragments post nothing.
     */
    private fun onChangeDateNotify(extra: DateType) {
        when {
            this is FuturesKLineFragment -> {//futures
                EventBus.getDefault().post(
                    BicMessage(
                        MessageType.KLINE_FUTURE_DATE_TYPE,
                        extra
                    )
                )
            }

            this is SpotKLineFragment -> {//spot
                EventBus.getDefault().post(
                    BicMessage(
                        MessageType.KLINE_SPOT_DATE_TYPE,
                        extra
                    )
                )
            }
        }
    }

    /**
     * For the more tab the listener opens the period picker and returns false. The Line tab turns
     * main-line drawing off. Any other period resets the more tab's label to the generic text,
     * clears the open picker's selection and turns drawing on.
     */
    private fun initTabView() {
        nTabLayout?.addListener(object : OnTabSelectedListener {
            override fun onSelected(data: NewTabData, position: Int, needSelectFirstTag: Boolean): Boolean {
                if (data.extra != null) {
                    if (data.extra is Int) {
                        if (data.extra == extraMore) {
                            showMoreDataType()
                            return false
                        }
                    } else if (data.extra is DateType) {
                        if (data.extra == DateType.Line) {
                            setMainDrawLineShow(false)
                        } else {
                            getMoreTabViewIndex().let {
                                if (it != -1) {
                                    nTabLayout?.setItemTabText(it, getString(R.string.key_common_more))
                                }
                            }
                            if (currentPageIsFull()) {
                                datePeriodSelectFullDialog?.resetSelect()
                            } else
                                datePeriodSelectDialog?.resetSelect()
                            setMainDrawLineShow(true)
                        }
                        // When needSelectFirstTag is true the period is neither saved, loaded nor
                        // broadcast.
                        if (!needSelectFirstTag) {
                            changeToDate(data.extra as DateType)
                            onChangeDateNotify(data.extra as DateType)
                        }
                    }
                }
                return true
            }

            override fun onSetItemData(
                context: Context,
                itemHolder: NewTabAdapter.ViewHolder,
                itemData: NewTabData
            ) {
                // Only the more tab gets a down arrow on its label, and the other tabs have their
                // drawables cleared. setBounds is required because setCompoundDrawables uses the
                // drawable's bounds as they are.
                if (itemData.extra == extraMore) {
                    val tabTextDrawable =
                        ContextCompat.getDrawable(context, R.mipmap.icon_arrow_down_normal)
                            ?.apply {
                                setBounds(
                                    0, 0,
                                    minimumWidth, minimumHeight
                                )
                            }
                    itemHolder.tvName?.apply {
                        setCompoundDrawables(
                            null, null, tabTextDrawable, null
                        )
                    }
                } else {
                    itemHolder.tvName?.apply {
                        setCompoundDrawables(
                            null, null, null, null
                        )
                    }
                }
            }
        })
    }

    /**
     * Rebuilds three lists and the tab row. allDateList holds every offered period except Line,
     * sorted by totalSeconds. showFrontDateList holds the front periods, and moreListDataList
     * holds the rest in that same sorted order.
     */
    private fun dealDatePeriod() {
        showFrontDateList.clear()
        val allDateType = getAllDateType()
        val temp = allDateType.filter {
            it != DateType.Line
        }.toTypedArray().sortedBy { it.totalSeconds }
        allDateList.clear()
        allDateList.addAll(temp)

        // Full screen always uses a fixed six-period row, and it is not saved to Hawk.
        if (currentPageIsFull()) {
            showFrontDateList.addAll(
                listOf(
                    DateType.min5,
                    DateType.min15,
                    DateType.min30,
                    DateType.hour1,
                    DateType.hour4,
                    DateType.day1,
                )
            )
        } else {
            val defDateList = mutableListOf(
                DateType.min15,
                DateType.hour1,
                DateType.hour4,
                DateType.day1,
            )

            // A saved list is used when it is not empty; otherwise the four defaults are used.
            val savedDateList: List<DateType>? = Hawk.get(klineFrontSPKey())
            if (!savedDateList.isNullOrEmpty()) {
                showFrontDateList.addAll(savedDateList)
            } else {
                showFrontDateList.addAll(defDateList)
            }
            var hasUnofferedPeriod = false
            showFrontDateList.forEach {
                if (!temp.contains(it)) {
                    hasUnofferedPeriod = true
                }
            }
            // Falls back to the defaults when the saved list contains a period the subclass does
            // not offer, or when its size differs from KLINE_DATE_COUNT.
            if (hasUnofferedPeriod || showFrontDateList.size != BaseKChartActivity.KLINE_DATE_COUNT) {

                showFrontDateList.clear()
                showFrontDateList.addAll(defDateList)
            }

            // The checked list is written back, so later reads and the interval settings screen
            // see the corrected list.
            Hawk.put(klineFrontSPKey(), showFrontDateList)
        }

        val frontTabList: MutableList<NewTabData> = mutableListOf()
        // The Line tab is always first. That is why index 1 is the first real period in
        // onKLineFragmentCreated.
        frontTabList.add(NewTabData(getString(DateType.Line.getShowTextRes()), false, DateType.Line))
        showFrontDateList.forEach {
            frontTabList.add(NewTabData(getString(it.getShowTextRes()), false, it))
        }


        moreListDataList.clear()
        temp.forEach {
            if (!showFrontDateList.contains(it)) {
                moreListDataList.add(it)
            }
        }

        // A more tab is added only when some offered period is left off the front row.
        if (moreListDataList.size > 0) {
            frontTabList.add(NewTabData(getString(R.string.key_common_more), false, extraMore))

        }
        nTabLayout?.addTabList(frontTabList)
    }


    /**
     * Saves the period before switching, so it is kept even when onlyChangeSelect returns early
     * for an unchanged period.
     */
    private fun changeToDate(dateType: DateType) {
        Hawk.put(klineCurrentDateSPKey(), dateType)
        onlyChangeSelect(dateType)
    }

    private val allDateList = mutableListOf<DateType>()
    private val showFrontDateList = mutableListOf<DateType>()
    private val moreListDataList = mutableListOf<DateType>()
    /**
     * Does nothing when the more list is empty. One callback serves both pickers: full screen uses
     * the side dialog, otherwise the bottom dialog is used. Each dialog is built once and given a
     * fresh list with the current period marked.
     */
    private fun showMoreDataType() {
        if (moreListDataList.isEmpty()) return
        val callback = object : KLineSettingBaseSelectListener<DatePack> {
            // Relabels the more tab with the chosen period, selects it, turns line drawing on,
            // saves and loads the period, closes both pickers and broadcasts the change. Nothing
            // happens when the more tab cannot be found.
            override fun onSelectDate(data: DatePack) {
                val index = getMoreTabViewIndex()
                if (index != -1) {
                    nTabLayout?.setItemTabText(index, data.show(requireContext()))
                    val itemData = nTabLayout?.getItemData(index)
                    if (itemData != null) {
                        //切换
                        nTabLayout?.selectItemImpl(itemData, index, false)
                        setMainDrawLineShow(true)
                        changeToDate(data.data)
                        datePeriodSelectDialog?.dismiss()
                        datePeriodSelectFullDialog?.dismiss()
                        onChangeDateNotify(data.data)
                    }
                }
            }

            // Opens interval settings with every offered period flagged by whether it is on the
            // front row. An empty allDateList shows an error toast instead.
            override fun toSettingPeriodPage() {
                datePeriodSelectDialog?.dismiss()
                datePeriodSelectFullDialog?.dismiss()
                if (!allDateList.isNullOrEmpty()) {
                    val dateList = mutableListOf<DatePack>()
                    allDateList.forEach {
                        dateList.add(DatePack(it, showFrontDateList.contains(it)))
                    }
                    IntervalSettingActivity.open(
                        this@BaseKChartFragment,
                        curIsLight(),
                        dateList,
                        REQUEST_CODE_INTERVAL_SETTING
                    )
                } else {
                    showFailToastMsg(getString(R.string.error))
                }
            }

            override fun getCurrentThemeIsLight(): Boolean {
                return curIsLight()
            }
        }
        if (currentPageIsFull()) {
            if (datePeriodSelectFullDialog == null) {
                datePeriodSelectFullDialog =
                    KLineDateSelectPeriodRightDialog(requireContext(), callback)
            }
            val dateList = mutableListOf<DatePack>()
            moreListDataList.forEach {
                dateList.add(DatePack(it, currentDateType == it))
            }
            datePeriodSelectFullDialog?.show(dateList)
        } else {
            if (datePeriodSelectDialog == null) {
                datePeriodSelectDialog = KLineDateSelectPeriodDialog(requireContext(), callback)
            }
            val dateList = mutableListOf<DatePack>()
            moreListDataList.forEach {
                dateList.add(DatePack(it, currentDateType == it))
            }
            datePeriodSelectDialog?.show(dateList)
        }
    }

    /**
     * Becoming visible flushes any refresh deferred while the fragment was hidden.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            checkOrderRefresh()
        }
    }

    override fun noMoreData() {
        kLineFragment.noMoreData()
    }

    /**
     * Posted to the child's activity UI thread, and ignored while the child is not added.
     */
    override fun showKlineLoading(show: Boolean) {
        if (kLineFragment.isAdded) {
            kLineFragment.requireActivity().runOnUiThread {
                kLineFragment.showLineLoading(show)
            }
        }
    }

    override fun curDateType(): DateType? {
        return this.currentDateType
    }

    /**
     * For the indicator screen, each flag set in the result leads to a chart recalculation.
     * Main-chart MA, EMA and BOLL changes are also broadcast on EventBus, and sub-chart changes
     * first reload the matching DataHelper values from Hawk. Several flags can be set at once, and
     * each one recalculates separately.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_INDICATOR_SETTING) {
                if (data.getBooleanExtra("indicator_change_main_ma", false)) {
                    EventBus.getDefault()
                        .post(BicMessage(MessageType.KLINE_INDICATOR_MAIN_MA))
                    kLineFragment.recalculate()
                }

                if (data.getBooleanExtra("indicator_change_main_ema", false)) {
                    EventBus.getDefault()
                        .post(BicMessage(MessageType.KLINE_INDICATOR_MAIN_EMA))
                    kLineFragment.recalculate()
                }

                if (data.getBooleanExtra("indicator_change_main_boll", false)) {
                    EventBus.getDefault()
                        .post(BicMessage(MessageType.KLINE_INDICATOR_MAIN_BOLL))
                    kLineFragment.recalculate()
                }

                if (data.getBooleanExtra("indicator_change_sub_vol", false)) {
                    setSubVolIndicatorValue()
                    kLineFragment.recalculate()
                }

                if (data.getBooleanExtra("indicator_change_sub_macd", false)) {
                    setSubMacdIndicatorValue()
                    kLineFragment.recalculate()
                }

                if (data.getBooleanExtra("indicator_change_sub_kdj", false)) {
                    setSubKdjIndicatorValue()
                    kLineFragment.recalculate()
                }

                if (data.getBooleanExtra("indicator_change_sub_rsi", false)) {
                    setSubRsiIndicatorValue()
                    kLineFragment.recalculate()
                }

                if (data.getBooleanExtra("indicator_change_sub_wr", false)) {
                    setSubWrIndicatorValue()
                    kLineFragment.recalculate()
                }

            } else if (requestCode == REQUEST_CODE_INTERVAL_SETTING) {
                // A missing extra ends handling. The extra must be an array; only its DateType
                // elements are kept, in order, and saved as the new front list.
                val result = data.getSerializableExtra("interval_result") ?: return
                val r = mutableListOf<DateType>()

                (result as Array<*>).forEach { type ->
                    if (type is DateType)
                        r.add(type)
                }
                Hawk.put(klineFrontSPKey(), r)

                // dealDatePeriod checks the new list again, possibly resetting it to the defaults,
                // and rebuilds the tabs. The current period is then reselected on the front row if
                // it is there, otherwise through the more tab, and currentDateType is left
                // unchanged.
                dealDatePeriod()
                val curDateType = getCurDateType()
                val list = nTabLayout?.getTabListData().orEmpty()
                findTabIndexByDateType(list, curDateType)?.let {
                    nTabLayout?.selectItemImpl(it.second, it.first, false)
                    return
                }
                if (moreListDataList.contains(curDateType)) {
                    val index = getMoreTabViewIndex()
                    if (index != -1) {
                        nTabLayout?.setItemTabText(index, getString(curDateType.getShowTextRes()))
                        val itemData = nTabLayout?.getItemData(index)
                        if (itemData != null) {
                            //切换
                            nTabLayout?.selectItemImpl(itemData, index, false)
                        }
                    }
                }
            }
        }
    }


    private var datePeriodSelectDialog: KLineDateSelectPeriodDialog? = null
    private var datePeriodSelectFullDialog: KLineDateSelectPeriodRightDialog? = null

    /**
     * Returns the index and the tab of the first tab whose extra equals the period, or null when
     * there is none. The Int-tagged more tab never matches.
     */
    private fun findTabIndexByDateType(list: List<NewTabData>, cur: DateType) : Pair<Int, NewTabData>?{
        list.forEachIndexed { index, item ->
            if (item.extra is DateType && item.extra == cur){
                return index to item
            }
        }
        return null
    }
    /**
     * Same search as findTabIndexByDateType.
     */
    private fun findMoreIndexByDateType(list: List<NewTabData>, cur: DateType) : Pair<Int, NewTabData>?{
        list.forEachIndexed { index, item ->
            if (item.extra is DateType && item.extra == cur){
                return index to item
            }
        }
        return null
    }


    override fun onLoadMoreComplete() {
        kLineFragment.onLoadMoreComplete()
    }

    /**
     * The Date of the first stored candle, or 0 when there are no candles.
     */
    override fun getFirstKlineTime(): Long {
        val allKlineData = kLineFragment.getAllKLines()
        return if (allKlineData.isNotEmpty()) allKlineData[0].Date else 0
    }

    /**
     * Null until the first period selection; getCurDateType supplies min15 in that case.
     */
    private var currentDateType: DateType? = null
    /**
     * An Int marker that tells the more tab apart from period tabs, whose extra is a DateType.
     */
    private val extraMore = 999
    /**
     * The two request codes tell the interval and indicator settings results apart in
     * onActivityResult.
     */
    private val REQUEST_CODE_INTERVAL_SETTING = 23214
    private val REQUEST_CODE_INDICATOR_SETTING = 23243
    /**
     * Created together with this fragment and never replaced, so the forwarding methods can reach
     * it before it is attached; only a few of them check isAdded first.
     */
    val kLineFragment = KLineFragment()
    override fun getContentId(): Int {
        // Decided at view creation from the host's full-screen state, so the listener has to be
        // set by then for the landscape layout to be chosen.
        return if (currentPageIsFull()) R.layout.fragment_base_kline_land else R.layout.fragment_base_kline
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(
            inflater,
            container, savedInstanceState
        )
        // Only looks views up. An id missing from the inflated layout leaves its field null, and
        // the fields are used with safe calls.
        mNumTagTView = view?.findViewById(R.id.num_tag)
        mNumTag01View = view?.findViewById(R.id.num_tag1)
        mNumTag02View = view?.findViewById(R.id.num_tag2)
        countdownLayout = view?.findViewById(R.id.cl_countdown)

        nTabLayout = view?.findViewById(R.id.nt_time_type)
        rvKlineDepth = view?.findViewById(R.id.rv_depth_kline)
        vTimeMask = view?.findViewById(R.id.v_mask)
        llContainer = view?.findViewById(R.id.ll_content)
        llOrderBook = view?.findViewById(R.id.ll_order_book)
        bottomRecyclerView = view?.findViewById(R.id.rv_bottom)
        vKlineTopLine = view?.findViewById(R.id.v_top)
        llMarketTrades = view?.findViewById(R.id.ll_market_trades)

        ivKlineSettingIndicator = view?.findViewById(R.id.iv_kline_indicator_setting)
        ivSwitchTheme = view?.findViewById(R.id.iv_switch_theme)
        nrBottom = view?.findViewById(R.id.nr_bottom)
        svContent = view?.findViewById(R.id.sv_content)
        flTop = view?.findViewById(R.id.fl_top)

        view?.findViewById<View>(R.id.ll_order_book_percent)?.setOnClickListener {
            showOrderBookTipDialog()
        }

        tvBuyOrderBookPercent = view?.findViewById(R.id.tv_buy_percent)
        tvSellOrderBookPercent = view?.findViewById(R.id.tv_sell_percent)
        tvPercentOrderBook = view?.findViewById(R.id.pv_progress)
        return view
    }

    private var orderBookTipDialog: BicDialog? = null
    /**
     * Built once with the theme current at that time; later theme changes reach it through
     * reloadTheme in refreshAllUI. Confirming only closes it.
     */
    private fun showOrderBookTipDialog() {
        if (orderBookTipDialog == null && context != null) {
            orderBookTipDialog = BicDialog(requireContext(), curIsLight())
            orderBookTipDialog?.setDialogContent(getString(R.string.key_spot_orderbook_percentage_description))
            orderBookTipDialog?.setOperationStr("", getString(R.string.key_common_ok))
            orderBookTipDialog?.setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
            orderBookTipDialog?.setListener(object : BaseBicDialog.BicDialogListener {
                override fun onDialogConfirm(extra: Any?) {
                    super.onDialogConfirm(extra)
                    orderBookTipDialog?.disMiss()
                }
            })
        }
        orderBookTipDialog?.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (datePeriodSelectDialog?.isShowing == true) {
            datePeriodSelectDialog = null
        }
        orderBookTipDialog?.disMiss()
        orderBookTipDialog = null
        // The child chart is released when this view is destroyed.
        kLineFragment.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The indicator parameters are copied into DataHelper before initView adds the chart
        // fragment. After that the tabs, the subclass top view and the bottom tabs are wired.
        setSubVolIndicatorValue()
        setSubMacdIndicatorValue()
        setSubKdjIndicatorValue()
        setSubRsiIndicatorValue()
        setSubWrIndicatorValue()
        initView()
        initTabView()
        flTop?.addView(getTopView())
        initViewPager()
        ivSwitchTheme?.setOnClickListener {
            // Built on the first click with the current price-alert state. Later toggles are saved
            // under the subclass key and passed straight to the chart.
            if (kLineSettingDialog == null) {
                kLineSettingDialog = getSettingDialog(
                    priceAlertEnableDraw,
                    object : KLineChartSettingListener {
                        override fun onThemeChange(themeType: ThemeType) {
                            changeKChartTheme(themeType)
                        }

                        override fun onPriceAlertChange(isOpen: Boolean) {
                            priceAlertEnableDraw = isOpen
                            Hawk.put(getSelfPriceAlertSpKey(), isOpen)
                            kLineFragment.setPriceAlertChange(isOpen)
                        }

                        override fun getCurrentThemeIsLight(): Boolean {
                            return curIsLight()
                        }
                    })
            }
            kLineSettingDialog?.show()
        }
    }

    /**
     * The host is told first, because curIsLight() reads the theme back from the host and
     * refreshAllUI relies on it. The choice is then saved under "kline_theme" and everything is
     * repainted.
     */
    open fun changeKChartTheme(themeType: ThemeType) {
        iBaseKLineListener?.changeThemeStyle(themeType == ThemeType.Light)
        Hawk.put("kline_theme", themeType)
        refreshAllUI()
    }

    /**
     * Closes the full-screen period picker and the chart settings dialog, when they exist.
     */
    internal fun dismissKChartSettingDialog() {
        datePeriodSelectFullDialog?.dismiss()
        kLineSettingDialog?.dismiss()
    }

    /**
     * Resuming flushes any refresh deferred while the fragment was paused.
     */
    override fun onResume() {
        super.onResume()
        checkOrderRefresh()
    }

    /**
     * May include DateType.Line, which is filtered out of the period lists and shown as the fixed
     * first tab.
     */
    protected abstract fun getAllDateType(): List<DateType>

    abstract fun setLandscapeView(
        tvNewest: TextView,
        tvOrderBook: TextView,
        tvTotal: TextView,
        tvSoaring: TextView,
        tv24hHigh: TextView,
        tv24hLow: TextView,
        tvVol1: TextView,
        tvVol1Value: TextView,
        tvVol2: TextView,
        tvVol2Value: TextView
    )

    protected abstract fun getNumTagStr(bName: String, pName: String): String

    protected abstract fun getTopView(): View
    /**
     * Called once in initView; the adapter it returns is kept for this fragment's lifetime.
     */
    protected abstract fun getDepthAdapter(): KAD

    /**
     * K线当前选中周期存储的 SP key
     */
    protected abstract fun klineCurrentDateSPKey(): String

    /**
     * K线前置显示周期列表存储的 SP key
     */
    protected abstract fun klineFrontSPKey(): String

    /**
     * Called once, on the first click of ivSwitchTheme; the dialog it returns is reused
     * afterwards.
     */
    protected abstract fun getSettingDialog(
        priceAlertIsOpen: Boolean,
        listener: KLineChartSettingListener
    ): AppCompatDialog

    /**
     * True by default; onKLineFragmentCreated replaces it with the value stored under
     * getSelfPriceAlertSpKey().
     */
    private var priceAlertEnableDraw = true

    override fun isMvpEnabled() = true
    //价格提醒开关存储的key
    protected abstract fun getSelfPriceAlertSpKey(): String

    /**
     * Price alerts received by the view are handed to the chart for drawing.
     */
    override fun onPriceAlert(list: List<PriceAlertItemData>) {
        kLineFragment.setPriceAlertList(list)
    }

    /**
     * Only asks the presenter when the user is logged in; results come back through onPriceAlert.
     */
    fun getPriceAlertInfo() {
        if (isLogin()) {
            mvpPresenter?.loadPriceAlert()
        }
    }

    /**
     * False while no listener is set; it decides the layout, the period row and which picker is
     * used.
     */
    fun currentPageIsFull(): Boolean = iBaseKLineListener?.getCurrentPageIsFullScreen() ?: false

    /**
     * Asked by the chart through its listener; subclasses can override it to turn volume off in
     * the long-press display.
     */
    open fun needDrawLongPressVol(): Boolean = true

    /**
     * Called with the chart's canvas from its drawOther callback; it draws nothing unless a
     * subclass overrides it.
     */
    open fun onDrawOtherView(it: Canvas) {}

    /**
     * Callbacks and state queries supplied through setBaseKLineListener. Every call site here
     * allows for it being unset.
     */
    interface IBaseKLineListener<DataType : IMarketData> {

        fun onKLineFragmentCreated()

        fun cleanInfoData()

        fun onKLineFullScreenClick()

        fun getCurrentPageIsFullScreen(): Boolean

        fun getCurrentCoin(): DataType?

        fun changeThemeStyle(currentThemeIsLight: Boolean)

        fun currentThemeIsLight(): Boolean

        /**
         * Combined with isOnFront() and the scroll and tab state to decide whether depth and trade
         * updates are drawn now or deferred.
         */
        fun activityIsFrontPage(): Boolean
    }
}
