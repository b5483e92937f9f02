/*
 * Shows the closed-position history list and handles taps on its rows. The adapter built in
 * getListAdapter reports share, liquidation and realized-PnL taps back through an anonymous
 * listener. A share tap formats prices and return figures and hands them to a share dialog. A
 * liquidation tap goes to the listener given to setFuturesPositionHistoryListener. A PnL tap asks
 * the presenter for a fee breakdown, which arrives later in onPositionFees and is shown in a
 * detail dialog. Each dialog is created on first use, reused for later taps and released in
 * onDestroyView.
 */
package com.dravera.ex.newfutures.record.position

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.data.PositionFeesData
import com.dravera.ex.newfutures.NewFuturesData
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.newfutures.record.base.FuturesRecordBaseFragment
import com.dravera.ex.widget.dialog.bottom.custom.FuturesPnlDetailDialog
import com.dravera.ex.widget.dialog.bottom.custom.share.FuturesShareDialog
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.StringUtil

@CreatePresenter(FuturesPositionHistoryPresenter::class)
class FuturesPositionHistoryFragment :
    FuturesRecordBaseFragment<IFuturesPositionHistoryView, FuturesPositionHistoryPresenter, PositionsData, NewFuturesPositionHistoryAdapter.ViewHolder, NewFuturesPositionHistoryAdapter>(),
    IFuturesPositionHistoryView {

    /**
     * Created on the first realized-PnL result and reused afterwards; stays null if no detail was
     * ever shown.
     */
    private var futuresPnlDetail: FuturesPnlDetailDialog? = null
    /**
     * Created on the first share tap and reused afterwards; stays null if nothing was shared.
     */
    private var futuresPositionShareDialog: FuturesShareDialog? = null

    /**
     * Builds the adapter from the base class's currentNumType and listBaseData, then attaches the
     * row listener whose callbacks all run in this fragment.
     */
    override fun getListAdapter(): NewFuturesPositionHistoryAdapter {
        return NewFuturesPositionHistoryAdapter(
            requireContext(),
            currentNumType,
            App.getApp().getIsLight(),
            listBaseData
        ).apply {
            setPositionListener(object : NewFuturesPositionHistoryAdapter.PositionHistoryListener {
                override fun getProduct(symbol: String): NewFuturesData? {
                    // Returns null when no listener has been set yet or the symbol has no product,
                    // so callers must cope with a missing product.
                    return futuresPositionHistoryListener?.getProductBySymbol(symbol)?.coin
                }

                override fun onShare(data: PositionsData) {
                    val numType = NumType.Quote
                    // Prices use quote precision taken from the row's product, and getPrecision2
                    // receives null when the product lookup fails.
                    val precision = numType.getPrecision2(getProduct(data.symbol))
                    val openPrice =
                        StringUtil.instance.formatDecimalToString(data.holdAvgPrice, precision)
                    val closePrice =
                        StringUtil.instance.formatDecimalToString(data.closeAvgPrice, precision)
                    // profitRate is a fraction, so a profitRate of 0.1234 gives 12.34, which is
                    // formatted to two decimals as 12.34%.
                    val total = data.profitRate * 100
                    var totalText =
                        StringUtil.instance.plus(StringUtil.instance.formatDecimalToString(total, 2), "%")
                    val first = getString(R.string.key_futures_open_allaverage_price) to openPrice
                    val second =
                        getString(R.string.key_futures_positon_close_price) to closePrice
                    var totalPnL = StringUtil.instance.plus(
                        StringUtil.instance.formatDecimalToString(data.realised, 4, true),
                        data.showQuoteUnit
                    )

                    // Only a strictly positive rate adds a plus sign to both the percentage and
                    // the PnL text. The sign follows profitRate, not realised.
                    if (data.profitRate > 0) {
                        totalText = "+$totalText"
                        totalPnL = "+$totalPnL"
                    }

                    val third = totalPnL to totalText

                    // The share dialog is built once, with toast callbacks routed to this
                    // fragment's fail and success toasts.
                    if (futuresPositionShareDialog == null) {
                        futuresPositionShareDialog =
                            FuturesShareDialog(
                                requireActivity(),
                                object : FuturesShareDialog.FuturesShareListener {
                                    override fun showToast(msg: String) {
                                        showFailToastMsg(msg)
                                    }

                                    override fun showSuccessfulToast(msg: String) {
                                        showSuccessToastMsg(msg)
                                    }
                                })
                    }
                    // The signed PnL and percentage pair goes first. The unformatted realised
                    // number is passed separately under the realized-PnL label.
                    futuresPositionShareDialog?.show(
                        FuturesShareDialog.FuturesShareData(
                            third,
                            getString(R.string.key_futures_history_position_history_realized_pnl_1) to data.realised,
                            first,
                            second,
                            data.showSymbol,
                            data.openType_2,
                            data.leverage
                        )
                    )
                }

                override fun onLiquidationClick(data: PositionsData) {
                    futuresPositionHistoryListener?.onLiquidationItemClick(data)
                }

                override fun onRealizedPNLClick(data: PositionsData) {
                    // The presenter loads the fee breakdown and calls back onPositionFees; nothing
                    // happens if no presenter is attached.
                    mvpPresenter?.getPositionRealizedPNLDetail(data)
                }
            })
        }
    }

    private var futuresPositionHistoryListener: FuturesPositionHistoryListListener? = null

    /**
     * Keeps the listener for product lookups and liquidation taps, and also registers it with the
     * base class as its record listener.
     */
    fun setFuturesPositionHistoryListener(listener: FuturesPositionHistoryListListener) {
        this.futuresPositionHistoryListener = listener
        this.setFuturesRecord(listener)
    }

    /**
     * Adds the liquidation-row callback to the base record listener contract.
     */
    interface FuturesPositionHistoryListListener :
        FuturesRecordBaseFragment.FuturesRecordListListener {
        fun onLiquidationItemClick(data: PositionsData)
    }

    /**
     * Called by the presenter after a successful PnL-detail request. It shows the fees, the row's
     * original realised value and the row itself.
     */
    override fun onPositionFees(
        feesData: PositionFeesData,
        originRealized: Double,
        data: PositionsData
    ) {
        if (futuresPnlDetail == null) {
            futuresPnlDetail =
                FuturesPnlDetailDialog(
                    requireContext(),
                    getString(R.string.key_futures_history_realized_pnl),
                    object : FuturesPnlDetailDialog.FuturesPnlListener {
                        override fun showToast(msg: String) {
                            showFailToastMsg(msg)
                        }

                        override fun getUI(runnable: Runnable) {
                            // requireActivity throws if the fragment is detached when the dialog
                            // posts work.
                            requireActivity().runOnUiThread(runnable)
                        }
                    }
                )
        }
        futuresPnlDetail?.showDialog(null, originRealized, feesData, data)
    }

    /**
     * Releases both dialogs before the base teardown; either may still be null if it was never
     * opened.
     */
    override fun onDestroyView() {
        futuresPnlDetail?.release()
        futuresPositionShareDialog?.release()
        super.onDestroyView()
    }
}
