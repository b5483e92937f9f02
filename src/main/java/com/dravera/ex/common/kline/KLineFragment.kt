/*
 * Hosts a candlestick chart view and its indicator toggle labels. onCreateView binds the views and
 * styles the chart. It routes the chart's draw, load-more, long-press, price-alert and full-screen
 * callbacks to the OnKLineFragmentCreated listener, restores the saved main and sub indicator
 * lists from Hawk, and calls listener.onCreated last. Tapping a label goes through
 * changeMainStatus or changeSubStatus, which edit the in-memory list, write it back to Hawk,
 * recolor the labels and push the list to the chart. Candle data lives in a KLineChartAdapter:
 * appends and last-candle updates run on the UI thread and then move the current-price line to the
 * newest close.
 */
package com.dravera.ex.common.kline

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.klinelib.ChildView
import com.dravera.klinelib.DateType
import com.dravera.klinelib.KLineChartAdapter
import com.dravera.klinelib.KLineChartView
import com.dravera.klinelib.KLineEntity
import com.dravera.klinelib.draw.Status
import com.dravera.klinelib.entity.IEntrustInfo
import com.dravera.klinelib.entity.PriceAlertItemData
import com.elvishew.xlog.XLog
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.base.IViewBase
import com.ice.work.lib.utils.ViewUtil
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.TextViewUtil
import org.greenrobot.eventbus.EventBus
import java.util.LinkedList
import kotlin.properties.Delegates

@CreatePresenter(BasePresenter::class)
class KLineFragment : BaseFragment<IViewBase, BasePresenter<IViewBase>>(), IViewBase {

    /**
     * Host callbacks, most forwarded from the chart's draw listener. getCurrentPageIsFullScreen
     * also decides the layout and whether setDarkTheme touches the full-screen icon. selfIsOnFront
     * is only written to the log by invalidateKLine.
     */
    interface OnKLineFragmentCreated {
        fun onCreated()

        fun loadMore():Boolean
        fun onFullScreenClick()

        fun onLongWindowClick(isBuy:Boolean,startTime: Long,endTime: Long)

        fun needDrawLongPressVol():Boolean

        fun getCurrentPageIsFullScreen():Boolean

        fun clickPriceAlertDelete(priceAlertItemData: PriceAlertItemData)

        fun selfIsOnFront() : Boolean

        fun drawOther(canvas: Canvas)
    }

    /**
     * getContentId reads this to pick the layout, so it has to be set before that for the
     * landscape layout. While it is null, every forwarded callback is skipped and full screen
     * counts as false.
     */
    var listener: OnKLineFragmentCreated? = null
    fun setKlineFragmentListener(kLineFragmentListener:OnKLineFragmentCreated){
        this.listener = kLineFragmentListener
    }

    private fun currentPageIsFull():Boolean{
        return listener?.getCurrentPageIsFullScreen()?:false
    }
    var kLineChartView:KLineChartView?= null

    var tvMainMA: TextView? = null
    var tvMainBOLL: TextView? = null
    var tvMainEMA: TextView? = null

    var tvSubVol: TextView? = null
    var tvSubMACD: TextView?= null
    var tvSubKDJ: TextView? = null
    var tvSubRSI: TextView? = null
    var tvSubWR: TextView? = null

    var vKChartRightLine01:View? = null
    var vKChartRightLine02:View? = null
    var vKChartBottomLine:View? = null


    private var currentDarkTheme = false

    /**
     * 主图状态
     */
    private val localMainStatus: MutableList<Status> = LinkedList()

    /**
     * 当前显示的子View
     */
    private var localChildViewType: MutableList<ChildView> = LinkedList()


    /**
     * Kept so that onCreateView can apply a precision that was set before the chart view existed;
     * setPrecision updates both these fields and the chart.
     */
    private var currentPricePrecision = 4
    private var currentVolPrecision = 4
    private var currentAmountPrecision = 4

    /**
     * 更新精度
     */
    fun setPrecision(pricePrecision: Int,volPrecision: Int,amountPrecision: Int) {
        currentPricePrecision = pricePrecision
        currentVolPrecision = volPrecision
        currentAmountPrecision = amountPrecision
        // Before onCreateView the chart is null and this does nothing; the stored values above are
        // applied when the view is built.
        kLineChartView?.setPrecision(pricePrecision,volPrecision,amountPrecision)
    }

