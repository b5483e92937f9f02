/*
 * Displays the user's open futures orders (limit, conditional and TP/SL) for the selected symbol,
 * filters them by order type, cancels them one at a time or in bulk, and edits their price, amount
 * or take-profit/stop-loss through bottom dialogs. Order and position data come from
 * FuturesOpenOrdersPresenter. needSetListData and appendDataList filter that data by
 * currentRequestFuturesSymbol and hand it to the base list, while adapter callbacks send row taps
 * back to presenter requests or to the dialogs. Each dialog is built the first time it is needed
 * and then reused, and its listener calls back into the fragment for the quantity unit, coupon
 * balance, available margin and max-open limits. The futures balance arrives through EventBus
 * FuturesAssetChange messages and is cached in userBalance. EventBus registration in onCreateView
 * is paired with unregistration in onDestroyView.
 */
package com.dravera.ex.newfutures.record.open

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.newfutures.FuturesBalance
import com.dravera.ex.newfutures.FuturesBalanceWrapper
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.FuturesTickerData
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.NewFuturesData
import com.dravera.ex.newfutures.NewFuturesFragment
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.OperationType
import com.dravera.ex.newfutures.PriceConfig
import com.dravera.ex.newfutures.PriceType
import com.dravera.ex.newfutures.list.openorders.BaseOpenOrder
import com.dravera.ex.newfutures.list.openorders.NewFuturesOpenOrderAdapter
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.OpenOrderType
import com.dravera.ex.newfutures.list.openorders.VolType
import com.dravera.ex.newfutures.list.positions.PositionChangeType
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.record.base.FuturesRecordBaseFragment
import com.dravera.ex.newfutures.record.base.FuturesRecordBaseFragment.FuturesRecordListListener
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesConditionOrderChangePriceAndAmountDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesLimitOrderChangePriceAndAmountDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2.CurrentResult
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2.FuturesOrderTpSlListener
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2.TpSlOrderType
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeOpenOrderType
import com.dravera.ex.widget.dialog.bottom.select.FuturesSettingTpAndSlDialog2
import com.dravera.ex.widget.dialog.bottom.select.FuturesSettingTpAndSlDialog2.FuturesTpSlPositionListener
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.StringUtil
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * View side of an MVP pair: mvpPresenter holds the order and position lists and performs every
 * order action, and the IFuturesOpenOrderView overrides below are the callbacks this view exposes
 * to it.
 */
