/*
 * Shows the futures order history list and holds the filter state that decides which orders are
 * fetched: an order type, a status for that type, a date range and a hide-canceled flag. The
 * filter, second and third header slots open bottom dialogs that are built on first click and then
 * reused. Picking a type or a status writes a field, updates the header labels and calls
 * onRefreshLayoutRefresh; picking dates writes the range and the flag, then refreshes. The
 * overriding getters hand this state back through IFuturesOrderHistoryView, and onCreateView seeds
 * it from fragment arguments before the first label update.
 */
package com.dravera.ex.newfutures.record.order

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.newfutures.DepthType
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.TpSlOrderState
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OrderStateType
import com.dravera.ex.newfutures.record.base.FuturesRecordBaseFragment
import com.dravera.ex.newfutures.record.base.FuturesRecordBaseFragment.FuturesRecordListListener
import com.dravera.ex.newfutures.record.order.details.FuturesOrderDetailsActivity
import com.dravera.ex.newfutures.record.order.entity.IOrderHistoryData
import com.dravera.ex.widget.dialog.bottom.custom.OrderRecordFilterBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesOrderHistoryConditionalStatusDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesOrderHistoryLimitMarketStatusDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesOrderHistoryTpSlStatusDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesOrderHistoryTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog.SelectListener
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.ice.work.lib.base.CreatePresenter
import java.util.Date

/**
 * The type arguments bind the shared record-list base to IOrderHistoryData rows shown by
 * NewFuturesOrderHistoryAdapter holders, with the presenter class named by the annotation.
 */
