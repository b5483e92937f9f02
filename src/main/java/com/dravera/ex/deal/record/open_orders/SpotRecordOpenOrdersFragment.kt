/*
 * Lists the user's open spot orders in one of two modes, chosen by whether a ParentDataListener
 * has been set. Without a listener, the base record fragment's own symbol and side pickers,
 * refresh, load-more and cancel-all button drive the list. With a listener, those controls are
 * switched off, and rows gain an edit action that opens a modify dialog. Size, name clicks,
 * visibility and price merging are then routed through the parent. The hide-other-pairs and
 * cancel-all header is added only if the listener is already set when getListAdapter runs. Cancels
 * and edits go to the presenter, which answers through the IOpenOrderView callbacks below.
 */
package com.dravera.ex.deal.record.open_orders

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.spot_futures.entrust.SpotEntrustAdapter
import com.dravera.ex.base.spot_futures.entrust.SpotFuturesEntrustAdapter
import com.dravera.ex.common.IRequestParentVisibilityListener
import com.dravera.ex.deal.record.SpotDirection
import com.dravera.ex.deal.record.base.BaseSpotTradeRecordFragment
import com.dravera.ex.tools.bean.DepthBean
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.widget.dialog.bottom.custom.SpotModifyOrderDialog
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.ScreenUtil