    /**
     * loadMore stays true while a host load is running and blocks new requests until
     * onLoadMoreComplete. noMoreData blocks them until resetNoMoreData.
     */
    private var loadMore = false
    private var noMoreData = false

    private val adapter by lazy {
        KLineChartAdapter()
    }


    /**
     * Set in onCreateView. Reading any of these three delegates before then throws
     * IllegalStateException, so setDarkTheme and the label-update methods need the view to be
     * created first.
     */
    private var defaultColor:Int by Delegates.notNull()

    private var selectColor:Int by Delegates.notNull()
    private var selectDarkColor:Int by Delegates.notNull()


    /**
     * Works as a toggle: the status is added when absent and removed when present.
     */
    private fun changeMainIndicator(status: Status){
        val needAdd = !localMainStatus.contains(status)
        this.changeMainStatus(needAdd, status)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        vKChartRightLine01 = view?.findViewById(R.id.v_border_01)
        vKChartRightLine02 = view?.findViewById(R.id.v_border_02)
        vKChartBottomLine = view?.findViewById(R.id.v_line)


        kLineChartView = view?.findViewById(R.id.k_chart_view)

        tvMainMA = view?.findViewById(R.id.tv_main_ma)
        tvMainEMA = view?.findViewById(R.id.tv_main_ema)

        tvMainBOLL = view?.findViewById(R.id.tv_main_boll)

        tvSubVol = view?.findViewById(R.id.tv_sub_vol)
        tvSubMACD = view?.findViewById(R.id.tv_sub_macd)
        tvSubKDJ = view?.findViewById(R.id.tv_sub_kdj)
        tvSubRSI = view?.findViewById(R.id.tv_sub_rsi)
        tvSubWR = view?.findViewById(R.id.tv_sub_wr)

        // Resolved before updateMainView and updateSubView run at the end of this method, because
        // both read these colors.
        defaultColor = ContextCompat.getColor(requireContext(),R.color.new_gray)

        selectColor = ContextCompat.getColor(requireContext(),R.color.bic_black_color)
        selectDarkColor = ContextCompat.getColor(requireContext(),R.color.bic_white_color)

        // Each main label toggles its own status. The sub labels below go through clickChildView,
        // where changeSubStatus caps the list at four.
        tvMainMA?.setOnClickListener {
            changeMainIndicator(Status.MA)
        }
        tvMainEMA?.setOnClickListener {
            changeMainIndicator(Status.EMA)
        }
        tvMainBOLL?.setOnClickListener {
            changeMainIndicator(Status.BOLL)
        }

        tvSubVol?.setOnClickListener {
            clickChildView(ChildView.VOL)
        }
        tvSubMACD?.setOnClickListener {
            clickChildView(ChildView.MACD)
        }
        tvSubKDJ?.setOnClickListener {
            clickChildView(ChildView.KDJ)
        }
        tvSubRSI?.setOnClickListener {
            clickChildView(ChildView.RSI)
        }
        tvSubWR?.setOnClickListener {
            clickChildView(ChildView.WR)
        }
        tvMainMA?.setText(Status.MA.showStrRes)
        tvMainEMA?.setText(Status.EMA.showStrRes)
        tvMainBOLL?.setText(Status.BOLL.showStrRes)

        tvSubVol?.setText(ChildView.VOL.showStrRes)
        tvSubMACD?.setText(ChildView.MACD.showStrRes)
        tvSubKDJ?.setText(ChildView.KDJ.showStrRes)
        tvSubRSI?.setText(ChildView.RSI.showStrRes)
        tvSubWR?.setText(ChildView.WR.showStrRes)

        // The lazy adapter is created here, or earlier if a data method was called before the view
        // existed.
        kLineChartView?.setAdapter(adapter)


        kLineChartView?.setDateTimeFormatter(DateType.day1)
        kLineChartView?.setGridRows(4)
        kLineChartView?.setGridColumns(4)
        kLineChartView?.setGridLineWidth(ScreenUtil.dpToPx(requireContext(),1f))
        kLineChartView?.setLongPressDialogTextColor(R.color.new_gray)
        kLineChartView?.setPrecision(currentPricePrecision,currentVolPrecision,currentAmountPrecision)
        kLineChartView?.setNormalTextColor(R.color.new_gray)

        kLineChartView?.setLinePaintColor(R.color.bic_color)
        kLineChartView?.setLineFillPaintColor(R.color.bic_02_color)

        kLineChartView?.setLongPressLineColor(R.color.new_gray)

        //当前价格渲染
        kLineChartView?.setCurrentPriceRectFrameColor(R.color.bic_color)
        kLineChartView?.setCurrentPriceTextColor(R.color.bic_color)
        kLineChartView?.setCurrentPriceLineColor(R.color.bic_color)


        kLineChartView?.setKChartDrawListener(object: KLineChartView.KChartDrawListener {
            override fun drawOther(canvas: Canvas) {
                listener?.drawOther(canvas)
            }

            override fun onLoadMoreBegin(chart: KLineChartView?) {
                // Only one request runs at a time, and none after noMoreData(). The flag is set
                // only when the host returns true, so a refused request is asked again on the next
                // load-more callback.
                if (!loadMore && !noMoreData) {
                    if (listener?.loadMore() == true) {
                        loadMore = true
                    }
                }
            }

            override fun onLongWindowClick(
                isBuy: Boolean,
                startTime: Long,
                endTime: Long
            ) {
                listener?.onLongWindowClick(isBuy,startTime,endTime)
            }

            override fun needDrawLongPressVolFiled(): Boolean {
                // True unless the host explicitly returns false; with no listener the volume field
                // is drawn.
                return !(listener?.needDrawLongPressVol() == false)
            }

            override fun clickPriceAlertDelete(priceAlertItemData: PriceAlertItemData) {
               listener?.clickPriceAlertDelete(priceAlertItemData)
            }

            override fun clickFullScreen() {
                listener?.onFullScreenClick()
            }

        })
        // Persisted selections replace whatever the lists already hold; defaults
        // are MA for the main chart and VOL for the sub chart when nothing was stored.
        localMainStatus.clear()
        localMainStatus.addAll(Hawk.get("k_main_value_s", mutableListOf(Status.MA)))
        localChildViewType.clear()
        localChildViewType.addAll(Hawk.get("k_sub_indicators", mutableListOf(ChildView.VOL)))

        // Highlights the restored selections and hands both lists to the chart.
        updateMainView()
        updateSubView()

        // Called last, so the host finds the adapter, styling and indicators already in place.
        listener?.onCreated()

        return view
    }

