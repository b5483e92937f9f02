package com.dravera.ex.newfutures

import android.media.SoundPool
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListFragment
import com.dravera.ex.newfutures.list.openorders.VolType
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.newfutures.list.positions.PositionsFragment
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderBookDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeOpenOrderType
import com.dravera.ex.widget.dialog.bottom.select.FuturesSettingTpAndSlDialog2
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
import com.dravera.klinelib.KLineEntity
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.edittext.CustomTextInput2
import java.lang.ref.WeakReference

import kotlin.Pair

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment :
    BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(), INewFuturesView {
    private var soundPool: SoundPool? = null
    private var soundId: Int? = null /// 声音
    private lateinit var pushTaskHandler: Handler //推送计时器
    private lateinit var pushTaskRunnable: Runnable
    private var countDownTimer: CountDownTimer? = null

    private var ivGoRecord: ImageView? = null

    private var positionFragment: PositionsFragment? = null
    private var openOrderFragment: OpenOrdersListFragment? = null

    private var settingTpAndSlDialog: WeakReference<FuturesSettingTpAndSlDialog2?>? =
        null ///止盈止损设

    private var orderBookDialog: FuturesOrderBookDialog? = null

    //数量单位类型
    private var numtype: NumType = NumType.getLocalDefaultType()

    internal var currentFuturesData: FuturesDataWrapper? = null

    private var etQtyInput: CustomTextInput2? = null


    private var selectOpenOrdersType: FuturesChangeOpenOrderType? = null

    /**
     * 列表切换symbol
     */
    private fun changeSymbolByList(symbol: String) {
        // Empty symbols and the symbol already shown are ignored, so the page is not reloaded for
        // no change.
        if (TextUtils.isEmpty(symbol)) return
        val currentSymbol = this.currentFuturesData?.coin?.symbol ?: ""
        if (currentSymbol == symbol) return

        val newFuturesCoin = findFuturesById(symbol)
        // The symbol is stored locally under "futures_new_local" before reloading, so the reload
        // picks it up. Unknown symbols change nothing.
        if (newFuturesCoin != null) {
            Hawk.put("futures_new_local", newFuturesCoin.coin.symbol)
            reloadPage(true)
        }
    }

    /**
     * This returns an empty list when the open orders fragment is not attached.
     */
    fun getAllTpSlList(data: PositionsData): List<OpenOrderTpSlData> = openOrderFragment?.getCurrentTpAndSlList(data) ?: arrayListOf()

    /// region 选择数量 单位 `BTC` `张` `册`
    private fun needChangeNumType(data: NumType) {
        // numtype must be assigned first, because every refresh below reads it to format
        // quantities and depth.
        numtype = data
        reloadDepthHeight()
        // Percent and quantity are cleared because an amount entered in the old unit would be read
        // wrongly in the new one.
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
        tpSlData: OpenOrderTpSlData,
        entire: VolType,
        canChange: Boolean,
        pair: Pair<Double, Double>
    ) {
        // Only one TP/SL dialog is shown at a time. Any previous one is dismissed before a new one
        // is built.
        settingTpAndSlDialog?.get()?.dismiss()
        settingTpAndSlDialog = null
        val topAndSl2 = FuturesSettingTpAndSlDialog2()
        topAndSl2.setSetTpAndSlListener(object : FuturesSettingTpAndSlDialog2.FuturesTpSlPositionListener {
            override fun getRunnable(function: Runnable) {
                // The callback is skipped once the fragment is detached, because requireActivity
                // would throw.
                if (isAdded) {
                    requireActivity().runOnUiThread(function)
                }
            }

            override fun showBicDialog(titleRes: Int, contentRes: Int) =
                showTipsDialog(titleRes, contentRes)

            override fun getNumType(): NumType = numtype

            override fun getCurrentPositionIsExist(data: PositionShowData): Boolean? = positionFragment?.positionExist(data)

            // An open order is checked against the position list, not the open order list.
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
        // The dialog is held weakly, so this fragment does not keep it alive after the fragment
        // manager drops it.
        this.settingTpAndSlDialog = WeakReference(topAndSl2)
        this.settingTpAndSlDialog?.get()?.show(requireActivity().supportFragmentManager, "FuturesTradeTag", data,futuresCoin ,tpSlData, entire, canChange, pair)
    }
    /// endregion 选择数量 单位 `BTC` `张` `册`

    //计算出来的结果（高低开收等等）
    private fun dealKLineData(high: Float, open: Float, low: Float, close: Float, q: Float, a: Float, time: Long) {
        // With no existing candle there is nothing to update or extend, so the tick is dropped.
        val klineLastData = getKlineLastData() ?: return
        val entity = KLineEntity(
            time,
            open,
            close,
            high,
            low,
            when (numtype) {
                // In Base mode the volume q is converted from contract count to base units using
                // the coin face value. Face value falls back to 0.0 when no coin is loaded. In
                // Cont mode q is used as is, and any other mode shows the amount a instead.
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


    /// region 收到ws数据
    private lateinit var futuresLimitOrderChangeListener: WsFutureLimitOrderChangeListener
    private lateinit var futureConditionalOrderChangeListener: WsFutureConditionalOrderChangeListener
    private lateinit var futurePositionChangeListener: WsFuturePositionChangeListener
    private lateinit var futureRiskChangeListener: WsFutureRiskChangeListener
    private lateinit var futurePositionGenericNotifyChangeListener: WsFuturePositionGenericNotifyChangeListener
    private lateinit var futuresTPSLOrderChangeListener: WsFutureTPSLOrderChangeListener
    private lateinit var futureLiquidateRiskListener: WsFuturesPositionLiquidateRisk
    private lateinit var futuresFairChangeListener: WsFuturePriceChangeListener
    private lateinit var futuresTickersChangeListener: WsFutureTickersChangeListener
    private lateinit var futuresBaseListener: WSBaseListener
    private lateinit var futureFundingRateChangeListener: WsFutureFundingRateListener
    private lateinit var futureLimitTpSlChangeListener: WsFutureLimitTpSlChangeListener
    private lateinit var futureDepthChangeListener: WsFutureDepthChangeListener
    private lateinit var wsSubscribeKlineListener: WsFutureSubscribeKlineChangeListener
    private lateinit var wsKLineUpdateListener: WsFutureKLineChangeListener

    /// endregion 收到ws数据 结束
    override fun onCreate(savedInstanceState: Bundle?) {
        // Listeners are registered before super.onCreate, so they are attached before the base
        // class starts any setup that may make sockets deliver data. If no futures socket instance
        // exists yet, nothing is registered, and this fragment gets no push updates for its
        // lifetime.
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The unit is reset to the locally stored default on every view creation, so the input
        // precision and the unit labels match the new views.
        needChangeNumType(NumType.getLocalDefaultType())
        updatePriceTypeUI() //市价、预设价
        updateTabOpenOrdersIcon()
        // Only one stream is allowed, so a new trade sound cuts off one still playing.
        soundPool = SoundPool.Builder().setMaxStreams(1).build()
        soundId = soundPool?.load(
            requireContext(), R.raw.trade_sound, 1
        )
        return view
    }

    /**
     * Every listener registered in onCreate must be removed here, one for one. If one is skipped,
     * the shared socket manager keeps a reference to a listener tied to this destroyed fragment.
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

    fun reloadSymbol() {
        reloadPage(true)
    }

    private fun updateTabOpenOrdersIcon() {
        // The arrow icon is shown only on tab 1. It points up while the open-order type selector
        // is showing, and it follows the light or dark theme.
        val imgRes = when (getVpContent()?.currentItem) {
            1 -> {
                val show = selectOpenOrdersType?.isShowing ?: false
                if (App.getApp().isLight) if (show) R.mipmap.icon_arrow_up_light else R.mipmap.icon_arrow_down_light
                else if (show) R.mipmap.icon_arrow_up_dark else R.mipmap.icon_arrow_down_dark
            }
            else -> R.mipmap.icon_arrow_down_normal
        }
        getNewTabLayout()?.setItemTabIcon(1, imgRes)
    }

    // 去账单
    override fun addSlideTitle(typeParentView: LinearLayout?) {
        ivGoRecord = ImageView(requireContext())
        // The record icon is 24dp square, converted to pixels for the current screen.
        val imageSize = ScreenUtil.dpToPx(requireContext(), 24F)
        ivGoRecord?.layoutParams = LinearLayout.LayoutParams(imageSize, imageSize)
        ivGoRecord?.setOnClickListener { toRecordPage() }
        typeParentView?.addView(ivGoRecord)
    }

    override fun onDestroyView() {
        // Everything created in onCreateView or tied to the view is released here: the sound pool,
        // dialogs, the countdown timer, pending push callbacks and the order book dialog.
        // pushTaskHandler is lateinit, so removeCallbacks throws if it was never assigned before
        // the view is destroyed.
        soundPool?.release()
        dismissAllDialog()
        countDownTimer?.cancel()
        countDownTimer = null
        pushTaskHandler.removeCallbacks(pushTaskRunnable)
        orderBookDialog?.release()
        super.onDestroyView()
    }
}
