/*
 * Shows the signed-in user's open futures orders of three kinds (limit, take-profit/stop-loss and
 * conditional) and keeps them current. Full lists from the presenter replace three cached lists.
 * Push updates then patch single entries through the onXxxChange methods. Each list change runs an
 * operationX step that reports the per-type count to the host, rebuilds the visible list through
 * checkData and asks the host to refresh positions. The host, reached through OpenOrdersListener,
 * supplies contract data, the symbol filter and the quantity unit, and receives push
 * notifications. Editing an order opens one of three dialogs that are built on first use, and the
 * dialog's confirmation is sent back to the presenter.
 */
package com.dravera.ex.newfutures.list.openorders

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.FuturesTickerData
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.ItemDepthData
import com.dravera.ex.newfutures.LimitStopLossAndTakeProfitData
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.NewFuturesData
import com.dravera.ex.newfutures.NewFuturesFragment
import com.dravera.ex.newfutures.NewFuturesFragment.PushType
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.OperationType
import com.dravera.ex.newfutures.OrderType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.newfutures.PriceType
import com.dravera.ex.newfutures.TpSlOrderState
import com.dravera.ex.newfutures.list.base.BaseFuturesListFragment
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.newfutures.record.order.ConditionalStatus
import com.dravera.ex.widget.dialog.bottom.custom.FuturesConditionOrderChangePriceAndAmountDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesLimitOrderChangePriceAndAmountDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.StringUtil

/**
 * Holds the three cached order lists, the selected tab and the edit dialogs. The IOpenOrdersView
 * callbacks below are where presenter results enter, and the public onXxxChange methods are where
 * single-order updates enter.
 */