    /**
     * Same toggle as changeMainIndicator, but for sub-chart indicators.
     */
    private fun clickChildView(childView: ChildView){
        val needAdd = !localChildViewType.contains(childView)
        changeSubStatus(needAdd, childView)
    }


    private fun updateMainView() {
        // All three labels go back to the default color first, and updateMainStatusTextColor then
        // highlights only the selected ones.
        TextViewUtil.getInstance().setTextColor2(defaultColor, tvMainMA, tvMainEMA, tvMainBOLL)
        kLineChartView?.hideSelectData()
        kLineChartView?.changeMainDrawTypes(localMainStatus)
        updateMainStatusTextColor()
    }

    private fun updateMainStatusTextColor(){
        val color = if(currentDarkTheme){
            selectDarkColor
        }else{
            selectColor
        }
        // Only selected labels are touched here. setDarkTheme calls this method directly, so
        // unselected main labels keep their current color across a theme change.
        for (status in localMainStatus){
            val textView = when (status) {
                Status.MA -> {
                    tvMainMA
                }
                Status.EMA -> {
                    tvMainEMA
                }
                Status.BOLL -> {
                    tvMainBOLL
                }
            }
            textView?.setTextColor(color)
        }
    }

    fun getKLineMain(value: Float) : Float{
        // Returns 0 when the chart view is not bound.
        return kLineChartView?.getMainY(value)?:0F
    }

    fun getMainRect(): RectF?{
        return kLineChartView?.getMianRect()
    }

    fun drawRightUnifiedFrame(drawText: String, isDown: Boolean, canvas: Canvas, yAxis: Float): RectF?{
        return kLineChartView?.drawRightUnifiedFrame(drawText,isDown,canvas,yAxis)
    }

    fun getRightUnifiedPaint(isDown:Boolean,border:Boolean):Paint?{
        return kLineChartView?.getRightUnifiedPaint(isDown,border)
    }