@CreatePresenter(SpotRecordOpenOrdersPresenter::class)
class SpotRecordOpenOrdersFragment :
        BaseSpotTradeRecordFragment<SpotOpenOrdersData, IOpenOrderView, SpotRecordOpenOrdersPresenter, SpotFuturesEntrustAdapter.ViewHolder, SpotEntrustAdapter>(),
        IOpenOrderView {
    /**
     * Null means standalone mode; most overrides below branch on this.
     */
    private var parentDataListener: ParentDataListener? = null
    fun setParentDataListener(listener: ParentDataListener) {
        this.parentDataListener = listener
    }

    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        return parentDataListener == null
    }

    /**
     * Standalone mode always loads on start; with a parent it loads only for a logged-in user.
     */
    override fun defaultExecuteRefresh(): Boolean {
        return parentDataListener == null || isLogin()
    }

    /**
     * With a parent, the header's own cancel-all button is used instead, so this returns null
     * there; it also returns null when the list is empty.
     */
    override fun getCancelAllClick(): View.OnClickListener? {
        return if (parentDataListener == null && listBaseData.isNotEmpty()) {
            View.OnClickListener {
                mvpPresenter?.requestCancelAll(getCoinId() ?: "", type.getSideValue())
            }
        } else {
            null
        }
    }

    override fun queryAllSymbol() {
        if (parentDataListener == null) {
            super.queryAllSymbol()
        }
    }

    override fun getSymbolClick(): View.OnClickListener? {
        return if (parentDataListener == null) super.getSymbolClick() else null
    }

    override fun getSecondTypeClick(): View.OnClickListener? {
        return if (parentDataListener == null) super.getSecondTypeClick() else null
    }

    private var adjustOrderDialog: SpotModifyOrderDialog? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val superView = super.onCreateView(inflater, container, savedInstanceState)
        // Logged-out users get an empty list straight away instead of a request.
        if (!isLogin()) {
            resetData(ArrayList())
        }
        return superView
    }

    /**
     * Uses INVISIBLE rather than GONE so the header keeps its height when the count drops to zero.
     */
    override fun calculateSize(totalSize: Int) {
        this.parentDataListener?.calculateTotalSize(totalSize)
        tvCancelAll?.visibility = if (totalSize > 0) View.VISIBLE else View.INVISIBLE
        if (parentDataListener == null) {
            requestCancelUI()
        }
    }

    override fun dismissAdjustOrderDialog() {
        if (adjustOrderDialog != null) {
            if (adjustOrderDialog!!.isShowing) {
                adjustOrderDialog!!.dismiss()
            }
        }
    }

    /**
     * The message argument is ignored; runOnUiThread lets the presenter call these from any
     * thread.
     */
    override fun onCancelSuccess(t: String) {
        requireActivity().runOnUiThread { showSuccessToastMsg(getString(R.string.key_common_order_canceled)) }
    }

    override fun onModifyOrderSuccess() {
        requireActivity().runOnUiThread { showSuccessToastMsg(getString(R.string.key_spot_adjust_order_adjust_order_successfully)) }
    }

    /**
     * The dialog is dismissed before teardown so it does not outlive the fragment's window.
     */
    override fun onDestroy() {
        dismissAdjustOrderDialog()
        super.onDestroy()
    }

    override fun reLoadTheme() {
        super.reLoadTheme()
        val isLight = App.getApp().isLight
        // isLight is nullable here and is forced with !!, so a null value throws.
        openOrdersAdapter?.changeAdapterTheme(isLight!!)
        adjustOrderDialog?.reloadTheme(isLight!!)
        updateHideOtherUI()
    }

    private var openOrdersAdapter: SpotEntrustAdapter? = null
    /**
     * Each call builds a new adapter and replaces openOrdersAdapter, the reference reLoadTheme
     * updates.
     */
    override fun getListAdapter(): SpotEntrustAdapter {
        val context: Context = requireContext()
        val listBaseData1: MutableList<SpotOpenOrdersData> = listBaseData
        val isLight = App.getApp().isLight
        openOrdersAdapter = SpotEntrustAdapter(context, listBaseData1, isLight!!, object : SpotFuturesEntrustAdapter.EntrustItemListener<SpotOpenOrdersData> {
            override fun onEntrustOrderCancel(data: SpotOpenOrdersData) {
                mvpPresenter.requestCancel(data.id, data.market)
            }

            // Returning null hides editing in standalone mode; the edit action exists only with a
            // parent.
            override fun onEdit(data: SpotOpenOrdersData): View.OnClickListener? {
                return if (parentDataListener == null) {
                    null
                } else {
                    View.OnClickListener { view: View? ->

                        if (adjustOrderDialog == null) {
                            val context: Context = requireContext()
                            val listener = object : SpotModifyOrderDialog.AdjustSpotListener {
                                override fun onChange(data: SpotOpenOrdersData, price: Double, amount: Double) {
                                    mvpPresenter?.changeOrder(data.id, data.market, data.side, price, amount)

                                }

                                override fun showToast(msg: String) {
                                    showFailToastMsg(msg)
                                }

                                override fun showKeyInput(editTextView: EditText?) {
                                    showKeyboard(editTextView)
                                }
                            }
                            adjustOrderDialog = SpotModifyOrderDialog(context, listener)

                        }

                        // A market such as "BTC_USDT" gives base "BTC" and quote "USDT"; any other
                        // number of parts leaves both empty.
                        val pairs: List<String> = data.market.split("_")
                        var base: String = ""
                        var quote: String = ""
                        if (pairs.size == 2) {
                            base = pairs[0]
                            quote = pairs[1]
                        }
                        // The amount offered for editing is what remains unfilled, e.g. total "10"
                        // minus filled "4" gives 6.0; note quote is passed before base.
                        adjustOrderDialog?.show(data, data.price.toDouble(), data.total.toDouble() - data.filled.toDouble(), quote, base, data.quote_asset_precision, data.base_asset_precision)
                    }
                }
            }

            override fun onNameClick(data: SpotOpenOrdersData) {
                parentDataListener?.onListItemNameClick(data)
            }
        });
        getListHeaderView()?.let { openOrdersAdapter!!.setHeaderView(it) }
        return openOrdersAdapter!!
    }

    /**
     * Returns null in standalone mode, so no header is attached then; otherwise it also wires the
     * header's views into the fields below.
     */
    private fun getListHeaderView(): View? {
        var view: View? = null
        if (parentDataListener != null) {
            view = LayoutInflater.from(
                            requireContext()
                    )
                    .inflate(R.layout.layout_spot_exchange_hide, null)
            llHideOtherPairs = view?.findViewById(R.id.ll_hide_other_pairs)
            ivHideOtherPairsStatus = view?.findViewById(R.id.iv_hide_status)
            tvCancelAll = view?.findViewById(R.id.tv_cancel_all)
            tvCancelAll?.let {
                it.setOnClickListener {
                    // With the toggle on, only the parent's current symbol is cancelled; with it
                    // off, an empty symbol is sent for all pairs.
                    mvpPresenter.requestCancelAll(if (hideOtherStatus) parentDataListener?.currentData?.symbol ?: "" else "")
                }
            }
            llHideOtherPairs?.let {
                it.setOnClickListener {
                    // Toggling updates the checkbox first, then re-filters and reloads the list.
                    hideOtherStatus = !hideOtherStatus
                    updateHideOtherUI()
                    filterList()
                }
            }
            updateHideOtherUI()
        }
        return view
    }

    override fun getEmptyHeight(paddingTop: Int): Int {
        // paddingTop is ignored; the empty view is always 400dp tall.
        return ScreenUtil.dip2px(App.getApp().baseContext, 400f)
    }

    private var hideOtherStatus: Boolean = false // 是否隐藏其他币对的状态
    private var ivHideOtherPairsStatus: ImageView? = null
    private var llHideOtherPairs: LinearLayout? = null
    private var tvCancelAll: TextView? = null

    private fun updateHideOtherUI() {
        ivHideOtherPairsStatus?.let {
            it.setImageResource(
                    if (hideOtherStatus) R.mipmap.icon_checkbox_round_select else R.mipmap.icon_checkbox9_normal
            )
        }
    }

    /**
     * With the toggle on, the list narrows to the parent's current coin, but only when a parent
     * exists. With it off, the coin filter is cleared. Either way, reloading happens only for a
     * logged-in user.
     */
    private fun filterList() {
        if (hideOtherStatus) {
            parentDataListener?.let {
                changeCurrentCoinData(it.currentData)
                if (isLogin()) {
                    mvpPresenter.refresh()
                }
            }
        } else {
            changeCurrentCoinData(null)
            if (isLogin()) {
                mvpPresenter.refresh()
            }
        }
    }





    fun onchange() {
        filterList()
    }

    /**
     * Recomputing the size after clearing passes zero to the parent and hides the cancel-all
     * button.
     */
    fun cleanList() {
        resetData(ArrayList())
        calculateSize(listBaseData.size)
    }

    fun query() {
        filterList()
    }


    /**
     * Contract a host implements to embed this list: it receives the order count and name clicks.
     * It supplies the coin used by the hide-other-pairs filter and maps order prices onto
     * depth-level prices.
     */
    interface ParentDataListener : IRequestParentVisibilityListener {
        fun calculateTotalSize(totalSize: Int)
        fun onListItemNameClick(data: SpotOpenOrdersData)
        val currentData: HomeCoin?

        fun mergePrice(price: Double): Double

    }



    /**
     * Reports whether any open order on the given side sits at this depth level. It compares the
     * depth price exactly with the order price after the parent's merging. Without a parent every
     * merged price is 0.0, so only a depth price of 0.0 can match.
     */
    fun isSameOrder(depthBean: DepthBean, orderDirection: SpotDirection): Boolean {
        for (orderData: SpotOpenOrdersData in listBaseData) {
            if (orderDirection == orderData.getTradeDirection()) {
                val priceValue = orderData.price.toDoubleOrNull() ?: 0.0
                val mergePrice: Double = parentDataListener?.mergePrice(priceValue) ?: 0.0
                if (depthBean.price == mergePrice) {
                    return true
                }
            }
        }
        return false;
    }

    override fun isOnFront(): Boolean {
        return if (parentDataListener == null) {
            super.isOnFront()
        } else {
            // With a parent, the list counts as in front only if the parent also reports being in
            // front.
            super.isOnFront() && parentDataListener!!.onFront()
        }
    }

    /**
     * Reloads the open orders for a logged-in user and does nothing when logged out.
     */
    fun requestOpenOrders() {
        if (isLogin()) {
            mvpPresenter.refresh()
        }
    }


}