@CreatePresenter(OpenOrdersListPresenter::class)
class OpenOrdersListFragment :
    BaseFuturesListFragment<BaseOpenOrder, IOpenOrdersView, OpenOrdersListPresenter, NewFuturesOpenOrderAdapter.BaseOpenOrderHolder, NewFuturesOpenOrderAdapter>(),
    IOpenOrdersView {

    /**
     * Limit orders as last received. onLimitDataList replaces the whole list, and
     * onLimitOrderChange and onLimitOrderTpSlChange edit it entry by entry. Entries are matched by
     * orderId. The TP/SL dialog's checkOrderIsExist reads this list to see whether the limit order
     * being edited is still open.
     */
    private val allLimitList = arrayListOf<OpenOrderLimitData>()

    /**
     * TP/SL orders, matched by id. Besides the visible list, this feeds getCurrentTpAndSlList and
     * the host's allTpSlRequestList callback.
     */
    private val allTPSLList = arrayListOf<OpenOrderTpSlData>()
    /**
     * Conditional orders, matched by id. The TP/SL dialog's existence check reads this list for
     * every order type other than Limit.
     */
    private val allConditionalList = arrayListOf<OpenOrderConditionalData>()

    /**
     * Created on the first edit and reused afterwards, so the listener object built at creation
     * stays attached for the fragment's view lifetime. It is dismissed on a change-success
     * callback and in onDestroyView.
     */
    private var limitOrderChangePriceDialog: FuturesLimitOrderChangePriceAndAmountDialog? = null
    private var conditionOrderChangePriceDialog: FuturesConditionOrderChangePriceAndAmountDialog? =
        null

    /**
     * A single TP/SL dialog serves both limit and conditional orders. The order kind is passed to
     * each show call rather than fixed at creation.
     */
    private var tpSlDialog: FuturesOrderTpAndSlDialog2? = null

    /**
     * Kept so reloadTheme can restyle the adapter that getListAdapter built.
     */
    private var newFuturesOpenOrderAdapter: NewFuturesOpenOrderAdapter? = null
    /**
     * The selected tab. All merges the three kinds. checkData reads it to pick which list to show,
     * and cancelAll reads it to pick which orders to cancel.
     */
    private var currentType = OpenOrderType.All

    /**
     * Everything this fragment needs from its host: contract lookup, the symbol filter, the
     * quantity unit and max-quantity calculations, plus callbacks for notices, counts, edits and
     * position refreshes.
     */
    interface OpenOrdersListener {
        fun push(type: PushType, title: String, descriptionStr: String)
        fun getFutureContract(symbol: String): FuturesDataWrapper?
        fun requestLeverageData(data: OpenOrderLimitData)
        /**
         * Used together with hideOtherSymbol. Orders are filtered to this symbol only when
         * hideOtherSymbol is true and this value is non-empty; a null symbol becomes an empty
         * string, which disables filtering.
         */
        val currentSymbol: String?
        val hideOtherSymbol: Boolean
        val currentQtyType: NumType?
        val couponAvailable: Double?
        fun parentFragmentIsShow(): Boolean
        fun onCancelAllOpenOrderSuccess()
        fun showBicDialog(@StringRes titleRes: Int, @StringRes contentRes: Int)
        fun onTpSlEdit(positionData: PositionShowData, coin: FuturesDataWrapper, data: OpenOrderTpSlData)
        fun requestLeverageDataByEditConditionPrice(data: OpenOrderConditionalData)
        /**
         * Receives the whole cached limit list, unfiltered by symbol, after every limit change,
         * through operationLimit.
         */
        fun allLimitRequestList(allLimitList: List<OpenOrderLimitData>)
        fun getPositionDataByTpAndSl(data: OpenOrderTpSlData): PositionShowData?
        fun allTpSlRequestList(allTPSLList: List<OpenOrderTpSlData>)
        fun onSymbolClick(symbol: String)
        fun onPositionList()
        fun getLimitOrderChangeMaxOpen(
            price: Double,
            limitOrder: OpenOrderLimitData,
            openType: OpenType,
            coin: NewFuturesData,
            leverageData: MarginLeverageData
        ): Double

        fun getLimitOrderChangeMaxClose(symbol: String, openType: OpenType): Double
        fun getConditionalCalPrice(openType: OpenType, orderPriceType: PriceType, ask1: Double, bid1: Double,orderPriceValue:Double,triggerPriceValue: Double): Double
        /**
         * Called once per order kind with the size after the symbol filter, never with
         * OpenOrderType.All.
         */
        fun showCalculateOpenOrdersCount(size: Int, type: OpenOrderType)
        fun checkPositionTpSlOrder()
    }

    /**
     * Every call goes through a safe call. With no listener, notices are dropped, counts are not
     * reported and lookups give null, which turns the dialog paths into error toasts.
     */
    var openOrdersListener: OpenOrdersListener? = null

    fun setOpenOrderListener(listener: OpenOrdersListener) {
        this.openOrdersListener = listener
    }

    /**
     * Builds the adapter over listBaseData and stores it in newFuturesOpenOrderAdapter. Row
     * actions are wired to the host, the presenter or the local edit dialogs.
     */
    override fun getListAdapter(): NewFuturesOpenOrderAdapter {
        return NewFuturesOpenOrderAdapter(
            requireContext(), App.getApp().isLight, listBaseData
        ).apply {
            this@OpenOrdersListFragment.newFuturesOpenOrderAdapter = this
            // Edits that need leverage data go to the host. Cancels go straight to the presenter.
            // TP/SL edits on limit and conditional orders open this fragment's own dialog.
            setOpenOrderListener(object : NewFuturesOpenOrderAdapter.NewOpenOrderListener {
                // Only asks the host for leverage data. The dialog itself opens from
                // conditionMarginLeverageRequestCallback, which takes the same order together with
                // its MarginLeverageData.
                override fun editConditionalPrice(data: OpenOrderConditionalData): View.OnClickListener {
                    return View.OnClickListener {
                        openOrdersListener?.requestLeverageDataByEditConditionPrice(data)
                    }
                }

                // Only orders whose operationType is Open get a click handler. For any other
                // operation type the adapter receives null.
                override fun editConditionalTpSl(data: OpenOrderConditionalData): View.OnClickListener? {
                    return if (data.operationType == OperationType.Open) {
                        View.OnClickListener {
                            // The conditional order's calculatePrice is passed as the open price.
                            // onConfirm later checks the TP and SL trigger prices against it.
                            showTpSlDialog(
                                data.id,
                                data.symbol,
                                data.marginMode,
                                data.calculatePrice,
                                data.openType_2,
                                data.vol,
                                data.leverage,
                                data.takeProfit,
                                data.stopLoss,
                                FuturesOrderTpAndSlDialog2.TpSlOrderType.Conditional
                            )
                        }
                    } else {
                        null
                    }
                }

                // Like the conditional edit, this only requests leverage data.
                // limitMarginLeverageRequestCallback later opens the price/amount dialog.
                override fun editLimitPriceAmount(data: OpenOrderLimitData): View.OnClickListener {
                    return View.OnClickListener {
                        openOrdersListener?.requestLeverageData(data)
                    }
                }

                override fun editLimitTpSl(data: OpenOrderLimitData): View.OnClickListener? {
                    return if (data.operationType == OperationType.Open) {
                        View.OnClickListener {
                            // A limit order uses its openPrice as the reference price for TP/SL
                            // validation, and orderId as the id that checkOrderIsExist looks up in
                            // allLimitList.
                            showTpSlDialog(
                                data.orderId,
                                data.symbol,
                                data.marginMode,
                                data.openPrice,
                                data.orderOpenType,
                                data.vol,
                                data.leverage,
                                data.takeProfit,
                                data.stopLoss,
                                FuturesOrderTpAndSlDialog2.TpSlOrderType.Limit
                            )
                        }
                    } else {
                        null
                    }
                }

                // The position and contract are resolved by the adapter when the row is bound, not
                // when it is clicked. If either was null at bind time, the click shows an error
                // toast instead of editing.
                override fun editTpAndSl(
                    positionData: PositionShowData?,
                    coin: FuturesDataWrapper?,
                    data: OpenOrderTpSlData
                ): View.OnClickListener {
                    return View.OnClickListener {
                        if (positionData == null || coin == null) {
                            showFailToastMsg(getString(R.string.error))
                        } else {
                            openOrdersListener?.onTpSlEdit(positionData, coin, data)
                        }
                    }
                }

                override fun getCurrentQtyType(): NumType? {
                    return openOrdersListener?.currentQtyType
                }

                override fun getFutureContract(symbol: String): FuturesDataWrapper? {
                    return openOrdersListener?.getFutureContract(symbol)
                }

                // The three cancel callbacks do not touch the cached lists. Entries leave them
                // only through the onXxxChange methods or a fresh full list.
                override fun onConditionOpenOrderCancel(data: OpenOrderConditionalData) {
                    mvpPresenter.cancelConditionalOpenOrder(data)
                }

                override fun onLimitOpenOrdersCancel(data: OpenOrderLimitData) {
                    mvpPresenter.cancelLimitOpenOrder(data)
                }

                override fun onTpSlOrdersCancel(data: OpenOrderTpSlData) {
                    mvpPresenter.cancelTpSlOpenOrder(data)
                }

                override fun getPositionData(data: OpenOrderTpSlData): PositionShowData? {
                    return openOrdersListener?.getPositionDataByTpAndSl(data)
                }

                override fun onOpenOrderTitleClick(data: BaseOpenOrder) {
                    openOrdersListener?.onSymbolClick(data.selfSymbol)
                }

                override fun couponAvailable(): Double? {
                    return openOrdersListener?.couponAvailable
                }
            })
            // Text shown when the visible list is empty.
            setEmptyMsg(getString(R.string.key_futures_no_open_orders))
        }!!
    }

    val currentOrderType: OpenOrderType get() {
        return currentType
    }

    /**
     * Requests all three order kinds, and only for a signed-in user. Each response arrives through
     * onLimitDataList, onTpSlDataList or onConditionalDataList.
     */
    fun needRequestOpenOrdersList() {
        if (isLogin()) {
            needRequestOpenOrder(OpenOrderType.Limit)
            needRequestOpenOrder(OpenOrderType.TpOrSl)
            needRequestOpenOrder(OpenOrderType.Conditional)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Orders are requested again every time the view is created, after the base class has
        // built it.
        needRequestOpenOrdersList()

        return view
    }

    override fun onKeyboardVisibilityChanged(keyboardVisible: Boolean) {
        super.onKeyboardVisibilityChanged(keyboardVisible)
        // When the keyboard is no longer visible, the TP/SL dialog is told to hide its own soft
        // keyboard as well.
        if (!keyboardVisible) {
            tpSlDialog?.showSoftKeyBoard(false)
        }
    }

    /**
     * Opens the shared TP/SL dialog for a limit or conditional order. tpConfig and slConfig are
     * the order's current settings, and openPrice is the reference for the direction checks in
     * onConfirm.
     */
    private fun showTpSlDialog(
        orderId: String,
        symbolName: String,
        marginMode: MarginMode,
        openPrice: Double, openType: OpenType,
        vol: Double, lvg: Int,
        tpConfig: PriceConfig?,
        slConfig: PriceConfig?,
        tpSlOrderType: FuturesOrderTpAndSlDialog2.TpSlOrderType
    ) {
        // The listener below is attached only here, the first time the dialog is needed. Later
        // calls reuse it and reach this fragment's current lists and presenter through the
        // captured fragment.
        if(tpSlDialog==null){
            tpSlDialog = FuturesOrderTpAndSlDialog2(requireContext(),object: FuturesOrderTpAndSlDialog2.FuturesOrderTpSlListener{
                // Work the dialog hands over is run on the activity's UI thread.
                override fun getRunnable(runnable: Runnable) {
                    requireActivity().runOnUiThread(runnable)
                }

                override fun showBicDialog(titleRes: Int, contentRes: Int) {
                    openOrdersListener?.showBicDialog(titleRes,contentRes)
                }

                // Reports whether the order being edited is still cached. Limit orders are looked
                // up by orderId in allLimitList. Every other type is looked up by id in
                // allConditionalList.
                override fun checkOrderIsExist(
                    orderId: String,
                    tpSlOrderType: FuturesOrderTpAndSlDialog2.TpSlOrderType
                ): Boolean {
                    if(tpSlOrderType== FuturesOrderTpAndSlDialog2.TpSlOrderType.Limit){
                        if(allLimitList.firstOrNull {
                                it.orderId==orderId
                            }!=null){
                            return true
                        }
                    }else{
                        if(allConditionalList.firstOrNull {
                                it.id==orderId
                            }!=null){
                            return true
                        }
                    }
                    return false
                }

                // Validates the entered triggers against the order's open price before sending
                // anything. A side left blank (null or empty inputContent) is not checked. The
                // first failure shows a toast and returns without a request.
                override fun onConfirm(
                    openType: OpenType,
                    coin: FuturesDataWrapper,
                    tpConfig: FuturesOrderTpAndSlDialog2.CurrentResult,
                    slConfig: FuturesOrderTpAndSlDialog2.CurrentResult,
                    orderId: String,
                    openPrice: Double,
                    orderOpenType: OpenType,
                    tpSlOrderType: FuturesOrderTpAndSlDialog2.TpSlOrderType
                ) {
                    val tpTriggerPrice = tpConfig.triggerPrice
                    val slTriggerPrice = slConfig.triggerPrice
                    when(orderOpenType){
                        // For a long order, take-profit must be above the open price and stop-loss
                        // below it. Example: open 100, TP 100 is rejected because the check uses
                        // <=, TP 101 passes, SL 100 is rejected and SL 99 passes.
                        OpenType.Long->{
                            if (!tpConfig.inputContent.isNullOrEmpty()) {
                                if (tpTriggerPrice <= openPrice) {
                                    showFailToastMsg(getString(R.string.key_futures_tp_less_than_open_price))
                                    return
                                }
                            }
                            if (!slConfig.inputContent.isNullOrEmpty()) {
                                if (slTriggerPrice >= openPrice) {
                                    showFailToastMsg(getString(R.string.key_futures_sl_higher_than_open_price))
                                    return
                                }
                            }
                        }
                        // For a short order the directions flip: take-profit must be below the
                        // open price and stop-loss above it. Example: open 100, TP 99 and SL 101
                        // pass, while TP 100 or SL 100 is rejected.
                        OpenType.Short->{
                            if (!tpConfig.inputContent.isNullOrEmpty()) {
                                if (tpTriggerPrice >= openPrice) {
                                    showFailToastMsg(getString(R.string.key_futures_tp_higher_than_open_price))
                                    return
                                }
                            }
                            if (!slConfig.inputContent.isNullOrEmpty()) {
                                if (slTriggerPrice <= openPrice) {
                                    showFailToastMsg(getString(R.string.key_futures_sl_less_than_open_price))
                                    return
                                }
                            }
                        }
                        else->{
                            // Any open type other than Long or Short cannot be validated, so
                            // nothing is sent.
                            showFailToastMsg(getString(R.string.error))
                            return
                        }
                    }
                    // The dialog's order kind picks the presenter request. The presenter later
                    // reports success through onLimitOrderTpSlChange, which dismisses this dialog.
                    when(tpSlOrderType){
                        FuturesOrderTpAndSlDialog2.TpSlOrderType.Limit->{
                            mvpPresenter?.requestChangeLimitTpSl(
                                coin,
                                tpConfig,slConfig,
                                orderId
                            )
                        }
                        FuturesOrderTpAndSlDialog2.TpSlOrderType.Conditional->{
                            mvpPresenter?.requestChangeConditionalTpSl(
                                coin,
                                tpConfig,slConfig,
                                orderId
                            )
                        }
                        else -> {}
                    }
                }

                override fun getNumType(): NumType? {
                    return openOrdersListener?.currentQtyType
                }

                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }
            })
        }
        // Two QtyAndLvg objects are built from the same volume, leverage and margin mode and
        // passed as separate arguments to show.
        val openTpAndSlBean1 =
            NewFuturesFragment.QtyAndLvg(
                vol,
                lvg,
                marginMode
            )
        val openTpAndSlBean2 =
            NewFuturesFragment.QtyAndLvg(
                vol,
                lvg,
                marginMode
            )

        // The contract is looked up on every show. If it is missing, an error toast replaces the
        // dialog, although the dialog object has already been created above.
        val wrapper = openOrdersListener?.getFutureContract(symbolName)
        if (wrapper == null) {
            showFailToastMsg(getString(R.string.error))
        } else {
            tpSlDialog?.show(
                null,
                openTpAndSlBean1,
                openTpAndSlBean2,
                openPrice,
                orderId,
                Pair(openType, Pair(tpConfig, slConfig)),
                wrapper,
                false,
                tpSlOrderType
            )
        }
    }

    /**
     * The presenter's full limit list replaces the cache completely, and operationLimit then
     * spreads the change.
     */
    override fun onLimitDataList(list: List<OpenOrderLimitData>) {
        allLimitList.clear()
        allLimitList.addAll(list)
        operationLimit()
    }

    /**
     * Same replace-then-spread pattern for TP/SL orders, followed by operationTpSl.
     */
    override fun onTpSlDataList(list: List<OpenOrderTpSlData>) {
        allTPSLList.clear()
        allTPSLList.addAll(list)
        operationTpSl()
    }

    /**
     * Same replace-then-spread pattern for conditional orders, followed by operationCondition.
     */
    override fun onConditionalDataList(list: List<OpenOrderConditionalData>) {
        allConditionalList.clear()
        allConditionalList.addAll(list)
        operationCondition()
    }

    /**
     * Each change-success callback shows the same success toast and dismisses only the dialog that
     * made the change.
     */
    override fun onLimitOrderChangeSuccessful() {
        showSuccessToastMsg(getString(R.string.key_common_successful))
        dismissDialog(limitOrderChangePriceDialog)
    }

    override fun onConditionalOrderChangeSuccess() {
        showSuccessToastMsg(getString(R.string.key_common_successful))
        dismissDialog(conditionOrderChangePriceDialog)
    }

    override fun onLimitOrderTpSlChangeSuccess() {
        showSuccessToastMsg(getString(R.string.key_common_successful))
        dismissDialog(tpSlDialog)
    }

    /**
     * All three cancel-all successes report to the same host callback, so for the All tab the host
     * can be called up to three times.
     */
    override fun onCancelAllLimitOpenOrdersSuccessful() {
        openOrdersListener?.onCancelAllOpenOrderSuccess()
    }

    override fun onCancelAllTpSlOpenOrdersSuccessful() {
        openOrdersListener?.onCancelAllOpenOrderSuccess()
    }

    override fun onCancelAllConditionalOpenOrdersSuccessful() {
        openOrdersListener?.onCancelAllOpenOrderSuccess()
    }

    /**
     * Called with the leverage data requested through the host's requestLeverageData. It moves to
     * the UI thread before opening the limit price/amount dialog.
     */
    fun limitMarginLeverageRequestCallback(
        orderData: OpenOrderLimitData,
        itemMarginLeverage: MarginLeverageData
    ) {
        requireActivity().runOnUiThread {
            showChangeLimitOrderPriceAndAmountDialog(
                orderData,
                itemMarginLeverage
            )
        }
    }

    /**
     * Counterpart for conditional orders, for data requested through
     * requestLeverageDataByEditConditionPrice.
     */
    fun conditionMarginLeverageRequestCallback(
        orderData: OpenOrderConditionalData,
        itemMarginLeverage: MarginLeverageData
    ) {
        requireActivity().runOnUiThread {
            showChangeConditionalOrderPriceAndAmountDialog(
                orderData,
                itemMarginLeverage
            )
        }
    }

    /**
     * Switching tabs rebuilds the visible list at once from the cache, without a new request, then
     * asks the host to refresh positions.
     */
    fun setCurrentType(flag: OpenOrderType) {
        this.currentType = flag
        checkData()
        openOrdersListener?.onPositionList()
    }

    /**
     * Merges all three kinds in the order limit, TP/SL, conditional. checkData re-sorts the
     * result, so this order only decides ties.
     */
    private fun getShowAllOpenOrderListData(): List<BaseOpenOrder> {
        val hideOtherSymbol = openOrdersListener?.hideOtherSymbol ?: false
        val currentSymbol = openOrdersListener?.currentSymbol ?: ""
        val allOpenOrderList = mutableListOf<BaseOpenOrder>()
        // With filtering, the per-symbol helpers each return a new list. Without it, the cached
        // lists themselves are added.
        if (hideOtherSymbol && !TextUtils.isEmpty(currentSymbol)) {
            allOpenOrderList.addAllSafely(getLimitSymbolList(currentSymbol))
            allOpenOrderList.addAllSafely(getTpSlSymbolList(currentSymbol))
            allOpenOrderList.addAllSafely(getConditional(currentSymbol))
        } else {
            allOpenOrderList.addAllSafely(allLimitList)
            allOpenOrderList.addAllSafely(allTPSLList)
            allOpenOrderList.addAllSafely(allConditionalList)
        }
        return allOpenOrderList
    }

    /**
     * Skips empty collections. Any exception thrown by addAll is ignored and leaves the target as
     * it was before the call.
     */
    private fun <T> MutableList<T>.addAllSafely(collection: Collection<T>) {
        if (collection.isEmpty()) {
            return
        }
        try {
            this.addAll(collection)
        } catch (e: Exception) {

        }
    }

    /**
     * Without filtering this returns allLimitList itself, not a copy. checkData copies it before
     * sorting, so the cache is never reordered.
     */
    private fun getShowLimitOpenOrderListData(): List<OpenOrderLimitData> {
        val currentSymbol = openOrdersListener?.currentSymbol ?: ""
        return if (openOrdersListener?.hideOtherSymbol == true && !TextUtils.isEmpty(currentSymbol)) {
            getLimitSymbolList(currentSymbol)
        } else {
            allLimitList
        }
    }

    /**
     * Same filter rule as the limit version, applied to allTPSLList.
     */
    private fun getShowTpSlOpenOrderListData(): List<OpenOrderTpSlData> {
        val currentSymbol = openOrdersListener?.currentSymbol ?: ""
        return if (openOrdersListener?.hideOtherSymbol == true && !TextUtils.isEmpty(currentSymbol)) {
            getTpSlSymbolList(currentSymbol)
        } else {
            allTPSLList
        }
    }


    /**
     * Same filter rule as the limit version, applied to allConditionalList.
     */
    private fun getShowConditionalOpenOrderListData(): List<OpenOrderConditionalData> {
        val currentSymbol = openOrdersListener?.currentSymbol ?: ""
        return if (openOrdersListener?.hideOtherSymbol == true && !TextUtils.isEmpty(currentSymbol)) {
            getConditional(currentSymbol)
        } else {
            allConditionalList
        }
    }

    /**
     * Keeps orders whose symbol exactly equals cSymbol, with no case or format normalisation, and
     * returns a new list.
     */
    fun getLimitSymbolList(cSymbol: String): List<OpenOrderLimitData> {
        return allLimitList.filter {
            it.symbol == cSymbol
        }.toMutableList()
    }

    fun getTpSlSymbolList(cSymbol: String): List<OpenOrderTpSlData> {
        return allTPSLList.filter {
            it.symbol == cSymbol
        }.toMutableList()
    }

    fun getConditional(cSymbol: String): List<OpenOrderConditionalData> {
        return allConditionalList.filter {
            it.symbol == cSymbol
        }.toMutableList()
    }

    /**
     * The fragment counts as in front only if the base class says so and the host reports its
     * parent as showing. A missing listener makes this false.
     */
    override fun isOnFront(): Boolean {
        return super.isOnFront() && openOrdersListener?.parentFragmentIsShow() == true
    }

    /**
     * Restyles the adapter and any dialogs already created, all using the app's current theme
     * flag.
     */
    fun reloadTheme() {
        val isLight = App.getApp().isLight
        newFuturesOpenOrderAdapter?.changeAdapterTheme(isLight)
        limitOrderChangePriceDialog?.reloadTheme(isLight)
        conditionOrderChangePriceDialog?.reloadTheme(isLight)
        tpSlDialog?.reloadTheme(isLight)
    }

    /**
     * Maps an order kind to its presenter request. All sends all three requests, and any other
     * value sends nothing.
     */
    private fun needRequestOpenOrder(type: OpenOrderType) {
        if (isLogin()) {
            when (type) {
                OpenOrderType.Limit -> {
                    mvpPresenter.sendLimitRequest()
                }

                OpenOrderType.TpOrSl -> {
                    mvpPresenter.sendTPSLRequest()
                }

                OpenOrderType.Conditional -> {
                    mvpPresenter.sendConditionalRequest()
                }

                OpenOrderType.All -> {
                    mvpPresenter.sendLimitRequest()
                    mvpPresenter.sendTPSLRequest()
                    mvpPresenter.sendConditionalRequest()
                }

                else -> {}
            }
        }
    }


    /**
     * Cancels every order of the selected tab. The symbol is passed only when hideOtherSymbol is
     * true and symbol is non-empty; otherwise an empty symbol is sent. Example: hideOtherSymbol =
     * false with symbol "BTC_USDT" sends an empty symbol.
     */
    fun cancelAll(hideOtherSymbol: Boolean, symbol: String) {
        val currentSymbol = if (hideOtherSymbol && !TextUtils.isEmpty(symbol)) {
            symbol
        } else {
            ""
        }
        when (currentType) {
            OpenOrderType.Limit -> {
                mvpPresenter.cancelAllLimitOpenOrder(currentSymbol)
            }

            OpenOrderType.TpOrSl -> {
                mvpPresenter.cancelAllTpSlOpenOrder(currentSymbol)
            }

            OpenOrderType.Conditional -> {
                mvpPresenter.cancelAllConditionalOpenOrder(currentSymbol)
            }

            OpenOrderType.All -> {
                mvpPresenter.cancelAllLimitOpenOrder(currentSymbol)
                mvpPresenter.cancelAllTpSlOpenOrder(currentSymbol)
                mvpPresenter.cancelAllConditionalOpenOrder(currentSymbol)
            }

            else -> {}
        }
    }

    /**
     * Size of the list currently shown, after filtering, not the total of the caches.
     */
    val showListCount: Int
        get() = listBaseData.size

    /**
     * Reports all three filtered counts in one pass, in the same way each operationX step reports
     * its own kind.
     */
    fun calculateOpenOrdersSize() {
        openOrdersListener?.showCalculateOpenOrdersCount(
            getShowLimitOpenOrderListData().size,
            OpenOrderType.Limit
        )
        openOrdersListener?.showCalculateOpenOrdersCount(
            getShowTpSlOpenOrderListData().size,
            OpenOrderType.TpOrSl
        )
        openOrdersListener?.showCalculateOpenOrdersCount(
            getShowConditionalOpenOrderListData().size,
            OpenOrderType.Conditional
        )
    }

    /**
     * Opens the conditional price/amount dialog. The dialog is built once, and its callbacks
     * forward to the presenter or the host.
     */
    private fun showChangeConditionalOrderPriceAndAmountDialog(
        data: OpenOrderConditionalData,
        marginLvgData: MarginLeverageData
    ) {
        if (conditionOrderChangePriceDialog == null) {
            conditionOrderChangePriceDialog = FuturesConditionOrderChangePriceAndAmountDialog(
                requireContext(),
                object : FuturesConditionOrderChangePriceAndAmountDialog.ConditionOrderChangeListener {
                    override fun onConditionOrderChange(
                        triggerPriceConfig: PriceConfig,
                        orderPriceType: PriceType,
                        requestPrice: String,
                        requestCont: String,
                        currentFuturesCoin: OpenOrderConditionalData,
                        currentQtyType: NumType
                    ) {
                        mvpPresenter?.sendConditionalOrderChangeRequest(
                            triggerPriceConfig,
                            orderPriceType,
                            requestPrice,
                            requestCont,
                            currentFuturesCoin,
                            currentQtyType
                        )
                    }

                    override fun getNewFuturesDataBySymbol(symbol: String): FuturesDataWrapper? {
                        return openOrdersListener?.getFutureContract(symbol)
                    }

                    override fun getConditionalCalPrice(
                        openType: OpenType,
                        orderPriceType: PriceType,
                        ask1: Double,
                        bid1: Double,
                        orderPriceValue:Double,
                        triggerPriceValue: Double
                    ): Double {
                        // With no listener the calculated price falls back to 0.0.
                        return openOrdersListener?.getConditionalCalPrice(
                            openType, orderPriceType, ask1, bid1,orderPriceValue,triggerPriceValue
                        ) ?: 0.0

                    }

                    override fun runUIThread(runnable: Runnable) {
                        requireActivity().runOnUiThread(runnable)
                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }
                })
        }
        // The quantity unit is required to show the dialog. Without it an error toast is shown,
        // although a dialog created above stays cached for later use.
        val currentQtyType = openOrdersListener?.currentQtyType
        if (currentQtyType == null) {
            showFailToastMsg(getString(R.string.error))
        } else {
            conditionOrderChangePriceDialog?.show(data, currentQtyType, marginLvgData)
        }
    }

    /**
     * Opens the limit price/amount dialog. The whole body runs on the UI thread, and both the
     * quantity unit and the contract are checked before the dialog is created.
     */
    private fun showChangeLimitOrderPriceAndAmountDialog(
        limitOrderData: OpenOrderLimitData,
        leverageData: MarginLeverageData
    ) {
        requireActivity().runOnUiThread {
            val currentQtyType = openOrdersListener?.currentQtyType
            if (currentQtyType == null) {
                showFailToastMsg(getString(R.string.error))
                // The labelled return leaves only the runOnUiThread lambda, not the enclosing
                // method.
                return@runOnUiThread
            }
            val openOrdersSymbolInfo = openOrdersListener?.getFutureContract(limitOrderData.symbol)
            if (openOrdersSymbolInfo == null) {
                showFailToastMsg(getString(R.string.error))
                return@runOnUiThread
            }
            if (limitOrderChangePriceDialog == null) {
                limitOrderChangePriceDialog = FuturesLimitOrderChangePriceAndAmountDialog(
                    requireContext(),
                    object : FuturesLimitOrderChangePriceAndAmountDialog.LimitOrderChangeListener {
                        override fun getUIRunnable(runnable: Runnable) {
                            requireActivity().runOnUiThread(runnable)
                        }

                        override fun changeLimitOrder(
                            priceValue: String,
                            qtyValue: String,
                            orderId: String
                        ) {
                            mvpPresenter?.sendLimitOrderChangeRequest(
                                priceValue,
                                qtyValue,
                                orderId
                            )
                        }

                        override fun getLimitOrderMaxOpen(
                            price: Double,
                            limitOrder: OpenOrderLimitData,
                            openType: OpenType,
                            coin: NewFuturesData,
                            leverageData: MarginLeverageData
                        ): Double {
                            // Max open and max close quantities come from the host. If there is no
                            // listener, both fall back to 0.0.
                            return openOrdersListener?.getLimitOrderChangeMaxOpen(
                                price, limitOrder, openType, coin, leverageData
                            ) ?: 0.0
                        }

                        override fun getLimitOrderMaxClose(
                            symbol: String,
                            openType: OpenType
                        ): Double {
                            return openOrdersListener?.getLimitOrderChangeMaxClose(symbol, openType)
                                ?: 0.0
                        }

                        override fun showToast(msg: String) {
                            showFailToastMsg(msg)
                        }
                    }
                )
            }
            limitOrderChangePriceDialog?.show(
                limitOrderData,
                openOrdersSymbolInfo,
                currentQtyType,
                leverageData
            )
        }
    }

    /**
     * The conditional dialog is released before any dialog is dismissed. All three dialogs are
     * dismissed before the base class tears down the view.
     */
    override fun onDestroyView() {
        conditionOrderChangePriceDialog?.release()

        dismissDialog(limitOrderChangePriceDialog)
        dismissDialog(conditionOrderChangePriceDialog)
        dismissDialog(tpSlDialog)
        super.onDestroyView()
    }

    /**
     * Sums the vol of cached limit orders for one symbol; a null side counts both sides. Example:
     * two orders on the symbol with vol 2 (long) and 3 (short) give 5 for a null side and 2 for
     * the long side.
     */
    fun getLimitTotalVol(symbol: String, futureSide: FuturesSide?): Double {
        var totalVol = 0.0
        allLimitList.forEach { item ->
            if (item.symbol == symbol && (futureSide == null || futureSide == item.openSide)) {
                totalVol += item.vol
            }
        }
        return totalVol
    }

    /**
     * Same match as getLimitTotalVol, returning the orders instead of summing them.
     */
    fun getLimitList(symbol: String, futureSide: FuturesSide?): List<OpenOrderLimitData> {
        return allLimitList.filter {
            it.symbol == symbol && (futureSide == null || futureSide == it.openSide)
        }
    }

    /**
     * Spreads a conditional-list change: reports the count, rebuilds the visible list, refreshes
     * positions, then lets the TP/SL dialog recheck its order against the updated cache.
     */
    private fun operationCondition() {
        openOrdersListener?.showCalculateOpenOrdersCount(
            getShowConditionalOpenOrderListData().size,
            OpenOrderType.Conditional
        )
        checkData()
        openOrdersListener?.onPositionList()
        tpSlDialog?.checkOrders()
    }

    /**
     * Spreads a TP/SL change: hands the full list to the host, reports the count, rebuilds the
     * visible list and refreshes positions. The host is then asked to recheck position TP/SL
     * orders.
     */
    private fun operationTpSl() {
        openOrdersListener?.allTpSlRequestList(allTPSLList)
        openOrdersListener?.showCalculateOpenOrdersCount(
            getShowTpSlOpenOrderListData().size,
            OpenOrderType.TpOrSl
        )
        checkData()
        openOrdersListener?.onPositionList()
        openOrdersListener?.checkPositionTpSlOrder()
    }

    /**
     * Spreads a limit change: hands the full list to the host, reports the count, rebuilds the
     * view and refreshes positions. The TP/SL dialog's existence check reads allLimitList, so it
     * rechecks at the end.
     */
    private fun operationLimit() {
        openOrdersListener?.allLimitRequestList(allLimitList)
        openOrdersListener?.showCalculateOpenOrdersCount(
            getShowLimitOpenOrderListData().size,
            OpenOrderType.Limit
        )
        checkData()
        openOrdersListener?.onPositionList()
        tpSlDialog?.checkOrders()
    }

    /**
     * Applies a TP/SL edit to the cached limit order with the same orderId. If no such order is
     * cached, the update is dropped and nothing is refreshed.
     */
    fun onLimitOrderTpSlChange(limitStopLossAndTakeProfitData: LimitStopLossAndTakeProfitData) {
        val choose = allLimitList.findChoose(limitStopLossAndTakeProfitData)
        choose?.let {
            it.value.modifyTpSl(limitStopLossAndTakeProfitData)
            operationLimit()
        }
    }

    /**
     * Applies one limit-order update. For an order not yet cached, it adds the order or shows a
     * notice. For a cached order, it modifies or removes the entry, then reports the change. Each
     * list change runs operationLimit before any notice is pushed.
     */
    fun onLimitOrderChange(data: OpenOrderLimitData) {
        val choose = allLimitList.findChoose(data)
        if (choose == null) {
            // Not cached. A WAIT order is added, while FINISHED and INVALID orders only produce a
            // notice.
            when (data.orderStatus) {
                OrderStateType.WAIT -> {
                    allLimitList.add(data)
                    operationLimit()
                    // A new order that already has some filled volume also gets a partial-fill
                    // notice. Example: vol 10, dealVol 3 pushes the notice, while dealVol 0 does
                    // not.
                    if (data.dealVol > 0) {
                        partDeal(data)
                    }
                }

                // A FINISHED order that was never cached produces a fully-filled notice regardless
                // of dealVol. Buy and Sell pick the title, and any other direction pushes nothing.
                OrderStateType.FINISHED -> {
                    val tipTitle =
                        when (data.orderDirection) {
                            SpotDirection.Buy -> {
                                R.string.key_futures_exchange_push_tip_title_buy_order_full_filled
                            }

                            SpotDirection.Sell -> {
                                R.string.key_futures_exchange_push_tip_title_sell_order_full_filled
                            }

                            else -> null
                        }
                    if (tipTitle != null) {
                        val openOrdersSymbolInfo =
                            openOrdersListener?.getFutureContract(data.symbol)
                        val currentQtyType = openOrdersListener?.currentQtyType
                        if (openOrdersSymbolInfo != null && currentQtyType != null) {
                            // The amount is converted from contracts into the user's quantity
                            // unit, using the full order vol and the average fill price. An
                            // unparsable price counts as 0.0.
                            val amount = FuturesUtil.getQtyShowAmount3(
                                NumType.Cont,
                                currentQtyType,
                                openOrdersSymbolInfo.coin.faceValue(),
                                data.dealAvgPriceStr.toDoubleOrNull() ?: 0.0,
                                data.vol,
                                openOrdersSymbolInfo.coin
                            )
                            val amountLab = currentQtyType.getShowLab(
                                requireContext(),
                                openOrdersSymbolInfo.coin
                            )
                            // The text arguments are amount, unit label, average price, fee
                            // currency and order-type label. A null orderType is labelled as Limit
                            // here.
                            val content: String =
                                getString(
                                    tipTitle,
                                    amount,
                                    amountLab,
                                    data.dealAvgPriceStr,
                                    data.feeCur,
                                    getString((data.orderType ?: OrderType.Limit).showRes)
                                )
                            pushMessage(
                                PushType.Normal,
                                getString(
                                    R.string.key_futures_contract_exchange_push_order_full_filled_title,
                                    data.showSymbol
                                ),
                                content
                            )
                        }
                    }
                }

                OrderStateType.INVALID -> {
                    // An invalid order that was never cached gets a cancel notice. The symbol has
                    // its underscores removed, and a null code counts as 0.
                    pushOrderCancelPush(data.code ?: 0, data.symbol.replace("_", ""))
                }

                else -> {}
            }
        } else {
            // Cached order. CANCELLED and FINISHED remove it, WAIT updates it in place, and every
            // other status is ignored.
            when (data.orderStatus) {
                OrderStateType.CANCELLED -> {
                    allLimitList.remove(choose.value)
                    operationLimit()
                    // Removal happens before the notice, so the list and counts are already
                    // updated when the host gets it.
                    pushOrderCancelPush(data.code ?: 0, data.showSymbol)
                }

                OrderStateType.FINISHED -> {
                    allLimitList.remove(choose.value)
                    operationLimit()
                    // A FINISHED update with a non-zero code is treated as a cancellation and goes
                    // to pushOrderCancelPush.
                    if (data.code != null && data.code != 0) {
                        pushOrderCancelPush(data.code ?: 0, data.showSymbol)
                    } else {
                        val tipTitle =
                            when (data.orderDirection) {
                                SpotDirection.Buy -> {
                                    R.string.key_futures_exchange_push_tip_title_buy_order_full_filled
                                }

                                SpotDirection.Sell -> {
                                    R.string.key_futures_exchange_push_tip_title_sell_order_full_filled
                                }

                                else -> null
                            }
                        if (tipTitle != null) {
                            val openOrdersSymbolInfo =
                                openOrdersListener?.getFutureContract(data.symbol)
                            val currentQtyType = openOrdersListener?.currentQtyType
                            if (openOrdersSymbolInfo != null && currentQtyType != null) {
                                val amount = FuturesUtil.getQtyShowAmount3(
                                    NumType.Cont,
                                    currentQtyType,
                                    openOrdersSymbolInfo.coin.faceValue(),
                                    data.dealAvgPriceStr.toDoubleOrNull() ?: 0.0,
                                    data.vol,
                                    openOrdersSymbolInfo.coin
                                )
                                val amountLab = currentQtyType.getShowLab(
                                    requireContext(),
                                    openOrdersSymbolInfo.coin
                                )
                                // With code null or 0, a notice is pushed only when orderType is
                                // present, the direction is Buy or Sell, and the contract and unit
                                // resolve.
                                data.orderType?.let {
                                    // Fully filled means dealVol >= vol. Example: vol 5 with
                                    // dealVol 5 gives the filled notice, while dealVol 4 gives the
                                    // cancelled title below.
                                    if (data.dealVol >= data.vol) {
                                        val content: String =
                                            getString(
                                                tipTitle,
                                                amount,
                                                amountLab,
                                                data.dealAvgPriceStr,
                                                data.feeCur,
                                                getString(it.showRes)
                                            )
                                        pushMessage(
                                            PushType.Normal,
                                            getString(
                                                R.string.key_futures_contract_exchange_push_order_full_filled_title,
                                                data.showSymbol
                                            ),
                                            content
                                        )
                                        // This return exits onLimitOrderChange itself, which skips
                                        // the cancelled notice that follows.
                                        return
                                    }

                                    // A FINISHED order that was only partly filled is reported
                                    // with the order-cancelled title and no description.
                                    pushNormal(
                                        getString(
                                            R.string.key_futures_noti_order_cancelled_title,
                                            data.showSymbol
                                        )
                                    )
                                }
                            }
                        }
                    }
                }

                OrderStateType.WAIT -> {
                    // The cached object is updated in place, so the list keeps its position and
                    // identity.
                    choose.value.modify(data)
                    operationLimit()
                    // The partial-fill notice is pushed only when some volume has been filled.
                    if (data.dealVol > 0) {
                        partDeal(data)
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Applies one TP/SL update. Orders that are not cached are added only when New. Cached orders
     * are modified when New, and removed when Canceled, Triggered or NotTriggered. Only Canceled
     * and Triggered push a notice.
     */
    fun onTpSlOrderChange(data: OpenOrderTpSlData) {
        val choose = allTPSLList.findChoose(data)
        if (choose == null) {
            when (data.orderStatus) {
                TpSlOrderState.New -> {
                    allTPSLList.add(data)
                    operationTpSl()
                }

                else -> {}
            }
        } else {
            when (data.orderStatus) {
                TpSlOrderState.New -> {
                    choose.value.modify(data)
                    operationTpSl()
                }

                TpSlOrderState.Canceled -> {
                    allTPSLList.remove(choose.value)
                    operationTpSl()
                    pushNormal(
                        getString(
                            R.string.key_futures_tp_sl_order_has_been_canceled,
                            data.showSymbol
                        )
                    )
                }

                TpSlOrderState.Triggered -> {
                    allTPSLList.remove(choose.value)
                    operationTpSl()
                    pushNormal(
                        getString(
                            R.string.key_futures_tp_sl_order_placed_title,
                            data.showSymbol
                        )
                    )
                }

                // NotTriggered orders leave the list without any notice.
                TpSlOrderState.NotTriggered -> {
                    allTPSLList.remove(choose.value)
                    operationTpSl()
                }

                else -> {}
            }
        }
    }

    /**
     * Mirrors onTpSlOrderChange for conditional orders. NEW adds or modifies the order. EXECUTED,
     * CANCELED and FAILED remove it, and only EXECUTED and CANCELED push a notice.
     */
    fun onConditionalOrderChange(data: OpenOrderConditionalData) {
        val choose = allConditionalList.findChoose(data)
        if (choose == null) {
            when (data.orderStatus) {
                ConditionalStatus.NEW -> {
                    allConditionalList.add(data)
                    operationCondition()
                }

                else -> {}
            }
        } else {
            when (data.orderStatus) {
                ConditionalStatus.NEW -> {
                    choose.value.modify(data)
                    operationCondition()
                }

                ConditionalStatus.EXECUTED -> {
                    allConditionalList.remove(choose.value)
                    operationCondition()
                    pushNormal(
                        getString(
                            R.string.key_futures_trigger_order_placed_title,
                            data.showSymbol
                        )
                    )
                }

                ConditionalStatus.CANCELED -> {
                    allConditionalList.remove(choose.value)
                    operationCondition()
                    pushNormal(
                        getString(
                            R.string.key_futures_conditional_order_has_been_canceled,
                            data.showSymbol
                        )
                    )
                }

                // FAILED orders are removed silently.
                ConditionalStatus.FAILED -> {
                    allConditionalList.remove(choose.value)
                    operationCondition()
                }

                else -> {}
            }
        }
    }


    /**
     * Pushes a warning about a partial fill. It is shown only for Buy or Sell orders that have a
     * resolvable contract, a quantity unit and an orderType.
     */
    private fun partDeal(data: OpenOrderLimitData) {
        val showContent =
            when (data.orderDirection) {
                SpotDirection.Buy -> {
                    R.string.key_futures_exchange_push_tip_title_buy_order_part_full_filled
                }

                SpotDirection.Sell -> {
                    R.string.key_futures_exchange_push_tip_title_sell_order_part_full_filled
                }

                else -> null
            }
        if (showContent != null) {
            val openOrdersSymbolInfo = openOrdersListener?.getFutureContract(data.symbol)
            val currentQtyType = openOrdersListener?.currentQtyType
            if (openOrdersSymbolInfo != null && currentQtyType != null) {
                // The filled amount comes from dealVol, not from the order's full vol.
                val amount = FuturesUtil.getQtyShowAmount3(
                    NumType.Cont,
                    currentQtyType,
                    openOrdersSymbolInfo.coin.faceValue(),
                    data.dealAvgPriceStr.toDoubleOrNull() ?: 0.0,
                    data.dealVol,
                    openOrdersSymbolInfo.coin
                )
                val amountLab = currentQtyType.getShowLab(requireContext(), openOrdersSymbolInfo.coin)
                data.orderType?.let {
                    // The remaining volume is vol minus dealVol. Example: vol 10 and dealVol 4
                    // report 4 filled and 6 remaining, both converted from contracts into the
                    // user's unit.
                    val partDealVol: Double = data.vol - data.dealVol
                    val partAmount = FuturesUtil.getQtyShowAmount3(
                        NumType.Cont,
                        currentQtyType,
                        openOrdersSymbolInfo.coin.faceValue(),
                        data.dealAvgPriceStr.toDoubleOrNull() ?: 0.0,
                        partDealVol,
                        openOrdersSymbolInfo.coin
                    )
                    // The average price is re-formatted to the contract's price scale. The
                    // remaining amount is passed last, after the order-type label.
                    val content: String =
                        getString(
                            showContent,
                            amount,
                            amountLab,
                            StringUtil.getInstance().formatDecimalToString(
                                data.dealAvgPriceStr.toDoubleOrNull() ?: 0.0,
                                openOrdersSymbolInfo.coin.priceScale()
                            ),
                            data.feeCur,
                            getString(it.showRes),
                            partAmount
                        )
                    pushWarning(
                        getString(
                            R.string.key_futures_exchange_push_order_part_full_filled_title,
                            data.showSymbol
                        ), content
                    )
                }
            }
        }
    }

    /**
     * Every notice goes through the host's push. With no listener attached, the notice is dropped.
     */
    private fun pushMessage(type: PushType, title: String, descriptionStr: String) {
        openOrdersListener?.push(type, title, descriptionStr)
    }

    /**
     * A code of 0 pushes a plain cancelled title. Each listed non-zero code maps to its own
     * description string and is pushed as a warning. A code not listed pushes nothing.
     */
    private fun pushOrderCancelPush(code: Int, symbol: String) {
        if (code == 0) {
            val title = getString(R.string.key_futures_noti_order_cancelled_title, symbol)
            pushNormal(title)
        } else {
            val description: String? =
                if (code == 5) {
                    getString(R.string.key_futures_common_order_cancel_tip_liq_price)
                } else if (code == 6) {
                    getString(R.string.key_futures_common_order_cancel_tip_other_4)
                } else if (code == 14) {
                    getString(R.string.key_futures_revoke_adl_cancel_tip)
                } else if (code == 16) {
                    getString(R.string.key_futures_common_order_cancel_tip_other_14)
                } else if (code == 18) {
                    getString(R.string.key_futures_revoke_ioc_cancel_tip)
                } else if (code == 19) {
                    getString(R.string.key_futures_revoke_fok_cancel_tip)
                } else if (code == 20) {
                    getString(R.string.key_futures_revoke_post_only_cancel_tip)
                } else if (code == 21) {
                    getString(R.string.key_futures_revoke_market_cancel_tip)
                } else if (code == 2) {
                    // Only this branch fills the symbol into the description string.
                    getString(R.string.key_futures_order_cancel, symbol)
                } else {
                    // A null description skips the notice entirely.
                    null
                }
            description?.let {
                val title = getString(R.string.key_futures_noti_order_cancelled_title, symbol)
                pushWarning(title, it)
            }
        }
    }

    /**
     * Normal notices carry an empty description.
     */
    private fun pushNormal(title: String) {
        pushMessage(PushType.Normal, title, "")
    }

    private fun pushWarning(title: String, descriptionStr: String) {
        pushMessage(PushType.Warning, title, descriptionStr)
    }

    /**
     * Finds the first cached entry with the same orderId. The index is carried along but only the
     * value is used by callers. Returns null if there is no match.
     */
    private fun List<OpenOrderLimitData>.findChoose(updateData: OpenOrderLimitData): IndexedValue<OpenOrderLimitData>? {
        return this.withIndex()
            .firstOrNull { it.value.orderId == updateData.orderId }
    }

    /**
     * Same orderId lookup, keyed by a TP/SL edit payload instead of a full order.
     */
    private fun List<OpenOrderLimitData>.findChoose(updateData: LimitStopLossAndTakeProfitData): IndexedValue<OpenOrderLimitData>? {
        return this.withIndex()
            .firstOrNull { it.value.orderId == updateData.orderId }
    }

    /**
     * Conditional and TP/SL lookups match on id rather than orderId.
     */
    private fun List<OpenOrderConditionalData>.findChoose(updateData: OpenOrderConditionalData): IndexedValue<OpenOrderConditionalData>? {
        return this.withIndex()
            .firstOrNull { it.value.id == updateData.id }
    }

    private fun List<OpenOrderTpSlData>.findChoose(updateData: OpenOrderTpSlData): IndexedValue<OpenOrderTpSlData>? {
        return this.withIndex()
            .firstOrNull { it.value.id == updateData.id }
    }

    /**
     * Returns the TP/SL orders of one position. All three must match: positionId equals the
     * position id as a string, the same openType_2 and the same symbol.
     */
    fun getCurrentTpAndSlList(data: PositionsData): List<OpenOrderTpSlData> {
        return allTPSLList.filter {
            it.positionId == data.id.toString()
                    && data.openType_2 == it.openType_2
                    && it.symbol == data.symbol
        }.toMutableList()
    }

    /**
     * Rebuilds the visible list for the selected tab from the cache, with the symbol filter
     * applied.
     */
    fun checkData() {
        val allOpenOrderList = when (currentType) {
            OpenOrderType.Limit -> {
                val listData = getShowLimitOpenOrderListData()
                listData
            }

            OpenOrderType.TpOrSl -> {
                getShowTpSlOpenOrderListData()
            }

            OpenOrderType.Conditional -> {
                getShowConditionalOpenOrderListData()
            }

            OpenOrderType.All -> {
                getShowAllOpenOrderListData()
            }
        }.toMutableList()

        // Sorts by selfUpdateTime, largest first. The mutable copy made above keeps the cached
        // lists themselves from being reordered.
        if (allOpenOrderList.size > 1) {
            allOpenOrderList.sortByDescending {
                it.selfUpdateTime
            }
        }
        resetData(allOpenOrderList.toMutableList())
    }

    /**
     * Forwards price updates only to the limit-change and TP/SL dialogs, and only if they have
     * been created.
     */
    fun onTickerUpdate(ticker: FuturesTickerData) {
        limitOrderChangePriceDialog?.onPriceUpdate(ticker)
        tpSlDialog?.onTickerUpdate(ticker)
    }

    /**
     * Empties all caches and the visible list. Unlike the operationX steps, it does not report
     * counts or notify the host.
     */
    fun onOpenOrderClean() {
        allLimitList.clear()
        allTPSLList.clear()
        allConditionalList.clear()
        resetData(arrayListOf())
    }

    /**
     * True if any cached limit order has the given direction and an openPrice equal, by ==, to the
     * depth row's price. The symbol is not compared.
     */
    fun isSameOrder(item: ItemDepthData, orderDirection: SpotDirection): Boolean {
        allLimitList.forEach { openOrderLimitData ->
            if (orderDirection == openOrderLimitData.orderDirection
                && item.price == openOrderLimitData.openPrice
            ) {
                return true
            }
        }
        return false
    }
}