    fun getUnifiedBgPaint():Paint?{
        return kLineChartView?.mCurrentPriceRectBgPaint
    }


    fun getKLineUnifiedPadding(): Float?{
        return kLineChartView?.unifiedPadding
    }

    fun getKLineUnifiedMargin(): Float?{
        return kLineChartView?.unifiedMargin
    }

    fun setKLineUnifiedPaint(paint: Paint): Unit?{
        return kLineChartView?.setNormalPaint2(paint)
    }


    fun getKLineDashedLine(isDown: Boolean):Paint?{
        return kLineChartView?.getDashedLine(isDown)
    }

    private fun updateSubView(){
        // Same reset-then-highlight pattern as updateMainView, done inline; the chart gets the sub
        // list only after the labels are recolored.
        TextViewUtil.getInstance().setTextColor2(defaultColor, tvSubVol, tvSubMACD, tvSubKDJ, tvSubRSI,tvSubWR)
        kLineChartView?.hideSelectData()
        val color = if(currentDarkTheme){
            selectDarkColor
        }else{
            selectColor
        }
        for (status in localChildViewType){
            val textView = when (status) {
                ChildView.VOL -> {
                    tvSubVol
                }
                ChildView.MACD -> {
                    tvSubMACD
                }
                ChildView.KDJ -> {
                    tvSubKDJ
                }
                ChildView.RSI -> {
                    tvSubRSI
                }
                ChildView.WR -> {
                    tvSubWR
                }
            }
            textView?.setTextColor(color)
        }
        kLineChartView?.changeChildDraw(localChildViewType)
    }

    private fun updateMainDrawLine(show: Boolean){
        kLineChartView?.hideSelectData()
        kLineChartView?.setMainDrawLine(!show)
    }
    fun setMainDrawLineShow(show:Boolean){
        updateMainDrawLine(show)
    }

    fun addFooterData(list: List<KLineEntity>,needScrollToEnd: Boolean) {
        // When the fragment is not attached the whole call is skipped, so that data is dropped,
        // not queued.
        if(isAdded){
            activity?.runOnUiThread {
                // Any long-press selection is hidden before the data changes, and resetPosition is
                // only asked for when the caller wants the newest candles in view.
                kLineChartView?.hideSelectData()
                adapter.addFooterData(list)
                if(needScrollToEnd){
                    kLineChartView?.resetPosition()
                }

                upDateCurrentPrice()
            }
        }
    }

    fun clearData(){
        // Unlike addFooterData, this neither hides the selection nor redraws or updates the
        // current price.
        adapter.clearData()
    }

    private fun upDateCurrentPrice(){
        // Uses the newest candle's close: if the last entity closes at 101.5, the current-price
        // line moves to 101.5. An empty list leaves the line as it was.
        if(adapter.getAllList().isNotEmpty()){
            val index = adapter.getAllList()[adapter.getAllList().size - 1]
            // The candle is read on the calling thread; only the chart call is posted to the UI
            // thread.
            ThreadUtils.runOnUIThread {
                kLineChartView?.setCurrentPrice(index.getClosePrice())
            }
        }
    }

    fun setCurrentEntrustList(list: List<IEntrustInfo>){
        kLineChartView?.addEntrustList(list)
    }

    fun setPriceAlertList(list: List<PriceAlertItemData>){
        kLineChartView?.addPriceAlertList(list)
    }

    fun setCurrentEntrustDraw(enableDraw: Boolean){
        kLineChartView?.setCurrentEntrustDraw(enableDraw)
    }

    fun setHistoryOrderDraw(enableDraw: Boolean){
        kLineChartView?.setHistoryOrderDraw(enableDraw)
    }

    /**
     * 刷新
     */
    fun invalidateKLine(){
        val selfIsOnFront = listener?.selfIsOnFront()?:false
        // The front-state values only reach the log; the chart is invalidated either way.
        XLog.d("当前是否在最前面,invalidateKLine，isOnFront："+isOnFront()+";selfIsOnFront:"+selfIsOnFront+",汇总："+(selfIsOnFront && isOnFront()))
        kLineChartView?.invalidate()
    }


    fun getKLineLastData(): KLineEntity? {
        // Returns null when the adapter holds no candles.
        return if(adapter.getAllList().isNotEmpty()){
            adapter.getAllList()[adapter.getAllList().size - 1]
        }else{
            null
        }
    }