@CreatePresenter(value = FuturesOrdersHistoryPresenter::class)
class FuturesOrderHistoryFragment :
    FuturesRecordBaseFragment<IFuturesOrderHistoryView,
            FuturesOrdersHistoryPresenter,
            IOrderHistoryData,
            NewFuturesOrderHistoryAdapter.BaseOrderHistoryHolder,
            NewFuturesOrderHistoryAdapter>(),
    IFuturesOrderHistoryView {
    /**
     * Changes only when the query_side argument holds a DepthType; otherwise it stays Default.
     */
    private var sideType: DepthType = DepthType.Default
    private var futuresHistoryOrderFilterDialog: OrderRecordFilterBottomDialog? = null
    /**
     * Start and end bounds in epoch milliseconds, as used with Date(long). Null means no date
     * filter, and either side may be null on its own.
     */
    internal var filterDate: Pair<Long?, Long?>? = null
    internal var selectCanceledOrders: Boolean = false
    /**
     * Only the status that matches openOrderType feeds the third-slot label and the hide-canceled
     * flag. NONE or NULL means no status has been picked.
     */
    internal var conditionalStatus: ConditionalStatus = ConditionalStatus.NONE
    internal var limitMarketOrderStatus: OrderStateType = OrderStateType.NULL
    internal var tpSlStatus: TpSlOrderState = TpSlOrderState.NONE
    /**
     * With All, the third slot gets an empty label and no click listener.
     */
    internal var openOrderType: OrderHistoryType = OrderHistoryType.All

    /**
     * Each dialog is created lazily and kept, so its initial selection is set only once, at
     * creation.
     */
    private var changeOrderTypeDialog: FuturesOrderHistoryTypeDialog? = null
    private var changeConditionalStatusDialog: FuturesOrderHistoryConditionalStatusDialog? =
        null
    private var changeLimitMarketStatusDialog: FuturesOrderHistoryLimitMarketStatusDialog? =
        null
    private var changeTpSlStatusDialog: FuturesOrderHistoryTpSlStatusDialog? = null

    private var futuresOrderHistoryListener: FuturesRecordListListener? = null
    /**
     * Keeps the listener for product lookups in row clicks and setDefaultSymbol, and also passes
     * it to the base through setFuturesRecord.
     */
    fun setOrderHistoryFragmentListener(listener: FuturesRecordListListener) {
        this.futuresOrderHistoryListener = listener
        setFuturesRecord(listener)
    }

    /**
     * The dialog is built on first click from the filterDate in effect at that moment. Later
     * clicks reuse it, so the dates passed to its constructor are not refreshed.
     */
    override fun getFilterClick(): View.OnClickListener? {
        return View.OnClickListener {
            if (futuresHistoryOrderFilterDialog == null) {
                // This local copy shadows the property, which is why the pick callback below has
                // to assign through this@FuturesOrderHistoryFragment.
                val filterDate = this.filterDate
                val startDate = filterDate?.first?.let { DateEntity.target(Date(it)) }
                val endData = filterDate?.second?.let { DateEntity.target(Date(it)) }
                futuresHistoryOrderFilterDialog = OrderRecordFilterBottomDialog(
                    requireContext(),
                    startDate,
                    endData,
                    false
                ).apply {
                    setPickListener(object : OrderRecordFilterBottomDialog.PickDataListener {
                        override fun onPick(
                            startDate: DateEntity,
                            endDate: DateEntity,
                            selectHideCanceledOrder: Boolean
                        ) {
                            selectCanceledOrders = selectHideCanceledOrder
                            // Only the end value gets an empty-string check, where an empty string
                            // becomes a null, open-ended bound.
                            val sTimeStamp = OrderRecordFilterBottomDialog.getTimeStamp(startDate, false)?.toLong()
                            val eTimeStamp = (OrderRecordFilterBottomDialog.getEndTimeStamp(endDate, false))?.let {
                                if (TextUtils.isEmpty(it)) {
                                    null
                                } else {
                                    it.toLong()
                                }
                            }
                            this@FuturesOrderHistoryFragment.filterDate =
                                Pair(sTimeStamp, eTimeStamp)
                            // Dates are stored before the refresh so the getters already return
                            // the new range when it runs.
                            onRefreshLayoutRefresh()
                        }

                        override fun showToastError() {
                            showFailToastMsg(getString(R.string.error))
                        }
                    })
                }
            }
            // The flag is computed on every click, so it follows the type and status chosen since
            // the dialog was built.
            futuresHistoryOrderFilterDialog?.show(getShowHideCanceledOrderFlag())
        }
    }

    /**
     * Returns true only when the current type has no status picked. For example, LimitAndMarket
     * with FINISHED gives false, and LimitAndMarket with NULL gives true. All, or any other type,
     * always gives false.
     */
    private fun getShowHideCanceledOrderFlag(): Boolean {
        return when (openOrderType) {
            OrderHistoryType.Conditional -> conditionalStatus == ConditionalStatus.NONE
            OrderHistoryType.LimitAndMarket -> limitMarketOrderStatus == OrderStateType.NULL
            OrderHistoryType.TpAndSl -> tpSlStatus == TpSlOrderState.NONE
            else -> false
        }
    }

    override fun getListAdapter(): NewFuturesOrderHistoryAdapter {
        val newFuturesOrderHistoryAdapter = NewFuturesOrderHistoryAdapter(
            requireContext(),
            currentNumType,
            App.getApp().isLight,
            getListBaseData(),
            object : NewFuturesOrderHistoryAdapter.OrderHistoryListener {
                // Looks the symbol up through the base recordListener, while the click below uses
                // the listener stored by setOrderHistoryFragmentListener.
                override fun findProductBySymbol(symbol: String): FuturesDataWrapper? {
                    return recordListener?.getProductBySymbol(symbol)
                }

                override fun onLimitAndMarketHolderClick(data: OpenOrderLimitData) {
                    val product: FuturesDataWrapper? = futuresOrderHistoryListener
                        ?.getProductBySymbol(data.symbol)
                    // If no product matches the row's symbol, an error toast is shown and the
                    // details screen does not open.
                    if (product == null) {
                        showFailToastMsg(getString(R.string.error))
                        return
                    }
                    FuturesOrderDetailsActivity.open(
                        this@FuturesOrderHistoryFragment,
                        data, currentNumType,
                        product
                    )
                }
            }
        )
        return newFuturesOrderHistoryAdapter
    }

    /**
     * This getter and the ones below only expose the filter fields, so the values a request sees
     * are whatever the dialogs or the arguments last set.
     */
    override fun getCurrentRequestType(): OrderHistoryType {
        return openOrderType
    }

    override fun getConditionalStatus(): ConditionalStatus {
        return conditionalStatus
    }

    override fun getTpSlStatus(): TpSlOrderState {
        return tpSlStatus
    }

    override fun getFilterData(): Pair<Long?, Long?>? {
        return filterDate
    }

    override fun getLimitAndMarketOrderStatus(): OrderStateType {
        return limitMarketOrderStatus
    }

    override fun selectHideCancelOrder(): Boolean {
        return selectCanceledOrders
    }

    /**
     * When the type changes, uoDateTypeUI runs before the refresh. That relabels both slots and
     * rebuilds the third slot for the new type, while the status fields keep their earlier values.
     */
    override fun getSecondTypeClick(): View.OnClickListener? {
        return View.OnClickListener {
            if (changeOrderTypeDialog == null) {
                changeOrderTypeDialog =
                    FuturesOrderHistoryTypeDialog(requireContext(), object : SelectListener<OrderHistoryType> {
                        override fun onSelected(data: OrderHistoryType) {
                            openOrderType = data
                            uoDateTypeUI()
                            onRefreshLayoutRefresh()
                        }

                        override fun showToast(msg: String) {
                            showFailToastMsg(msg)
                        }
                    }).also { it.changeSelect(openOrderType) }
            }
            changeOrderTypeDialog?.show()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // Bundle.getLong returns 0 for a missing key, so 0 here means no time was passed.
        val startTime: Long = arguments?.getLong("query_time_start") ?: 0
        val endTime: Long = arguments?.getLong("query_time_end") ?: 0
        // Opening from the kline screen forces the finished limit and market orders view,
        // overriding the default All type.
        val isFromKlineActivity: Boolean = arguments?.getBoolean("is_from_kline_activity", false) ?: false
        val serializable = arguments?.getSerializable("query_side")
        if (serializable != null && serializable is DepthType) {
            sideType = serializable
        }
        if (isFromKlineActivity) {
            openOrderType = OrderHistoryType.LimitAndMarket
            limitMarketOrderStatus = OrderStateType.FINISHED
        }
        // Either bound being non-zero creates the range. For example, start 1000 with no end gives
        // Pair(1000, 0), and 0 then goes through as a real bound.
        if (startTime != 0L || endTime != 0L) {
            filterDate = Pair(startTime, endTime)
        }
        // Runs after the arguments are applied, so the first labels show the seeded type and
        // status.
        uoDateTypeUI()
        return rootView
    }

    /**
     * The product matching currentSymbol is used only when the argument asks for it, currentSymbol
     * is not empty and the lookup finds it. Every other case falls back to coinInfo.
     */
    override fun setDefaultSymbol(coinInfo: FuturesDataWrapper) {
        if (arguments?.getBoolean("default_select_coin_order_history") == true &&
            !TextUtils.isEmpty(currentSymbol)
        ) {
            // 參數要求時，優先使用目前幣種對應的產品
            val product = futuresOrderHistoryListener?.getProductBySymbol(currentSymbol)
            if (futuresOrderHistoryListener != null && product != null) {
                super.setDefaultSymbol(product)
            } else {
                super.setDefaultSymbol(coinInfo)
            }
        } else {
            super.setDefaultSymbol(coinInfo)
        }
    }

    /**
     * Sets the second-slot text from the type's string resource, then refreshes the third slot
     * through updateConditionStatusUI.
     */
    internal fun uoDateTypeUI() {
        changeSecondText(getString(openOrderType.showStrRes))
        updateConditionStatusUI()
    }

    /**
     * The cached type and conditional-status dialogs are dismissed here, before the base teardown.
     */
    override fun onDestroy() {
        dismissDialog(changeOrderTypeDialog)
        dismissDialog(changeConditionalStatusDialog)
        super.onDestroy()
    }

    override fun getThirdTypeClick(): View.OnClickListener? {
        // The label is computed once, when the base asks for the listener. If it is empty, null is
        // returned, so the slot gets no click handler.
        val showStr: String = when (openOrderType) {
            OrderHistoryType.Conditional -> getString(conditionalStatus.conditionStatusStrRes)
            OrderHistoryType.LimitAndMarket -> limitMarketOrderStatus.getLabShowText(requireContext())
            OrderHistoryType.TpAndSl -> tpSlStatus.getShowLab(requireContext())
            else -> ""
        }
        return if (!TextUtils.isEmpty(showStr)) {
            View.OnClickListener {
                // The branch is picked from openOrderType at click time, not at the time the
                // listener was built.
                when (openOrderType) {
                    OrderHistoryType.Conditional -> {
                        if (changeConditionalStatusDialog == null) {
                            changeConditionalStatusDialog =
                                FuturesOrderHistoryConditionalStatusDialog(
                                    requireContext(),
                                    object : SelectListener<ConditionalStatus> {
                                        override fun onSelected(data: ConditionalStatus) {
                                            conditionalStatus = data
                                            updateConditionStatusUI()
                                            onRefreshLayoutRefresh()
                                        }

                                        override fun showToast(msg: String) {
                                            showFailToastMsg(msg)
                                        }
                                    })
                                    .also { it.changeSelect(conditionalStatus) }
                        }
                        changeConditionalStatusDialog?.show()
                    }
                    OrderHistoryType.LimitAndMarket -> {
                        if (changeLimitMarketStatusDialog == null) {
                            changeLimitMarketStatusDialog =
                                FuturesOrderHistoryLimitMarketStatusDialog(
                                    requireContext(),
                                    object : SelectListener<OrderStateType> {
                                        override fun onSelected(data: OrderStateType) {
                                            limitMarketOrderStatus = data
                                            updateConditionStatusUI()
                                            onRefreshLayoutRefresh()
                                        }

                                        override fun showToast(msg: String) {
                                            showFailToastMsg(msg)
                                        }
                                    })
                                    .also { it.changeSelect(limitMarketOrderStatus) }
                        }
                        changeLimitMarketStatusDialog?.show()
                    }
                    OrderHistoryType.TpAndSl -> {
                        if (changeTpSlStatusDialog == null) {
                            changeTpSlStatusDialog = FuturesOrderHistoryTpSlStatusDialog(
                                requireContext(),
                                object : SelectListener<TpSlOrderState> {
                                    override fun onSelected(data: TpSlOrderState) {
                                        tpSlStatus = data
                                        updateConditionStatusUI()
                                        onRefreshLayoutRefresh()
                                    }

                                    override fun showToast(msg: String) {
                                        showFailToastMsg(msg)
                                    }
                                }).also { it.changeSelect(tpSlStatus) }
                        }
                        changeTpSlStatusDialog?.show()
                    }
                    else -> {

                    }
                }
            }
        } else {
            null
        }
    }

    /**
     * Same per-type label rule as getThirdTypeClick. For example, TpAndSl shows
     * tpSlStatus.getShowLab, and All shows an empty string.
     */
    fun updateConditionStatusUI() {
        val showStr: String = when (openOrderType) {
            OrderHistoryType.Conditional -> getString(conditionalStatus.conditionStatusStrRes)
            OrderHistoryType.LimitAndMarket -> limitMarketOrderStatus.getLabShowText(requireContext())
            OrderHistoryType.TpAndSl -> tpSlStatus.getShowLab(requireContext())
            else -> ""
        }
        // requestThirdUI runs before the text is set, so the slot is prepared for the current type
        // before the label is written.
        requestThirdUI()
        changeThirdText(showStr)
    }


}
