/*
 * Hosts the trade-history list for futures records: it supplies the adapter and keeps an optional
 * start/end time filter. The filter dialog is built lazily on the first tap and reused after that.
 * A pick stores the new range and triggers a refresh. The presenter then reads the range back
 * through getFilterData when it builds its request.
 */
package com.dravera.ex.newfutures.record.trading

import android.view.View

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.record.base.FuturesRecordBaseFragment
import com.dravera.ex.newfutures.record.order.entity.FilledHistoryData
import com.dravera.ex.widget.dialog.bottom.custom.OrderRecordFilterBottomDialog
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.ice.work.lib.base.CreatePresenter

import java.util.Date

@CreatePresenter(FuturesRecordTradingHistoryPresenter::class)
class FuturesRecordTradingHistoryFragment: FuturesRecordBaseFragment<IFuturesRecordTradingHistoryView, FuturesRecordTradingHistoryPresenter, FilledHistoryData,
        FuturesRecordTradingHistoryAdapter.ViewHolder, FuturesRecordTradingHistoryAdapter>(), IFuturesRecordTradingHistoryView {
    /**
     * Stays null until the user picks a range, and while it is null the presenter adds no time
     * parameters.
     */
    override fun getFilterData(): Pair<Long?, Long?>? = filterDate
    private var filterDate: Pair<Long?, Long?>? = null
    /**
     * The adapter shares the base list object, and product lookups go through recordListener; if
     * that listener is null, every lookup returns null.
     */
    override fun getListAdapter(): FuturesRecordTradingHistoryAdapter = FuturesRecordTradingHistoryAdapter(requireContext(), currentNumType, App.getApp().getIsLight(), getListBaseData() as MutableList<FilledHistoryData>, object : FuturesRecordTradingHistoryAdapter.FuturesRecordTradingHistoryListener {
        override fun findProductBySymbol(symbol: String): FuturesDataWrapper? = recordListener?.getProductBySymbol(symbol)
    })

    override fun getFilterClick(): View.OnClickListener = View.OnClickListener {
        // The dialog's starting dates come from filterDate only at this first creation; later
        // opens reuse the same dialog instance.
        if (null == futuresHistoryOrderFilterDialog) {
            val startTime = if (filterDate?.first != null) DateEntity.target(Date(filterDate?.first!!)) else null
            val endTime = if (filterDate?.second != null) DateEntity.target(Date(filterDate?.second!!)) else null
            futuresHistoryOrderFilterDialog = OrderRecordFilterBottomDialog(requireContext(), startTime, endTime, false)
            futuresHistoryOrderFilterDialog?.setPickListener(object : OrderRecordFilterBottomDialog.PickDataListener {
                override fun onPick(startDate: DateEntity, endDate: DateEntity, selectHideCanceledOrder: Boolean) {
                    val startDate2 = OrderRecordFilterBottomDialog.getTimeStamp(startDate, false)
                    // The end date goes through getEndTimeStamp, unlike the start, and arrives as
                    // a string: empty or null gives a null bound, and parseLong throws on
                    // non-numeric text.
                    val endDate2 = OrderRecordFilterBottomDialog.getEndTimeStamp(endDate, false)
                    filterDate = Pair(startDate2,
                        if (!endDate2.isNullOrEmpty()) java.lang.Long.parseLong(endDate2) else null)
                    // Reloads the list so the presenter rebuilds its parameters with the new
                    // range.
                    onRefreshLayoutRefresh()
                }

                override fun showToastError() {
                    showFailToastMsg(getString(R.string.error))
                }
            })
        }
        futuresHistoryOrderFilterDialog?.show()
    }
    private var futuresHistoryOrderFilterDialog: OrderRecordFilterBottomDialog? = null
}