    fun deleteKLineLastData(){
        if(adapter.getAllList().isNotEmpty()){
            // Removes the entry from the adapter's list in place, without calling notifyView or
            // upDateCurrentPrice.
            adapter.getAllList().removeAt(adapter.getAllList().size - 1)
        }
    }

    fun updateLastData(data: KLineEntity){
        // The last candle is updated and the chart redrawn on the UI thread, where the chart also
        // reads and clears the data.
        ThreadUtils.runOnUIThread {
            adapter.updateLineDataOfLastOnlyData(data)
            adapter.notifyView()
            // This runs after the update, so it reads the updated close price.
            upDateCurrentPrice()
        }
    }

    /**
     * 在末尾追加一条数据
     */
    fun addKLineDataToLast(data: KLineEntity){

        // Same threading as updateLastData: append and redraw on the UI thread.
        ThreadUtils.runOnUIThread {
            adapter.addKLineDataToLastOnlyData(data)
            adapter.notifyView()
            upDateCurrentPrice()
        }

    }

    fun setDateTimeFormatter(type: DateType){
        kLineChartView?.setDateTimeFormatter(type)
    }

    fun setDarkTheme(darkTheme: Boolean){
        // Stored first, because the recoloring calls below read currentDarkTheme and not the
        // parameter.
        this.currentDarkTheme = darkTheme
        updateMainStatusTextColor()
        updateSubView()

        kLineChartView?.setKChartLogo(if(currentDarkTheme) R.mipmap.icon_kchart_logo_dark else R.mipmap.icon_kchart_logo_light,130f,20f)
        kLineChartView?.setQuickSlideIcon(if(currentDarkTheme) R.mipmap.icon_kline_quick_slide_dark else R.mipmap.icon_kline_quick_slide_light)
        // In full-screen mode the full-screen icon is left unchanged.
        if(!currentPageIsFull()){
            kLineChartView?.setFullScreenIcon(if(currentDarkTheme) R.mipmap.icon_kline_full_dark else R.mipmap.icon_kline_full_light)
        }

        kLineChartView?.setLongPressCenterPointColor( if(currentDarkTheme) R.color.bic_white_color else R.color.bic_black_color, if(currentDarkTheme) R.color.bic_white_color_2 else R.color.bic_black_color_2)

        kLineChartView?.setLongPressDialogBgColor(if(currentDarkTheme) R.color.bic_new_input_bg_color_dark_02 else R.color.bic_new_input_bg_color_light_02,if(currentDarkTheme) R.color.bic_border_color_dark else R.color.bic_border_color_light)

        kLineChartView?.setLongPressDialogTextValueColor(if(currentDarkTheme) R.color.bic_white_color else R.color.bic_black_color)

        kLineChartView?.setMaxAndMinTextColor(if(currentDarkTheme) R.color.bic_white_color else R.color.bic_black_color)

        kLineChartView?.setPriceAlertColor(if(currentDarkTheme) R.color.bic_white_color else R.color.bic_black_color,if(currentDarkTheme) R.color.bic_light_grey_color else R.color.bic_deep_grey_color)

        kLineChartView?.setLongPressPriceBgColor(if(currentDarkTheme) R.color.bic_bg_color_dark else R.color.bic_bg_color_light)

        kLineChartView?.setLongPressPriceTextColor(if(currentDarkTheme) R.color.bic_text_color_dark else R.color.bic_text_color_light)

        kLineChartView?.setLongPressDateBgColor(if(currentDarkTheme) R.color.bic_text_color_dark else R.color.bic_text_color_light)
        kLineChartView?.setLongPressDateTextColor(if(currentDarkTheme) R.color.bic_text_color_light else R.color.bic_text_color_dark)

        kLineChartView?.setGridLineColor(if(currentDarkTheme) R.color.bic_new_input_bg_color_dark else R.color.bic_new_input_bg_color_light)
        kLineChartView?.setCurrentPriceRectBgColor(if(currentDarkTheme) R.color.bic_bg_color_dark else R.color.bic_bg_color_light)

        kLineChartView?.setVolUpColor(if(currentDarkTheme) com.ice.work.lib.R.color.ups_main01_dark else com.ice.work.lib.R.color.ups_main01_light)
        kLineChartView?.setVolDownColor(if(currentDarkTheme) com.ice.work.lib.R.color.downs_main01_dark else com.ice.work.lib.R.color.downs_main01_light)



        // The chart is redrawn once, after all its colors are set. The border views and the
        // empty-data logo are updated after this call.
        kLineChartView?.invalidate()
        ViewUtil.setViewBgColor2(ContextCompat.getColor(requireContext(),if(!darkTheme) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark),vKChartBottomLine,vKChartRightLine01,vKChartRightLine02)

        kLineChartView?.setKChartEmptyLogo(if(currentDarkTheme) R.mipmap.icon_no_data_dark else R.mipmap.icon_no_data_light)
    }


    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun getContentId(): Int {
        // Landscape layout when the host reports full screen; portrait otherwise, including when
        // no listener has been set yet.
        return if(currentPageIsFull()) R.layout.fragment_kline_land else R.layout.fragment_kline
    }

