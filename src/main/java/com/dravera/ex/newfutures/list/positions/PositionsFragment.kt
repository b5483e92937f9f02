package com.dravera.ex.newfutures.list.positions

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.data.PositionFeesData
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.FuturesTickerData
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.LiquidateRiskData
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.PriceType
import com.dravera.ex.newfutures.list.base.BaseFuturesListFragment
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.VolType
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.widget.dialog.bic.container.LiquidationPriceDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesAdjustMarginDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesAutoMarginAdditionDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesClosePositionDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesFlashClosePositionDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMarginAdjustmentHistoryDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesPnlDetailDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesReversePositionDialog
import com.dravera.ex.widget.dialog.bottom.custom.share.FuturesShareDialog
import com.google.gson.Gson
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.LogUtil
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.StringUtil

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

import kotlin.Pair
import kotlin.Triple
import kotlin.collections.IndexedValue

@CreatePresenter(value = PositionsPresenter::class)
class PositionsFragment :
    BaseFuturesListFragment<PositionShowData, IPositionView, PositionsPresenter, PositionAdapter.ViewHolder, TradePositionAdapter>(),
    IPositionView {
    //单线程池
    private val singleOrderDealPool = Executors.newSingleThreadExecutor()
    /**
     * This is the full set of positions across all symbols. The adapter's list is a filtered and
     * sorted view of it rebuilt in updateListUI, so indexes into one do not match the other.
     */
    private val allShowPositionList = CopyOnWriteArrayList<PositionShowData>()
    var listner: PositionsFragmentListener? = null
    private var futuresClosePositionDialog: FuturesClosePositionDialog? = null
    private var futuresFlashClosePositionDialog: FuturesFlashClosePositionDialog? = null
    private var positionReverseDialog: FuturesReversePositionDialog? = null
    private var futuresUnRealizedPNLDetailDialog: FuturesPnlDetailDialog? = null
    private var futuresPositionLiqPriceDialog: LiquidationPriceDialog? = null
    private var futuresAdjustMarginDialog: FuturesAdjustMarginDialog? = null
    private var futuresMarginAdjustmentHistoryDialog: FuturesMarginAdjustmentHistoryDialog? = null
    private var enableAutoMarginAdditionDialog: FuturesAutoMarginAdditionDialog? = null
    private var positionAdapter: TradePositionAdapter? = null
    private var futuresPositionShareDialog: FuturesShareDialog? = null

    override fun isOnFront(): Boolean {
        // The fragment counts as visible only if the parent futures screen is also in front.
        return super.isOnFront() && listner?.isFuturesFragmentOnFront() == true
    }

    fun setPositionListener(positionListener: PositionsFragmentListener) {
        listner = positionListener
    }

    override fun getListAdapter(): TradePositionAdapter {
        val positionListener = object : TradePositionAdapter.PositionListener {
            override fun onChangeAutoAdditionMargin(data: PositionsData): View.OnClickListener {
                return View.OnClickListener {
                    // When the stored flag is on (the default), the user confirms in a dialog
                    // first. Otherwise the switch flips the current auto-add state directly.
                    if (Hawk.get(
                            "futures_config_enable_auto_margin_addition",
                            true
                        )
                    ) {
                        if (enableAutoMarginAdditionDialog == null) {
                            enableAutoMarginAdditionDialog = FuturesAutoMarginAdditionDialog(
                                requireContext(),
                                PositionAutoMarginListener(this@PositionsFragment)
                            )
                        }
                        enableAutoMarginAdditionDialog?.show(data)
                    } else {
                        mvpPresenter?.enableAutoMarginAddition(data.id, !data.isAutoAddMargin)
                    }
                }
            }

            override fun onChangeLvg(data: PositionShowData): View.OnClickListener {
                return View.OnClickListener {
                    listner?.changeLvgByPosition(data.originData)
                }
            }

            override fun onClose(data: PositionsData): View.OnClickListener {
                return View.OnClickListener {
                    val futuresData = listner?.getFuturesData(data.symbol)
                    if (futuresData == null) {
                        showFailToastMsg(getString(R.string.error));
                        return@OnClickListener
                    }
                    if (futuresClosePositionDialog == null) {
                        futuresClosePositionDialog =
                            FuturesClosePositionDialog(requireContext(), PositionCloseListener(this@PositionsFragment))
                    }
                    futuresClosePositionDialog?.show(data, futuresData)

                }
            }

            override fun onEntryPriceFlagClick(): View.OnClickListener {
                return View.OnClickListener {
                    listner?.showBicDialog(
                        R.string.key_futures_entry_price,
                        R.string.key_futures_positions_entryprice_tips
                    )
                }
            }

            override fun onFlashClose(data: PositionsData): View.OnClickListener {
                return View.OnClickListener {
                    // Flash close asks for confirmation unless the stored flag is off. Without
                    // confirmation it closes immediately through the listener.
                    if (Hawk.get(
                            "futures_config_flash_close",
                            true
                        )
                    ) {
                        showPositionFlashCloseDialog(data)
                    } else {
                        listner?.flashClosePosition(data)
                    }
                }
            }

            override fun onLiqPriceFlagClick(data: PositionShowData): View.OnClickListener {
                return View.OnClickListener {
                    // When a coupon balance is available, the liquidation price depends on it, so
                    // a dedicated dialog is shown instead of the plain tip.
                    if (currentCouponAvailable > 0.0) {
                        showCouponLiqPriceDialog((data))
                    } else {
                        listner?.showBicDialog(
                            R.string.key_futures_est_liq_price_1,
                            R.string.key_futures_positions_liqprice_tips
                        )
                    }
                }
            }

            override fun onMarginAdjust(data: PositionShowData): View.OnClickListener? {
                // Margin can only be adjusted for isolated positions. Returning null lets the
                // adapter treat the control as unavailable for cross mode.
                if (data.originData.marginMode == MarginMode.Isolated)
                    return View.OnClickListener {
                        listner?.requestLvg(data)
                    }
                return null
            }

            override fun onMarginRatioClick(data: PositionsData): View.OnClickListener {
                return View.OnClickListener {
                    listner?.showBicDialog(
                        R.string.key_futures_risk,
                        R.string.key_futures_margin_rate_desc_tip
                    )
                }
            }

            override fun onMarkPriceFlagClick(): View.OnClickListener {
                return View.OnClickListener {
                    listner?.showBicDialog(
                        R.string.key_futures_mark_price,
                        R.string.key_futures_positions_markprice_tips
                    )
                }
            }

            override fun onReverse(data: PositionsData): View.OnClickListener {
                // Reverse is refused when the same symbol is already held in another margin mode,
                // or when an open limit or conditional order on it uses another margin mode and
                // the other side. Each check runs only while no conflict has been found yet.
                return View.OnClickListener {
                    // 判断仓位状态
                    var conflict =
                        getSymbolList(data.symbol).find { it.originData.symbol == data.symbol && it.originData.marginMode != data.marginMode } != null
                    if (!conflict) {
                        val symbol = data.symbol
                        //先判断限价单
                        val openLimitOrderList = listner?.queryLimitOrders(symbol) ?: ArrayList()
                        // This is always true here, because the enclosing branch already requires
                        // no conflict.
                        if (!conflict) {
                            val exist = openLimitOrderList.find {
                                it.symbol == symbol && it.marginMode != data.marginMode && it.orderOpenType != data.openType_2
                            }
                            conflict = exist != null
                        }
                        //条件单判断
                        if (!conflict) {
                            val conditionOrderList = listner?.queryConditionOrders(symbol) ?: ArrayList()
                            val exist = conditionOrderList.find {
                                it.symbol == symbol && it.marginMode != data.marginMode && it.openType_2 != data.openType_2
                            }
                            conflict = exist != null
                        }
                    }
                    if (conflict) {
                        listner?.showBicDialog(
                            R.string.key_futures_reverse_position_failed,
                            R.string.key_futures_reverse_position_failed_tip_3
                        )
                        return@OnClickListener
                    }
                    // The confirmation dialog is shown unless the user turned it off in the stored
                    // config. It defaults to showing.
                    if (Hawk.get(
                            "futures_config_reserve_order_confirm",
                            true
                        )
                    ) {
                        showPositionReverseDialog(data)
                    } else {
                        mvpPresenter?.onPositionReverse(data)
                    }
                }
            }

            override fun onRoeFlagClick(): View.OnClickListener {
                return View.OnClickListener {
                    listner?.showBicDialog(
                        R.string.key_futures_roe,
                        R.string.key_futures_positions_roe_tips
                    )
                }
            }

            override fun onShareClick(data: PositionShowData): View.OnClickListener {
                return View.OnClickListener {
                    // The coin lookup reads from the local database, so it runs on an IO thread,
                    // and the dialog is then shown back on the UI thread.
                    ThreadUtils.runOnIoThread {
                        val coin =
                            FuturesCoinManager.getInstance().queryCoinByName(data.originData.symbol)
                        ThreadUtils.runOnUIThread {
                            showShareDialog(coin, this, data)
                        }
                    }
                }
            }

            override fun onSizeFlagClick(): View.OnClickListener {
                return View.OnClickListener {
                    listner?.showBicDialog(
                        R.string.key_futures_size,
                        R.string.key_futures_positions_size_tips
                    )
                }
            }

            override fun onTpSl(
                data: PositionShowData,
                tpSlMoreThanZero: List<OpenOrderTpSlData>
            ): View.OnClickListener {
                return View.OnClickListener {
                    val futures = listner?.findFuturesById(data.originData.symbol)
                    if (futures == null) {
                        listner?.showToast(getString(R.string.error))
                        return@OnClickListener
                    }
                    // Only the first existing whole-position TP/SL order is edited. An empty
                    // result opens the dialog for a new order.
                    val existTPSL = data.tpSlOrders(VolType.Entire)
                    val info = if (existTPSL.isNotEmpty()) {
                        existTPSL[0]
                    } else {
                        null
                    }
                    listner?.showTpSlDialog(
                        data, futures, info,
                        VolType.Entire, true,
                        Pair(data.originData.totalVol, data.originData.totalVol)
                    )
                }
            }

            override fun onUnRealizedPNLClick(data: PositionShowData): View.OnClickListener {
                return View.OnClickListener {
                    mvpPresenter?.getPositionRealizedPNLDetail(
                        data,
                        data.originData.id.toString(),
                        data.originData.symbol
                    )
                }
            }

            override fun showMarginAdjustmentHistory(data: PositionShowData): View.OnClickListener {
                return View.OnClickListener {
                    if (futuresMarginAdjustmentHistoryDialog == null) {
                        futuresMarginAdjustmentHistoryDialog =
                            FuturesMarginAdjustmentHistoryDialog(
                                requireContext(),
                                App.getApp().isLight,
                                PositionAdjustmentHistoryListener(this@PositionsFragment)
                            )
                    }
                    futuresMarginAdjustmentHistoryDialog!!.show(data)
                }

            }

            override fun onTitleClick(data: PositionShowData) {
                listner?.onSymbolClick(data.originData.symbol)
            }

            private fun showShareDialog(
                coin: FuturesDataWrapper?,
                it: TradePositionAdapter.PositionListener,
                data: PositionShowData
            ) {
                if (coin != null) {
                    if (futuresPositionShareDialog == null)
                        futuresPositionShareDialog =
                            FuturesShareDialog(requireActivity(), PositionShareListener(this@PositionsFragment))
                    val d1 = Pair(
                        getString(R.string.key_futures_share_last_price),
                        coin.getTradeLeftPrice()
                    )
                    val d2 = Pair(
                        getString(R.string.key_futures_open_allaverage_price),
                        data.entryPrice
                    )
                    // The labels are paired deliberately. The PnL amount with its unit is paired
                    // with the ROE string, and the ROE title is paired with the PnL value. These
                    // pairs are passed to FuturesShareData in the order d3, d4, d1, d2.
                    val d3 = Pair(data.pnlStr + data.pnlUnit, data.roeStr)
                    val d4 = Pair(
                        getString(R.string.key_futures_roe),
                        data.pnlValue
                    )
                    futuresPositionShareDialog?.show(
                        FuturesShareDialog.FuturesShareData(
                            d3,
                            d4,
                            d1,
                            d2,
                            data.showSymbol,
                            data.originData.openType_2,
                            data.originData.leverage
                        )
                    )
                } else
                    showFailToastMsg(R.string.error)
            }

            override fun getCouponAvailable(): Double {
                return this@PositionsFragment.currentCouponAvailable
            }

            override val currentQtyType: NumType get() {
                return listner?.currentQtyType() ?: NumType.Cont
            }

            override fun getSymbolInfo(symbol: String): FuturesDataWrapper? {
                return listner?.getFuturesData(symbol)
            }

            override fun onTpSlClick(
                type: VolType,
                positionData: PositionShowData,
                tpSlOrder: List<OpenOrderTpSlData>
            ) {
                when (type) {
                    VolType.Entire -> {
                        val futures = listner?.findFuturesById(positionData.originData.symbol)
                        if (futures == null) {
                            listner?.showToast(getString(R.string.error))
                            return
                        }
                        val existTPSL = positionData.tpSlOrders(VolType.Entire)
                        val info = if (existTPSL.isNotEmpty()) {
                            existTPSL[0]
                        } else {
                            null
                        }
                        listner?.showTpSlDialog(
                            positionData, futures, info,
                            VolType.Entire, true,
                            Pair(positionData.originData.totalVol, positionData.originData.totalVol)
                        )
                    }

                    VolType.Partial -> {
                        val futures = listner?.findFuturesById(positionData.originData.symbol)
                        if (futures == null) {
                            listner?.showToast(getString(R.string.error))
                            return
                        }
                        listner?.showTpSlDialog(
                            positionData, futures, null,
                            VolType.Partial, true,
                            Pair(positionData.originData.totalVol, positionData.originData.totalVol)
                        )
                    }

                    VolType.NONE -> listner?.showToast(getString(R.string.error))

                    else -> {}
                }
            }

        }
        positionAdapter = TradePositionAdapter(
            requireContext(),
            App.getApp().isLight,
            listBaseData,
            positionListener
        )
        // The adapter is created on every call and replaces the stored reference used by
        // reloadTheme.
        positionAdapter!!.setEmptyMsg(getString(R.string.key_futures_you_have_no_positions))

        return positionAdapter!!
    }

    val currentCouponAvailable: Double
        get() = listner?.couponAvailableBalance ?: 0.0

    private fun showCouponLiqPriceDialog(data: PositionShowData) {
        if (futuresPositionLiqPriceDialog == null)
            futuresPositionLiqPriceDialog =
                LiquidationPriceDialog(requireContext(), object :
                    LiquidationPriceDialog.LiquidationPriceDialogListener {
                    override fun couponAvailable(): Double {
                        return currentCouponAvailable
                    }
                })
        val futuresData = listner?.getFuturesData(data.originData.symbol)
        if (futuresData == null) {
            listner?.showToast(getString(R.string.error))

            return
        }
        futuresPositionLiqPriceDialog?.show(
            data, futuresData
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The first position request is issued when the view is created, and only when the user is
        // logged in.
        needRequestPositionList()
        return view
    }

    fun needRequestPositionList() {
        if (isLogin())
            mvpPresenter.sendRequest()
    }

    fun updateListUI() {
        val symbol = listner?.symbol ?: ""
        // This filters to the active symbol only when hiding is on and a symbol is set. An empty
        // symbol falls back to the full list, which is then sorted in place.
        val currentPositionList =
            if (listner?.hideOtherSymbol == true && !TextUtils.isEmpty(symbol)) {
                getSymbolList(symbol)
            } else allShowPositionList
        val size = currentPositionList.size
        val currentSymbol = listner?.symbol ?: ""
        // Positions of the current symbol first, then the most recently updated
        currentPositionList.sortWith(
            compareBy<PositionShowData> { !TextUtils.equals(it.originData.symbol, currentSymbol) }
                .thenByDescending { it.originData.updateTime }
        )
        resetData(currentPositionList)
        // The count reported is the size of the shown list, not the total, whenever the symbol
        // filter is active.
        listner?.onCountChange(size)
    }

    override fun onPositionList(positionList: List<PositionsData>?) {
        allShowPositionList.clear()
        positionList?.forEach {
            allShowPositionList.add(convert(it))
        }
        operationPositionList(PositionChangeType.RestData)
    }

    fun changeQtyUnit() {
        allShowPositionList.forEach {
            // Every row is rebuilt so that size strings reflect the newly selected quantity unit,
            // and an open PnL dialog receives the refreshed entry.
            it.modifyFiled(it.originData, convert(it.originData))
            futuresUnRealizedPNLDetailDialog?.changePositionData(it)
        }
        operationPositionList(PositionChangeType.ChangeQtyUnit)
    }

    fun refreshTpSlData() {
        allShowPositionList.forEach {
            val tpAndSlList = listner?.getTpAndSlList(it.originData)
            it.setTPSLOrder(tpAndSlList ?: ArrayList())
        }
        // TP/SL data is always refreshed on the rows, but the list is redrawn only while the
        // fragment is visible.
        if (isOnFront())
            needRefresh()
    }

    /**
     * This builds display strings for one position. When the symbol's market data is missing, size
     * stays "--", price scale falls back to 4, mark price is 0.0, and PnL becomes empty strings
     * with a value of 0.0.
     */
    private fun convert(originData: PositionsData): PositionShowData {
        val futuresData = listner?.getFuturesData(originData.symbol)
        val quoteSymbol = StringUtil.getInstance()
            .addParenthesis(futuresData?.coin?.quote())
        val unit =
            StringUtil.getInstance().addParenthesis(listner?.getSizeUnit(futuresData) ?: "")
        var size = "--"
        listner?.currentQtyType()?.apply {
            futuresData?.let {
                // The size is converted from contracts (totalVol) into the user's chosen quantity
                // unit using face value and the current price.
                val qtyAmount = FuturesUtil.getQtyAmount(
                    NumType.Cont,
                    this,
                    it.coin.faceValue(),
                    it.ticker.curPrice,
                    originData.totalVol
                )
                size = StringUtil.getInstance()
                    .prePrecisionToString2(qtyAmount, this.getPrecision3(it.coin))
            }
        }
        val priceScale = futuresData?.coin?.priceScale() ?: 4
        val margin = StringUtil.getInstance()
            .preStatisc(StringUtil.getInstance().formatDecimal(originData.im, 4), 4)
        val mgnRatio = StringUtil.getInstance()
            .plus(
                StringUtil.getInstance().formatDecimalToString(originData.ratio * 100, 2), "%"
            )
        val entry = StringUtil.getInstance()
            .formatDecimalToString(originData.holdAvgPrice, priceScale, true)
        val markPrice = futuresData?.ticker?.fairPrice ?: 0.0
        val mark = StringUtil.getInstance()
            .formatDecimalToString(markPrice, priceScale, true)
        val liqPrice = StringUtil.getInstance()
            .formatDecimalToString(originData.liqPri, priceScale, true)
        val bonusPrice = StringUtil.getInstance()
            .formatDecimalToString(originData.bonusLiqPri?.toDouble() ?: 0.0, priceScale, true)
        // The argument order follows the listener's calculatePNL signature: leverage, average
        // entry price, mark price, side, face value, volume, oim. Note that the flash-close
        // adapter below reorders its own arguments to match this.
        val first = listner?.calculatePNL(
            originData.leverage, originData.holdAvgPrice, markPrice,
            originData.openType_2, futuresData?.coin?.faceValue() ?: 0.0, originData.totalVol,
            originData.oim
        ) ?: Triple<String, String, Double>("", "", 0.0)
        return PositionShowData(
            originData,
            originData.showSymbol,
            originData.openType_2,
            originData.marginMode,
            originData.leverage.toString(),
            quoteSymbol,
            first.first,
            first.second,
            unit,
            size,
            quoteSymbol,
            margin,
            mgnRatio,
            entry,
            markPrice,
            mark,
            liqPrice,
            bonusPrice,
            originData.isAutoAddMargin,
            listner?.getTpAndSlList(originData) ?: ArrayList(),
            first.third
        )
    }

    override fun onAdjustMarginSuccess() {
        showSuccessToastMsg(getString(R.string.key_common_successful))
        dismissDialog(futuresAdjustMarginDialog)
    }

    override fun onChangeAutoAddImSwitchSuccessful() {
        showSuccessToastMsg(getString(R.string.key_common_successful))
        dismissDialog(enableAutoMarginAdditionDialog)
    }

    override fun onReverseSuccess() {
        showSuccessToastMsg(getString(R.string.key_common_successful))
        dismissDialog(positionReverseDialog)
    }

    override fun onCancelAllPositionSuccessful() {
        showSuccessToastMsg(getString(R.string.key_common_successful))
        listner?.onCloseAllOpenOrderSuccess()
    }

    override fun onPositionFees(
        selectedPositionData: PositionShowData,
        positionFees: PositionFeesData, showPositionData: PositionShowData
    ) {
        if (futuresUnRealizedPNLDetailDialog == null)
            futuresUnRealizedPNLDetailDialog = FuturesPnlDetailDialog(
                requireContext(), getString(R.string.key_futures_pnl_details),
                object :
                    FuturesPnlDetailDialog.FuturesPnlListener {
                    override fun getUI(runnable: Runnable) {
                        requireActivity().runOnUiThread(runnable)
                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }
                })
        futuresUnRealizedPNLDetailDialog?.showDialog(
            FuturesPnlDetailDialog.PositionPnlInfoData(
                selectedPositionData.originData.id, selectedPositionData.pnlValue
            ), selectedPositionData.originData.realised, positionFees, showPositionData.originData
        )
    }

    fun reloadTheme() {
        val curTheme = App.getApp().isLight
        positionAdapter?.changeAdapterTheme(curTheme)
        needRefresh()
        futuresAdjustMarginDialog?.reloadTheme(curTheme)
        // The liquidation dialog needs a context to reload, so it is skipped when the fragment is
        // detached.
        if (isAdded)
            futuresPositionLiqPriceDialog?.reloadTheme(requireContext(), curTheme)
        enableAutoMarginAdditionDialog?.reloadTheme(curTheme)
        futuresMarginAdjustmentHistoryDialog?.reloadTheme(curTheme)
        futuresUnRealizedPNLDetailDialog?.reloadTheme(curTheme)
        futuresClosePositionDialog?.reloadTheme(curTheme)
        positionReverseDialog?.reloadTheme(curTheme)
        futuresFlashClosePositionDialog?.reloadTheme(curTheme)
        futuresPositionShareDialog?.reloadTheme(curTheme)
    }

    fun cancelAll(hideOther: Boolean, symbol: String) {
        // An empty symbol here means all symbols. The scope narrows to one symbol only when other
        // symbols are hidden and a symbol is given.
        val symbol =
            if (hideOther && !TextUtils.isEmpty(symbol)) symbol else ""
        mvpPresenter?.cancelAllPosition(symbol)
    }

    fun getSymbolList(symbol: String): MutableList<PositionShowData> {
        return allShowPositionList.filter {
            it.originData.symbol == symbol
        }.toMutableList()
    }

    fun positionExist(positionInfo: PositionShowData): Boolean {
        return allShowPositionList.find { positionInfo.originData.id == it.originData.id } != null
    }

    fun positionExist(tpSlOrder: OpenOrderTpSlData): Boolean {
        return allShowPositionList.find {
            // A match requires both the position id (compared as a string) and the TP/SL order
            // being attached to that position.
            tpSlOrder.positionId == it.originData.id.toString() && it.hasTpSlOrderById(tpSlOrder.id)
        } != null
    }

    fun getPositionBySymbolAndType(openType: OpenType, symbol: String): PositionsData? {
        // This returns the first position matching the side and symbol. If several exist, for
        // example in different margin modes, which one is returned depends on list order.
        return allShowPositionList.find {
            it.originData.openType_2 == openType && it.originData.symbol == symbol
        }?.originData
    }

    fun getShowListCount(): Int = listBaseData.size

    private fun showPositionFlashCloseDialog(data: PositionsData) {
        val futuresData = listner?.getFuturesData(data.symbol)
        if (futuresData == null) {
            showFailToastMsg(getString(R.string.error))
            return
        }
        if (futuresFlashClosePositionDialog == null)
            futuresFlashClosePositionDialog = FuturesFlashClosePositionDialog(
                requireContext(),
                object : FuturesFlashClosePositionDialog.FlashCloseListener {
                    override fun onCloseConfirm(positionData: PositionsData) {
                        listner?.flashClosePosition(positionData)
                    }

                    override fun getQtyUnit(
                        futuresBasicData: FuturesDataWrapper,
                        currentQtyType: NumType
                    ): String {
                        return listner?.getSizeUnit(futuresBasicData) ?: ""
                    }

                    override val currentQtyType: NumType get() {
                        return listner?.currentQtyType() ?: NumType.Cont
                    }

                    override fun calculatePNL(
                        leverage: Int,
                        openPrice: Double,
                        closePrice: Double,
                        closeCont: Double,
                        openType: OpenType,
                        faceValue: Double,
                        oim: Double
                    ): Triple<String, String, Double> {
                        // closeCont is passed in the totalVol slot, so PnL is computed only for
                        // the quantity being closed.
                        return listner?.calculatePNL(
                            leverage,
                            openPrice,
                            closePrice,
                            openType,
                            faceValue,
                            closeCont,
                            oim
                        ) ?: Triple("", "", 0.0)
                    }

                    override fun getMarketCalculatePrice(
                        type: OpenType,
                        futuresData: FuturesDataWrapper
                    ): Double {
                        return listner?.getCloseCalculateMarketPrice(type, futuresData) ?: 0.0
                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }

                })
        futuresFlashClosePositionDialog?.show(data, futuresData)
    }

    private fun showPositionReverseDialog(data: PositionsData) {
        if (positionReverseDialog == null)
            positionReverseDialog =
                FuturesReversePositionDialog(
                    requireContext(),
                    object :
                        FuturesReversePositionDialog.PositionReverseListener {
                        override fun calculateQty(
                            futuresData: FuturesDataWrapper?,
                            contact: Double,
                            qtyType: NumType
                        ): String {
                            return listner?.getQtyShowStr(futuresData, qtyType, contact) ?: ""
                        }

                        override fun getCoin(symbol: String): FuturesDataWrapper? {
                            return listner?.findFuturesById(symbol)
                        }

                        override fun onReversePosition(currentPositionData: PositionsData) {
                            mvpPresenter?.onPositionReverse(currentPositionData)
                        }

                        override fun showToast(msg: String) {
                            showFailToastMsg(msg)
                        }
                    })
        positionReverseDialog?.show(data,
            listner?.currentQtyType()?:NumType.Cont)
    }

    private fun showPositionAdjustMarginDialog(
        data: PositionShowData,
        lvgData: MarginLeverageData
    ) {
        if (futuresAdjustMarginDialog == null)
            futuresAdjustMarginDialog = FuturesAdjustMarginDialog(
                requireContext(),
                object :
                    FuturesAdjustMarginDialog.AdjustMarginListener {
                    override fun getAvailableBalance(): Double =
                        listner?.availableBalance ?: 0.0

                    override fun onAdjust(
                        positionData: PositionsData,
                        amount: Double,
                        currentDirection: FuturesMarginAdjustmentHistoryDialog.AdjustDirection
                    ) {
                        mvpPresenter?.adjustMargin(
                            positionData.id,
                            currentDirection.requestParams,
                            amount
                        )
                    }

                    override fun showBicDialog(dialogTitle: Int, dialogContent: Int) {
                        listner?.showBicDialog(dialogTitle, dialogContent)
                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }
                }
            )
        futuresAdjustMarginDialog?.show(
            data, listner?.getFuturesData(data.originData.symbol), lvgData
        )
    }

    /**
     * Dialogs are dismissed before the view is destroyed so they do not outlive the fragment's
     * window. The PnL detail dialog is not in this list.
     */
    override fun onDestroyView() {
        dismissDialog(futuresFlashClosePositionDialog)
        dismissDialog(positionReverseDialog)
        dismissDialog(enableAutoMarginAdditionDialog)
        dismissDialog(futuresMarginAdjustmentHistoryDialog)
        dismissClosePositionDialog()
        dismissDialog(futuresAdjustMarginDialog)
        dismissDialog(futuresPositionLiqPriceDialog)
        dismissDialog(futuresPositionShareDialog)
        super.onDestroyView()
    }


    interface PositionsFragmentListener : ShowToastListener {
        fun onCountChange(countChange: Int)
        fun onPositionUpdate(
            positionList: MutableList<PositionShowData>,
            changeType: PositionChangeType
        )

        fun onCloseAllOpenOrderSuccess()
        fun getFuturesData(symbol: String): FuturesDataWrapper?
        fun getQtyShowStr(
            it: FuturesDataWrapper?,
            qtyType: NumType,
            contact: Double
        ): String?

        fun getCloseCalculateMarketPrice(
            type: OpenType,
            futuresData: FuturesDataWrapper
        ): Double

        fun onClosePosition(
            originData: PositionsData,
            price: Double,
            size: Double,
            priceType: PriceType,
            closeBuyFuturesSideOrSellFuturesSide: FuturesSide
        )

        fun currentQtyType(): NumType
        fun flashClosePosition(originData: PositionsData)
        fun getCloseCalculateLimitPrice(
            amt: Double,
            orderOpenType_2: OpenType,
            futuresData: FuturesDataWrapper
        ): Double

        fun calculatePNL(
            leverage: Int,
            holdAvgPrice: Double,
            markPrice: Double,
            openType_2: OpenType,
            faceValue: Double,
            totalVol: Double,
            oim: Double
        ): Triple<String, String, Double>

        fun changeLvgByPosition(originData: PositionsData)
        fun getSizeUnit(futuresData: FuturesDataWrapper?): String?
        fun requestLvg(it: PositionShowData)
        val availableBalance: Double
        val couponAvailableBalance: Double
        val symbol: String?
        val hideOtherSymbol: Boolean
        fun onSymbolClick(originData: String)
        fun findFuturesById(symbol: String): FuturesDataWrapper?
        fun getTpAndSlList(originData: PositionsData): List<OpenOrderTpSlData>?
        fun queryLimitOrders(symbol: String): List<OpenOrderLimitData>?
        fun queryConditionOrders(symbol: String): List<OpenOrderConditionalData>?
        fun showTpSlDialog(
            data: PositionShowData,
            registry: FuturesDataWrapper,
            info: OpenOrderTpSlData?,
            volType: VolType,
            changeVolType: Boolean,
            showAmount: Pair<Double, Double>
        )

        fun showBicDialog(dialogTitleResId: Int, dialogContentResId: Int)

        fun isFuturesFragmentOnFront(): Boolean
    }

    fun onPositionLiquidateRiskChange(data: LiquidateRiskData) {
        // Risk updates match on both position id and symbol, and are ignored when no shown
        // position matches.
        val find = findChoose(data, allShowPositionList)
        if (find != null) {
            val futuresData = listner?.getFuturesData(find.value.originData.symbol)
            find.value.setMarginRatioAndLiqPrice(
                data.ratio,
                data.liqPri,
                data.bonusLiqPri,
                futuresData?.coin?.priceScale() ?: 4
            )
            operationPositionList(PositionChangeType.LiqPriceUpdate)
            futuresPositionLiqPriceDialog?.updateLiq(find.value)
            futuresMarginAdjustmentHistoryDialog?.updateLiq(find.value)
        }
    }

    fun onPositionChange(positionData: PositionsData) {
        // Position pushes are handled one at a time on a single worker thread, so a CLOSED update
        // can never interleave with a HOLDING update for the same id. This runs off the main
        // thread, and the shared list is a CopyOnWriteArrayList so readers never see a
        // half-applied change.
        singleOrderDealPool.execute {
            LogUtil.d("onPositionChange", "data:${Gson().toJson(positionData)}")
            // Matching is by position id only. An update for an unknown id with status HOLDING is
            // treated as a newly opened position, and any other status for an unknown id is
            // dropped.
            val find = findChoose(positionData, allShowPositionList)
            find?.run {
                when (positionData.positionStatus) {
                    PositionState.HOLDING -> {
                        // The existing PositionShowData object is updated in place rather than
                        // replaced, so open dialogs that hold a reference to it keep showing the
                        // same entry.
                        value.modifyFiled(positionData, convert(positionData))
                        this@PositionsFragment.futuresUnRealizedPNLDetailDialog?.changePositionData(
                            value
                        )
                        this@PositionsFragment.futuresPositionLiqPriceDialog?.changePositionData(
                            value
                        )
                        this@PositionsFragment.futuresMarginAdjustmentHistoryDialog?.changePositionData(
                            value
                        )
                        operationPositionList(PositionChangeType.HoldPositionUpdate)
                    }

                    PositionState.CLOSED -> {
                        // The position is removed before the dialogs run closeCheck, so the list
                        // listeners see the removal first.
                        allShowPositionList.remove(this.value)
                        operationPositionList(PositionChangeType.HoldPositionRemove)
                        this@PositionsFragment.futuresUnRealizedPNLDetailDialog?.closeCheck(positionData)
                        this@PositionsFragment.futuresAdjustMarginDialog?.closeCheck(positionData)
                        this@PositionsFragment.futuresPositionLiqPriceDialog?.closeCheck(positionData)
                        this@PositionsFragment.futuresMarginAdjustmentHistoryDialog?.closeCheck(positionData)
                    }

                    else -> {}
                }

            } ?: when (positionData.positionStatus) {
                PositionState.HOLDING -> {
                    // A HOLDING update with no matching id appends a new row. Ordering is restored
                    // by the sort in updateListUI.
                    allShowPositionList.add(convert(positionData))
                    operationPositionList(PositionChangeType.HoldPositionAdd)
                }

                else -> {}
            }

        }
    }

    /**
     * The adapter list is rebuilt first, and then listeners receive the full unfiltered list along
     * with the kind of change.
     */
    private fun operationPositionList(changeType: PositionChangeType) {
        updateListUI()
        listner?.onPositionUpdate(allShowPositionList, changeType)
        futuresAdjustMarginDialog?.onPositionChange(changeType)
    }


    fun findListByMarginMode(marginMode: MarginMode): List<PositionShowData> {
        return allShowPositionList.filter { it.marginMode == marginMode }.toMutableList()
    }

    private fun findChoose(
        updateData: PositionsData,
        originList: List<PositionShowData>
    ): IndexedValue<PositionShowData>? {
        return originList.withIndex().find {
            it.value.originData.id == updateData.id
        }
    }

    private fun findChoose(
        updateData: LiquidateRiskData,
        originList: List<PositionShowData>
    ): IndexedValue<PositionShowData>? {
        return originList.withIndex().find {
            it.value.originData.id == updateData.positionId &&
                    it.value.originData.symbol == updateData.symbol
        }
    }

    fun getTotalVol(symbol: String, openType: OpenType?): Double {
        return allShowPositionList.filter {
            // A null openType sums the volume of both sides for the symbol.
            it.originData.symbol == symbol && (openType == null || openType == it.originData.openType_2)
        }.sumOf { it.originData.totalVol }
    }

    fun getCurrentPositionDataByTpAndSl(data: OpenOrderTpSlData): PositionShowData? {
        return allShowPositionList.find {
            it.originData.id.toString() == data.positionId
                    && it.originData.symbol == data.symbol
                    && it.originData.openType_2 == data.openType_2
        }
    }

    fun dismissClosePositionDialog() {
        this@PositionsFragment.dismissDialog(futuresClosePositionDialog)
    }

    fun dismissFlashClosePositionDialog() {
        dismissDialog(futuresFlashClosePositionDialog)
    }

    fun onTickerUpdate(ticker: FuturesTickerData, coin: FuturesDataWrapper?) {
        // Rows for the ticker's symbol are recomputed from the full list. Only those currently in
        // the adapter list (index != -1) trigger a row redraw.
        getSymbolList(ticker.symbol).forEach { item ->
            val index = listBaseData.indexOf(item)
            // Mark price and PnL use the fair price, while the size conversion uses curPrice.
            item.setMarkPrice(ticker.fairPrice, coin?.coin?.priceScale() ?: 4)
            val calculatePNL = listner?.calculatePNL(
                item.originData.leverage.toInt(), item.originData.holdAvgPrice,
                ticker.fairPrice, item.originData.openType_2,
                coin?.coin?.faceValue()?:0.0, item.originData.totalVol,
                item.originData.oim
            ) ?: Triple("", "", 0.0)
            item.setPnl(calculatePNL)
            listner?.currentQtyType()?.apply {
                item.setHoldSize(
                StringUtil.getInstance().prePrecisionToString2(
                    FuturesUtil.getQtyAmount(
                        NumType.Cont,
                        this,
                        coin?.coin?.faceValue()?:0.0,
                        coin?.ticker?.curPrice?:0.0,
                        item.originData.totalVol
                    ), this.getPrecision3(coin?.coin)
                ))
            }
            if (index != -1) {
                needRefreshPosition(index)
                futuresUnRealizedPNLDetailDialog?.changePositionData(item)
            }
        }
        // The close dialogs receive ticks only while they are showing.
        futuresClosePositionDialog?.apply {
            if (this.isShowing)
                this.onTickerUpdate(ticker)
        }
        futuresFlashClosePositionDialog?.apply {
            if (this.isShowing)
                this.onTickerUpdate(ticker)
        }
    }

    fun marginLeverageRequestCallback(
        positionData: PositionShowData,
        data: MarginLeverageData
    ) {
        showPositionAdjustMarginDialog(positionData, data)
    }

    /**
     * Unlike operationPositionList, this notifies listeners without re-sorting or rebuilding the
     * shown list.
     */
    fun needPositionUpdate(changeType: PositionChangeType) {
        listner?.onPositionUpdate(allShowPositionList, changeType)
        futuresAdjustMarginDialog?.onPositionChange(changeType)
    }

    fun onFuturesAssetChange() {
        futuresAdjustMarginDialog?.onFuturesAssetChange()
    }

}