@CreatePresenter(FuturesOpenOrdersPresenter::class)
class FuturesOpenOrdersFragment :
    FuturesRecordBaseFragment<IFuturesOpenOrderView, FuturesOpenOrdersPresenter, BaseOpenOrder, NewFuturesOpenOrderAdapter.BaseOpenOrderHolder, NewFuturesOpenOrderAdapter>(),
    IFuturesOpenOrderView {

    /**
     * Order-type filter picked in the type dialog. It starts at All and decides which list
     * needSetListData shows, which cancel-all requests getCancelAllClick sends and what
     * getCurrentRequestType reports.
     */
    private var openOrderType = OpenOrderType.All
    /**
     * Built on the first tap of the second-type header and reused after that. updateOpenOrderCount
     * refreshes its per-type counts, and onDestroy dismisses it.
     */
    private var changeOrderTypeDialog: FuturesChangeOpenOrderType? = null
    /**
     * Latest futures balance from the event bus. It stays null until the first FuturesAssetChange
     * message and goes back to null when a message has no data; while it is null, available margin
     * and coupon both read as 0.
     */
    private var userBalance: FuturesBalance? = null
    /**
     * A pair switch rebuilds the visible rows from the presenter's cached lists for the new symbol
     * and refreshes the type-dialog counts, without sending a new network request.
     */
    override fun onPairChange() {
        needSetListData()
        updateOpenOrderCount()
    }

    /**
     * Pull-to-refresh reloads every order list at once, not just the page for the current type.
     */
    override fun onRefreshLayoutRefresh() {
        mvpPresenter?.requestAllList()
    }

    override fun appendDataList(
        data: List<BaseOpenOrder>,
        isFistPage: Boolean,
        total: Int,
        limit: Int
    ) {
        // If a symbol is selected, rows belonging to other symbols are dropped before the page
        // reaches the base class. If none is selected, the page passes through unchanged. total
        // and limit are forwarded as received in both cases.
        val currentSymbol = currentRequestFuturesSymbol
        if (TextUtils.isEmpty(currentSymbol)) {
            super.appendDataList(data, isFistPage, total, limit)
        } else {
            val showList = data.filter {
                currentSymbol == it.selfSymbol
            }
            super.appendDataList(showList.toMutableList(), isFistPage, total, limit)
        }
    }


    /**
     * Builds the adapter over the shared listBaseData and stores it in selfAdapter, so
     * checkRefreshTpSl can later redraw a single row without rebuilding the list.
     */
    override fun getListAdapter(): NewFuturesOpenOrderAdapter {
        return NewFuturesOpenOrderAdapter(requireContext(), App.getApp().isLight, listBaseData).apply {
            setOpenOrderListener(object : NewFuturesOpenOrderAdapter.NewOpenOrderListener {

                // Resolves a row's contract through the record listener set in
                // setOpenOrdersFragmentListener. It returns null before that listener is set.
                override fun getFutureContract(symbol: String): FuturesDataWrapper? {
                    return recordListener?.getProductBySymbol(symbol)
                }

                // Links a TP/SL order to its position by position id (the numeric id compared as a
                // string), symbol and open direction. It returns null when positions are not
                // loaded or none match, and editTpAndSl then shows an error instead of opening the
                // dialog.
                override fun getPositionData(data: OpenOrderTpSlData): PositionShowData? {
                    return mvpPresenter?.allPositionList?.find {
                        it.originData.id.toString() == data.positionId
                                && it.originData.symbol == data.symbol
                                && it.originData.openType_2 == data.openType_2
                    }
                }

                // Title taps are accepted but do nothing.
                override fun onOpenOrderTitleClick(data: BaseOpenOrder) {
                }

                override fun getCurrentQtyType(): NumType {
                    return this@FuturesOpenOrdersFragment.currentNumType
                }

                // Single-order cancels go straight to the presenter, one method per order kind.
                override fun onTpSlOrdersCancel(data: OpenOrderTpSlData) {
                    mvpPresenter.cancelTpSlOpenOrder(data)
                }

                override fun onConditionOpenOrderCancel(data: OpenOrderConditionalData) {
                    mvpPresenter.cancelConditionalOpenOrder(data)
                }

                override fun onLimitOpenOrdersCancel(data: OpenOrderLimitData) {
                    mvpPresenter.cancelLimitOpenOrder(data)
                }

                override fun couponAvailable(): Double {
                    return this@FuturesOpenOrdersFragment.getCouponAvailable()
                }

                // A listener is built for each row from the position and contract resolved at bind
                // time. If either was missing, a tap only shows a generic error toast and no
                // dialog opens.
                override fun editTpAndSl(
                    positionData: PositionShowData?,
                    coin: FuturesDataWrapper?,
                    data: OpenOrderTpSlData
                ): View.OnClickListener {
                    return View.OnClickListener {
                        if (positionData == null || coin == null) {
                            showFailToastMsg(getString(R.string.error))
                        } else {
                            onTpSlEdit(positionData, coin, data)
                        }
                    }
                }

                // Only limit orders that open a position get a TP/SL edit action; closing orders
                // get no listener. openPrice is the reference price and orderOpenType the
                // direction that onConfirm later validates against.
                override fun editLimitTpSl(data: OpenOrderLimitData): View.OnClickListener? {
                    return if (data.operationType == OperationType.Open) {
                        View.OnClickListener {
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
                                TpSlOrderType.Limit
                            )
                        }
                    } else {
                        null
                    }
                }

                // Same as for limit orders, but conditional orders use calculatePrice as the
                // reference price, openType_2 as the direction and id as the order key.
                override fun editConditionalTpSl(data: OpenOrderConditionalData): View.OnClickListener? {
                    return if (data.operationType == OperationType.Open) {
                        View.OnClickListener {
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
                                TpSlOrderType.Conditional
                            )
                        }
                    } else {
                        null
                    }
                }

                // A tap first requests leverage data for the order. The edit dialog is opened
                // later by onLimitOpenOrderMarginLeverage, which receives that data.
                override fun editLimitPriceAmount(data: OpenOrderLimitData): View.OnClickListener {
                    return View.OnClickListener {
                        getMvpPresenter()?.requestFuturesLvgByLimitOrder(data)
                    }
                }


                // Works like the limit version; the dialog opens from
                // onConditionOpenOrderMarginLeverage.
                override fun editConditionalPrice(data: OpenOrderConditionalData): View.OnClickListener {
                    return View.OnClickListener {
                        getMvpPresenter()?.requestFuturesLvgByConditionalOrder(data)
                    }
                }

            })
        }.also { selfAdapter = it }
    }

    private var settingTpAndSlDialog: FuturesSettingTpAndSlDialog2? = null
    private var tpSlDialog: FuturesOrderTpAndSlDialog2? = null
    /**
     * Symbol of the order whose TP/SL dialog was last shown. The dialog listener is created only
     * once and cannot capture per-call arguments, so onConfirm reads the symbol from here for
     * conditional orders.
     */
    private var tpSlSymbolName: String = ""
    private var limitOrderChangePriceDialog: FuturesLimitOrderChangePriceAndAmountDialog? = null
    private var conditionOrderChangePriceDialog: FuturesConditionOrderChangePriceAndAmountDialog? = null
    private var closeOrderDialog: BicDialog? = null
    private var selfAdapter: NewFuturesOpenOrderAdapter? = null
    /**
     * True while the presenter still lists a position with the same id. Only the id is compared,
     * not symbol or side. The TP/SL setting dialog uses this to tell whether its position still
     * exists.
     */
    fun positionExist(positionInfo: PositionShowData): Boolean {
        return mvpPresenter
            ?.allPositionList
            ?.find { it.originData.id == positionInfo.originData.id } != null
    }

    /**
     * Picks the volume range handed to the dialog. Entire uses the position's totalVol for both
     * bounds. Partial uses the pair from getPartialLeftCount, but only when getPartialHasLeft
     * allows another partial order; otherwise it shows a limit-reached toast. NONE only shows an
     * error.
     */
    fun onTpSlEdit(
        positionData: PositionShowData,
        coin: FuturesDataWrapper,
        data: OpenOrderTpSlData
    ) {
        val volType = data.volType_2
        when (volType) {
            VolType.Entire -> showTpAndSlDialog(
                positionData,
                coin,
                data,
                volType,
                false,
                Pair(positionData.originData.totalVol, positionData.originData.totalVol)
            )

            VolType.Partial -> {
                if (positionData.getPartialHasLeft(data)) {
                    positionData.getPartialLeftCount(data).let {
                        showTpAndSlDialog(
                            positionData,
                            coin,
                            data,
                            volType,
                            false,
                            Pair(it.first, it.second)
                        )
                    }
                } else {
                    showFailToastMsg(R.string.key_futures_tpsl_limit_reached)
                }
            }

            VolType.NONE -> showFailToastMsg(getString(R.string.error))
        }
    }


    /**
     * Edits a TP/SL order attached to a position. Any instance already showing is dismissed first
     * and then shown again with the new data. The dialog and its listener are built once, so the
     * listener reads fragment state when it is called. canChange is always false from onTpSlEdit.
     */
    private fun showTpAndSlDialog(
        data: PositionShowData,
        futuresCoin: FuturesDataWrapper,
        tpSlData: OpenOrderTpSlData,
        entire: VolType,
        canChange: Boolean,
        pair: Pair<Double, Double>
    ) {
        // A dialog that is still visible must be dismissed before show is called again on the same
        // instance.
        if (settingTpAndSlDialog != null && settingTpAndSlDialog!!.isShowing) {
            settingTpAndSlDialog!!.dismiss()
        }
        if (settingTpAndSlDialog == null) {
            settingTpAndSlDialog = FuturesSettingTpAndSlDialog2().apply {
                setSetTpAndSlListener(object : FuturesTpSlPositionListener {

                    // Runnables are posted to the UI thread only while the fragment is attached.
                    // After detach, requireActivity would throw, so the work is dropped.
                    override fun getRunnable(function: Runnable) {
                        if (this@FuturesOpenOrdersFragment.isAdded) {
                            this@FuturesOpenOrdersFragment.requireActivity().runOnUiThread(function)
                        }
                    }

                    override fun getNumType(): NumType {
                        return this@FuturesOpenOrdersFragment.currentNumType
                    }

                    // Yields null, not false, when there is no presenter.
                    override fun currentOrderIsExist(data: OpenOrderTpSlData): Boolean? {
                        return mvpPresenter?.let {
                            it.checkPositionTpSlOrderIsExist(data)
                        }
                    }

                    override fun currentPageIsLight(): Boolean {
                        return App.getApp().isLight
                    }

                    override fun getCurrentPositionIsExist(data: PositionShowData): Boolean {
                        return this@FuturesOpenOrdersFragment.positionExist(data)
                    }

                    override fun getFuturesCouponAvailable(): Double {
                        return this@FuturesOpenOrdersFragment.getCouponAvailable()
                    }

                    override fun showBicDialog(titleInt: Int, contentInt: Int) {
                        showTipsDialog(titleInt, contentInt)
                    }

                    override fun showLoading(cancel: Boolean) {
                        this@FuturesOpenOrdersFragment.showLoading(cancel)
                    }

                    override fun showToast(isSuccessFul: Boolean, stringRes: String) {
                        if (isSuccessFul) {
                            this@FuturesOpenOrdersFragment.showSuccessToastMsg(stringRes)
                        } else {
                            this@FuturesOpenOrdersFragment.showFailToastMsg(stringRes)
                        }
                    }

                })
            }
        }
        // Shown on the activity's fragment manager under a fixed tag, with the range pair from
        // onTpSlEdit as its volume bounds.
        settingTpAndSlDialog?.show(
            requireActivity().supportFragmentManager,
            "FuturesRecordTag",
            data,
            futuresCoin,
            tpSlData,
            entire,
            canChange,
            pair
        )
    }


    override fun getCurrentRequestType(): OpenOrderType? {
        return openOrderType
    }

    /**
     * Posted to the UI thread because it may be called off it. It does nothing until the type
     * dialog has been opened once.
     */
    override fun updateOpenOrderCount() {
        requireActivity().runOnUiThread {
            changeOrderTypeDialog?.notifyDataSetChanged()
        }
    }

    override fun getFuturesCoinBySymbol(symbol: String): FuturesDataWrapper? {
        return futuresOpenOrdersListener?.getProductBySymbol(symbol)
    }


    /**
     * Forwards position changes, including the TickerChange sent by onTickerUpdate, to the TP/SL
     * setting dialog if one has been created.
     */
    override fun onPositionUpdate(type: PositionChangeType) {
        settingTpAndSlDialog?.onPositionChange(type)
    }

    /**
     * Picks the presenter's cached list for openOrderType, filtered by the current symbol; with no
     * presenter the list is empty. The list is built on the calling thread and swapped in on the
     * UI thread. requestCancelUI runs after resetData, so anything it reads from listBaseData
     * already holds the new rows.
     */
    override fun needSetListData() {
        val currentSymbol = currentRequestFuturesSymbol
        val listData: MutableList<BaseOpenOrder> = when (openOrderType) {
            OpenOrderType.All -> mvpPresenter?.getShowAllOpenOrderListData(currentSymbol)?.toMutableList()
                ?: mutableListOf()

            OpenOrderType.Limit -> mvpPresenter?.getShowLimitOpenOrderListData(currentSymbol)?.toMutableList()
                ?: mutableListOf()

            OpenOrderType.TpOrSl -> mvpPresenter?.getShowTpSlOpenOrderListData(currentSymbol)
                ?.toMutableList() ?: mutableListOf()

            OpenOrderType.Conditional -> mvpPresenter?.getShowConditionalOpenOrderListData(
                currentSymbol
            )?.toMutableList()
                ?: mutableListOf()
        }
        requireActivity().runOnUiThread {
            resetData(listData)
            requestCancelUI()
        }
    }

    /**
     * When the system keyboard hides, the TP/SL dialog is told to hide its own keyboard state too,
     * which keeps its inputs in step.
     */
    override fun onKeyboardVisibilityChanged(keyboardVisible: Boolean) {
        super.onKeyboardVisibilityChanged(keyboardVisible)
        if (!keyboardVisible) {
            tpSlDialog?.showSoftKeyBoard(false)
        }
    }

    /**
     * Edits the TP/SL attached to a pending limit or conditional order. The reuse pattern is the
     * same as showTpAndSlDialog: dismiss a visible instance, build the dialog and listener once,
     * then show it with this call's data. Values the listener needs after showing either come back
     * through onConfirm's arguments or are stored in tpSlSymbolName.
     */
    private fun showTpSlDialog(
        orderId: String,
        symbolName: String,
        marginMode: MarginMode,
        openPrice: Double,
        openType: OpenType,
        vol: Double,
        lvg: Int,
        tpConfig: PriceConfig?,
        slConfig: PriceConfig?,
        tpSlOrderType: TpSlOrderType
    ) {
        if (tpSlDialog != null && tpSlDialog!!.isShowing) {
            tpSlDialog!!.dismiss()
        }
        if (tpSlDialog == null) {
            tpSlDialog = FuturesOrderTpAndSlDialog2(requireContext(),
                object : FuturesOrderTpSlListener {
                    override fun getRunnable(runnable: Runnable) {
                        requireActivity().runOnUiThread(runnable)
                    }

                    override fun showBicDialog(title: Int, content: Int) {
                        showTipsDialog(title, content)
                    }

                    override fun getNumType(): NumType {
                        return this@FuturesOpenOrdersFragment.currentNumType
                    }

                    // Validates only the sides the user actually typed (inputContent not empty)
                    // against the reference price. For Long, TP must be above it and SL below; for
                    // Short, the reverse. Example: a Long at 100 with TP 105 and SL 95 passes,
                    // while TP 100 fails because an equal price counts as invalid. Any other open
                    // type is rejected. Valid input is then sent as a limit or a conditional
                    // change, depending on tpSlOrderType.
                    override fun onConfirm(
                        type: OpenType,
                        coin: FuturesDataWrapper,
                        tpResult: CurrentResult,
                        slResult: CurrentResult,
                        orderId: String,
                        openOrCalPrice: Double,
                        orderOpenType: OpenType,
                        tpSlOrderType: TpSlOrderType
                    ) {
                        val tpPrice = tpResult.triggerPrice
                        val slPrice = slResult.triggerPrice
                        when (orderOpenType) {
                            OpenType.Long -> {
                                if (!TextUtils.isEmpty(tpResult.inputContent) && tpPrice <= openOrCalPrice) {
                                    showFailToastMsg(getString(R.string.key_futures_tp_less_than_open_price))
                                    return
                                }
                                if (!TextUtils.isEmpty(slResult.inputContent) && slPrice >= openOrCalPrice) {
                                    showFailToastMsg(getString(R.string.key_futures_sl_higher_than_open_price))
                                    return
                                }
                            }

                            OpenType.Short -> {
                                if (!TextUtils.isEmpty(tpResult.inputContent) && tpPrice >= openOrCalPrice) {
                                    showFailToastMsg(getString(R.string.key_futures_tp_higher_than_open_price))
                                    return
                                }
                                if (!TextUtils.isEmpty(slResult.inputContent) && slPrice <= openOrCalPrice) {
                                    showFailToastMsg(getString(R.string.key_futures_sl_less_than_open_price))
                                    return
                                }
                            }

                            else -> {
                                showFailToastMsg(getString(R.string.error))
                                return
                            }
                        }
                        when (tpSlOrderType) {
                            TpSlOrderType.Limit -> {
                                mvpPresenter?.requestChangeLimitTpSl(coin, tpResult, slResult, orderId)
                            }

                            TpSlOrderType.Conditional -> {
                                // Conditional changes also carry tpSlSymbolName, the symbol stored
                                // when the dialog was last shown.
                                mvpPresenter?.requestChangeConditionalTpSl(
                                    coin,
                                    tpResult,
                                    slResult,
                                    orderId,
                                    tpSlSymbolName
                                )
                            }
                        }

                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }

                    // Checks the rows currently displayed, not the presenter's full data. Limit
                    // orders match on orderId and conditional orders on id, so an order hidden by
                    // the type or symbol filter counts as missing.
                    override fun checkOrderIsExist(
                        orderId: String,
                        type: TpSlOrderType
                    ): Boolean {
                        return if (type == TpSlOrderType.Limit) {
                            listBaseData.any {
                                it is OpenOrderLimitData && it.orderId == orderId
                            }
                        } else {
                            listBaseData.any {
                                it is OpenOrderConditionalData && it.id == orderId
                            }
                        }
                    }
                })
        }
        val dialogData = NewFuturesFragment.QtyAndLvg(vol, lvg, marginMode)
        val mvpData = NewFuturesFragment.QtyAndLvg(vol, lvg, marginMode)
        val futuresCoin = futuresOpenOrdersListener?.getProductBySymbol(symbolName)
        // Stored before the contract lookup, so a failed lookup still replaces the previous
        // symbol.
        tpSlSymbolName = symbolName
        // If the contract is unknown, only an error is shown; any instance that was already
        // visible was dismissed above.
        if (futuresCoin == null) {
            showFailToastMsg(getString(R.string.error))
        } else {
            tpSlDialog?.show(
                null,
                dialogData,
                mvpData,
                openPrice,
                orderId,
                Pair(openType, Pair(tpConfig, slConfig)),
                futuresCoin,
                false,
                tpSlOrderType
            )
        }
    }

    /**
     * Resolves the string resources and shows the shared tips dialog.
     */
    private fun showTipsDialog(titleStr: Int, contentStr: Int) {
        showTipsDialog(getString(titleStr), getString(contentStr))
    }

    private fun showTipsDialog(titleStr: String, contentStr: String) {
        // Does nothing until onCreateView has created normalBicDialog.
        normalBicDialog?.let { bicDialog ->
            bicDialog.setDialogTitle(titleStr)
            bicDialog.setDialogContent(contentStr)
            bicDialog.show()
        }
    }


    /**
     * Receives the leverage data requested by editConditionalPrice and opens the conditional
     * price/amount dialog with it.
     */
    override fun onConditionOpenOrderMarginLeverage(
        data: OpenOrderConditionalData,
        it: MarginLeverageData
    ) {
        showChangeConditionalOrderPriceAndAmountDialog(data, it)
    }

    /**
     * Each success callback shows a toast where shown and then dismisses the dialog that produced
     * the change.
     */
    override fun onConditionalOrderChangeSuccess() {
        showSuccessToastMsg(getString(R.string.key_common_successful))
        dismissDialog(conditionOrderChangePriceDialog)
    }

    override fun onLimitOrderTpSlChangeSuccess() {
        showSuccessToastMsg(getString(R.string.key_common_successful))
        dismissDialog(tpSlDialog)
    }

    override fun onCancelAllLimitOpenOrdersSuccessful() {
        dismissDialog(closeOrderDialog)
    }

    override fun onCancelAllConditionalOpenOrdersSuccessful() {
        dismissDialog(closeOrderDialog)
    }

    override fun onCancelAllTpSlOpenOrdersSuccessful() {
        dismissDialog(closeOrderDialog)
    }

    override fun onLimitOpenOrderMarginLeverage(
        data: OpenOrderLimitData,
        it: MarginLeverageData
    ) {
        showChangeLimitOrderPriceAndAmountDialog(data, it)
    }

    /**
     * Runs on an EventBus background thread and handles only FuturesAssetChange. A null payload
     * clears the cached balance, a FuturesBalanceWrapper replaces it, and any other payload type
     * leaves it unchanged.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveEventMessage(message: BicMessage) {
        when (message.messageType) {
            MessageType.FuturesAssetChange -> {
                message.messageData.let {
                    if (it == null) {
                        userBalance = null
                    } else if (it is FuturesBalanceWrapper) {
                        userBalance = it.futuresAssetInfo
                    }
                }
            }

            else -> {

            }
        }

    }

    override fun onLimitOrderChangeSuccessful() {
        showSuccessToastMsg(getString(R.string.key_common_successful))
        dismissDialog(limitOrderChangePriceDialog)
    }

    /**
     * Unit label for quantities, taken from currentNumType and the given contract.
     */
    override fun getCurrentNumTypeStr(coin: NewFuturesData?): String {
        return currentNumType.getShowLab(requireContext(), coin)
    }

    override fun currentPageNumType(): NumType {
        return currentNumType
    }

    /**
     * Sends the recheck to the dialog that depends on the changed order type: limit and
     * conditional changes go to the order TP/SL dialog, and TP/SL changes go to the position TP/SL
     * dialog. All triggers nothing.
     */
    override fun checkOrderTpSlOrder(type: OpenOrderType) {
        when (type) {
            OpenOrderType.Limit, OpenOrderType.Conditional -> {
                tpSlDialog?.checkOrders()
            }

            OpenOrderType.TpOrSl -> {
                settingTpAndSlDialog?.checkDismiss()
            }

            else -> {

            }
        }
    }

    /**
     * Available balance minus the unrealized losses of cross-margin positions; profits are not
     * added back, and the result never drops below 0. Example: avlBal 500 with cross pnl -120 and
     * +80 gives 500 - 120 = 380. The same balance with a -600 loss gives 0. With no cached balance
     * the start value is 0.
     */
    internal fun getActualAvailable(): Double {
        val actualUsedMargin =
            mvpPresenter?.findListByMarginMode(MarginMode.Cross)?.sumOf {
                if (it.pnlValue < 0) {
                    abs(it.pnlValue)
                } else {
                    0.0
                }
            }
                ?: 0.0
        val available = (userBalance?.avlBal ?: 0.0) - actualUsedMargin

        return if (available < 0) {
            0.0
        } else {
            available
        }
    }

    /**
     * Coupon balance from the last asset message, or 0 when none has been received.
     */
    fun getCouponAvailable(): Double {
        return userBalance?.bonus ?: 0.0
    }

    private fun showChangeLimitOrderPriceAndAmountDialog(
        limitOrderData: OpenOrderLimitData,
        leverageData: MarginLeverageData
    ) {
        // Wrapped in runOnUiThread so it can be called from any thread. The contract lookup and
        // the dialog build both happen there.
        requireActivity().runOnUiThread {
            val futuresData = futuresOpenOrdersListener?.getProductBySymbol(limitOrderData.symbol)
            if (futuresData == null) {
                showFailToastMsg(getString(R.string.error))
            } else {
                if (limitOrderChangePriceDialog == null) {
                    limitOrderChangePriceDialog = FuturesLimitOrderChangePriceAndAmountDialog(
                        requireContext(),
                        object : FuturesLimitOrderChangePriceAndAmountDialog.LimitOrderChangeListener {


                            override fun getUIRunnable(runnable: Runnable) {
                                requireActivity().runOnUiThread(runnable)
                            }

                            // Max quantity for the edited order is the smallest of three caps:
                            // room left under the risk limit from leftMaxOpen, the contract's
                            // maxVol, and what the margin can afford. Example: caps of 1000, 500
                            // and 300 give 300. The last value is passed to dealQtyValue3 with
                            // NumType.Cont.
                            override fun getLimitOrderMaxOpen(
                                price: Double,
                                limitOrder: OpenOrderLimitData,
                                openType: OpenType,
                                coin: NewFuturesData,
                                leverageData: MarginLeverageData
                            ): Double {
                                val dealPrice = price
                                val leftMaxOpen = leftMaxOpen(
                                    leverageData.maxVol,
                                    leverageData.symbol,
                                    limitOrder, openType
                                )
                                val calMaxOpen =
                                    FuturesUtil.calMaxOpenByAvailable(
                                        dealPrice,
                                        getActualAvailable() + limitOrder.orderMargin,
                                        leverageData.leverage,
                                        openType,
                                        coin,
                                        leverageData.mmr
                                    )
                                val maxOpen = StringUtil.getInstance()
                                    .min(leftMaxOpen, coin.maxVol(), calMaxOpen)
                                // 最大开单量换算
                                return FuturesUtil.dealQtyValue3(
                                    maxOpen,
                                    NumType.Cont,
                                    coin
                                )
                            }

                            // Max close is the total position volume presently held for that
                            // symbol and side; 0 when there is no presenter.
                            override fun getLimitOrderMaxClose(
                                symbol: String,
                                openType: OpenType
                            ): Double {
                                return mvpPresenter?.getTotalVol(symbol, openType) ?: 0.0
                            }

                            override fun showToast(msg: String) {
                                showFailToastMsg(msg)
                            }

                            // Sends the edited price and quantity strings as typed. Success comes
                            // back through onLimitOrderChangeSuccessful, which closes this dialog.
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

                        })
                }
                limitOrderChangePriceDialog?.show(
                    limitOrderData,
                    futuresData,
                    currentNumType,
                    leverageData
                )
            }
        }
    }

    /**
     * Volume still allowed under the risk limit: riskMax minus the existing position volume on
     * that side minus the volume of the other pending limit orders on the same side. Example:
     * riskMax 1000, position 300 and other orders of 150 and 50 give 500. The result is not
     * clamped, so it can go negative. For an open type other than Long or Short, side is null when
     * the limit list is fetched.
     */
    internal fun leftMaxOpen(
        riskMax: Double,
        symbol: String,
        limitOrder: OpenOrderLimitData?,
        openType: OpenType
    ): Double {
        val existTotalVol = mvpPresenter?.getTotalVol(symbol, openType) ?: 0.0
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
        val openOrders = mvpPresenter?.getLimitList(symbol, side)
        var otherLimitTotalMax = 0.0
        // The order being edited is left out of the sum, so its own volume can be reassigned
        // rather than counted twice.
        openOrders?.filter { it.orderId != (limitOrder?.orderId ?: -1) }?.forEach {
            otherLimitTotalMax += it.vol
        }
        val maxOpen = riskMax - existTotalVol - otherLimitTotalMax
        return maxOpen
    }

    /**
     * Built once and reused. show needs the quantity type from the fragment listener, so without
     * that listener only an error toast appears.
     */
    private fun showChangeConditionalOrderPriceAndAmountDialog(
        data: OpenOrderConditionalData,
        marginLvgData: MarginLeverageData
    ) {
        if (conditionOrderChangePriceDialog == null) {
            conditionOrderChangePriceDialog =
                FuturesConditionOrderChangePriceAndAmountDialog(
                    requireContext(),
                    object :
                        FuturesConditionOrderChangePriceAndAmountDialog.ConditionOrderChangeListener {

                        override fun getNewFuturesDataBySymbol(symbol: String): FuturesDataWrapper? {
                            return futuresOpenOrdersListener?.getProductBySymbol(symbol)
                        }

                        // Adapts the dialog's argument order (ask and bid first) to
                        // getConditionCalPrice, which takes them last.
                        override fun getConditionalCalPrice(
                            openType: OpenType,
                            orderPriceType: PriceType,
                            ask1: Double,
                            bid1: Double,
                            orderPriceValue: Double,
                            triggerPriceValue: Double
                        ): Double {
                            return getConditionCalPrice(
                                openType,
                                orderPriceType,
                                orderPriceValue,
                                triggerPriceValue,
                                ask1,
                                bid1
                            )
                        }

                        override fun runUIThread(runnable: Runnable) {
                            requireActivity().runOnUiThread(runnable)
                        }

                        override fun showToast(msg: String) {
                            showFailToastMsg(msg)
                        }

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
                    })
        }
        val currentQtyType = futuresOpenOrdersListener?.getCurrentQtyType()
        if (currentQtyType == null) {
            showFailToastMsg(getString(R.string.error))
        } else {
            conditionOrderChangePriceDialog?.show(data, currentQtyType, marginLvgData)
        }
    }

    /**
     * The initial load happens here because defaultExecuteRefresh returns false.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mvpPresenter?.requestAllList()
    }

    /**
     * Picks the reference price for a conditional order. For a Limit price type, a positive order
     * price wins. Otherwise a positive trigger price is used, and failing that ask1 for Long or
     * bid1 for Short. Example: Long, Limit, price 0, trigger 0, ask1 101.5 gives 101.5; Market
     * with trigger 99 gives 99. Any other open type gives 0.
     */
    fun getConditionCalPrice(
        openType: OpenType,
        priceType: PriceType,
        openPrice: Double,
        triggerPrice: Double,
        ask1: Double,
        bid1: Double
    ): Double {
        when (openType) {
            OpenType.Long -> {
                return if (priceType == PriceType.Limit) {
                    // 限价
                    if (openPrice <= 0) {
                        // 市价情况下
                        if (triggerPrice > 0) {
                            // 触发价>0, 计算价为触发价
                            triggerPrice
                        } else {
                            //  触发价<0, 计算价为买一
                            ask1
                        }
                    } else {
                        // 现价>0, 计算价为现价
                        openPrice
                    }
                } else {
                    if (triggerPrice > 0) {
                        // 触发价>0, 计算价为触发价
                        triggerPrice
                    } else {
                        ask1
                    }
                }
            }

            OpenType.Short -> {
                return if (priceType == PriceType.Limit) {
                    // 限价
                    if (openPrice <= 0) {
                        // 市价情况下
                        if (triggerPrice > 0) {
                            // 触发价>0, 计算价为触发价
                            triggerPrice
                        } else {
                            //  触发价<0, 计算价为卖一
                            bid1
                        }
                    } else {
                        // 现价>0, 计算价为现价
                        openPrice
                    }
                } else {
                    if (triggerPrice > 0) {
                        // 触发价>0, 计算价为触发价
                        triggerPrice
                    } else {
                        bid1
                    }
                }
            }

            else -> {
                return 0.0
            }
        }
    }

    /**
     * On the first tap the type dialog is built and preselected with the current openOrderType.
     * Later taps only show it again, leaving the dialog to keep its own selection.
     */
    override fun getSecondTypeClick(): View.OnClickListener {
        return View.OnClickListener {
            if (changeOrderTypeDialog == null) {
                changeOrderTypeDialog =
                    FuturesChangeOpenOrderType(requireContext(), object :
                        FuturesChangeOpenOrderType.FuturesChangeOpenOrderListener {
                        override fun onDialogShow(bool: Boolean) {

                        }

                        // A selection updates the filter, then the header label, then the rows, in
                        // that order, so needSetListData reads the new type.
                        override fun onSelected(data: OpenOrderType) {
                            openOrderType = data
                            uoDateTypeUI()
                            needSetListData()
                        }

                        // Counts come from the same symbol-filtered lists that needSetListData
                        // shows. All is the sum of the three kinds, for example 2 TP/SL, 1
                        // conditional and 4 limit give 7.
                        override fun getOrderCount(data: OpenOrderType): Int {
                            return when (data) {
                                OpenOrderType.Limit ->
                                    mvpPresenter?.getShowLimitOpenOrderListData(
                                        currentRequestFuturesSymbol
                                    )?.size ?: 0

                                OpenOrderType.TpOrSl ->
                                    mvpPresenter?.getShowTpSlOpenOrderListData(
                                        currentRequestFuturesSymbol
                                    )?.size ?: 0

                                OpenOrderType.Conditional ->
                                    mvpPresenter?.getShowConditionalOpenOrderListData(
                                        currentRequestFuturesSymbol
                                    )?.size ?: 0

                                OpenOrderType.All -> {
                                    val tpSlSize = mvpPresenter?.getShowTpSlOpenOrderListData(
                                        currentRequestFuturesSymbol
                                    )?.size ?: 0
                                    val limit = mvpPresenter?.getShowLimitOpenOrderListData(
                                        currentRequestFuturesSymbol
                                    )?.size ?: 0
                                    val condition =
                                        mvpPresenter?.getShowConditionalOpenOrderListData(
                                            currentRequestFuturesSymbol
                                        )?.size ?: 0
                                    tpSlSize + condition + limit
                                }
                            }
                        }

                        override fun showToast(msg: String) {
                            showFailToastMsg(msg)
                        }

                    })
                changeOrderTypeDialog?.changeSelect(openOrderType)
            }
            changeOrderTypeDialog?.show()
        }
    }


    private var normalBicDialog: BicDialog? = null
    /**
     * Registers for EventBus messages, notifies the presenter and builds the shared tips dialog,
     * whose confirm button is labelled OK and simply closes it. It then sets the header label and
     * posts RequestFuturesAsset, so a FuturesAssetChange reply can fill userBalance. EventBus
     * throws on a second registration, so this must stay paired with the unregister in
     * onDestroyView.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        EventBus.getDefault().register(this)
        mvpPresenter.onPageCreate()
        normalBicDialog = BicDialog(requireContext())
        normalBicDialog?.let { bicDialog ->
            bicDialog.setListener(object : BaseBicDialog.BicDialogListener {
                override fun onDialogConfirm(extra: Any?) {
                    bicDialog.disMiss()
                }
            })
            bicDialog.setOperationStr(
                "",
                getString(R.string.key_common_ok)
            )
        }
        uoDateTypeUI()
        EventBus.getDefault().post(BicMessage(MessageType.RequestFuturesAsset, null))
        return rootView
    }

    /**
     * Unregisters before the base teardown so no background message reaches a destroyed view.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        mvpPresenter.onPageDestroy()
        super.onDestroyView()
    }


    /**
     * Sets the header's second text to the label resource of the current openOrderType.
     */
    private fun uoDateTypeUI() {
        changeSecondText(getString(openOrderType.showLabText))
    }

    /**
     * The setting dialog is dismissed and its reference dropped; the type dialog is only
     * dismissed.
     */
    override fun onDestroy() {
        settingTpAndSlDialog?.dismiss()
        settingTpAndSlDialog = null
        dismissDialog(changeOrderTypeDialog)
        super.onDestroy()
    }

    private var futuresOpenOrdersListener: OpenOrderFragmentListener? = null
    /**
     * The same listener goes to the base class for record lookups and is kept here typed for
     * getCurrentQtyType and runOnUI. It must be set before rows are edited, or contract lookups
     * return null and show error toasts.
     */
    fun setOpenOrdersFragmentListener(listener: OpenOrderFragmentListener) {
        setFuturesRecord(listener)
        futuresOpenOrdersListener = listener
    }

    /**
     * Returns null while no rows are shown. Otherwise the listener cancels everything of the
     * current type for the current symbol, and All sends three separate cancel-all requests whose
     * results arrive independently.
     */
    override fun getCancelAllClick(): View.OnClickListener? {
        return if (listBaseData.isEmpty()) {
            null
        } else {
            View.OnClickListener {
                val currentFuturesSymbol = currentRequestFuturesSymbol
                when (openOrderType) {
                    OpenOrderType.Limit -> mvpPresenter.cancelAllLimitOpenOrder(currentFuturesSymbol)
                    OpenOrderType.TpOrSl -> mvpPresenter.cancelAllTpSlOpenOrder(
                        currentFuturesSymbol
                    )

                    OpenOrderType.Conditional -> mvpPresenter.cancelAllConditionalOpenOrder(
                        currentFuturesSymbol
                    )

                    OpenOrderType.All -> {
                        mvpPresenter.cancelAllLimitOpenOrder(currentFuturesSymbol)
                        mvpPresenter.cancelAllTpSlOpenOrder(currentFuturesSymbol)
                        mvpPresenter.cancelAllConditionalOpenOrder(currentFuturesSymbol)
                    }
                }
            }
        }
    }

    /**
     * For each ticker, redraws the first TP/SL row of that symbol and passes the tick to the order
     * TP/SL dialog. One TickerChange is then sent to the setting dialog for the whole batch.
     */
    fun onTickerUpdate(tickersList: List<FuturesTickerData>) {
        tickersList.forEach {
            checkRefreshTpSl(it.symbol)
            tpSlDialog?.onTickerUpdate(it)
        }
        onPositionUpdate(PositionChangeType.TickerChange)

    }

    /**
     * Only the first TP/SL row with a matching symbol is redrawn. The redraw is posted through the
     * listener's runOnUI, so nothing happens before setOpenOrdersFragmentListener is called.
     */
    private fun checkRefreshTpSl(symbol: String) {
        val position =
            listBaseData.indexOfFirst { it is OpenOrderTpSlData && it.symbol == symbol }
        if (position != -1 && position >= 0 && position < listBaseData.size) {
            futuresOpenOrdersListener?.runOnUI {
                selfAdapter?.notifyItemChanged(position)
            }
        }
    }

    /**
     * Adds the current quantity unit and a UI-thread hook to the base record listener; this
     * fragment depends on both.
     */
    interface OpenOrderFragmentListener : FuturesRecordListListener {
        fun getCurrentQtyType(): NumType?
        fun runOnUI(runnable: Runnable)
    }

    /**
     * Turns off the base class's automatic first refresh; onViewCreated requests the lists itself.
     */
    override fun defaultExecuteRefresh(): Boolean {
        return false
    }

    /**
     * Returns its argument, so the answer is true for refresh and false for load-more.
     */
    override fun canRefreshAndLoadMore(ifRefresh: Boolean): Boolean {
        return ifRefresh
    }
}