    fun showLineLoading(isShow:Boolean){
        kLineChartView?.let {
            it.onlyShowLoading(isShow)
        }
    }

    fun getAllKLines():MutableList<KLineEntity>{
        return adapter.getAllList()
    }

    fun getKlineActive():Boolean{
        // True while the chart is being touched or is still scrolling; false when there is no
        // chart.
        return (kLineChartView?.isTouch==true)||(kLineChartView?.viewIsScrolling==true)
    }

    fun release(){
        // Stops only the chart's timer; the adapter data, indicator lists and listener stay as
        // they are.
        kLineChartView?.cancelTimer()

    }

    fun cleanEntrustOrderData(){
        kLineChartView?.cleanEntrustOrders()
    }

    fun getCurrentMainIndicators():MutableList<Status>{
        // Returns the live list, not a copy. Changes made through it are neither saved to Hawk nor
        // pushed to the chart.
        return localMainStatus
    }

    fun getCurrentSubIndicators():MutableList<ChildView>{
        return localChildViewType
    }

    fun cleanPriceAlertData(){
        kLineChartView?.cleanPriceAlerts()
    }

    fun changeMainStatus(check: Boolean, data : Status) {
        if(check){
            // Only a real change saves, redraws and posts the event, so a repeated add or remove
            // does nothing. The event carries the toggled status, not the whole list.
            if(!localMainStatus.contains(data)){
                localMainStatus.add(data)
                Hawk.put("k_main_value_s",localMainStatus)

                updateMainView()
                EventBus.getDefault().post(BicMessage(MessageType.KLINE_INDICATOR_MAIN_SHOW_CHANGE,data))
            }
        }else{
            if(localMainStatus.contains(data)){
                localMainStatus.remove(data)
                Hawk.put("k_main_value_s",localMainStatus)

                updateMainView()
                EventBus.getDefault().post(BicMessage(MessageType.KLINE_INDICATOR_MAIN_SHOW_CHANGE,data))


            }
        }
    }

    fun changeSubStatus(check: Boolean, data : ChildView) {
        if(check){
            if(!localChildViewType.contains(data)){
                // At most four sub charts: adding a fifth drops the oldest. For example, [VOL,
                // MACD, KDJ, RSI] plus WR becomes [MACD, KDJ, RSI, WR]. Unlike main changes, sub
                // changes post no EventBus event.
                if(localChildViewType.size>=4){
                    localChildViewType.removeFirstOrNull()
                }
                localChildViewType.add(data)
                // Saves the whole list, in order, under the same key that onCreateView reads back.
                Hawk.put("k_sub_indicators",localChildViewType)

                updateSubView()
            }
        }else{
            if(localChildViewType.contains(data)){
                localChildViewType.remove(data)
                Hawk.put("k_sub_indicators",localChildViewType)

                updateSubView()
            }
        }
    }

    fun recalculate() {
        adapter.recalculate()
    }

    fun onLoadMoreComplete() {
        // Called by the host when its load ends, so that the next onLoadMoreBegin can ask again.
        loadMore = false
    }

    fun noMoreData() {
        // Stops all later load-more requests until resetNoMoreData is called.
        noMoreData = true
    }
    fun resetNoMoreData() {
        noMoreData = false
    }

    fun setPriceAlertChange(open: Boolean) {
        kLineChartView?.setPriceAlertDraw(open)
    }


}
